/*
 * Renders one grid cell for the user at a given position: a full-width Box holding a PanelTile
 * tagged by index for tests, with a PropertyList overlay filling the Box while the remembered flag
 * is true. The flag is created per composition with remember, so it survives recomposition but
 * starts false each time the cell enters composition.
 */
package mediapanel

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import io.telvatec.panel.media.TestTags
import io.telvatec.ui.common.components.extensions.testTag
import app.mediapanel.MediaPanelUser
import app.panel.PanelTile
import property.PropertyList

/**
 * Square variant of the stream tile for items[index]. Unlike the other tile, it takes no enabled
 * flag, and every PanelTile option keeps its default.
 */
internal class AspectStreamTileItem(
    private val items: List<MediaPanelUser<*>>,
) {
    @Composable
    operator fun invoke(index: Int) {
        // The index must lie within items, or the list lookup throws.
        val user = items[index]
        val showProperties = remember { mutableStateOf(false) }

        Box(modifier = Modifier.fillMaxWidth()) {
            // aspectRatio(1.0f) sets the height equal to the width, so a 120 dp wide cell becomes
            // 120 by 120.
            PanelTile(
                user,
                Modifier.testTag(TestTags.Grid.streamTile, index).fillMaxWidth().aspectRatio(1.0f),
            )

            if (showProperties.value) {
                PropertyList(
                    Modifier.fillMaxSize(),
                    emptyMap(),
                )
            }
        }
    }
}
