/*
 * Bridges channel lifecycle requests to the view model inherited from ChannelAdapter, and fans
 * remote stream events out to the client's listeners. The first six methods each pass one request
 * or updated value to panelViewModel unchanged. The last two walk client.listeners and notify only
 * those that are MediaClientListener instances.
 */
package app.adapter

import io.telvatec.panel.common.Client
import io.telvatec.panel.common.internal.ChannelAdapter
import io.telvatec.panel.media.MediaClientListener

internal class MediaChannel(client: Client, val channelId: String) : ChannelAdapter(client) {

    fun notifyChannelConnectionRequested() {
        panelViewModel.connect()
    }

    fun notifyChannelDisconnectionRequested() {
        panelViewModel.disconnect()
    }

    fun notifyChannelDestructionRequested() {
        panelViewModel.destroy()
    }

    fun notifyChannelAuthTokenUpdated(token: String) {
        panelViewModel.updateAuthTokenRequest(token)
    }

    fun notifyChannelUserDisplayNameUpdated(displayName: String?) {
        panelViewModel.updateUserDisplayName(displayName)
    }

    fun notifyChannelUserAvatarUrlUpdate(avatarUrl: String?) {
        panelViewModel.updateUserAvatarUrlUpdate(avatarUrl)
    }

    fun notifyRemoteStreamAdded(userId: String, displayName: String?, avatarUrl: String?) {
        // Listeners of other types fail the safe cast and are dropped by mapNotNull, so they get
        // no call; an empty listener list means nothing is notified.
        client.listeners.mapNotNull { it as? MediaClientListener }
            .forEach { listener -> listener.onRemoteStreamAdded(userId, displayName, avatarUrl) }
    }

    fun notifyRemoteStreamRemoved(
        userId: String,
        displayName: String?,
        avatarUrl: String?
    ) {
        client.listeners.mapNotNull { it as? MediaClientListener }
            .forEach { listener -> listener.onRemoteStreamRemoved(userId, displayName, avatarUrl) }
    }

}
