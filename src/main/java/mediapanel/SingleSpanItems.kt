/*
 * Span callback for lazy grids that returns a span of one for every index, so each item fills
 * exactly one cell.
 */
package mediapanel

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

@Suppress("ktlint:standard:function-naming", "ktlint:standard:max-line-length")
internal object SingleSpanItems : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan = GridItemSpan(1)
}
