/*
 * Adapts a no-argument action into a button-click callback that runs the action for any button,
 * ignoring which one.
 */
package media.panel.ui

import io.telvatec.panel.common.internal.ui.PanelButtonUiState

internal class ButtonClickForwarder(
    private val action: () -> Unit,
) : (PanelButtonUiState) -> Unit {
    override fun invoke(button: PanelButtonUiState) = action()
}
