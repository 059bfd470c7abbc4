/*
 * Fills a lazy grid with an optional publisher tile and then every stream, using toString() keys
 * and square aspect-ratio tiles. Each tile is one column wide.
 */
package media.panel.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.grid.LazyGridScope
import app.adapter.MediaPanelStream

internal class GridLayoutBuilder(
    private val item: MediaPanelStream<*, *>?,
    private val items: List<MediaPanelStream<*, *>>,
) : (LazyGridScope) -> Unit {
    @OptIn(ExperimentalFoundationApi::class)
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: LazyGridScope) {
        // A null item skips the publisher tile, and the stream indices still start at 0 either
        // way.
        item?.let {
            scope.item(
                key = it.toString(),
                span = SingleSpanItem,
                content = { PublisherAspectTileContent(it)(this) },
            )
        }

        // Keys come from ToStringKeyProvider, and Compose needs each key to be unique. Two streams
        // with the same string form would clash with each other, and one could also clash with the
        // publisher key.
        scope.items(
            count = items.size,
            key = ToStringKeyProvider(items),
            span = SingleSpanItems,
            itemContent = { index -> StreamAspectTileContent(items)(this, index) },
        )
    }
}
