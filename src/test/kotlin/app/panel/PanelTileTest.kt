/*
 * Renders PanelTile for a participant whose stream comes from a host channel. It checks that the
 * name, the mute badge and the countdown text follow the tile's flags and the stream's live mute
 * state. Muting goes through the view model while the tiles are already composed, so the checks
 * wait for the tiles to recompose.
 */
package app.panel

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.unit.dp
import io.telvatec.panel.media.theme.MediaPanelTheme
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.Host

@RunWith(RobolectricTestRunner::class)
class PanelTileTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun tileShowsTheNameTheMuteBadgeWhenMutedAndTheCountdown() {
        // Joining and then toggling mute once publishes an unmuted stream, so Alice has an active
        // stream that is not muted.
        val alice = Host.connect(Host.client("alice"), Host.newChannel()).apply { join(); toggleMute() }
        val me = alice.activeStream.value!!
        rule.setContent {
            MediaPanelTheme {
                Column {
                    PanelTile(me, Modifier.size(120.dp), showMuteIcon = true, showName = true)
                    // The second tile shows only the countdown, built from seconds = 5 and the
                    // participant's name.
                    PanelTile(me, Modifier.size(120.dp), seconds = 5, showCountdown = true)
                }
            }
        }
        // Unmuted, the stand-in stream speaks: the name shows without the badge.
        rule.onNodeWithText("Alice").assertExists()
        rule.onNodeWithContentDescription("Mic").assertDoesNotExist()
        rule.onNodeWithText("5 seconds for Alice to go live").assertExists()

        // Muting now puts the badge on the first tile only, because the second tile was not given
        // showMuteIcon; that is why exactly one Mic node is expected.
        alice.toggleMute()
        rule.waitUntil(5_000) { rule.onAllNodesWithContentDescription("Mic").fetchSemanticsNodes().size == 1 }
        rule.onNodeWithText("Alice").assertExists()
    }

    @Test
    fun tileFollowsTheStreamOfTheParticipantItIsGiven() {
        val alice = Host.connect(Host.client("alice"), Host.newChannel()).apply { join(); toggleMute() }
        // Two toggles publish the stream and then mute it, so Bob's tile should show the badge
        // while Alice's does not.
        val bob = Host.connect(Host.client("bob"), Host.newChannel()).apply { join(); toggleMute(); toggleMute() }
        // shown is Compose state, so assigning Bob's stream recomposes the same PanelTile with the
        // new participant.
        var shown by mutableStateOf(alice.activeStream.value!!)
        rule.setContent { MediaPanelTheme { PanelTile(shown, Modifier.size(120.dp), showMuteIcon = true) } }
        rule.onNodeWithContentDescription("Mic").assertDoesNotExist()

        shown = bob.activeStream.value!!
        rule.onNodeWithContentDescription("Mic").assertExists()
    }
}
