// Stand-in for the vendor's panels SDK, written from this project's calls only.
package io.telvatec.panel.common.presence

import io.telvatec.panel.common.Client
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update

/**
 * Presence, kept in this process per (publishable API key, channel): two clients of the same app
 * in one channel see each other's presence. Each (client, channel) has its own aggregator, which
 * merges that presence with the users its sources report.
 */
object UserManager {
    private val channels = ConcurrentHashMap<Pair<String, String>, ChannelPresence>()
    private val aggregators = ConcurrentHashMap<Pair<Client, String>, UserAggregator>()

    fun getOrCreateUserAggregator(client: Client, channelId: String): UserAggregator =
        aggregators.computeIfAbsent(client to channelId) { UserAggregator(presenceOf(client, channelId)) }

    /** Turns the client's user present (or absent) in the channel. */
    fun setPresence(client: Client, channelId: String, present: Boolean) {
        presenceOf(client, channelId).setPresent(client.userId, present)
    }

    /** Sets these keys of the client's user's metadata in the channel; other keys stay. */
    fun updateUserMetadata(client: Client, channelId: String, metadata: Map<String, String>) {
        presenceOf(client, channelId).updateMetadata(client.userId, metadata)
    }

    internal fun forget(client: Client) {
        aggregators.keys.removeAll { it.first == client }
    }

    private fun presenceOf(client: Client, channelId: String): ChannelPresence =
        channels.computeIfAbsent(client.publishableApiKey to channelId) { ChannelPresence() }
}

/** Merges a channel's present users with the users each [UserSource] reports. */
class UserAggregator internal constructor(private val presence: ChannelPresence) {
    private val reports = MutableStateFlow<Map<String, SourceReport>>(emptyMap())

    /**
     * The present users (in the order they joined), then the users only sources report. A user's
     * presence metadata comes first; a source's values replace it for the source's
     * self-managed keys and fill the keys that are missing or blank.
     */
    fun getAggregatedUsers(): Flow<List<UserProperties>> =
        combine(presence.members, reports) { members, reports -> merge(members, reports.values) }

    /** Replaces what [source] reported before with [users]. */
    fun notifyUsersUpdated(users: List<UserProperties>, source: UserSource) {
        val report = SourceReport(source, users.map { it.id to it.snapshot() })
        reports.update { it + (source.source to report) }
    }

    private fun merge(members: Map<String, Member>, reports: Collection<SourceReport>): List<UserProperties> {
        val rows = LinkedHashMap<String, Row>()
        members.entries
            .filter { it.value.isOnline }
            .sortedBy { it.value.joinedAt }
            .forEach { (userId, member) ->
                val values = LinkedHashMap<String, Any?>(member.metadata)
                values[IS_ONLINE] = true
                values[JOINED_SESSION_AT] = member.joinedAt
                rows[userId] = Row(PresenceUserSource, values)
            }
        reports.forEach { report ->
            report.users.forEach { (userId, reported) ->
                val row = rows.getOrPut(userId) { Row(report.source, LinkedHashMap()) }
                reported.forEach { (key, value) ->
                    val current = row.values[key]
                    if (key in report.source.selfManagedProperties || current == null || current == "") {
                        row.values[key] = value
                    }
                }
            }
        }
        return rows.map { (userId, row) ->
            UserProperties(userId, row.source).also { user -> row.values.forEach { (key, value) -> user[key] = value } }
        }
    }

    private class Row(val source: UserSource, val values: MutableMap<String, Any?>)
}

internal class SourceReport(val source: UserSource, val users: List<Pair<String, Map<String, Any?>>>)

internal class Member(val isOnline: Boolean, val joinedAt: Long?, val metadata: Map<String, String>)

/** The presence of the users of one channel (of one publishable API key). */
internal class ChannelPresence {
    val members = MutableStateFlow<Map<String, Member>>(emptyMap())

    fun setPresent(userId: String, present: Boolean) {
        members.update { all ->
            val member = all[userId]
            val joinedAt = if (present) member?.joinedAt ?: System.currentTimeMillis() else null
            all + (userId to Member(present, joinedAt, member?.metadata.orEmpty()))
        }
    }

    fun updateMetadata(userId: String, metadata: Map<String, String>) {
        members.update { all ->
            val member = all[userId]
            val updated = member?.metadata.orEmpty() + metadata
            all + (userId to Member(member?.isOnline ?: false, member?.joinedAt, updated))
        }
    }
}

/** Set by the aggregator: true for a user whose presence is on in the channel. */
private const val IS_ONLINE = "isOnline"

/** Set by the aggregator: when the user's presence turned on, in epoch milliseconds. */
private const val JOINED_SESSION_AT = "joinedSessionAt"

/** The source of the users the aggregator lists from presence. */
internal object PresenceUserSource : UserSource {
    override val source: String = "presence"
    override val selfManagedProperties: List<String> = listOf(IS_ONLINE, JOINED_SESSION_AT)
}
