/*
 * Span provider for the publisher tile that always claims exactly one column, whatever the grid's
 * column count.
 */
package media.panel.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal object PublisherTileSpan : (LazyGridItemSpanScope) -> GridItemSpan {
    @OptIn(ExperimentalFoundationApi::class)
    override fun invoke(scope: LazyGridItemSpanScope) = GridItemSpan(1)
}
