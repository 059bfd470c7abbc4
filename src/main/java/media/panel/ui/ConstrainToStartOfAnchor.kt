/*
 * Constrains a composable to the top-start of its parent and stretches it up to 16dp before a
 * given anchor's start edge.
 */
package media.panel.ui

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

class ConstrainToStartOfAnchor(private val anchor: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
  override fun invoke(scope: ConstrainScope) {
    scope.top.linkTo(scope.parent.top)
    scope.start.linkTo(scope.parent.start)
    scope.end.linkTo(anchor.start, margin = 16.dp)
    // fillToConstraints makes the width span the gap between the parent start and the anchor.
    scope.width = Dimension.fillToConstraints
  }
}
