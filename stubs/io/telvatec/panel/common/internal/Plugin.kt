// Stand-in for the vendor's panels SDK, written from this project's calls only.
package io.telvatec.panel.common.internal

import io.telvatec.panel.common.Client

/** A plug-in driven by every [Client]; register it with [ClientPluginInstaller]. */
interface Plugin {
    fun connect(client: Client, channelId: String): ChannelAdapter

    fun disconnect(client: Client, channelId: String)

    fun destroy(client: Client)

    fun onSessionAuthTokenUpdated(client: Client, token: String)

    fun onUserAvatarUrlChanged(client: Client, userAvatarUrl: String?)

    fun onUserDisplayNameChanged(client: Client, userDisplayName: String?)
}
