/*
 * Keeps, per client, a map from channel id to MediaChannel adapter and routes plugin lifecycle and
 * session events to those adapters. connect creates an adapter and its MediaPanelViewModel on
 * first use, after disconnecting the view models of the client's other channels. disconnect
 * removes one adapter, destroy drops all of a client's adapters, and token, avatar and
 * display-name updates fan out to every adapter of that client. The object registers itself with
 * ClientPluginInstaller when it is first initialized.
 */
package io.telvatec.panel.media.internal

import androidx.annotation.Keep
import app.adapter.MediaChannel
import io.telvatec.media.Engine
import io.telvatec.panel.common.Client
import io.telvatec.panel.common.internal.ChannelAdapter
import io.telvatec.panel.common.internal.ClientPluginInstaller
import io.telvatec.panel.common.internal.Plugin
import panel.MediaPanelViewModel

@Keep
object MediaClient : Plugin {
    /**
     * Outer key is the client and inner key is the channel id; an inner map is stored only once
     * its first adapter is created.
     */
    private val adapters: HashMap<Client, HashMap<String, MediaChannel>> = hashMapOf()

    init {
        ClientPluginInstaller.register(this)
    }

    private fun disconnectFromOtherChannels(client: Client, channelId: String) {
        val clientAdapters = adapters[client] ?: return
        // Only the view models are disconnected; these adapters stay in the map and a later
        // connect can reuse them.
        val adaptersToDisconnect = clientAdapters.filterKeys { it != channelId }
        adaptersToDisconnect.values.forEach {
            it.panelViewModel.disconnect()
        }
    }

    override fun connect(
        client: Client,
        channelId: String,
    ): ChannelAdapter {
        var clientAdapters = adapters[client]

        if (clientAdapters == null) {
            // This new map is not stored yet; connect stores it together with the adapter it
            // creates.
            clientAdapters = hashMapOf()
        }

        disconnectFromOtherChannels(client, channelId)

        var adapter = clientAdapters[channelId]

        if (adapter == null) {
            adapter = MediaChannel(client, channelId)
            clientAdapters[channelId] = adapter
            adapters[client] = clientAdapters
            // The view model is set before notifyChannelConnectionRequested runs below, so the
            // adapter has it by then.
            adapter.panelViewModel =
                MediaPanelViewModel(
                    channelId,
                    adapter,
                    Engine.getInstance(adapter.application),
                )
        }

        // Runs on every connect, whether the adapter was just created or already existed.
        adapter.notifyChannelConnectionRequested()

        return adapter
    }

    override fun disconnect(
        client: Client,
        channelId: String,
    ) {
        val clientAdapters = adapters[client] ?: return
        // Removing a client's last channel leaves an empty inner map until destroy removes the
        // client.
        val channelAdapter = clientAdapters.remove(channelId)
        channelAdapter?.notifyChannelDisconnectionRequested()
    }

    override fun destroy(client: Client) {
        // The client entry is removed before adapters are notified, so later events for this
        // client find no adapters.
        val clientAdapters = adapters.remove(client) ?: return
        clientAdapters.values.forEach {
            it.notifyChannelDestructionRequested()
        }
    }

    override fun onSessionAuthTokenUpdated(
        client: Client,
        token: String,
    ) {
        adapters[client]?.also {
            it.values.forEach {
                it.notifyChannelAuthTokenUpdated(token)
            }
        }
    }

    override fun onUserAvatarUrlChanged(
        client: Client,
        userAvatarUrl: String?,
    ) {
        adapters[client]?.also {
            it.values.forEach {
                it.notifyChannelUserAvatarUrlUpdate(userAvatarUrl)
            }
        }
    }

    override fun onUserDisplayNameChanged(
        client: Client,
        userDisplayName: String?,
    ) {
        adapters[client]?.also {
            it.values.forEach {
                it.notifyChannelUserDisplayNameUpdated(userDisplayName)
            }
        }
    }

    /**
     * Returns null when the client or channel is unknown or the stored view model is not a
     * MediaPanelViewModel.
     */
    @Suppress("unused")
    fun mediaPanelViewModel(
        client: Client,
        channelId: String,
    ): MediaPanelViewModel? = adapters[client]?.get(channelId)?.panelViewModel as? MediaPanelViewModel
}
