/*
 * Checks where the panel's option texts and icons come from. A value set on the option wins.
 * Otherwise the MediaPanelStrings provided through LocalMediaPanelStrings applies, or the theme's
 * PanelIconography for icons. Only when neither is set does the built-in resource text apply. The
 * OrDefault accessors are read inside composition, because they depend on the composition locals
 * in scope.
 */
package io.telvatec.panel.media.config

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import io.telvatec.panel.common.theme.PanelIconography
import io.telvatec.panel.media.theme.MediaPanelTheme
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OptionsTextTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun textsComeFromTheOptionThenTheCompositionStringsThenTheResource() {
        // Only these two strings are overridden; every other field keeps its default.
        val strings = MediaPanelStrings(joinButton = "Hop in", emptyCallTitle = "Quiet here")
        rule.setContent {
            // Outside any provider, the bar's default join text comes from the string resource,
            // "Join".
            Text("bar: " + CollapsedStateOptions.Bar.default.joinButtonTextOrDefault)
            Text("expanded: " + ExpandedStateOptions().emptyCallTitleTextOrDefault())
            // Inside the provider, the same default options read the provided strings instead.
            CompositionLocalProvider(LocalMediaPanelStrings provides strings) {
                Text("global bar: " + CollapsedStateOptions.Bar.default.joinButtonTextOrDefault)
                Text("global expanded: " + ExpandedStateOptions().emptyCallTitleTextOrDefault())
                // A Bar built with its own joinButtonText ignores the provided strings, even
                // inside the provider.
                Text("own: " + CollapsedStateOptions.Bar(joinButtonText = "Enter").joinButtonTextOrDefault)
            }
        }
        rule.onNodeWithText("bar: Join").assertExists()
        rule.onNodeWithText("expanded: No one is here yet").assertExists()
        rule.onNodeWithText("global bar: Hop in").assertExists()
        rule.onNodeWithText("global expanded: Quiet here").assertExists()
        rule.onNodeWithText("own: Enter").assertExists()
    }

    @Test
    fun iconsComeFromTheOptionElseTheTheme() {
        // The themed leave icon is 11 and the option's is 22, so the rendered text shows which
        // source was used.
        val themed = PanelIconography(leave = 11)
        rule.setContent {
            MediaPanelTheme(icons = themed) {
                IconText("theme", CollapsedStateOptions.Bar.default.leaveCallIconOrDefault)
                IconText("option", ExpandedStateOptions(leaveCallIcon = 22).leaveCallIconOrDefault())
            }
        }
        rule.onNodeWithText("theme 11").assertExists()
        rule.onNodeWithText("option 22").assertExists()
    }

    @Composable
    private fun IconText(label: String, icon: Int) = Text("$label $icon")
}
