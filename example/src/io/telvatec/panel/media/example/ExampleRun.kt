/*
 * Drives the demo under Robolectric with native graphics, so captureToImage returns real pixels.
 * Each phase waits up to 5 seconds for a UI or state condition before it acts. The PNGs go into
 * target/example, relative to the working directory.
 */
package io.telvatec.panel.media.example

import android.Manifest
import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import io.telvatec.panel.media.internal.MediaClient
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Starts the example under Robolectric, presses Join as the first user, opens the expanded screen and writes a PNG of each panel. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExampleRun {
    /**
     * createEmptyComposeRule starts no activity. Robolectric builds the activity inside the test,
     * and the rule only finds, waits on and clicks its content.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        // The microphone permission is granted after setup but before Join is pressed.
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The !! throws a NullPointerException when the plug-in yields no view model for the first
        // client.
        val alice = MediaClient.mediaPanelViewModel(activity.alice, ExampleActivity.CHANNEL)!!
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Join").fetchSemanticsNodes().isNotEmpty() }

        rule.onAllNodesWithText("Join").onFirst().performClick()
        // Waits until the first client's view model lists both clients. waitUntil throws if that
        // does not happen within 5 seconds.
        rule.waitUntil(5_000) { alice.participants.value.size == 2 }
        println("Alice joined channel '${ExampleActivity.CHANNEL}': ${alice.joinState.value}")
        println("Participants seen by Alice: " + alice.participants.value.joinToString {
            "${it.properties.displayName} (${if (it.stream != null) "streaming" else "listening"})"
        })

        val out = File("target/example").apply { mkdirs() }
        capture(rule.onNodeWithTag("bar"), File(out, "bar.png"))
        capture(rule.onNodeWithTag("fab"), File(out, "fab.png"))
        // Clicks the first child inside the fab box. The expanded screen is then recognised by a
        // Leave label appearing.
        rule.onNodeWithTag("fab").onChildren().onFirst().performClick()
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Leave").fetchSemanticsNodes().isNotEmpty() }
        capture(rule.onRoot(), File(out, "expanded.png"))
    }

    private fun capture(node: SemanticsNodeInteraction, file: File) {
        val bitmap = node.captureToImage().asAndroidBitmap()
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Wrote ${file.path} (${bitmap.width}x${bitmap.height})")
    }
}
