/*
 * Checks that MediaPanelTheme colours and typography reach text inside MediaPanel, including
 * through an inner theme that is given nothing. The style each text node was actually laid out
 * with is read from its semantics. That way the check covers what was drawn, not only what was
 * passed in.
 */
package io.telvatec.panel.media.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import io.telvatec.panel.common.theme.PanelColors
import io.telvatec.panel.media.TestTags
import mediapanel.MediaPanel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.Host

@RunWith(RobolectricTestRunner::class)
class MediaPanelThemeTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Runs the node's GetTextLayoutResult semantics action, which fills the list with the node's
     * layout results; single() expects one layout, and its input style is what the text was drawn
     * with.
     */
    private fun SemanticsNodeInteraction.textStyle(): TextStyle {
        val layouts = mutableListOf<TextLayoutResult>()
        fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        return layouts.single().layoutInput.style
    }

    @Test
    fun themeColoursAndTypographyReachThePanelThroughANestedTheme() {
        val channel = Host.newChannel()
        val alice = Host.connect(Host.client("alice"), channel)
        Host.connect(Host.client("bob"), channel).join()
        // A colour that no default is likely to have, so a match can only come from the outer
        // theme.
        val text = Color(0xFF2E7D32)
        rule.setContent {
            MediaPanelTheme(colors = PanelColors(text = text)) {
                // An inner theme given nothing keeps the outer colours.
                MediaPanelTheme { MediaPanel(mediaPanelViewModel = alice) }
            }
        }
        // Waits until Bob's presence has reached the panel, so his tile text exists before its
        // style is read.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Bob").fetchSemanticsNodes().isNotEmpty() }

        val title = rule.onNodeWithTag(TestTags.Grid.title.toString()).textStyle()
        assertEquals(text, title.color)
        // The title's line height is checked as well, so typography reaches the panel along with
        // colour.
        assertEquals(28.sp, title.lineHeight)
        assertEquals(text, rule.onNodeWithText("Bob").textStyle().color)
    }
}
