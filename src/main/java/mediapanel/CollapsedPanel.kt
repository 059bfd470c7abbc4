/*
 * Builds the collapsed bottom bar from a session's state flows. showCollapsedPanel collects the
 * active user, participants, publish readiness, join state and error. It turns them into flags for
 * join, leave, loading and audio, then passes these with the callbacks to renderCollapsedPanel.
 * renderCollapsedPanel only draws: it shapes the surface, counts and caps the avatars, and shows
 * either a spinner or the bar content inside a ConstraintLayout. Join and Retry share one
 * callback, and a single hasAudio flag both shows and enables the audio control.
 */
package mediapanel

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import io.telvatec.panel.common.theme.styles.LocalPanelCollapsedPanelStyle
import io.telvatec.panel.media.TestTags
import io.telvatec.panel.media.config.CollapsedStateOptions
import io.telvatec.panel.media.theme.MediaPanelTheme
import io.telvatec.ui.common.components.extensions.testTag
import io.telvatec.panel.common.internal.ui.PanelAvatarUiState
import app.mediapanel.MediaPanelUser
import app.adapter.MediaError
import panel.JoinState
import panel.SessionState
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Collapsed bottom bar of the media panel, driven by the state flows of [mediaPanelViewModel].
 */
@Composable
internal fun <BaseStream, Token, PublishState> showCollapsedPanel(
    name: String? = null,
    hasAudio: Boolean = true,
    options: CollapsedStateOptions.Bar = CollapsedStateOptions.Bar.default,
    mediaPanelViewModel: SessionState<BaseStream, Token, PublishState>,
    onClick: () -> Unit = {},
    onJoin: () -> Unit = {},
    onToggleAudio: () -> Unit = {},
    onLeaveButtonClick: () -> Unit,
) {
    // All five flows are collected with no initial value, so SessionState must expose them as
    // StateFlow. A new currentUser re-keys the muted and voice flows below.
    val currentUser by mediaPanelViewModel.activeStream.collectAsState()
    val participants by mediaPanelViewModel.participants.collectAsState()
    // isPublishing serves as readiness: while it is false, isLoading is true and Join stays
    // hidden. For example, with isPublishing false and an error present, isLoading is still true,
    // but the error makes the bar show its content instead of the spinner.
    val isReady by mediaPanelViewModel.isPublishing.collectAsState()

    // JOINED offers Leave and hides Join. JOINING sets isJoining but still allows Join when the
    // panel is ready and error-free. For example, with JOINING, isPublishing true and no error,
    // canJoin and isJoining are both true and canLeave is false.
    val joinState by mediaPanelViewModel.joinState.collectAsState()

    // A non-null error hides Join and overrides the spinner in renderCollapsedPanel.
    val error by mediaPanelViewModel.error.collectAsState()

    // Keyed on the local user so the collected flow switches to the new user's stream. With no
    // local user or no stream, audio counts as muted.
    val audioMuted by remember(currentUser) {
        currentUser?.stream?.audioMuted ?: MutableStateFlow<Boolean>(true)
    }.collectAsState()

    // Same keying as above. With no local user or no stream, voice counts as inactive.
    val voiceActive by remember(currentUser) {
        currentUser?.stream?.voiceActive ?: MutableStateFlow(false)
    }.collectAsState()

    // Join is offered only when not already joined, the panel is ready and no error is present.
    // Leave is offered only once joined.
    renderCollapsedPanel(
        options = options,
        name = name,
        canJoin = joinState != JoinState.JOINED && isReady && error == null,
        isJoining = joinState == JoinState.JOINING,
        canLeave = joinState == JoinState.JOINED,
        hasAudio = hasAudio,
        audioEnabled = hasAudio,
        isLoading = !isReady,
        audioMuted = audioMuted,
        voiceActive = voiceActive,
        currentUser = currentUser,
        participants = participants,
        error = error,
        onClick = onClick,
        onToggleAudio = onToggleAudio,
        onLeave = onLeaveButtonClick,
        onRetry = onJoin,
        onJoin = onJoin,
    )
}

/**
 * Generic over the stream type S only so that the current user and the participants can pass
 * through to the bar content unchanged.
 */
@Composable
private fun <S> renderCollapsedPanel(
    options: CollapsedStateOptions.Bar,
    name: String? = null,
    canJoin: Boolean = false,
    isJoining: Boolean = false,
    canLeave: Boolean = false,
    hasAudio: Boolean = true,
    audioEnabled: Boolean = true,
    isLoading: Boolean = false,
    audioMuted: Boolean = true,
    voiceActive: Boolean = false,
    currentUser: MediaPanelUser<S>? = null,
    participants: List<MediaPanelUser<S>> = emptyList(),
    error: MediaError? = null,
    onClick: () -> Unit = {},
    onToggleAudio: () -> Unit = {},
    onLeave: () -> Unit = {},
    onRetry: () -> Unit = {},
    onJoin: () -> Unit = {},
){
  
    // Style and colours come from composition locals. mainColor is the bar's accent colour, and
    // subColor paints the line along the bottom edge.
    val style = LocalPanelCollapsedPanelStyle.current
    val mainColor = MediaPanelTheme.colors.primary
    val subColor = MediaPanelTheme.colors.background

    // The bar sits at the bottom, so only its top corners keep their rounding.
    val shape = remember {
        // remember has no key, so the shape comes from the style seen on first composition.
        // Non-corner-based shapes are used unchanged.
        if (style.shape is CornerBasedShape) (style.shape as CornerBasedShape).copy(
            bottomEnd = CornerSize(0.dp),
            bottomStart = CornerSize(0.dp)
        ) else style.shape
    }

    // Recomputed only when a new participants list arrives. Changes made in place to the same list
    // instance are not picked up.
    val participantCount = remember(participants) {
        derivedStateOf { participants.size }
    }

    // Participants beyond the avatar limit are only counted.
    val overflowCount = maxOf(0, participantCount.value - options.maxAvatars)
    // Example: with maxAvatars 3 and 5 participants, three avatars are built and overflowCount is
    // 2. With 2 participants, both are shown and overflowCount is clamped to 0.
    val avatarUserStates = remember(participants) {
        derivedStateOf {
            participants.take(options.maxAvatars).map { mediaUser ->
                val properties = mediaUser.properties
                // The id, avatar URL and display name all come from the user's properties object,
                // not from the user itself.
                val userId = properties.id
                val displayName = properties.displayName
                // The initial is the first character of the display name, uppercased. It is an
                // empty string when the name is null or empty.
                PanelAvatarUiState(
                    userId,
                    properties.avatarUrl,
                    (displayName?.firstOrNull() ?: "").toString().uppercase(),
                )
            }
        }
    }
   
    // The outer Box fills the parent's width and only lets the surface align to its bottom centre.
    Box(
        modifier = Modifier
            .fillMaxWidth()
    ) {
        // Taps not consumed by the inner controls reach onClick.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 90.dp)
                .fillMaxHeight()
                .align(Alignment.BottomCenter)
                .clickable { onClick() }
                .drawWithContent {
                    // Draw content first
                    drawContent()
                    // Drawn after the content so it sits on top. The stroke is centred on the
                    // bottom edge and uses the border width from the style.
                    drawLine(
                        color = subColor,
                        start = Offset(0f, size.height),
                        end = Offset(size.width, size.height),
                        strokeWidth = style.borderWidth.toPx()
                    )
                },

            shape = shape,
            color = MediaPanelTheme.colors.surface,
            border = BorderStroke(style.borderWidth, style.borderColorBrush),
            elevation = 4.dp
        ) {
          
            // While the panel is not ready and there is no error, a spinner replaces the whole
            // content. An error always shows the content, so the error stays visible.
            if (isLoading && error == null) {
                // Padding of 16 dp horizontally and 20 dp vertically matches the content branch,
                // so the bar keeps its inner spacing while loading.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp, 20.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // Tagged so that UI tests can detect the loading state.
                    CircularProgressIndicator(
                        modifier = Modifier
                            .size(36.dp)
                            .testTag(TestTags.Bar.progress),
                        color = MediaPanelTheme.colors.primary

                    )
                }
            } else {
                // The layout's own constraint scope is passed to CollapsedBarContent as
                // constraintScope. CollapsedBarContent returns a function, and the trailing ()
                // calls it at once so the content is emitted inside this layout.
                ConstraintLayout(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp, 20.dp)
                ) {
                    // Gets the capped avatar list, plus the full count and the overflow count, so
                    // it can label the participants that are not shown.
                    CollapsedBarContent(
                        constraintScope = this,
                        onLayoutChanged = {},
                        options = options,
                        fallbackLabel = name,
                        participantCountState = participantCount,
                        overflowCount = overflowCount,
                        participantsState = avatarUserStates,
                        error = error,
                        canJoin = canJoin,
                        isJoining = isJoining,
                        accentColor = mainColor,
                        style = style,
                        hasAudio = hasAudio,
                        audioEnabled = audioEnabled,
                        micMuted = audioMuted,
                        isSpeaking = voiceActive,

                        activeSpeaker = currentUser,
                          
                        onToggleAudio = onToggleAudio,
                        canLeave = canLeave,
                        onLeave = onLeave,
                        onRetry = onRetry,
                        onJoin = onJoin,
                    )()
                }
            }
        }

    }

}
