// Stand-in for the vendor's panels SDK, written from this project's calls only.
package io.telvatec.panel.common.internal

import android.app.Application
import io.telvatec.panel.common.Client

/**
 * A plug-in's hold on one channel of a [Client]: reads the client's current fields, keeps the
 * plug-in's [panelViewModel], and passes events on to the client's listeners.
 */
open class ChannelAdapter(val client: Client) {
    lateinit var panelViewModel: PanelViewModel

    val application: Application
        get() = client.application

    val publishableApiKey: String
        get() = client.publishableApiKey

    val userId: String
        get() = client.userId

    val userDisplayName: String?
        get() = client.userDisplayName

    val userAvatarUrl: String?
        get() = client.userAvatarUrl

    val sessionAuthToken: String?
        get() = client.sessionAuthToken

    fun notifyClientLocalUserJoined(channelId: String) {
        client.listeners.forEach { it.onLocalUserJoined(channelId) }
    }

    fun notifyClientLocalUserLeft(channelId: String) {
        client.listeners.forEach { it.onLocalUserLeft(channelId) }
    }

    fun notifyClientError(error: Exception) {
        client.listeners.forEach { it.onError(error) }
    }

    fun notifyClientSessionAuthTokenInvalid() {
        client.listeners.forEach { it.onSessionAuthTokenInvalid() }
    }

    fun notifyClientSessionAuthTokenMismatch() {
        client.listeners.forEach { it.onSessionAuthTokenMismatch() }
    }

    fun notifyClientSessionAuthTokenNearingExpiry() {
        client.listeners.forEach { it.onSessionAuthTokenNearingExpiry() }
    }
}
