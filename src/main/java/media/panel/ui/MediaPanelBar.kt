/*
 * Renders the collapsed bar of the media panel. MediaPanel looks up the channel's view model,
 * builds the microphone permission launchers, and hands state and callback objects to
 * showCollapsedPanel. MediaPanelContent serves controller-style view models: it collects every
 * controller flow into Compose state, derives what the bar should show, and passes that to
 * MediaPanelLayout. MediaPanelLayout draws the surface with either a spinner or the bar content.
 * Both paths obtain MicPermissionViewModel with the hosting activity as owner, so they share one
 * instance per activity.
 */
package media.panel.ui

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.viewmodel.compose.viewModel
import io.telvatec.panel.common.Client
import io.telvatec.panel.common.internal.ui.PanelAvatarUiState
import io.telvatec.panel.common.theme.styles.CollapsedPanelStyle
import io.telvatec.panel.common.theme.styles.LocalPanelCollapsedPanelStyle
import io.telvatec.panel.media.TestTags
import io.telvatec.panel.media.config.CollapsedStateOptions
import io.telvatec.panel.media.internal.MediaClient
import io.telvatec.panel.media.theme.MediaPanelTheme
import io.telvatec.ui.common.components.extensions.testTag
import app.adapter.MediaError
import app.adapter.MediaPanelStream
import app.adapter.MediaPanelUser
import app.viewmodel.PanelController
import app.viewmodel.MicPermissionViewModel
import app.viewmodel.PermissionAction
import ui.context.findComponentActivity
import kotlinx.coroutines.flow.MutableStateFlow
import mediapanel.showCollapsedPanel
import kotlin.math.max

/**
 * isOpen becomes hasAudio, which showCollapsedPanel uses both to show and to enable the audio
 * control. onClose is the tap handler for the bar itself.
 */
@Composable
public fun MediaPanel(
    client: Client,
    channelId: String,
    label: String? = null,
    isOpen: Boolean = true,
    options: CollapsedStateOptions.Bar = CollapsedStateOptions.Bar.default,
    onClose: () -> Unit = {},
) {
    val mediaPanelViewModel = MediaClient.mediaPanelViewModel(client, channelId)

    // When the client yields no view model for this channel, the function returns before composing
    // anything, so the panel occupies no space rather than failing.
    mediaPanelViewModel ?: return

    // This context serves twice: it locates the activity that owns the mic view model, and it is
    // handed to the factory.
    val context = LocalContext.current
    // The same permission flow as the expanded panel: the activity-scoped mic view model, a launcher
    // for the app settings and one for the permission request, whose result the view model records.
    val micViewModel: MicPermissionViewModel = viewModel(
        viewModelStoreOwner = context.findComponentActivity(),
        factory = MicPermissionViewModel.MicPermissionViewModelFactory(context),
    )
    val settingsLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult(), IgnoreActivityResult)
    val micLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission(), BooleanCallback(micViewModel))

    // Join and Retry both go through the permission-checking action, because showCollapsedPanel
    // passes onJoin for both. Mute toggling and leaving use small function objects that call the
    // view model directly.
    showCollapsedPanel(
        name = label,
        hasAudio = isOpen,
        options = options,
        mediaPanelViewModel = mediaPanelViewModel,
        onClick = onClose,
        onJoin = RequestRecordAudioPermission(micViewModel, context, mediaPanelViewModel, settingsLauncher, micLauncher),
        onToggleAudio = ToggleMuteAction(mediaPanelViewModel),
        onLeaveButtonClick = LeaveAction(mediaPanelViewModel),
    )
}

/**
 * The default micViewModel is resolved with the hosting activity as owner, so it is the same
 * instance that MediaPanel uses. Pass one only to substitute it.
 */
@Suppress("LongMethod")
@Composable
internal fun MediaPanelContent(
    label: String? = null,
    isOpen: Boolean = true,
    options: CollapsedStateOptions.Bar = CollapsedStateOptions.Bar.default,
    mediaPanelViewModel: PanelController<Any, Any, out MediaPanelStream<Any, Any>, String, Boolean>,
    micViewModel: MicPermissionViewModel = viewModel(
        viewModelStoreOwner = LocalContext.current.findComponentActivity(),
        factory = MicPermissionViewModel.MicPermissionViewModelFactory(LocalContext.current),
    ),
    onClose: () -> Unit = {},
) {
    // Used for the permission checks, to find the activity that judges whether a rationale
    // applies, and to build the settings intent.
    val context = LocalContext.current

    // The result of this launcher is ignored; it only opens the settings screen, and nothing is
    // read back when the user returns.
    val settingsLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
    ) { _ ->
    }

    // The grant result goes to the mic view model, which holds any pending action set before the
    // request was launched.
    val micLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        micViewModel.setGranted(granted)
    }

    val token by mediaPanelViewModel.getToken().collectAsState()
    // Lists start empty and the local stream starts null until each flow first emits, so the first
    // frame renders with no participants.
    val publishingStreams by mediaPanelViewModel.getStreams()
        .collectAsState(initial = emptyList())
    val participants by mediaPanelViewModel.getParticipants()
        .collectAsState(initial = emptyList())
    val localStream by mediaPanelViewModel.getLocalStream().collectAsState(initial = null)
    // These four flows are collected without an initial value. That overload exists only for
    // StateFlow, so these getters must return StateFlow.
    val isJoined by mediaPanelViewModel.isJoined().collectAsState()
    val isPublishing by mediaPanelViewModel.isPublishing().collectAsState()
    val isRoomFull by mediaPanelViewModel.isRoomFull().collectAsState()
    // A non-null error suppresses both the spinner and the join button, following the rules in the
    // MediaPanelLayout call below.
    val error by mediaPanelViewModel.getError().collectAsState()

    // Keyed on localStream so the flow is re-subscribed whenever the local stream changes; with no
    // local stream, isMuted reads true.
    val isMuted by remember(localStream) {
        localStream?.getMutedFlow() ?: MutableStateFlow(true)
    }.collectAsState()
    // Same keying as above; with no local stream, activeFlow reads false.
    val activeFlow = remember(localStream) {
        localStream?.getActiveFlow() ?: MutableStateFlow(false)
    }
    // True only while joined, not yet publishing, and with no error.
    val showJoinButton = !isPublishing && isJoined && error == null
    // Follows the remembered flow, so the speaking animation tracks the current local stream's
    // activity.
    val isSpeaking by activeFlow.collectAsState()

    // isLoading needs !isJoined and showJoinButton needs isJoined, so the spinner and the join
    // button never appear together. For example, with isJoined false and no error, only the
    // spinner shows. Leave is offered only while publishing, and both audio flags follow isOpen.
    MediaPanelLayout(
        options,
        label,
        showJoinButton = showJoinButton,
        canLeave = isPublishing,
        showAudioButton = isOpen,
        canToggleMic = isOpen,
        isLoading = !isJoined && error == null,
        isMuted = isMuted,
        showSpeakingAnimation = isSpeaking,
        activeSpeaker = localStream,
        localStream = localStream,
        streams = publishingStreams,
        participants = participants,
        isJoining = isRoomFull,
        error = error,
        onClick = onClose,
        onJoin = {
            when {
                // The checks run in this order: with permission held the mute state toggles
                // directly; when a rationale applies, the app settings screen opens; otherwise a
                // pending action is recorded before the system permission request.
                micViewModel.hasMicPermission(context) -> {
                    mediaPanelViewModel.toggleMute()
                }

                // Reached only when the permission is missing. The first matching branch wins, so
                // a held permission never opens the settings screen.
                micViewModel.shouldShowRationale(context.findComponentActivity()) -> {
                    settingsLauncher.launch(micViewModel.appSettingsIntent(context))
                }

                else -> {
                    // Set before launching so it is already in place when onPermissionResult is
                    // called.
                    micViewModel.setPendingAction(PermissionAction.SystemAction.OpenAppSettings)
                    // RECORD_AUDIO is the only permission requested here. The answer arrives in
                    // the micLauncher callback, which passes it to setGranted.
                    micLauncher.launch(Manifest.permission.RECORD_AUDIO)
                }
            }
        },
        onLeave = {
            mediaPanelViewModel.stopPublishing()
        },
        onAudioToggle = {
            mediaPanelViewModel.toggleMute()
        },
    )
}

/**
 * All values and callbacks come from the caller. T and S only carry the stream types through to
 * the bar content.
 */
@Composable
@Suppress("LongMethod")
private fun <T, S> MediaPanelLayout(
    options: CollapsedStateOptions.Bar,
    label: String? = null,
    showJoinButton: Boolean = false,
    canLeave: Boolean = false,
    showAudioButton: Boolean = true,
    canToggleMic: Boolean = true,
    isLoading: Boolean = false,
    isMuted: Boolean = true,
    showSpeakingAnimation: Boolean = false,
    activeSpeaker: MediaPanelStream<T, S>? = null,
    localStream: MediaPanelStream<T, S>? = null,
    streams: List<MediaPanelStream<T, S>> = emptyList(),
    participants: List<MediaPanelUser> = emptyList(),
    isJoining: Boolean = false,
    error: MediaError? = null,
    onClick: () -> Unit = {},
    onJoin: () -> Unit = {},
    onLeave: () -> Unit = {},
    onRetry: () -> Unit = {},
    onAudioToggle: () -> Unit = {},
) {
    // Style and colours are read from composition locals, so the theme and style providers above
    // this composable decide the look.
    val style: CollapsedPanelStyle = LocalPanelCollapsedPanelStyle.current
    // primaryColor becomes the join button colour, and backgroundColor below paints the line along
    // the bottom edge.
    val primaryColor = MediaPanelTheme.colors.primary
    val backgroundColor = MediaPanelTheme.colors.background

    // Square off the bottom corners of the panel shape
    val rectangularShape = remember {
        // Only corner-based shapes expose corner sizes to zero; any other shape is used unchanged.
        if (style.shape is CornerBasedShape) {
            (style.shape as CornerBasedShape).copy(
                bottomEnd = CornerSize(0.dp),
                bottomStart = CornerSize(0.dp),
            )
        } else {
            style.shape
        }
    }

    // Count of participants beyond the avatar limit, never negative; for example, 7 participants
    // with maxAvatars 5 gives 2, and 3 participants gives 0.
    val overflowCount = max(0, participants.size - options.maxAvatars)
    // Recomputed when the participants or streams instance changes, and at most maxAvatars entries
    // are kept.
    val avatars = remember(participants, streams) {
        derivedStateOf {
            // Avatars follow list order, so the first maxAvatars participants are shown and the
            // rest only counted. For example, a display name of "echo" gives the initial "E", and
            // a null name gives an empty initial.
            participants
                .take(options.maxAvatars)
                .map {
                    // The initial is the first character of displayName, upper-cased, or an empty
                    // string when displayName is null or empty.
                    PanelAvatarUiState(
                        it.id,
                        it.avatarUrl,
                        (it.displayName?.firstOrNull() ?: "").toString().uppercase(),
                    )
                }
        }
    }

    // The outer Box only provides the bottom-centre alignment for the Surface.
    Box(
        modifier = Modifier.fillMaxWidth(),
    ) {
        // The surface fills the width and the height it is given, with a minimum of 90 dp. A tap
        // anywhere on it that inner controls do not consume calls onClick.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 90.dp)
                .fillMaxHeight()
                .align(Alignment.BottomCenter)
                .clickable(
                    onClick = {
                        onClick()
                    },
                )
                .drawWithContent {
                    // The line is drawn after the content so it paints over the surface border
                    // stroke, using the same width as that border.
                    drawContent()
                    // Overlay border at the bottom only
                    drawLine(
                        color = backgroundColor,
                        start = Offset(0f, size.height),
                        end = Offset(size.width, size.height),
                        strokeWidth = style.borderWidth.toPx(),
                    )
                },
            shape = rectangularShape,
            color = MediaPanelTheme.colors.surface,
            border = BorderStroke(style.borderWidth, style.borderColorBrush),
            elevation = 4.dp,
        ) {
            // While loading, a centred spinner with the same padding replaces the whole bar
            // content.
            if (isLoading) {
                // Uses the same padding as the content branch, so the bar keeps its inner insets
                // while loading.
                Box(
                    modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = 16.dp,
                            vertical = 20.dp,
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // The test tag lets UI tests detect the loading state.
                    CircularProgressIndicator(
                        modifier =
                        Modifier
                            .size(36.dp)
                            .testTag(TestTags.Bar.progress),
                        color = MediaPanelTheme.colors.primary,
                    )
                }
            } else {
                ConstraintLayout(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = 16.dp,
                            vertical = 20.dp,
                        ),
                ) {
                    // The avatar list is capped at maxAvatars, while participants keeps the full
                    // list and overflowCount the remainder. This lets the content show the avatars
                    // together with a count of the hidden participants.
                    CollapsedBarContent(
                        label = label,
                        showJoinButton = showJoinButton,
                        isMuted = isMuted,
                        showAudioButton = showAudioButton,
                        canToggleMic = canToggleMic,
                        canLeave = canLeave,
                        showSpeakingAnimation = showSpeakingAnimation,
                        isJoining = isJoining,
                        overflowCount = overflowCount,
                        participants = participants,
                        participantsState = avatars,
                        activeSpeaker = localStream,
                        options = options,
                        style = style,
                        joinButtonColor = primaryColor,
                        error = error,
                        onJoin = onJoin,
                        onLeave = onLeave,
                        onRetry = onRetry,
                        onAudioToggle = onAudioToggle,
                    )
                }
            }
        }
    }
}
