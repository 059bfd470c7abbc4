/*
 * Supplies a draw callback for a ContentDrawScope, with the line's thickness taken from the style
 * and converted to pixels with the scope's density.
 */
package media.panel.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import io.telvatec.panel.common.theme.styles.ExpandedPanelStyle

// Draws the content, then a border line along its bottom edge.
internal class ExpandedPanelBorderDrawer(
    private val color: Color,
    private val style: ExpandedPanelStyle,
) : (ContentDrawScope) -> Unit {
    override fun invoke(scope: ContentDrawScope) {
        // Content goes first so the line paints over it.
        scope.drawContent()
        // The line sits at the full height, so half the stroke falls below the bounds: with height
        // 100px and stroke 2px it covers y 99 to 101.
        scope.drawLine(
            color = color,
            start = Offset(x = 0f, y = scope.size.height),
            end = Offset(x = scope.size.width, y = scope.size.height),
            strokeWidth = scope.run { style.borderWidth.toPx() },
        )
    }
}
