/*
 * Builds a demo screen whose setup order matters: the plug-in is registered before any client is
 * created, both clients connect to one channel, and the second client joins and unmutes before any
 * UI is composed. A single remembered flag chooses between the expanded panel and the pair of
 * collapsed views. The floating button sets the flag, and the expanded panel's back action clears
 * it.
 */
package io.telvatec.panel.media.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import io.telvatec.panel.common.Client
import io.telvatec.panel.common.internal.ClientPluginInstaller
import io.telvatec.panel.media.config.CollapsedStateOptions
import io.telvatec.panel.media.internal.MediaClient
import io.telvatec.panel.media.theme.MediaPanelTheme
import media.panel.ui.MediaPanel

/**
 * A host app's part, on the stand-in SDK: two users' clients in one channel, the plug-in loaded as the SDK
 * loads it, and the first user's panels: the collapsed bar and the FAB, which opens the expanded screen.
 */
class ExampleActivity : ComponentActivity() {
    /**
     * Public so that the Robolectric run can read both clients from the started activity. They are
     * assigned in onCreate, and reading them earlier throws.
     */
    lateinit var alice: Client
    lateinit var bob: Client

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs first, so the plug-in is in place before either client is built or connected.
        ClientPluginInstaller.register(MediaClient)
        alice = Client(application, "pk_example", "alice", "Alice")
        bob = Client(application, "pk_example", "bob", "Bob")
        alice.connect(CHANNEL)
        bob.connect(CHANNEL)

        // The second user joins and talks (an unmuted stream counts as speaking on the stand-in engine).
        MediaClient.mediaPanelViewModel(bob, CHANNEL)?.run {
            // join runs before toggleMute. The whole block is skipped when the lookup returns null
            // for this client and channel.
            join()
            toggleMute()
        }

        setContent {
            // Held by remember rather than rememberSaveable, so the flag survives recomposition
            // but resets to collapsed on a configuration change.
            var expanded by remember { mutableStateOf(false) }
            MediaPanelTheme {
                if (expanded) {
                    MediaPanel(alice, CHANNEL, title = "Lobby", shareText = "https://example.org/lobby", onBackClick = { expanded = false })
                } else {
                    Column(Modifier.fillMaxSize().background(Color.White)) {
                        // These test tags let the Robolectric run find and capture each collapsed
                        // view separately.
                        Box(Modifier.testTag("bar").fillMaxWidth().height(110.dp)) {
                            MediaPanel(alice, CHANNEL, label = "Lobby", options = CollapsedStateOptions.Bar(maxAvatars = 3))
                        }
                        Box(Modifier.testTag("fab").padding(16.dp).size(96.dp)) {
                            MediaPanel(alice, CHANNEL, options = CollapsedStateOptions.Fab.Grid, onMediaFabClicked = { expanded = true })
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Both clients connect to this one channel id, and every panel on the screen shows it.
         */
        const val CHANNEL = "lobby"
    }
}
