/*
 * Draws the content, then a line across its bottom edge in the given color, with the style's
 * border width converted to pixels.
 */
package mediapanel

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import io.telvatec.panel.common.theme.styles.ExpandedPanelStyle

internal class BottomBorderDrawLambda(
    private val color: Color,
    private val style: ExpandedPanelStyle,
) : (ContentDrawScope) -> Unit {
    override fun invoke(scope: ContentDrawScope) {
        // Content is drawn first so that the line is painted on top of it.
        scope.drawContent()
        scope.drawLine(
            color = color,
            start = Offset(0f, scope.size.height),
            end = Offset(scope.size.width, scope.size.height),
            strokeWidth = with(scope) { style.borderWidth.toPx() }
        )
    }
}
