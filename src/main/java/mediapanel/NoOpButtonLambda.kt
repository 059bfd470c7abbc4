/*
 * A per-button click handler whose empty body makes every call a no-op.
 */
package mediapanel

import io.telvatec.panel.common.internal.ui.PanelButtonUiState

internal object NoOpButtonLambda : (PanelButtonUiState) -> Unit {
    override fun invoke(button: PanelButtonUiState) {}
}
