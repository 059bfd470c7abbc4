/*
 * Renders the publisher stream in its grid cell via PanelStreamContent, tagged as the publisher
 * tile. It fills the whole cell, so its height follows the cell rather than a fixed square ratio.
 */
package media.panel.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.adapter.MediaPanelStream
import io.telvatec.panel.media.TestTags
import io.telvatec.ui.common.components.extensions.testTag
import media.panel.PanelStreamContent

internal class PublisherTileContent(private val item: MediaPanelStream<*, *>) : @Composable (LazyGridItemScope) -> Unit {
    @Suppress("UNCHECKED_CAST")
    @Composable
    override fun invoke(scope: LazyGridItemScope) =
        PanelStreamContent(item as MediaPanelStream<Any, Any>, Modifier.testTag(TestTags.Grid.publisherTile).fillMaxSize())
}
