/*
 * These helpers build Client objects on the Robolectric application context and connect them
 * through the media plug-in. They also turn listener callbacks into strings the tests can compare.
 * The tests call newChannel, then client, then connect. connect registers the plug-in before
 * connecting, so each test needs no other setup.
 */
package testing

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import io.telvatec.panel.common.Client
import io.telvatec.panel.common.ClientListener
import io.telvatec.panel.common.internal.ClientPluginInstaller
import io.telvatec.panel.media.MediaClientListener
import io.telvatec.panel.media.internal.MediaClient
import java.util.UUID
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import panel.MediaPanelViewModel

/** The host's part in tests: clients on the stand-in SDK, with the plug-in loaded as the SDK loads it. */
object Host {
    /**
     * A random UUID keeps each test's channel, and so its room, apart from any other test's.
     */
    fun newChannel() = "channel-${UUID.randomUUID()}"

    /**
     * The display name is the user id with its first character in upper case, so "alice" becomes
     * "Alice". With no listener given, the listener list is empty.
     */
    fun client(userId: String, key: String = "pk_test", token: String? = null, listener: ClientListener? = null) =
        Client(
            ApplicationProvider.getApplicationContext<Application>(), key, userId,
            userId.replaceFirstChar { it.uppercase() }, null, token, listOfNotNull(listener),
        )

    /** Connects the client to the channel and returns the view model the plug-in built for it. */
    fun connect(client: Client, channelId: String): MediaPanelViewModel {
        ClientPluginInstaller.register(MediaClient)
        client.connect(channelId)
        // The !! makes a test fail at once if the plug-in built no view model for this client and
        // channel.
        return MediaClient.mediaPanelViewModel(client, channelId)!!
    }
}

/** Waits for the view model's flows, which run on Dispatchers.IO. */
fun <T> StateFlow<T>.await(predicate: (T) -> Boolean): T = runBlocking { withTimeout(5_000) { first(predicate) } }

/** Records what the client's listener is told. */
class RecordingListener : MediaClientListener {
    /**
     * Entries are kept in call order, so tests can compare the whole list.
     */
    val events = mutableListOf<String>()

    /**
     * Only the user id is recorded; the display name and avatar are dropped.
     */
    override fun onRemoteStreamAdded(userId: String, displayName: String?, avatarUrl: String?) { events += "added $userId" }
    override fun onRemoteStreamRemoved(userId: String, displayName: String?, avatarUrl: String?) { events += "removed $userId" }
    override fun onLocalUserJoined(channelId: String) { events += "joined" }
    /**
     * The exception itself is dropped, so tests can only see that an error was reported.
     */
    override fun onError(error: Exception) { events += "error" }
    override fun onSessionAuthTokenInvalid() { events += "token invalid" }
    override fun onSessionAuthTokenMismatch() { events += "token mismatch" }
}
