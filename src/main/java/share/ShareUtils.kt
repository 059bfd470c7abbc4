/*
 * Opens the system share chooser with a URL as plain text, titled from a string resource; the
 * Context extension forwards to the object's method.
 */
package share

import android.content.Context
import android.content.Intent
import androidx.core.app.ShareCompat
import io.telvatec.panel.media.R

fun Context.shareText(url: String) = ShareUtils.shareText(this, url)

object ShareUtils {
    fun shareText(context: Context, url: String) {
        val shareIntent: Intent = ShareCompat.IntentBuilder(context)
            .setChooserTitle(context.getString(R.string.media_expanded_share_content_chooser_title))
            .setType("text/plain")
            .setText(url)
            .createChooserIntent()
        context.startActivity(shareIntent)
    }
}
