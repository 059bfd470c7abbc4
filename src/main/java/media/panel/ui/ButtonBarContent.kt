/*
 * Holds every argument of one showBottomBar call (eight Booleans, the expanded-state options and
 * bottom-bar style, the button list, four callbacks and three int masks) so that call can be
 * replayed later as a (Composer, Int) lambda.
 */
package media.panel.ui

import androidx.compose.runtime.Composer
import io.telvatec.panel.common.internal.ui.PanelButtonUiState
import io.telvatec.panel.media.config.ExpandedStateOptions

// Restarts showBottomBar with the captured arguments when its recompose scope is invalidated.
internal class ButtonBarContent(
    private val flag1: Boolean,
    private val flag2: Boolean,
    private val flag3: Boolean,
    private val flag4: Boolean,
    private val flag5: Boolean,
    private val flag6: Boolean,
    private val flag7: Boolean,
    private val flag8: Boolean,
    private val options: ExpandedStateOptions,
    private val style: ExpandedStateOptions.BottomBarStyle,
    private val buttons: List<PanelButtonUiState>,
    private val onAction1: () -> Unit,
    private val onAction2: () -> Unit,
    private val onAction3: () -> Unit,
    private val onButtonClick: (PanelButtonUiState) -> Unit,
    private val changedFlags: Int,
    private val changedFlags1: Int,
    private val defaultFlags: Int,
) : (Composer, Int) -> Unit {
    /**
     * The Composer passed in replaces the original one, and the incoming changed value is not
     * used; the captured first mask goes out with its lowest bit set, so 0b0110 becomes 0b0111,
     * while the second mask and the default mask pass through unchanged.
     */
    override fun invoke(composer: Composer, changed: Int) = showBottomBar(
        flag1,
        flag2,
        flag3,
        flag4,
        flag5,
        flag6,
        flag7,
        flag8,
        options,
        style,
        buttons,
        onAction1,
        onAction2,
        onAction3,
        onButtonClick,
        composer,
        changedFlags or 1,
        changedFlags1,
        defaultFlags,
    )
}
