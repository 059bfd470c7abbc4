// Stand-in for the vendor's panels SDK, written from this project's calls only.
package io.telvatec.panel.common

import android.app.Application
import io.telvatec.panel.common.internal.ClientPluginInstaller
import io.telvatec.panel.common.internal.presence.PresenceClientPlugin
import io.telvatec.panel.common.presence.UserManager

/**
 * The host app's side of the SDK: who the user is, and which channels are connected.
 *
 * Every call is passed on to each plug-in registered with [ClientPluginInstaller] (the plug-ins
 * registered at the time of the call). Presence follows the connected channels: a channel turns
 * CONNECTED for [PresenceClientPlugin] on [connect] and the user's presence there ends on
 * [disconnect] and [destroy].
 */
class Client(
    val application: Application,
    val publishableApiKey: String,
    val userId: String,
    userDisplayName: String? = null,
    userAvatarUrl: String? = null,
    sessionAuthToken: String? = null,
    val listeners: List<ClientListener> = emptyList(),
) {
    @Volatile
    var userDisplayName: String? = userDisplayName
        private set

    @Volatile
    var userAvatarUrl: String? = userAvatarUrl
        private set

    @Volatile
    var sessionAuthToken: String? = sessionAuthToken
        private set

    private val connectedChannels = LinkedHashSet<String>()
    private var destroyed = false

    /** Connects [channelId]; other connected channels stay connected unless a plug-in decides otherwise. */
    @Synchronized
    fun connect(channelId: String) {
        checkNotDestroyed()
        connectedChannels.add(channelId)
        PresenceClientPlugin.onChannelConnected(this, channelId)
        ClientPluginInstaller.plugins().forEach { it.connect(this, channelId) }
    }

    /** Disconnects [channelId]; does nothing for a channel that is not connected. */
    @Synchronized
    fun disconnect(channelId: String) {
        checkNotDestroyed()
        if (!connectedChannels.remove(channelId)) return
        ClientPluginInstaller.plugins().forEach { it.disconnect(this, channelId) }
        PresenceClientPlugin.onChannelDisconnected(this, channelId)
    }

    /** Ends the client: the plug-ins release it and its presence ends in every connected channel. */
    @Synchronized
    fun destroy() {
        if (destroyed) return
        destroyed = true
        ClientPluginInstaller.plugins().forEach { it.destroy(this) }
        connectedChannels.forEach { PresenceClientPlugin.onChannelDisconnected(this, it) }
        connectedChannels.clear()
        PresenceClientPlugin.forget(this)
        UserManager.forget(this)
    }

    @Synchronized
    fun updateSessionAuthToken(token: String) {
        checkNotDestroyed()
        sessionAuthToken = token
        ClientPluginInstaller.plugins().forEach { it.onSessionAuthTokenUpdated(this, token) }
    }

    @Synchronized
    fun updateUserDisplayName(userDisplayName: String?) {
        checkNotDestroyed()
        this.userDisplayName = userDisplayName
        ClientPluginInstaller.plugins().forEach { it.onUserDisplayNameChanged(this, userDisplayName) }
    }

    @Synchronized
    fun updateUserAvatarUrl(userAvatarUrl: String?) {
        checkNotDestroyed()
        this.userAvatarUrl = userAvatarUrl
        ClientPluginInstaller.plugins().forEach { it.onUserAvatarUrlChanged(this, userAvatarUrl) }
    }

    private fun checkNotDestroyed() {
        check(!destroyed) { "Client of user $userId is destroyed" }
    }
}
