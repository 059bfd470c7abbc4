/*
 * Constraint block that centres a fixed 24 by 24 dp composable over a reference by linking all
 * four of its edges to the matching edges of that reference.
 */
package media.panel

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class IconConstraints(
    private val reference: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope): Unit = with(scope) {
        top.linkTo(reference.top)
        bottom.linkTo(reference.bottom)
        start.linkTo(reference.start)
        end.linkTo(reference.end)
        // The fixed size wins over the links: with both pairs of edges linked, a reference larger
        // or smaller than 24 dp leaves the icon centred on it.
        width = Dimension.value(24.dp)
        height = Dimension.value(24.dp)
    }
}
