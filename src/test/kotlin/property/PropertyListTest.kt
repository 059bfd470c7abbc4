/*
 * These tests check that PropertyList shows each map entry as "key : value" text, with a Boolean
 * shown as true, and that it gets a click action only when an onClick is passed. Both lists sit in
 * one Column and are told apart by their test tags.
 */
package property

import androidx.compose.foundation.layout.Column
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.assertHasClickAction
import androidx.compose.ui.test.assertHasNoClickAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PropertyListTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun listsEachPropertyAndIsClickableOnlyWithAClick() {
        var clicks = 0
        rule.setContent {
            Column {
                // The Boolean value is expected to render as "muted : true".
                PropertyList(Modifier.testTag("clickable"), mapOf("id" to "alice", "muted" to true), onClick = { clicks++ })
                PropertyList(Modifier.testTag("plain"), mapOf("name" to "Bob"))
            }
        }
        rule.onNodeWithText("id : alice").assertExists()
        rule.onNodeWithText("muted : true").assertExists()
        rule.onNodeWithText("name : Bob").assertExists()

        // One click on the tagged list must reach onClick exactly once.
        rule.onNodeWithTag("clickable").assertHasClickAction().performClick()
        assertEquals(1, clicks)
        // With no onClick passed, the list must not be clickable at all.
        rule.onNodeWithTag("plain").assertHasNoClickAction()
    }
}
