// Stand-in for the vendor's panels SDK (its UI commons), written from this project's calls only.
package io.telvatec.ui.common.components.decorators

import androidx.annotation.DrawableRes
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.DpSize

/**
 * Draws a badge over the component: [icon] on a [shape] filled with [background], [badgeSize] big,
 * centred on the [position] corner moved by [offset]. [colorFilter] tints the icon (null: as is).
 * The icon takes three quarters of the badge.
 */
fun Modifier.badge(
    position: BadgePosition,
    @DrawableRes icon: Int,
    badgeSize: DpSize,
    offset: DpOffset,
    background: Brush,
    shape: Shape = CircleShape,
    colorFilter: ColorFilter? = null,
): Modifier = composed {
    val painter = painterResource(icon)
    drawWithContent {
        drawContent()
        val topLeft = badgeTopLeft(size, badgeSize, position, offset, layoutDirection, this)
        val badgePx = Size(badgeSize.width.toPx(), badgeSize.height.toPx())
        translate(topLeft.x, topLeft.y) {
            drawOutline(shape.createOutline(badgePx, layoutDirection, this), background)
            val iconSize = badgePx * 0.75f
            translate((badgePx.width - iconSize.width) / 2f, (badgePx.height - iconSize.height) / 2f) {
                with(painter) { draw(iconSize, colorFilter = colorFilter) }
            }
        }
    }
}
