/*
 * Constraint block that links all four edges of a composable to the same edges of a reference;
 * width and height are not set here, so the links centre it on the reference.
 */
package media.panel

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class MatchReferenceConstraints(
    private val reference: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope): Unit = with(scope) {
        top.linkTo(reference.top)
        bottom.linkTo(reference.bottom)
        start.linkTo(reference.start)
        end.linkTo(reference.end)
    }
}
