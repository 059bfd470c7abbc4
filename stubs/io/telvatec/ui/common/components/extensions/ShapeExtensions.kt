// Stand-in for the vendor's panels SDK (its UI commons), written from this project's calls only.
package io.telvatec.ui.common.components.extensions

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.addOutline
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.LayoutDirection
import io.telvatec.ui.common.components.decorators.BadgePosition
import io.telvatec.ui.common.components.decorators.badgeTopLeft

/**
 * This shape with a [badgeShape] of [badgeSize] cut out where `Modifier.badge` with the same
 * [position] and [offset] draws its badge. A cut-out larger than the badge leaves a gap around it.
 */
fun Shape.withBadgeCutOut(
    badgeShape: Shape,
    badgeSize: DpSize,
    position: BadgePosition,
    offset: DpOffset,
): Shape = BadgeCutOutShape(this, badgeShape, badgeSize, position, offset)

private class BadgeCutOutShape(
    private val shape: Shape,
    private val badgeShape: Shape,
    private val badgeSize: DpSize,
    private val position: BadgePosition,
    private val offset: DpOffset,
) : Shape {
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        val outline = Path().apply { addOutline(shape.createOutline(size, layoutDirection, density)) }
        val cutSize = with(density) { Size(badgeSize.width.toPx(), badgeSize.height.toPx()) }
        val cut = Path().apply {
            addOutline(badgeShape.createOutline(cutSize, layoutDirection, density))
            translate(badgeTopLeft(size, badgeSize, position, offset, layoutDirection, density))
        }
        return Outline.Generic(Path.combine(PathOperation.Difference, outline, cut))
    }
}
