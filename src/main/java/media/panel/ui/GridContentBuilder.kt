/*
 * Fills a lazy grid with an optional leading publisher tile, followed by one tile for each stream
 * in items. Every tile is one column wide and keyed by its stream's hash code.
 */
package media.panel.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.grid.LazyGridScope
import app.adapter.MediaPanelStream

internal class GridContentBuilder(
    private val item: MediaPanelStream<*, *>?,
    private val items: List<MediaPanelStream<*, *>>
) : (LazyGridScope) -> Unit {
    @OptIn(ExperimentalFoundationApi::class)
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: LazyGridScope) {
        // When item is null, the grid starts straight with the streams and no publisher slot is
        // reserved.
        item?.let {
            scope.item(
                key = it.hashCode(),
                span = PublisherTileSpan,
                content = { PublisherTileContent(it)(this) }
            )
        }

        // Keys come from KeyFromIndex, so each stream's hash code must differ from every other key
        // in the grid, including the publisher tile's.
        scope.items(
            count = items.size,
            key = KeyFromIndex(items),
            span = SingleSpanForItems,
            itemContent = { index -> StreamTileContent(items)(this, index) }
        )
    }
}
