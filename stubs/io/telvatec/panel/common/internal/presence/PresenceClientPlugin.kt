// Stand-in for the vendor's panels SDK, written from this project's calls only.
package io.telvatec.panel.common.internal.presence

import io.telvatec.panel.common.Client
import io.telvatec.panel.common.presence.UserManager
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Presence connection per (client, channel). The [Client] reports its connects and disconnects
 * here; [presencePanelViewModel] may be asked for before or after the connect.
 */
object PresenceClientPlugin {
    private val viewModels = ConcurrentHashMap<Pair<Client, String>, PresencePanelViewModel>()

    fun presencePanelViewModel(client: Client, channelId: String): PresencePanelViewModel =
        viewModels.computeIfAbsent(client to channelId) { PresencePanelViewModel() }

    internal fun onChannelConnected(client: Client, channelId: String) {
        presencePanelViewModel(client, channelId).mutableState.value =
            if (client.publishableApiKey.isBlank()) State.ERROR else State.CONNECTED
    }

    internal fun onChannelDisconnected(client: Client, channelId: String) {
        presencePanelViewModel(client, channelId).mutableState.value = State.DISCONNECTED
        UserManager.setPresence(client, channelId, false)
    }

    internal fun forget(client: Client) {
        viewModels.keys.removeAll { it.first == client }
    }
}

/** The presence connection of one client in one channel. */
class PresencePanelViewModel internal constructor() {
    internal val mutableState = MutableStateFlow(State.DISCONNECTED)

    val state: StateFlow<State> = mutableState.asStateFlow()
}
