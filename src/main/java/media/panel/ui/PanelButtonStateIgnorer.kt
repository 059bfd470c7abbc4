/*
 * Shared single instance of a callback that takes a PanelButtonUiState and ignores it.
 */
package media.panel.ui

import io.telvatec.panel.common.internal.ui.PanelButtonUiState

private class PanelButtonStateIgnorer private constructor() : (PanelButtonUiState) -> Unit {
    override fun invoke(state: PanelButtonUiState) {}

    companion object {
        val instance = PanelButtonStateIgnorer()
    }
}
