/*
 * Constraint block that pins a composable to the parent's top and spans the parent's width, with
 * height following width.
 */
package media.panel

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

internal object SquareFillConstraints : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope): Unit = with(scope) {
        top.linkTo(parent.top)
        start.linkTo(parent.start)
        end.linkTo(parent.end)
        width = Dimension.fillToConstraints
        // The height is derived from the width, so a parent 300 dp wide gives a 300 by 300 dp box.
        height = Dimension.ratio("1:1")
    }
}
