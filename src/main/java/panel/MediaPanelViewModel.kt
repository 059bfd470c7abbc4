/*
 * Drives one channel's audio panel: it creates, joins and tears down an engine Channel, publishes
 * the local audio stream, and tracks connected remote streams as RedondoMediaPanelUser entries.
 * Channel and stream delegates turn engine callbacks into updates of private state flows.
 * refreshUsers() rebuilds the stream list, and UserSyncJob pushes each list into this channel's
 * presence user aggregator. The sorted aggregated users come back through users and are combined
 * with the stream list to form participants. A channel exists only after join(),
 * updateAuthTokenRequest() or a publish calls ensureChannel(), and teardown() drops it again.
 */
package panel

import android.util.Log
import app.adapter.MediaChannel
import app.adapter.MediaError
import app.adapter.avatarUrl
import app.adapter.publisherDisplayName
import app.adapter.publisherUserId
import app.mediapanel.MediaUserSource
import app.mediapanel.RedondoMediaPanelUser
import app.mediapanel.UserPropertiesComparator
import io.telvatec.media.Channel
import io.telvatec.media.ChannelParams
import io.telvatec.media.Engine
import io.telvatec.media.LocalStream
import io.telvatec.media.LocalStreamParams
import io.telvatec.media.NativeWrapperInternal
import io.telvatec.media.RemoteStream
import io.telvatec.panel.common.internal.PanelViewModel
import io.telvatec.panel.common.internal.presence.PresenceClientPlugin
import io.telvatec.panel.common.internal.presence.State
import io.telvatec.panel.common.presence.UserManager
import io.telvatec.panel.common.presence.UserProperties
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn

/**
 * Wraps one channel id. Engine callbacks, public calls and the scope's flows all write the same
 * fields, with no locking in this class.
 */
class MediaPanelViewModel internal constructor(val channelId: String,
                                            private val channelAdapter: MediaChannel,
                                            private val engine: Engine,
                                           ) : SessionState<Any?, String, Boolean>, PanelViewModel {

    /**
     * Null until ensureChannel() creates one, and set back to null by teardown(), so each rejoin
     * after teardown gets a fresh Channel.
     */
    private var channel: Channel? = null

    // Single scope shared by all state flows and the user sync job
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Its state feeds isPublishing further down, which reads it with a non-null assertion during
     * construction.
     */
    private val presenceViewModel = PresenceClientPlugin.presencePanelViewModel(channelAdapter.client, channelId)

    // Presence metadata we'll broadcast through the manager
    private var userDisplayName: String? = channelAdapter.userDisplayName
    private var userAvatarUrl:   String? = channelAdapter.userAvatarUrl

    override val mutableState = MutableStateFlow<Any?>(null)

    // Internal mutable buffer of users derived from channel callbacks
    private val streamUsers = MutableStateFlow<List<RedondoMediaPanelUser>>(emptyList())

    // Presence users scoped to this channel
    override val users: StateFlow<List<UserProperties>> =
        UserManager.getOrCreateUserAggregator(channelAdapter.client, channelId)
            .getAggregatedUsers()
            .sorted()
            .stateIn(scope, SharingStarted.Eagerly, emptyList())

    /**
     * Holds the local user only once its LocalStream reports CONNECTED. clearLocalStream(),
     * teardown() and ensureChannel() set it back to null.
     */
    private val localStream = MutableStateFlow<RedondoMediaPanelUser?>(null)

    /**
     * Rows come from presence users, so someone present without a stream gets a null stream. For
     * example, with presence users self, B and C and a connected remote stream from B, self gets
     * the LocalStream, B gets B's RemoteStream, and C gets null.
     */
    override val participants = users.combine(streamUsers,) { users, streamUsers ->

        val remoteStreamsByUserId = streamUsers.mapNotNull { it.stream?.wrapped as? RemoteStream }.associateBy { it.publisherUserId }

        // The local entry in streamUsers wraps a LocalStream, so the RemoteStream cast drops it.
        // If two remote streams share a publisherUserId, associateBy keeps the later one.
        users.map { usersRow ->
            // Extract properties from the UserProperties row
            val id = usersRow.id
            // These keys match the ones written by updatePresenceMetadata() and UserSyncAction.
            val name: String? = usersRow.getString("name")
            val avatar: String? = usersRow.getString("avatarUrl")
            val isMuted: Boolean? = usersRow.getBoolean("isAudioMuted")
            val canPublishAudio: Boolean? = usersRow.getBoolean("canPublishAudio")

            // Find the stream for this user (the local stream for self, null if no remote stream has arrived yet)
                    val stream: NativeWrapperInternal? = if (id == channelAdapter.userId) {
                        // localStream is read here but is not an input to combine, so a change to
                        // it alone emits nothing. The refreshUsers() call in onLocalStreamAdded()
                        // updates streamUsers, and that re-runs this block.
                        localStream.value?.stream?.wrapped as? LocalStream
                    } else {
                        remoteStreamsByUserId[id]
                    }

            // Construct RedondoMediaPanelUser as pure data (no connect/disconnect here)
            RedondoMediaPanelUser(
                stream = stream,
                userId = id,
                displayName = name,
                avatarUrl = avatar,
                audioMuted = isMuted ?: true,    // default to true (muted) if unknown
                canPublish = canPublishAudio ?: true
            )
        }
    }.stateIn(scope, SharingStarted.Eagerly, emptyList())

    /**
     * Read-only view of the local user entry, null while no local stream is connected.
     */
    override val activeStream = localStream.asStateFlow()

    // Error state, connectivity, and comms state
    private val errorState = MutableStateFlow<MediaError?>(null)

    override val error          = errorState.asStateFlow()
    private val publishing = MutableStateFlow(false)
    /**
     * isMicEnabled reports the publishing flag. In this class that flag only changes in
     * resetPublishing() and on a TOO_MANY_PUBLISHERS removal.
     */
    override val isMicEnabled = publishing.asStateFlow()
    /**
     * Set true when the local stream connects, and false when it is cleared or a channel is
     * replaced. It is not exposed.
     */
    private val audioEnabled = MutableStateFlow(false)
    /**
     * isPublishing comes from the presence connection state, not from the local stream.
     */
    override val isPublishing = presenceViewModel!!.state.connectedState().stateIn(scope, SharingStarted.Eagerly, false)

    /**
     * The panel's own joined flag, separate from Channel.JoinState. join() and
     * onLocalStreamAdded() set JOINED; only leave() sets NOT_JOINED.
     */
    private val currentJoinState = MutableStateFlow<JoinState>(JoinState.NOT_JOINED)

    override val joinState = currentJoinState.asStateFlow()

    /**
     * True only while an automatic publish started on JOINED is waiting for its stream. A
     * connected local stream or a TOO_MANY_PUBLISHERS removal clears it.
     */
    private var pendingPublish = false

    /**
     * Gates the automatic publish on JOINED. It is also sent in presence metadata and in the local
     * user's aggregator entry.
     */
    var canPublishAudio = true

    /**
     * The mute state every new local stream starts with. When true, a JOINED callback also
     * publishes a stream automatically.
     */
    var startMuted = false

    // --- private delegates for Channel/Stream callbacks ---
    private inner class LocalStreamDelegate(private val stream: LocalStream) : LocalStream.Delegate {
        override fun connectionStateDidChange(
            connectionState: LocalStream.ConnectionState?,
            previousConnectionState: LocalStream.ConnectionState?,
        ) {
            if (connectionState == LocalStream.ConnectionState.CONNECTED) {
                onLocalStreamAdded(stream)
            }
            if (connectionState == LocalStream.ConnectionState.TERMINATED) {
                if (stream.terminationCause != LocalStream.TerminationCause.STOPPED) {
                    Log.e("RedondoMediaPanelViewModel", "LocalStream has been terminated due to ${stream.terminationCause?.name}")
                }
                clearLocalStream()
                stream.removeDelegate(this)
            }
        }
        override fun audioMuteStateDidChange(isAudioMuted: Boolean) {}
        override fun voiceActivityStateDidChange(isVoiceActive: Boolean) {}
    }

    /**
     * Detaches on CONNECTED as well as on TERMINATED, so it sees each stream's connection only
     * once. A later removal is handled by remoteStreamWasRemoved() instead.
     */
    private inner class RemoteStreamDelegate(private val stream: RemoteStream) : RemoteStream.Delegate {
        override fun connectionStateDidChange(
            remoteStream: RemoteStream?,
            connectionState: RemoteStream.ConnectionState?,
            previousConnectionState: RemoteStream.ConnectionState?,
        ) {
            if (connectionState == RemoteStream.ConnectionState.CONNECTED) {
                // refreshUsers() lists only streams already CONNECTED, so this stream first
                // appears in streamUsers here, before listeners are notified.
                refreshUsers()
                remoteStream?.let { stream ->
                    channelAdapter.notifyRemoteStreamAdded(
                        stream.publisherUserId,
                        stream.publisherDisplayName,
                        stream.avatarUrl,
                    )
                }
            }
            if (connectionState == RemoteStream.ConnectionState.CONNECTED || connectionState == RemoteStream.ConnectionState.TERMINATED) {
                stream.removeDelegate(this)
            }
        }

        override fun voiceActivityStateDidChange(isVoiceActive: Boolean) {

        }

        override fun localAudioMuteStateDidChange(isAudioMuted: Boolean) {
        }

        override fun remoteAudioMuteStateDidChange(isAudioMuted: Boolean) {
        }
    }

    /**
     * One instance serves every channel: ensureChannel() adds it to each new channel, and
     * teardown() removes it.
     */
    private val channelDelegate = object : Channel.Delegate {
        override fun remoteStreamWasAdded(remoteStream: RemoteStream?) {
            remoteStream?.addDelegate(RemoteStreamDelegate(remoteStream))
        }

        override fun remoteStreamWasRemoved(
            remoteStream: RemoteStream?,
            terminationCause: RemoteStream.TerminationCause?,
        ) {
            // The lookup runs before refreshUsers() so notifyRemoteStreamRemoved fires only for a user
            // that was actually listed. A stream that never reached CONNECTED is skipped.
            val listedUser = remoteStream?.let { removed ->
                streamUsers.value.find{ it.properties.id == removed.publisherUserId}
            }
            if (listedUser != null) {
                remoteStream?.let { removed ->
                    channelAdapter.notifyRemoteStreamRemoved(
                        removed.publisherUserId,
                        removed.publisherDisplayName,
                        removed.avatarUrl,
                    )
                }
            }
            refreshUsers()
        }

        override fun localStreamWasAdded(localStream: LocalStream?) {
            localStream?.addDelegate(LocalStreamDelegate(localStream))
        }

        override fun localStreamWasRemoved(
            localStream: LocalStream?,
            terminationCause: LocalStream.TerminationCause?,
        ) {
            // The local entry is cleared before refreshUsers(), so the rebuilt list no longer puts
            // the local user at index 0.
            clearLocalStream()
            if (terminationCause == LocalStream.TerminationCause.TOO_MANY_PUBLISHERS) {
                // For example, an automatic publish (pendingPublish true) rejected for too many
                // publishers leaves publishing false. A publish from toggleMute(), where
                // pendingPublish is false, sets publishing to true.
                publishing.value = !pendingPublish
                pendingPublish = false
            }
            if (localStream?.terminationCause != LocalStream.TerminationCause.STOPPED) {
                Log.e("RedondoMediaPanelViewModel", "LocalStream has been removed due to ${localStream?.terminationCause?.name}")
            }
            channelAdapter.notifyClientLocalUserLeft(channelId)
            refreshUsers()
        }

        override fun joinStateDidChange(
            joinState: Channel.JoinState?,
            previousJoinState: Channel.JoinState?,
        ) {
            // A null termination cause skips the error mapping and notifications, but teardown
            // still runs and the log line reports null.
            if (joinState == Channel.JoinState.TERMINATED) {
                val cause = channel?.terminationCause
                if (cause != null) {
                    // NOT_TERMINATED and STOPPED map to null, which clears any earlier error.
                    // PUBLISHABLE_API_KEY_INVALID sets UnauthorizedError but sends no client
                    // notification.
                    val mediaError = when(cause) {
                        Channel.TerminationCause.NOT_TERMINATED  -> null
                        Channel.TerminationCause.STOPPED -> null
                        Channel.TerminationCause.INTERNAL_ERROR -> MediaError.ServerError
                        Channel.TerminationCause.PUBLISHABLE_API_KEY_INVALID,
                        Channel.TerminationCause.SESSION_AUTH_TOKEN_INVALID,
                        Channel.TerminationCause.SESSION_AUTH_TOKEN_MISMATCH -> MediaError.UnauthorizedError
                    }
                    // Notify the client the call is terminating due to an error.
                    when (cause) {
                        Channel.TerminationCause.INTERNAL_ERROR -> channelAdapter.notifyClientError(Exception("An internal media panel error has occurred."))
                        Channel.TerminationCause.SESSION_AUTH_TOKEN_INVALID -> channelAdapter.notifyClientSessionAuthTokenInvalid()
                        Channel.TerminationCause.SESSION_AUTH_TOKEN_MISMATCH -> channelAdapter.notifyClientSessionAuthTokenMismatch()
                        else -> {}
                    }
                    // Set after the client notifications. A later ensureChannel() that replaces
                    // the channel resets it to null.
                    errorState.value = mediaError
                }
                // This removes channelDelegate and nulls channel from inside its own callback. The
                // next join() or publish therefore builds a new channel.
                teardown()
                if (cause != Channel.TerminationCause.STOPPED) {
                    Log.e("RedondoMediaPanelViewModel", "Channel has been terminated due to ${cause}")
                }
            }
            if (joinState == Channel.JoinState.JOINED) {
                // Example: with canPublishAudio true, startMuted true and publishing false,
                // pendingPublish becomes true and a muted local stream is created. When startMuted
                // is false, nothing is published here.
                if (canPublishAudio) {
                    if (startMuted && !publishing.value) {
                        pendingPublish = true
                        publishLocalStream()
                    }
                }
            }
        }

        override fun sessionAuthTokenNearingExpiry(date: Date?) {
            channelAdapter.notifyClientSessionAuthTokenNearingExpiry()
        }
    }

    init {
        // Runs the user sync until destroy() cancels scope.
        scope.launch {
            withContext(Dispatchers.IO) {
                UserSyncJob().run()
            }
        }
    }

    /**
     * Intentionally empty; the channel is created and joined by join(), updateAuthTokenRequest()
     * or a publish.
     */
    override fun connect() {
    }

    override fun disconnect() {
        leave()
    }

    override fun destroy() {
        teardown()
        // The view model is not used again, so the state flows and the user sync job end with it.
        scope.cancel()
    }

    /**
     * With no connected local stream, this publishes a new stream, which starts with the
     * startMuted mute state rather than toggling anything.
     */
    fun toggleMute() {
        val stream = localStream.value?.stream?.wrapped as? LocalStream

        if (stream != null) {
            // Toggle the existing stream
            stream.muteAudio(!stream.audioMuted)
        } else {
            // Establish a new stream
            publishLocalStream()
        }
    }

    /**
     * Join and (re)establish presence.
     */
    fun join() {
        // Set before the channel joins, so joinState reads JOINED even while the engine join is
        // still pending.
        currentJoinState.value = JoinState.JOINED
        val ch = ensureChannel()
        // Joins only a NOT_JOINED channel; a channel that is already joining or joined is left
        // alone apart from the presence update.
        if (ch.joinState == Channel.JoinState.NOT_JOINED) {
            ch.join()
            ch.setOutputVolume(1.0f)
        }
        updatePresenceMetadata()
        UserManager.setPresence(channelAdapter.client, channelId, true)
    }

    /**
     * Leave, clear presence and tear down the channel.
     */
    fun leave() {
        currentJoinState.value = JoinState.NOT_JOINED
        // Presence is withdrawn before teardown, while channelAdapter still refers to this channel
        // id.
        UserManager.setPresence(channelAdapter.client, channelId, false)
        teardown()
    }

    /**
     * This can create and join a channel as a side effect; the token is applied after that join
     * call.
     */
    override fun updateAuthTokenRequest(token: String) {
        val ch = ensureChannel()
        if (ch.joinState == Channel.JoinState.NOT_JOINED) {
            ch.join()
            ch.setOutputVolume(1.0f)
        }
        ch.updateSessionAuthToken(token)
    }

    override fun updateUserDisplayName(name: String?) {
        // Only the presence metadata changes now. A stream's own metadata stays as it was at
        // creation, and the local list entry picks up the new value at the next refreshUsers().
        userDisplayName = name
        updatePresenceMetadata()
    }

    override fun updateUserAvatarUrlUpdate(url: String?) {
        userAvatarUrl = url
        updatePresenceMetadata()
    }

    /**
     * The only public way to put the publishing flag back to false.
     */
    fun resetPublishing() {
        publishing.value = false
    }

    // MARK: - Internals

    private fun refreshUsers() {
        // With no channel, this yields an empty list, plus the local entry if one is held.
        val streams = channel?.remoteStreams ?: emptySet<RemoteStream>()
        // The users listed before are released first, as in teardown().
        streamUsers.value.forEach { it.release() }
        // Example: three remote streams, two of them CONNECTED, plus a local stream give the list
        // [local, remote1, remote2]. The previous entries were released above.
        streamUsers.value = streams.mapNotNull { stream ->
            if (stream.connectionState != RemoteStream.ConnectionState.CONNECTED) { null }
            else {
                RedondoMediaPanelUser(
                    stream = stream,
                    userId = stream.publisherUserId,
                    displayName = stream.publisherDisplayName,
                    avatarUrl = stream.avatarUrl
                )
            }
        }.toMutableList().also {
            // The local user always goes first, at index 0.
            if (localStream.value?.properties != null) {
                it.add(0, RedondoMediaPanelUser(
                    stream = localStream.value?.stream?.wrapped as? LocalStream,
                    userId = channelAdapter.userId,
                    displayName = userDisplayName,
                    avatarUrl = userAvatarUrl
                ))
            }
        }
    }

    /**
     * Every public path that touches the channel goes through here, so it is the only place a
     * Channel is created and channelDelegate is attached.
     */
    private fun ensureChannel(): Channel {
        // A terminated channel can't be reused, so it is replaced. Audio, local-stream and error
        // state are reset first because they belonged to the old channel.
        if (channel == null || channel!!.joinState == Channel.JoinState.TERMINATED) {
            if (channel?.joinState == Channel.JoinState.TERMINATED) {
                val terminationCause = channel?.terminationCause?.name
                Log.e("RedondoMediaPanelViewModel", "Trying to operate on a terminated channel (cause=${terminationCause}), recreating...")
            }
            audioEnabled.value = false
            localStream.value = null
            errorState.value = null
            // A session auth token from the adapter takes priority. Otherwise the channel is built
            // from the publishable API key, the user id and channelId, with audio publishing
            // allowed.
            val channel = if (channelAdapter.sessionAuthToken != null) {
                engine.createChannel(channelAdapter.sessionAuthToken)
            } else {
                val channelParams = ChannelParams.Builder(
                    channelAdapter.publishableApiKey,
                    channelAdapter.userId,
                    channelId
                )
                    .setAllowPublishAudio(true)
                    .build()
                engine.createChannel(channelParams)
            }
            // The delegate is attached before the channel is stored and returned, ahead of any
            // join() call on it.
            channel.addDelegate(channelDelegate)
            this.channel = channel
        }
        return channel!!
    }

    /**
     * Stops the local stream, releases the listed users, then detaches the delegate and leaves, so
     * this view model gets no further callbacks from that channel. The error state and the
     * publishing flag are kept.
     */
    private fun teardown() {
        // stop our local only inside this channel
        val stream = localStream.value?.stream?.wrapped as? LocalStream
        stream?.stop()
        localStream.value = null

        // release and clear this channel's listed users
        streamUsers.value.forEach {
            it.release()
        }
        streamUsers.value = emptyList()

        channel?.removeDelegate(channelDelegate)
        channel?.leave()
        channel = null
    }

    private fun updatePresenceMetadata() {
        // All values are strings. A null name or avatar becomes "", and isPublishing is "true"
        // only while a LocalStream is held, e.g. "false" right after teardown().
        val metadata = mapOf(
            "name" to (userDisplayName ?: ""),
            "avatarUrl" to (userAvatarUrl ?: ""),
            "canPublishAudio" to canPublishAudio.toString(),
            "isPublishing" to (localStream.value?.stream?.wrapped is LocalStream).toString()
        )
        UserManager.updateUserMetadata(channelAdapter.client, channelId, metadata)
    }

    /**
     * localStream is set before updatePresenceMetadata() so that isPublishing is sent as "true",
     * and before refreshUsers() so that the local entry is included.
     */
    private fun onLocalStreamAdded(stream: LocalStream) {
        pendingPublish = false
        currentJoinState.value = JoinState.JOINED
        audioEnabled.value = true
        localStream.value = RedondoMediaPanelUser(
            stream = stream,
            userId = channelAdapter.userId,
            displayName = userDisplayName,
            avatarUrl = userAvatarUrl
        )

        // Update presence metadata and hand off
        updatePresenceMetadata()
        channelAdapter.notifyClientLocalUserJoined(channelId)

        // Propagate stream for any other interested UI
        refreshUsers()
    }

    /**
     * The stream only counts as published later: localStreamWasAdded() attaches
     * LocalStreamDelegate, and its CONNECTED callback calls onLocalStreamAdded(). If
     * createLocalStream returns null, nothing further happens.
     */
    private fun publishLocalStream() {
        val ch = ensureChannel()
        if (ch.joinState == Channel.JoinState.NOT_JOINED) {
            ch.join()
            ch.setOutputVolume(1.0f)
        }
        val streamParams = LocalStreamParams.Builder().setStreamMetadata(
            mapOf(
                "id" to channelAdapter.userId,
                "name" to userDisplayName,
                "avatarUrl" to userAvatarUrl,
            )
        ).build()

        val stream = ch.createLocalStream(streamParams)
        // The mute state is applied before start(), so a stream created with startMuted set never
        // starts unmuted.
        stream?.muteAudio(startMuted)
        stream?.start()
    }

    /**
     * Leaves streamUsers as it is; callers follow up with refreshUsers() or drop the channel.
     */
    private fun clearLocalStream() {
        audioEnabled.value = false
        localStream.value = null
    }

    /**
     * Created once in init, and runs inside scope.
     */
    private inner class UserSyncJob {
        suspend fun run() {
            // This collects streamUsers for as long as scope lives. Each emitted list replaces
            // this source's users in the aggregator, and StateFlow may skip intermediate lists.
            streamUsers.onEach(UserSyncAction()::invoke).collect()
        }
    }

    private inner class UserSyncAction {
        /**
         * Each stream entry becomes a UserProperties tagged MediaUserSource, and the whole list
         * goes to the aggregator as that source's users. An empty list is sent too, e.g. after
         * teardown().
         */
        suspend fun invoke(value: List<RedondoMediaPanelUser>) {
            val aggregator = UserManager.getOrCreateUserAggregator(
                channelAdapter.client, channelId
            )
            val updatedUsers = value.map { user ->
                UserProperties(
                    user.properties.id,
                    MediaUserSource
                ).also { updatedUser ->
                    updatedUser["name"] = user.properties.displayName
                    updatedUser["avatarUrl"] = user.properties.avatarUrl
                    // The local user gets canPublishAudio from the field and no isAudioMuted key.
                    // Remote users always get canPublishAudio true, and their mute state comes
                    // from the stream, defaulting to false.
                    if (user.properties.id == channelAdapter.userId) {
                        updatedUser["canPublishAudio"] = canPublishAudio
                        updatedUser["isPublishing"] = true
                    } else {
                        updatedUser["canPublishAudio"] = true
                        updatedUser["isPublishing"] = true
                        updatedUser["isAudioMuted"] = user.stream?.audioMuted?.value ?: false
                    }
                }
            }

            aggregator.notifyUsersUpdated(updatedUsers, MediaUserSource)
        }
    }

    /**
     * Wraps a flow so that each emitted list reaches the collector sorted with
     * UserPropertiesComparator. The users flow is built on it.
     */
    private class SortedUsersFlow(val flow: Flow<List<UserProperties>>) : Flow<List<UserProperties>> {
        override suspend fun collect(collector: FlowCollector<List<UserProperties>>) {
            flow.collect(SortedUsersCollector(collector))
        }
    }
    private class SortedUsersCollector(val collector: FlowCollector<List<UserProperties>>) : FlowCollector<List<UserProperties>> {
        override suspend fun emit(value: List<UserProperties>) {
            collector.emit(value.sortedWith(UserPropertiesComparator))
        }
    }
    /**
     * Used only to build users, before stateIn.
     */
    private fun Flow<List<UserProperties>>.sorted() = SortedUsersFlow(this)

    /**
     * Maps presence State to a Boolean for isPublishing.
     */
    private class ConnectedStateFlow(val flow: StateFlow<State>) : Flow<Boolean> {
        // Each presence State is mapped to a Boolean by ConnectedStateCollector.
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            flow.collect(ConnectedStateCollector(collector))
        }
    }
    private class ConnectedStateCollector(val collector: FlowCollector<Boolean>) : FlowCollector<State> {
        override suspend fun emit(value: State) {
            // ERROR counts as connected as well as CONNECTED, so isPublishing stays true when
            // presence reports an error.
            collector.emit(value == State.CONNECTED || value == State.ERROR)
        }
    }
    /**
     * Used only to build isPublishing from the presence view model's state.
     */
    private fun StateFlow<State>.connectedState() = ConnectedStateFlow(this)
}
