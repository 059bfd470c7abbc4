/*
 * Constraint block that anchors a composable at the parent's top-start corner, leaving its size
 * unchanged.
 */
package media.panel

import androidx.constraintlayout.compose.ConstrainScope

internal object TopStartToParent : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope): Unit = with(scope) {
        top.linkTo(parent.top)
        start.linkTo(parent.start)
    }
}
