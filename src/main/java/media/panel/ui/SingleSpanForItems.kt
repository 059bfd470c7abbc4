/*
 * Span provider for indexed grid items that gives every item exactly one column, ignoring both the
 * scope and the index.
 */
package media.panel.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal object SingleSpanForItems : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    @OptIn(ExperimentalFoundationApi::class)
    override fun invoke(scope: LazyGridItemSpanScope, index: Int) = GridItemSpan(1)
}
