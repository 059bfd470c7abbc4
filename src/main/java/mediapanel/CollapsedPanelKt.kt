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
import app.mediapanel.ErrorMessage
import panel.JoinState
import panel.MediaPanel
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Collapsed bottom bar of the media panel, driven by the state flows of [mediaPanelViewModel].
 */
@Composable
internal fun showCollapsedPanel(
    name: String? = null,
    hasAudio: Boolean = true,
    options: CollapsedStateOptions.Bar = CollapsedStateOptions.Bar.default,
    mediaPanelViewModel: MediaPanel,
    onClick: () -> Unit = {},
    onJoin: () -> Unit = {},
    onToggleAudio: () -> Unit = {},
    onLeaveButtonClick: () -> Unit,
) {
    val currentUser by mediaPanelViewModel.currentUser().collectAsState()
    val participants by mediaPanelViewModel.participants().collectAsState()
    // Null until the flow first emits, so everything derived from user must handle a missing user.
    val user by mediaPanelViewModel.mutableState().collectAsState(null)
    val micEnabled by mediaPanelViewModel.isMicEnabled().collectAsState()

    val joinState by mediaPanelViewModel.joinState().collectAsState()

    val error by mediaPanelViewModel.error.collectAsState()

    // Keyed on user so the collected flow switches to the new user's stream. With no user or no
    // stream, audio counts as muted.
    val audioMuted by remember(user) {
        user?.stream()?.mutableAudioMuted ?: MutableStateFlow(true)
    }.collectAsState()

    // Same keying as above. With no user or no stream, voice counts as inactive.
    val voiceActive by remember(user) {
        user?.stream()?.mutableVoiceActive ?: MutableStateFlow(false)
    }.collectAsState()

    // Join is offered only when not already joined, the mic is enabled and no error is present.
    // Leave is offered only once joined.
    renderCollapsedPanel(
        options = options,
        name = name,
        canJoin = joinState != JoinState.JOINED && micEnabled && error == null,
        isJoining = joinState == JoinState.JOINING,
        canLeave = joinState == JoinState.JOINED,
        audioEnabled = hasAudio,
        audioPending = hasAudio,
        micMuted = !micEnabled,
        audioMuted = audioMuted,
        voiceActive = voiceActive,
        user = user,
        currentUser = currentUser,
        participants = participants,
        error = error,
        onClick = onClick,
        onToggleAudio = onToggleAudio,
        onLeave = onLeaveButtonClick,
        onJoin = onJoin,
    )
}

@Composable
private fun <S> renderCollapsedPanel(
    options: CollapsedStateOptions.Bar,
    name: String? = null,
    canJoin: Boolean = false,
    isJoining: Boolean = false,
    canLeave: Boolean = false,
    audioEnabled: Boolean = true,
    audioPending: Boolean = true,
    micMuted: Boolean = false,
    audioMuted: Boolean = true,
    voiceActive: Boolean = false,
    user: MediaPanelUser<S>? = null,
    currentUser: MediaPanelUser<S>? = null,
    participants: List<MediaPanelUser<S>> = emptyList(),
    error: ErrorMessage? = null,
    onClick: () -> Unit = {},
    onToggleAudio: () -> Unit = {},
    onLeave: () -> Unit = {},
    onRetry: () -> Unit = {},
    onJoin: () -> Unit = {},
){
  
    val style = LocalPanelCollapsedPanelStyle.current
    val theme = MediaPanelTheme
    val mainColor = theme.colors.primary
    val subColor = theme.colors.background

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
    val participantCount by remember(participants) {
        derivedStateOf { participants.size }
    }

    // Participants beyond the avatar limit are only counted.
    val overflowCount = maxOf(0, participantCount - options.maxAvatars)
    // Example: with maxAvatars 3 and 5 participants, three avatars are built and overflowCount is
    // 2. With 2 participants, both are shown and overflowCount is clamped to 0.
    val avatarUserStates by remember(participants) {
        derivedStateOf {
            participants.take(options.maxAvatars).map { mediaUser ->
                val properties = mediaUser.properties()
                val userId = properties.getId()
                val name = properties.getDisplayName()
                // The initial is the first character of the initials source, uppercased. It is an
                // empty string when the source is null or empty.
                PanelAvatarUiState(
                    userId,
                    name,
                    (properties.getInitialsSource()?.firstOrNull() ?: "").toString().uppercase(),
                )
            }
        }
    }
   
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
            color = theme.colors.surface,
            border = BorderStroke(style.borderWidth, style.borderColorBrush),
            elevation = 4.dp
        ) {
          
            // While the mic is not enabled and there is no error, a spinner replaces the whole
            // content. An error always shows the content, so the error stays visible.
            if (micMuted && error == null) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp, 20.dp),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .size(36.dp)
                            .testTag(TestTags.Bar.progress),
                        color = theme.colors.primary

                    )
                }
            } else {
                ConstraintLayout(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp, 20.dp)
                ) {
                    // Gets the capped avatar list, plus the full count and the overflow count, so
                    // it can label the participants that are not shown.
                    CollapsedPanelStateContent(
                        options = options,
                        name = name,
                        itemCount = participantCount,
                        overflowCount = overflowCount,
                        avatarUsers = avatarUserStates,
                        error = error,
                        canJoin = canJoin,
                        isJoining = isJoining,
                        mainColor = mainColor,
                        style = style,
                        audioEnabled = audioEnabled,
                        audioInFlight = audioPending,
                        audioMuted = audioMuted,
                        voiceActive = voiceActive,

                        currentUser = currentUser,
                          
                        onToggleAudio = onToggleAudio,
                        canLeave = canLeave,
                        onLeave = onLeave,
                        onRetry = onRetry,
                        onJoin = onJoin,
                    )
                }
            }
        }

    }

}
