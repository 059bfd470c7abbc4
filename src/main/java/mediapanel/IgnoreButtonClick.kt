package mediapanel

import io.telvatec.panel.common.internal.ui.PanelButtonUiState
import kotlin.jvm.internal.Lambda

/**
 * Click handler that ignores the button state and does nothing.
 */
@Suppress("ktlint:standard:function-naming", "ktlint:standard:max-line-length")
internal object IgnoreButtonClick : kotlin.jvm.functions.Function1<PanelButtonUiState, Unit>, Lambda<Unit>(1) {
    override fun invoke(it: PanelButtonUiState) {
    }
}
