/*
 * Constraint block that places a composable 4 dp below the bottom edge of a reference and centres
 * it horizontally between the reference's start and end edges.
 */
package media.panel

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class BelowReferenceConstraints(
    private val reference: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope): Unit = with(scope) {
        top.linkTo(reference.bottom, margin = 4.dp)
        start.linkTo(reference.start)
        end.linkTo(reference.end)
    }
}
