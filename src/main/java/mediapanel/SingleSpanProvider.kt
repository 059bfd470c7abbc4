/*
 * Span callback for a lazy grid that gives every item a span of one cell, whatever its index.
 */
package mediapanel

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

@Suppress("ktlint:standard:function-naming", "ktlint:standard:max-line-length")
internal object SingleSpanProvider : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan {
        // A span of 1 keeps each item one column wide, so a three-column grid places three items
        // per row.
        return GridItemSpan(1)
    }

    operator fun invoke() {
    }
}
