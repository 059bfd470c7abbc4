// Stand-in for the vendor's panels SDK, written from this project's calls only.
package io.telvatec.panel.common.internal

/** The per-channel state a plug-in keeps in its [ChannelAdapter]. */
interface PanelViewModel {
    fun connect()

    fun disconnect()

    fun destroy()

    fun updateAuthTokenRequest(token: String)

    fun updateUserDisplayName(userDisplayName: String?)

    fun updateUserAvatarUrlUpdate(userAvatarUrl: String?)
}
