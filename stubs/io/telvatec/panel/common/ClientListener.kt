// Stand-in for the vendor's panels SDK, written from this project's calls only.
package io.telvatec.panel.common

/**
 * Told what happens in the channels of a [Client]. Every method has an empty body, so a listener
 * overrides only what it needs. The calls come from the plug-ins' channel adapters.
 */
interface ClientListener {
    fun onLocalUserJoined(channelId: String) {}

    fun onLocalUserLeft(channelId: String) {}

    fun onError(error: Exception) {}

    fun onSessionAuthTokenInvalid() {}

    fun onSessionAuthTokenMismatch() {}

    fun onSessionAuthTokenNearingExpiry() {}
}
