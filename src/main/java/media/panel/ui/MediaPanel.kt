/*
 * Draws the collapsed media panel button. MediaPanel looks up a view model for the client and
 * channel, starts a connection if the channel is not yet joined, and hands the view model to
 * MediaPanelFab. CollapsedPanel picks which streams to show from the fab variant, derives the
 * highlight brush and the size from that choice, and draws a clickable, bordered surface around
 * MediaListContent.
 */
package media.panel.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import io.telvatec.panel.common.Client
import io.telvatec.panel.common.internal.extensions.toSolidColor
import io.telvatec.panel.common.theme.LocalPanelColors
import io.telvatec.panel.common.theme.styles.LocalPanelCollapsedPanelStyle
import io.telvatec.panel.media.config.CollapsedStateOptions
import io.telvatec.panel.media.internal.MediaClient
import io.telvatec.panel.media.theme.LocalMediaPanelTileShape
import io.telvatec.panel.media.theme.MediaPanelTheme
import app.adapter.MediaPanelStream
import kotlinx.coroutines.flow.MutableStateFlow
import mediapanel.MediaPanelFab
import panel.JoinState

@Composable
fun MediaPanel(
    client: Client,
    channelId: String,
    options: CollapsedStateOptions.Fab,
    onMediaFabClicked: () -> Unit = NoOp,
) {
    // With no view model nothing is composed and no connection is attempted.
    val mediaViewModel =
        MediaClient.mediaPanelViewModel(client, channelId) ?: return

    val joinState = mediaViewModel.joinState.collectAsState()

    // The Unit key means this runs once each time MediaPanel enters composition, so the join state
    // is checked only at that moment and a later drop out of JOINED does not trigger a reconnect
    // here.
    LaunchedEffect(Unit) {
        if (joinState.value != JoinState.JOINED) {
            mediaViewModel.connect()
        }
    }

    MediaPanelFab(
        fab = options,
        onClick = onMediaFabClicked,
        mediaPanelViewModel = mediaViewModel,
    )
}

@Composable
fun CollapsedPanel(
    fab: CollapsedStateOptions.Fab,
    onClick: () -> Unit,
    expanded: Boolean,
    streams: List<MediaPanelStream<Any, Any>>,
    streamCount: Int
) {
    val fabStyleSheet = LocalPanelCollapsedPanelStyle.current
    val shape = LocalMediaPanelTileShape.current

    // Grid shows four streams only when there are exactly four, otherwise at most three. Other fab
    // types keep at most one stream, the first whose activeFlow is true, or none.
    val visibleStreams = when (fab) {
        is CollapsedStateOptions.Fab.Grid -> streams.take(
            if (streams.size == 4) 4 else 3
        )

        else -> streams.filter { it.getActiveFlow().value }.take(1)
    }
    // Only ActiveSpeaker with a chosen stream tracks that stream's activeFlow. Every other case
    // collects a flow that stays false, so the border falls back to the style sheet background.
    val isSpeakerActive = (
        if (fab is CollapsedStateOptions.Fab.ActiveSpeaker && visibleStreams.isNotEmpty()) {
            // For example, with ActiveSpeaker and two streams of which only the second is active,
            // the filter above picks the second, so its flow is collected and reads true.
            visibleStreams.first().getActiveFlow()
        } else {
            MutableStateFlow(false)
        }
    )
        .collectAsState()
    // This brush is not applied to the outer border, which always uses the style sheet's border
    // brush; it is passed on to MediaListContent instead.
    val mediaFabBrush =
        if (isSpeakerActive.value) {
            MediaPanelTheme.colors.primary.toSolidColor()
        } else {
            fabStyleSheet.backgroundColorBrush
        }
    val activeIndicatorBackground =
        if (fab is CollapsedStateOptions.Fab.ActiveSpeaker) MediaPanelTheme.colors.primary else Color.White

    // ActiveSpeaker gets a 64 dp square and every other fab type gets a 90 dp square, and the
    // Surface below fills it.
    val mediaFabSize =
        if (fab is CollapsedStateOptions.Fab.ActiveSpeaker) 64.dp else 90.dp

    Box(
        modifier = Modifier
            .size(mediaFabSize),
        contentAlignment = Alignment.TopStart,
    ) {
        // The same tile shape is used for the border and for the Surface's own shape, so the
        // outline follows the clipped corners.
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .border(
                    fabStyleSheet.borderWidth,
                    fabStyleSheet.borderColorBrush,
                    shape = shape
                )
                .aspectRatio(1f)
                .align(Alignment.BottomEnd)
                .clickable(
                    onClick = onClick
                ),
            shape = shape,
            elevation = 16.dp,
            color = LocalPanelColors.current.background,
        ) {
            // MediaListContent returns a composable lambda, and the trailing parentheses call it
            // at once inside the Surface.
            MediaListContent(expanded, mediaFabBrush, shape, visibleStreams, streamCount, activeIndicatorBackground)()
        }
    }
}

/**
 * This is the default for onMediaFabClicked, so a tap does nothing unless the caller passes a
 * handler.
 */
private val NoOp = {}

private val State<Boolean>.readFlag get() = this.value
