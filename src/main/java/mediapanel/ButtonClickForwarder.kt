package mediapanel

import io.telvatec.panel.common.internal.ui.PanelButtonUiState
import kotlin.jvm.internal.Lambda

@Suppress("ktlint:standard:function-naming", "ktlint:standard:max-line-length")
internal class ButtonClickForwarder(
    private val onClick: () -> Unit,
) : kotlin.jvm.functions.Function1<PanelButtonUiState, Unit>, Lambda<Unit>(1) {
    /**
     * The clicked button's state is ignored, so every button runs the same onClick.
     */
    override fun invoke(it: PanelButtonUiState) {
        onClick()
    }
}
