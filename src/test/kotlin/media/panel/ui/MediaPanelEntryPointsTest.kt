/*
 * Calls the public MediaPanel overloads that take a client and a channel id, the same way an app
 * does: the bar with a label, the fab with CollapsedStateOptions.Fab, and the expanded screen with
 * a title. Each test composes one panel for the connected channel and one for a channel that was
 * never connected. It then checks that only the first appears, and that its buttons change the
 * join, mute and share state of the view model Host.connect returned.
 */
package media.panel.ui

import android.Manifest
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import io.telvatec.panel.media.TestTags
import io.telvatec.panel.media.config.CollapsedStateOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import panel.JoinState
import testing.Host
import testing.RecordingListener
import testing.await

/** The three public MediaPanel(client, channelId, …) as an app calls them, with RECORD_AUDIO granted. */
@RunWith(RobolectricTestRunner::class)
class MediaPanelEntryPointsTest {
    /**
     * An Android compose rule with a real ComponentActivity, so Robolectric shadows can grant
     * permissions and catch the activities the panel starts.
     */
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * JUnit builds a new instance for each test, so every test gets a fresh channel with Alice
     * connected to it.
     */
    private val channel = Host.newChannel()
    private val alice = Host.client("alice")
    private val vm = Host.connect(alice, channel)

    /**
     * With RECORD_AUDIO granted beforehand, Join acts at once instead of asking for the
     * permission.
     */
    @Before fun grantMic() = shadowOf(rule.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)

    /**
     * Polls for up to 5 seconds for a node with the tag, searching the unmerged tree so tags
     * inside merged buttons are found; tags are passed as objects and compared by toString.
     */
    private fun waitFor(tag: Any) = rule.waitUntil(5_000) {
        rule.onAllNodes(hasTestTag(tag.toString()), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun barShowsItsChannelJoinsAndLeaves() {
        rule.setContent {
            MediaPanel(alice, channel, label = "Standup")
            // "unknown" was never connected, so this panel's label must never show.
            MediaPanel(alice, "unknown", label = "Elsewhere")
        }
        waitFor(TestTags.Bar.joinButton)
        rule.onNodeWithText("Standup").assertExists()
        rule.onNodeWithText("Elsewhere").assertDoesNotExist()

        rule.onNodeWithTag(TestTags.Bar.joinButton.toString()).performClick()
        // The click joins right away: joinState is JOINED without any waiting.
        assertEquals(JoinState.JOINED, vm.joinState.value)
        waitFor(TestTags.Bar.leaveButton)

        rule.onNodeWithTag(TestTags.Bar.leaveButton.toString()).performClick()
        assertEquals(JoinState.NOT_JOINED, vm.joinState.value)
    }

    @Test
    fun barRetryJoinsAgainAndAJoinedChannelDropsTheOldError() {
        // Without a user id the media server fails internally: a retryable error.
        val listener = RecordingListener()
        // RecordingListener keeps each callback as a string in events, so the error count can be
        // checked.
        val nobody = Host.client("", listener = listener)
        Host.connect(nobody, channel)
        rule.setContent { MediaPanel(nobody, channel, label = "Standup") }
        waitFor(TestTags.Bar.joinButton)
        rule.onNodeWithTag(TestTags.Bar.joinButton.toString()).performClick()
        waitFor(TestTags.Bar.errorRetryButton)
        // Exactly one error so far: the first failed join.
        assertEquals(listOf("error"), listener.events)

        rule.onNodeWithTag(TestTags.Bar.errorRetryButton.toString()).performClick()
        // Retry joins again and fails the same way, adding a second "error".
        rule.waitUntil(5_000) { listener.events == listOf("error", "error") }

        // A good token joins a new channel, and the old channel's error goes with it.
        nobody.updateSessionAuthToken("$channel:dana")
        // The leave button appearing is what shows that the join with the new token succeeded.
        waitFor(TestTags.Bar.leaveButton)
        // The error text is searched for in the unmerged tree, so its absence is not just the
        // result of merging.
        rule.onNodeWithTag(TestTags.Bar.errorText.toString(), useUnmergedTree = true).assertDoesNotExist()
    }

    @Test
    fun fabShowsItsChannelsParticipants() {
        // Alice joins before the panel is composed, and the test waits until she is a participant,
        // so the fab has one tile from the start.
        vm.join()
        vm.participants.await { users -> users.any { it.properties.id == "alice" } }
        rule.setContent {
            MediaPanel(alice, channel, CollapsedStateOptions.Fab.Grid)
            MediaPanel(alice, "unknown", CollapsedStateOptions.Fab.Grid)
        }

        // Tile _0 is Alice; there is no _1, because she is the only participant and the unknown
        // channel's fab shows no tiles.
        waitFor("${TestTags.Fab.streamTile}_0")
        rule.onNodeWithTag("${TestTags.Fab.streamTile}_1", useUnmergedTree = true).assertDoesNotExist()
        // Only one node can be clicked, so the fab for the unknown channel adds nothing clickable.
        rule.onAllNodes(hasClickAction()).assertCountEquals(1)
    }

    @Test
    fun expandedScreenShowsItsChannelJoinsThenPublishesAndMutes() {
        rule.setContent {
            MediaPanel(alice, channel, title = "Standup", subtitle = "Daily")
            MediaPanel(alice, "unknown", title = "Elsewhere", subtitle = "Never")
        }
        waitFor(TestTags.Grid.joinButton)
        rule.onNodeWithText("Standup").assertExists()
        rule.onNodeWithText("Elsewhere").assertDoesNotExist()

        rule.onNodeWithTag(TestTags.Grid.joinButton.toString()).performClick()
        assertEquals(JoinState.JOINED, vm.joinState.value)
        waitFor(TestTags.Grid.audioButton)
        rule.onNodeWithTag(TestTags.Grid.audioButton.toString()).performClick()
        // After the audio tap, both the active stream and its media stream exist; the double !!
        // fails the test otherwise.
        val stream = vm.activeStream.value!!.stream!!
        assertFalse(stream.audioMuted.value)
        // An unmuted stream counts as speaking: the mic shows as the speaking animation.
        waitFor(TestTags.Grid.audioButtonActive)
        rule.onNodeWithTag(TestTags.Grid.audioButtonActive.toString()).performClick()
        // A tap on the active-speaker button mutes the stream again.
        assertTrue(stream.audioMuted.value)
    }

    @Test
    fun expandedShareButtonSharesTheLink() {
        rule.setContent { MediaPanel(alice, channel, title = "Standup", shareText = "https://example.org/r/1") }
        // The share button is found by its literal tag, because TestTags has none for it.
        waitFor("key-share-button")

        rule.onNodeWithContentDescription("Share").performClick()
        // The share tap starts a chooser; Robolectric records it as the next started activity
        // instead of showing it.
        val chooser = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Share link", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        // getParcelableExtra without a class argument is deprecated, but it still returns the
        // wrapped share intent.
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", share.type)
        assertEquals("https://example.org/r/1", share.getStringExtra(Intent.EXTRA_TEXT))
    }
}
