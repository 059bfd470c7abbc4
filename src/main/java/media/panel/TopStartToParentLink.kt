/*
 * Constraint block that links a composable to the parent's top and start edges, exactly as
 * TopStartToParent does.
 */
package media.panel

import androidx.constraintlayout.compose.ConstrainScope

internal object TopStartToParentLink : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope): Unit = with(scope) {
        top.linkTo(parent.top)
        start.linkTo(parent.start)
    }
}
