/*
 * Follows the expanded MediaPanel screen through a call, from empty, to others present, to joined
 * with the mic, and back after leaving. It also checks the spinner while the panel is not ready
 * and the difference between a retryable join error and one that is not retryable. Another test
 * uses reflection to force the overlaid tile and dialer styles and checks their mic button. The
 * view model and the audio flag are Compose state, so changing them recomposes the same screen.
 */
package mediapanel

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import io.telvatec.panel.media.R
import io.telvatec.panel.media.TestTags
import io.telvatec.panel.media.config.ExpandedStateOptions
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import panel.MediaPanelViewModel
import testing.Host

@RunWith(RobolectricTestRunner::class)
class MediaPanelScreenTest {
    @get:Rule
    val rule = createComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Uses the merged tree, unlike the bar and fab tests, so each tag must sit on a node that is
     * visible after merging.
     */
    private fun tag(tag: Any) = rule.onNodeWithTag(tag.toString())
    private fun tile(index: Int) = "${TestTags.Grid.streamTile}_$index"
    /**
     * Waits up to 5 seconds until a node with the tag is present or, with present = false, gone.
     */
    private fun waitFor(tag: Any, present: Boolean = true) =
        rule.waitUntil(5_000) { rule.onAllNodesWithTag(tag.toString()).fetchSemanticsNodes().isNotEmpty() == present }

    @Test
    fun expandedScreenFollowsTheCallFromEmptyToJoined() {
        val channel = Host.newChannel()
        val alice = Host.connect(Host.client("alice"), channel)
        rule.setContent {
            // The handlers go straight to the view model, so the buttons really join, mute and
            // leave.
            MediaPanel(mediaPanelViewModel = alice, onToggleAudio = alice::toggleMute, onJoin = alice::join, onLeave = alice::leave)
        }
        // No title was given, so the default title resource is shown.
        tag(TestTags.Grid.title).assertTextEquals(context.getString(R.string.media_expanded_default_title))
        tag(TestTags.Grid.emptyStateTitle).assertExists()
        tag(TestTags.Grid.joinButton).assertExists()

        Host.connect(Host.client("bob"), channel).join()
        waitFor(tile(0))
        rule.onNodeWithText("Bob").assertExists()
        // Only Bob is in the call, so the default subtitle is formatted with 1.
        tag(TestTags.Grid.subtitle).assertTextEquals(context.getString(R.string.media_expanded_default_subtitle, 1))
        tag(TestTags.Grid.emptyStateTitle).assertDoesNotExist()

        tag(TestTags.Grid.joinButton).performClick()
        // Alice's join adds a second tile, _1.
        waitFor(tile(1))
        tag(TestTags.Grid.leaveButton).assertExists()
        tag(TestTags.Grid.joinButton).assertDoesNotExist()

        // The Bar's mic button publishes; an unmuted stream speaks, so the waves replace the button.
        tag(TestTags.Grid.audioButton).performClick()
        waitFor(TestTags.Grid.audioButtonActive)

        tag(TestTags.Grid.leaveButton).performClick()
        waitFor(TestTags.Grid.joinButton)
    }

    @Test
    fun spinnerWhileNotReadyAndRetryOnlyForARetryableError() {
        val channel = Host.newChannel()
        val client = Host.client("alice")
        var vm: MediaPanelViewModel by mutableStateOf(Host.connect(client, channel))
        var joins = 0
        // onJoin only counts taps, so Retry's effect can be measured without joining for real.
        rule.setContent { MediaPanel(mediaPanelViewModel = vm, onJoin = { joins++ }) }
        tag(TestTags.Grid.title).assertExists()
        // The channel is connected at first, so the screen starts ready, with no spinner.
        tag(TestTags.Grid.progress).assertDoesNotExist()

        // Disconnecting the channel ends presence, so the screen waits again.
        client.disconnect(channel)
        waitFor(TestTags.Grid.progress)
        tag(TestTags.Grid.title).assertDoesNotExist()
        tag(TestTags.Grid.joinButton).assertDoesNotExist()

        // A blank key fails the join as unauthorized, which is not retried.
        vm = Host.connect(Host.client("bob", key = " "), Host.newChannel()).apply { join() }
        waitFor(TestTags.Grid.errorText)
        tag(TestTags.Grid.progress).assertDoesNotExist()
        // The error text shows, but without a Retry button.
        tag(TestTags.Grid.errorRetryButton).assertDoesNotExist()

        // Without a user id the media server fails internally, which may be retried.
        vm = Host.connect(Host.client(""), Host.newChannel()).apply { join() }
        waitFor(TestTags.Grid.errorRetryButton)
        tag(TestTags.Grid.errorText).assertExists()
        tag(TestTags.Grid.errorRetryButton).performClick()
        // Retry called onJoin once; the earlier joins were called directly on the view model and
        // are not counted.
        assertEquals(1, joins)
    }

    @Test
    fun overlaidTilesAndDialerMicButtonFollowTheAudioFlag() {
        // Only a test reaches these styles: ExpandedStateOptions fixes them to LabelsStacked and Bar.
        val options = ExpandedStateOptions().apply {
            for ((field, style) in listOf("tileStyle" to ExpandedStateOptions.TileStyle.LabelsOverlaid,
                    "bottomBarStyle" to ExpandedStateOptions.BottomBarStyle.Dialer)) {
                ExpandedStateOptions::class.java.getDeclaredField(field).apply { isAccessible = true }.set(this, style)
            }
        }
        val alice = Host.connect(Host.client("alice"), Host.newChannel()).apply { join() }
        // Audio starts disabled, which hides the dialer mic button until the flag is set.
        var audioEnabled by mutableStateOf(false)
        rule.setContent {
            MediaPanel(isAudioEnabled = audioEnabled, options = options, mediaPanelViewModel = alice, onToggleAudio = alice::toggleMute)
        }
        waitFor(tile(0))
        tag(TestTags.Grid.audioButton).assertDoesNotExist()

        audioEnabled = true
        // When audio is enabled, the button appears enabled and labelled with the unmute text; a
        // tap goes to alice::toggleMute.
        tag(TestTags.Grid.audioButton).assertIsEnabled().assertTextEquals(context.getString(R.string.media_unmute))
            .performClick()
        // Publishing the unmuted stream switches the label to the mute text, which can take a
        // moment to arrive.
        rule.waitUntil(5_000) {
            rule.onAllNodesWithText(context.getString(R.string.media_mute)).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
