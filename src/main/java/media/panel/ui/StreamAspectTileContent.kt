/*
 * Draws the stream at a given grid index as a square tile: it fills the cell width, then
 * aspectRatio(1f) makes the height equal that width. Each tile's test tag carries its index so
 * tests can target one stream.
 */
package media.panel.ui

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.adapter.MediaPanelStream
import io.telvatec.panel.media.TestTags
import io.telvatec.ui.common.components.extensions.testTag
import media.panel.PanelStreamContent

internal class StreamAspectTileContent(private val items: List<MediaPanelStream<*, *>>) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Suppress("UNCHECKED_CAST")
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) =
        PanelStreamContent((items as List<MediaPanelStream<Any, Any>>)[index], Modifier.testTag(TestTags.Grid.streamTile, index).fillMaxWidth().aspectRatio(1f))
}
