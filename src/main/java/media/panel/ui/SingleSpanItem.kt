/*
 * Span provider for a single grid item that always claims one column; GridLayoutBuilder uses it
 * for the publisher tile.
 */
package media.panel.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal object SingleSpanItem : (LazyGridItemSpanScope) -> GridItemSpan {
    @OptIn(ExperimentalFoundationApi::class)
    override fun invoke(scope: LazyGridItemSpanScope) = GridItemSpan(1)
}
