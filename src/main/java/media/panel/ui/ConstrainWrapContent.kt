/*
 * Places a composable 6dp below its parent's top, flush with the parent's end, sized to its own
 * content.
 */
package media.panel.ui

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

internal object ConstrainWrapContent : (ConstrainScope) -> Unit {
  override fun invoke(scope: ConstrainScope) {
    scope.top.linkTo(scope.parent.top, margin = 6.dp)
    scope.end.linkTo(scope.parent.end)
    scope.width = Dimension.wrapContent
    scope.height = Dimension.wrapContent
  }
}
