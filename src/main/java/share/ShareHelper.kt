/*
 * Shares a URL as plain text through the system chooser, titled from a string resource.
 */
package share

import android.content.Context
import androidx.core.app.ShareCompat
import io.telvatec.panel.media.R

object ShareHelper {

    fun shareText(context: Context, url: String) {
        // createChooserIntent wraps the send intent, so the user picks the target app each time.
        val intent = ShareCompat.IntentBuilder(context)
            .setChooserTitle(context.getString(R.string.media_expanded_share_content_chooser_title))
            .setType("text/plain")
            .setText(url)
            .createChooserIntent()
        context.startActivity(intent)
    }
}
