/*
 * Captures every argument of MediaPanelScreen.showBottomBar and repeats that call whenever it is
 * invoked with a Composer. The bottom-bar content can therefore be run again later with the same
 * flags, options, style, button list, callbacks and change masks. The Int passed to invoke is
 * ignored.
 */
package mediapanel

import androidx.compose.runtime.Composer
import io.telvatec.panel.common.internal.ui.PanelButtonUiState
import io.telvatec.panel.media.config.ExpandedStateOptions
import io.telvatec.panel.media.config.ExpandedStateOptions.BottomBarStyle
import kotlin.jvm.internal.Lambda

@Suppress("ktlint:standard:function-naming", "ktlint:standard:max-line-length")
internal class ExpandedPanelContentLambda(
    private val flag1: Boolean,
    private val flag2: Boolean,
    private val flag3: Boolean,
    private val flag4: Boolean,
    private val flag5: Boolean,
    private val flag6: Boolean,
    private val options: ExpandedStateOptions,
    private val style: BottomBarStyle,
    private val buttons: List<PanelButtonUiState>,
    private val onAction: () -> Unit,
    private val onSecondaryAction: () -> Unit,
    private val onButtonClick: (PanelButtonUiState) -> Unit,
    private val changed: Int,
    private val changed1: Int,
    private val changed2: Int,
) : kotlin.jvm.functions.Function2<Composer, Int, Unit>, Lambda<Unit>(2) {
    override fun invoke(
        composer: Composer,
        unused: Int,
    ) {
        // The lowest bit of the first change mask is always set before the call, and the other two
        // masks pass through as captured. For example, a captured value of 6 becomes 7, and 7
        // stays 7.
        MediaPanelScreen.showBottomBar(
            flag1 = flag1,
            flag2 = flag2,
            flag3 = flag3,
            flag4 = flag4,
            flag5 = flag5,
            flag6 = flag6,
            options = options,
            style = style,
            buttons = buttons,
            onAction = onAction,
            onSecondaryAction = onSecondaryAction,
            onButtonClick = onButtonClick,
            composer0 = composer,
            changed = changed or 1,
            changed1 = changed1,
            changed2 = changed2,
        )
    }
}
