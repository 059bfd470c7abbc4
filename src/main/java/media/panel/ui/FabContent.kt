/*
 * Wraps the collapsed-state arguments in an object whose composable invoke passes them unchanged
 * to CollapsedPanel, so the call can be stored and rendered later.
 */
package media.panel.ui

import app.adapter.MediaPanelStream
import androidx.compose.runtime.Composable
import io.telvatec.panel.media.config.CollapsedStateOptions

internal class FabContent(
    private val fab: CollapsedStateOptions.Fab,
    private val onClick: () -> Unit,
    private val isReady: Boolean,
    private val streams: List<MediaPanelStream<Any, Any>>,
    private val streamCount: Int,
) {
    @Composable
    operator fun invoke() {
        CollapsedPanel(fab, onClick, isReady, streams, streamCount)
    }
}
