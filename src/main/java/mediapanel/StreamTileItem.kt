/*
 * Renders one grid cell for the user at a given position: a full-width Box holding a MediaPanel,
 * which receives the enabled flag and an index-based test tag. A PropertyList overlay fills the
 * Box only while the remembered flag is true.
 */
package mediapanel

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import io.telvatec.panel.media.TestTags
import io.telvatec.ui.common.components.extensions.testTag
import app.mediapanel.MediaPanelUser
import app.panel.MediaPanel
import property.PropertyList

internal class StreamTileItem(
    private val items: List<MediaPanelUser<*>>,
    private val enabled: Boolean,
) {
    @Composable
    operator fun invoke(index: Int) {
        // The index must lie within items, or the list lookup throws.
        val user = items[index]

        // remember keeps this flag across recompositions of the same cell, and it starts false
        // whenever the cell enters composition.
        val showProperties = remember { mutableStateOf(false) }

        Box(modifier = Modifier.fillMaxWidth()) {
            MediaPanel(
                user,
                Modifier.fillMaxWidth().testTag(TestTags.Grid.streamTile, index),
                enabled = enabled,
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
