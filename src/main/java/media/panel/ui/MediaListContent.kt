/*
 * Renders one of three states from its constructor values: a progress spinner while not ready, a
 * single icon when ready but the list is empty, and otherwise a ConstraintLayout holding
 * TileGridContent. Readiness is checked first, so the spinner shows until isReady is true,
 * whatever the list holds. The brush and shape style both the spinner box and the grid container,
 * while color goes only to TileGridContent.
 */
package media.panel.ui

import app.adapter.MediaPanelStream
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import io.telvatec.panel.media.R
import io.telvatec.panel.media.TestTags
import io.telvatec.ui.common.components.extensions.testTag

internal class MediaListContent(
    private val isReady: Boolean,
    private val brush: Brush,
    private val shape: Shape,
    private val items: List<MediaPanelStream<Any, Any>>,
    private val streamCount: Int,
    private val color: Color,
) {
    @Composable
    operator fun invoke() {
        if (!isReady) {
            // The spinner sits centred in a full-width box with 16 dp padding, on the same brush
            // background as the grid.
            Box(modifier = Modifier
                    .fillMaxWidth()
                    .background(brush = brush, shape = shape)
                    .padding(16.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(modifier = Modifier
                    .testTag(TestTags.Fab.progress)
                    .size(24.dp))
            }
        } else if (items.isEmpty()) {
            // Unlike the other two branches, this icon has no brush background or padding, and its
            // tint follows the theme's onSurface colour.
            Icon(painter = painterResource(R.drawable.common_ic_headphones),
                contentDescription = stringResource(R.string.media_expand_content_description),
                modifier = Modifier.testTag(TestTags.Fab.emptyStateIcon),
                tint = MaterialTheme.colors.onSurface)
        } else {
            // The background already draws in shape; clip comes after the 4 dp padding, so it
            // trims only the tiles inside the inset.
            val modifier = Modifier
                .background(brush = brush, shape = shape)
                .padding(4.dp)
                .fillMaxWidth()
                .clip(shape)
            ConstraintLayout(modifier = modifier) {
                // streamCount is passed on unchecked, so it may exceed the number of items.
                TileGridContent(items, streamCount, color)
            }
        }
    }
}
