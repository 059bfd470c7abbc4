// Stand-in for the vendor's panels SDK (its UI commons), written from this project's calls only.
package io.telvatec.ui.common.components.decorators

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.LayoutDirection

/** The corner of a component a badge is centred on, before its offset. */
enum class BadgePosition {
    BottomEnd,
}

/**
 * The top left of a badge of [badgeSize] on a component of [size]: the badge is centred on the
 * [position] corner moved by [offset] (x mirrored right to left).
 */
internal fun badgeTopLeft(
    size: Size,
    badgeSize: DpSize,
    position: BadgePosition,
    offset: DpOffset,
    layoutDirection: LayoutDirection,
    density: Density,
): Offset =
    with(density) {
        val ltr = layoutDirection == LayoutDirection.Ltr
        val center = when (position) {
            BadgePosition.BottomEnd ->
                if (ltr) Offset(size.width + offset.x.toPx(), size.height + offset.y.toPx())
                else Offset(-offset.x.toPx(), size.height + offset.y.toPx())
        }
        center - Offset(badgeSize.width.toPx() / 2f, badgeSize.height.toPx() / 2f)
    }
