/*
 * Draws the stream at a given grid index, filling the cell width and leaving the height to the
 * content, and tags it with the index for tests. The index comes from the grid's items(count =
 * items.size), so it stays within the list the same builder passes in.
 */
package media.panel.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.adapter.MediaPanelStream
import io.telvatec.panel.media.TestTags
import io.telvatec.ui.common.components.extensions.testTag
import media.panel.PanelStreamContent

internal class StreamTileContent(
    private val items: List<MediaPanelStream<*, *>>,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Suppress("UNCHECKED_CAST")
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        return PanelStreamContent(
            (items as List<MediaPanelStream<Any, Any>>)[index],
            Modifier.testTag(TestTags.Grid.streamTile, index).fillMaxWidth()
        )
    }
}
