/*
 * A button-state handler that accepts any state and does nothing.
 */
package media.panel.ui

import io.telvatec.panel.common.internal.ui.PanelButtonUiState

internal object IgnoreButtonState : (PanelButtonUiState) -> Unit {
    override fun invoke(state: PanelButtonUiState) = Unit
}
