/*
 * Checks the collapsed fab against a live host channel. It shows a spinner until the channel is
 * ready, then an empty icon, then participant tiles. In Grid mode the tile count depends on how
 * many participants there are; in ActiveSpeaker mode only people who are speaking get a tile.
 * Tiles are counted by their tag prefix, so the checks depend only on how many there are, not on
 * which index each one has.
 */
package mediapanel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import io.telvatec.panel.media.TestTags
import io.telvatec.panel.media.config.CollapsedStateOptions
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.Host

@RunWith(RobolectricTestRunner::class)
class MediaPanelFabTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Searches the unmerged tree, so tags inside merged fab content are found.
     */
    private fun tag(tag: Any) = rule.onNodeWithTag(tag.toString(), useUnmergedTree = true)
    private fun waitFor(tag: Any) = rule.waitUntil(5_000) {
        rule.onAllNodesWithTag(tag.toString(), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    /** Waits until the fab shows [count] tiles, then checks that each one is on screen. */
    private fun waitForTiles(count: Int) {
        // Matches any node whose test tag starts with the tile tag and an underscore, whatever
        // index follows.
        val tile = SemanticsMatcher("a fab tile") {
            it.config.getOrNull(SemanticsProperties.TestTag)?.startsWith("${TestTags.Fab.streamTile}_") == true
        }
        // Waits for exactly count tiles, so a change in either direction has to settle before the
        // check.
        rule.waitUntil(5_000) { rule.onAllNodes(tile, useUnmergedTree = true).fetchSemanticsNodes().size == count }
        // Each expected index, from 0 to count - 1, must also be on screen, not just in the tree.
        repeat(count) { tag("${TestTags.Fab.streamTile}_$it").assertIsDisplayed() }
    }

    /** Joined without a stream; a speaker publishes an unmuted one, which speaks. */
    private fun joined(userId: String, channel: String, speaking: Boolean = false) =
        Host.connect(Host.client(userId), channel).apply { join(); if (speaking) toggleMute() }

    @Test
    fun fabShowsTheSpinnerUntilReadyThenTheIconThenTheParticipant() {
        val channel = Host.newChannel()
        val client = Host.client("alice")
        val alice = Host.connect(client, channel)
        // Disconnecting right after connecting leaves the fab in its loading state.
        client.disconnect(channel)
        rule.setContent { MediaPanelFab(mediaPanelViewModel = alice) }
        waitFor(TestTags.Fab.progress)

        // Reconnecting the channel makes it ready while nobody is in it, which gives the empty
        // icon.
        client.connect(channel)
        waitFor(TestTags.Fab.emptyStateIcon)
        tag(TestTags.Fab.progress).assertDoesNotExist()

        joined("bob", channel)
        waitForTiles(1)
        tag(TestTags.Fab.emptyStateIcon).assertDoesNotExist()
    }

    @Test
    fun gridShowsThreeTilesOrFourForExactlyFourAndActiveSpeakerOnlyTheSpeaker() {
        val channel = Host.newChannel()
        val alice = joined("alice", channel)
        listOf("bob", "carol", "dave").forEach { joined(it, channel) }
        // fab is Compose state, so assigning ActiveSpeaker later recomposes the same MediaPanelFab
        // in the other mode.
        var fab: CollapsedStateOptions.Fab by mutableStateOf(CollapsedStateOptions.Fab.Grid)
        rule.setContent { MediaPanelFab(fab, alice) }
        // Four participants, Alice included, show four tiles.
        waitForTiles(4)

        // A fifth participant, the only one speaking.
        val erin = joined("erin", channel, speaking = true)
        // A fifth participant drops the grid to three tiles instead of five.
        waitForTiles(3)

        fab = CollapsedStateOptions.Fab.ActiveSpeaker
        // ActiveSpeaker shows only Erin, because she is the one with an unmuted stream.
        waitForTiles(1)

        // No one speaks: no one to show (so the tile was not just the first participant).
        erin.toggleMute()
        waitFor(TestTags.Fab.emptyStateIcon)
        // With Erin muted nobody is speaking, so the icon returns and there are no tiles.
        waitForTiles(0)
    }
}
