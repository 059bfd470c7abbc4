package media.panel.ui

import io.telvatec.panel.common.internal.ui.PanelButtonUiState

/**
 * Panel button click handler that ignores the clicked button's state and runs [action].
 */
internal class PanelButtonClickAdapter(
    private val action: () -> Unit
) : (PanelButtonUiState) -> Unit {
    /**
     * The clicked button's state is discarded; every button runs the same action.
     */
    override fun invoke(state: PanelButtonUiState) = action()
}
