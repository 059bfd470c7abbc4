/*
 * Renders one media tile for a user by turning the user's stream and properties into inputs for
 * the avatar content. Voice activity and mute state come from the stream's flows, collected as
 * Compose state, with fixed flows standing in when there is no stream. The properties supply the
 * label, a remembered avatar state and a badge type. Voice activity also drives an animated border
 * opacity. Everything is handed to AvatarContent, whose result is called inside a ConstraintLayout
 * nested in BoxWithConstraints, so that content gets both scopes.
 */
package app.panel

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.constraintlayout.compose.ConstraintLayout
import app.mediapanel.MediaPanelUser
import io.telvatec.panel.common.internal.ui.PanelAvatarUiState
import io.telvatec.panel.media.theme.MediaPanelTheme
import kotlinx.coroutines.flow.MutableStateFlow

@Composable
fun <T> MediaPanel(
    panelStream: MediaPanelUser<T>,
    modifier: Modifier = Modifier,
    index: Int = 0,
    enabled: Boolean = true,
    showProgress: Boolean = false,
    showFlagged: Boolean = false,
    showMeasurer: Boolean = false
) {
    val shape = MediaPanelTheme.tileShape
    val tintColor = MediaPanelTheme.colors.primary

    val stream = panelStream.stream

    // Keyed on the stream itself, so a new stream's flows are collected. With no stream, a fixed
    // false flow keeps the avatar dimmed.
    val voiceActiveFlow = remember(stream) {
        stream?.voiceActive ?: MutableStateFlow(value = false)
    }
    val audioMutedFlow = remember(stream) {
        // With no stream, the user counts as muted.
        stream?.audioMuted ?: MutableStateFlow(value = true)
    }

    // Each value a flow emits recomposes this tile. voiceActive feeds the border animation below,
    // and audioMuted goes to AvatarContent as the mute state.
    val voiceActive = voiceActiveFlow.collectAsState()
    val audioMuted = audioMutedFlow.collectAsState()

    val panelProperties = panelStream.properties

    // A null display name becomes an empty label.
    val panelName = panelProperties.displayName ?: ""

    // Rebuilt only when the properties object changes. It holds the id and avatar URL pair that is
    // passed to AvatarContent.
    val avatarUiState = remember(panelProperties) { derivedStateOf {
        PanelAvatarUiState(
            panelProperties.id,
            panelProperties.avatarUrl
        )
    } }

    // Badge type is 1 only when the user can publish and the tile is enabled. For example,
    // canPublish true with enabled false gives 0.
    val badgeType = remember(panelProperties.canPublish, enabled) {
        if (panelProperties.canPublish && enabled) 1 else 0
    }

    // The border of silent users fades to 0.3 opacity. Changes animate instead of jumping.
    val borderAlpha = animateFloatAsState(
        targetValue = if (voiceActive.value) 1f else 0.3f
    )

    BoxWithConstraints {
        // The caller's modifier goes to this inner layout, not to the outer box. AvatarContent
        // builds a composable from its arguments, and the trailing call runs it at once in this
        // layout's content.
        ConstraintLayout(
            modifier = modifier,
            content = {
                AvatarContent(
                    constraintScope = this,
                    showProgress = showProgress,
                    showFlagged = showFlagged,
                    showMeasurer = showMeasurer,
                    label = panelName,
                    badgeType = badgeType,
                    badgeColor = tintColor,
                    roundShape = shape,
                    muteState = audioMuted,
                    properties = panelProperties,
                    boxScope = this@BoxWithConstraints,
                    voiceActive,
                    avatarUiState,
                    borderAlpha,
                    index
                )()
            },
        )
    }
}
