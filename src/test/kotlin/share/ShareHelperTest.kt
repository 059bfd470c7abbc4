/*
 * This test checks that ShareHelper.shareText starts a chooser titled "Share link" wrapping a
 * plain-text intent that carries the link. Robolectric records the started intent instead of
 * launching it, and shadowOf reads it back.
 */
package share

import android.content.Intent
import androidx.activity.ComponentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShareHelperTest {

    @Test
    fun sharesTheLinkAsPlainTextThroughATitledChooser() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

        ShareHelper.shareText(activity, "https://example.org/room/1")

        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Share link", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        // The typed getParcelableExtra overload exists only from API 33, so the deprecated one is
        // used.
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", share.type)
        assertEquals("https://example.org/room/1", share.getCharSequenceExtra(Intent.EXTRA_TEXT))
    }
}
