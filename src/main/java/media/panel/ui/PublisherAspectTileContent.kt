/*
 * Renders the publisher stream as a single grid cell through PanelStreamContent, tagged for tests
 * as the publisher tile.
 */
package media.panel.ui

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.adapter.MediaPanelStream
import io.telvatec.panel.media.TestTags
import io.telvatec.ui.common.components.extensions.testTag
import media.panel.PanelStreamContent

/**
 * aspectRatio(1f) after fillMaxSize keeps the tile square, unlike
 * PublisherTileContent, and the cast only widens the type arguments.
 */
internal class PublisherAspectTileContent(private val item: MediaPanelStream<*, *>) : @Composable (LazyGridItemScope) -> Unit {
    /**
     * The scope parameter is unused and only item drives what is drawn, so one instance renders
     * the same in any cell.
     */
    @Suppress("UNCHECKED_CAST")
    @Composable
    override fun invoke(scope: LazyGridItemScope) =
        PanelStreamContent(item as MediaPanelStream<Any, Any>, Modifier.testTag(TestTags.Grid.publisherTile).fillMaxSize().aspectRatio(1f))
}
