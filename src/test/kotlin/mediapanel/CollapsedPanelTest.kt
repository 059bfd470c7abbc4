/*
 * Follows the collapsed bar through one call by driving a host channel and a set of clients while
 * the bar stays composed. It passes through loading, ready with the join prompt, other
 * participants with avatar overflow, joined with the mic and speaker state, leaving, and finally a
 * join error. The view model and the label are Compose state, so changing either one recomposes
 * the same bar. Overflow text is built from the app's own plural resource, so it matches whatever
 * the bar renders.
 */
package mediapanel

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.assertWidthIsAtLeast
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import io.telvatec.panel.media.R
import io.telvatec.panel.media.TestTags
import io.telvatec.panel.media.config.CollapsedStateOptions
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import panel.MediaPanelViewModel
import testing.Host

@RunWith(RobolectricTestRunner::class)
class CollapsedPanelTest {
    @get:Rule
    val rule = createComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Looks nodes up in the unmerged tree, because the bar merges its rows and tags inside them
     * would otherwise be hidden.
     */
    private fun tag(tag: Any) = rule.onNodeWithTag(tag.toString(), useUnmergedTree = true)
    /**
     * Avatars are tagged with their index after the base tag, starting at 0.
     */
    private fun avatar(index: Int) = "${TestTags.Bar.participantAvatar}_$index"
    /**
     * The count is passed both as the plural quantity and as the format argument, matching how the
     * bar fills in its overflow text.
     */
    private fun overflow(count: Int) =
        context.resources.getQuantityString(R.plurals.media_collapsed_bar_participant_overflow, count, count)
    /**
     * Waits up to 5 seconds for a node with the tag and, if text is given, that exact text too.
     */
    private fun waitFor(tag: Any, text: String? = null) = rule.waitUntil(5_000) {
        val node = hasTestTag(tag.toString()).let { if (text == null) it else it and hasText(text) }
        rule.onAllNodes(node, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun barFollowsTheCallFromLoadingToJoinedAndShowsTheError() {
        val channel = Host.newChannel()
        val client = Host.client("alice")
        // The view model is connected and then disconnected straight away, so the bar starts in
        // its loading state.
        var vm: MediaPanelViewModel by mutableStateOf(Host.connect(client, channel))
        var label: String? by mutableStateOf("Standup")
        client.disconnect(channel)
        rule.setContent {
            // The handlers are bound to the vm that is current at composition; assigning vm later
            // recomposes the bar and binds them to the new one.
            showCollapsedPanel(label, options = CollapsedStateOptions.Bar(maxAvatars = 1), mediaPanelViewModel = vm,
                onJoin = vm::join, onToggleAudio = vm::toggleMute, onLeaveButtonClick = vm::leave)
        }
        waitFor(TestTags.Bar.progress)
        tag(TestTags.Bar.titleText).assertDoesNotExist()

        // Ready once the host connects the channel: the label, and the join prompt while no one is there.
        client.connect(channel)
        waitFor(TestTags.Bar.joinEmptyChannelPrompt)
        tag(TestTags.Bar.titleText).assertTextEquals("Standup")
        tag(TestTags.Bar.joinButton).assertExists()

        // Two others: one avatar (maxAvatars), the other counted; without a label the title is the count.
        Host.connect(Host.client("bob"), channel).join()
        Host.connect(Host.client("carol"), channel).join()
        // Bob and Carol have joined but Alice has not: with maxAvatars = 1, one avatar shows and 1
        // is counted as overflow.
        waitFor(TestTags.Bar.participantsOverflowText, overflow(1))
        // The first avatar shows Bob's initial; the matcher looks at descendants, because the
        // letter sits inside the tagged avatar.
        rule.onNode(hasAnyAncestor(hasTestTag(avatar(0))) and hasText("B"), useUnmergedTree = true).assertExists()
        tag(avatar(1)).assertDoesNotExist()
        tag(TestTags.Bar.joinEmptyChannelPrompt).assertDoesNotExist()
        label = null
        // With no label the title is the number of participants, here 2.
        tag(TestTags.Bar.titleText).assertTextEquals("2")

        // Joined: Leave and the mic button. The mic publishes an unmuted stream, which speaks: the
        // waves replace the mic and the local user shows as the speaker; a tap on them mutes.
        tag(TestTags.Bar.joinButton).performClick()
        // Once Alice has joined there are three participants: one avatar, so overflow(2).
        waitFor(TestTags.Bar.participantsOverflowText, overflow(2))
        tag(TestTags.Bar.leaveButton).assertExists()
        tag(TestTags.Bar.joinButton).assertDoesNotExist()
        tag(TestTags.Bar.audioButton).performClick()
        waitFor(TestTags.Bar.audioButtonActive)
        // The local user's name is shown capitalised, as "Alice".
        tag(TestTags.Bar.activeSpeakerText).assertTextEquals("Alice")
        // The waves recompose the bar on every frame: the name and avatars keep their place.
        rule.mainClock.advanceTimeBy(500)
        tag(TestTags.Bar.activeSpeakerText).assertWidthIsAtLeast(1.dp)
        tag(avatar(0)).assertWidthIsAtLeast(1.dp)
        tag(TestTags.Bar.audioButtonActive).performClick()
        waitFor(TestTags.Bar.audioButton)

        tag(TestTags.Bar.leaveButton).performClick()
        waitFor(TestTags.Bar.joinButton)

        // Without a user id the media server fails internally: the error row, with Retry.
        vm = Host.connect(Host.client(""), Host.newChannel()).apply { join() }
        waitFor(TestTags.Bar.errorText)
        tag(TestTags.Bar.errorRetryButton).assertExists()
        tag(TestTags.Bar.leaveButton).assertDoesNotExist()
    }
}
