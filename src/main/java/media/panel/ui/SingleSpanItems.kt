/*
 * Per-index span provider that returns a one-column span for each item; GridLayoutBuilder uses it
 * for the stream tiles.
 */
package media.panel.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal object SingleSpanItems : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    @OptIn(ExperimentalFoundationApi::class)
    override fun invoke(scope: LazyGridItemSpanScope, index: Int) = GridItemSpan(1)
}
