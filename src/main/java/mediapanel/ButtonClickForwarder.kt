/*
 * Adapts a no-argument callback into a button-click handler; the clicked button state is ignored
 * and the callback runs on every click.
 */
package mediapanel

import io.telvatec.panel.common.internal.ui.PanelButtonUiState

@Suppress("ktlint:standard:function-naming", "ktlint:standard:max-line-length")
internal class ButtonClickForwarder(
    private val onClick: () -> Unit,
) : (PanelButtonUiState) -> Unit {
    override fun invoke(button: PanelButtonUiState) {
        onClick()
    }
}
