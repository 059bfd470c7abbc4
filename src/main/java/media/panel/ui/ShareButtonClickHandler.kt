/*
 * Reacts to panel button clicks by sharing shareText through the context, and ignores any button
 * whose key is not the share button's.
 */
package media.panel.ui

import android.content.Context
import io.telvatec.panel.common.internal.ui.PanelButtonUiState
import share.shareText

internal class ShareButtonClickHandler(private val context: Context, private val shareText: String?) : (PanelButtonUiState) -> Unit {
    override fun invoke(state: PanelButtonUiState) {
        if (state.key == "key-share-button") {
            // Precondition: shareText must be non-null whenever this key fires, or the !! throws.
            context.shareText(shareText!!)
        }
    }
}
