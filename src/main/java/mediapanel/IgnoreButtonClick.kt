/*
 * Button-click handler that discards the clicked button state and does nothing.
 */
package mediapanel

import io.telvatec.panel.common.internal.ui.PanelButtonUiState

@Suppress("ktlint:standard:function-naming", "ktlint:standard:max-line-length")
internal object IgnoreButtonClick : (PanelButtonUiState) -> Unit {
    override fun invoke(button: PanelButtonUiState) {
    }
}
