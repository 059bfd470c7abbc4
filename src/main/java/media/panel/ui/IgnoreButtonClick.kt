/*
 * Button-click callback that accepts any button state and does nothing with it.
 */
package media.panel.ui

import io.telvatec.panel.common.internal.ui.PanelButtonUiState

internal object IgnoreButtonClick : (PanelButtonUiState) -> Unit {
    override fun invoke(button: PanelButtonUiState) = Unit
}
