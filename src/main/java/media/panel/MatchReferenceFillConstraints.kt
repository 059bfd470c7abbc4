/*
 * Constraint block that makes a composable take exactly the bounds of a reference.
 */
package media.panel

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class MatchReferenceFillConstraints(
    private val reference: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope): Unit = with(scope) {
        top.linkTo(reference.top)
        bottom.linkTo(reference.bottom)
        start.linkTo(reference.start)
        end.linkTo(reference.end)
        // fillToConstraints makes the size follow the linked edges, so the composable stretches to
        // the reference; MatchReferenceConstraints links the same edges but sets no size.
        width = Dimension.fillToConstraints
        height = Dimension.fillToConstraints
    }
}
