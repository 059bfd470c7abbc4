/*
 * Adapts a no-argument callback into a per-button click handler that ignores the button.
 */
package mediapanel

import io.telvatec.panel.common.internal.ui.PanelButtonUiState

internal class InvokeOnClickLambda(
    private val onClick: () -> Unit
) : ((PanelButtonUiState) -> Unit) {
    override fun invoke(button: PanelButtonUiState) = onClick()
}
