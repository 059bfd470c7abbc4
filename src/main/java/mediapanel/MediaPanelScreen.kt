/*
 * Renders the expanded media panel of a session. MediaPanel collects the session's state flows and
 * the local stream's mute and voice-activity flows, turns the join state, publishing flag and
 * error into plain flags, and hands them all to MediaPanelBody. MediaPanelBody stacks a top bar, a
 * title block, one content area and a bottom bar. The content area shows, in order of precedence,
 * the error with an optional retry, a spinner while not publishing, or the participant grid.
 * ExpandedTopBar and BottomBar only lay out buttons and forward clicks to callbacks, and nothing
 * here holds state beyond values remembered against their inputs.
 */
package mediapanel

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Divider
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import io.telvatec.panel.common.internal.ui.PanelButton
import io.telvatec.panel.common.internal.ui.PanelButtonUiState
import io.telvatec.panel.common.presence.UserProperties
import io.telvatec.panel.common.theme.styles.LocalPanelExpandedPanelStyle
import io.telvatec.panel.media.R
import io.telvatec.panel.media.TestTags
import io.telvatec.panel.media.config.ExpandedStateOptions
import io.telvatec.panel.media.theme.MediaPanelTheme
import io.telvatec.ui.common.components.buttons.ButtonSize
import io.telvatec.ui.common.components.buttons.ButtonStyle
import io.telvatec.ui.common.components.buttons.CoreButton
import io.telvatec.ui.common.components.extensions.testTag
import app.mediapanel.MediaPanelUser
import app.adapter.MediaError
import share.ShareHelper
import panel.JoinState
import panel.SessionState
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Computed once when the file is loaded and used as the key of the mic button state in both bottom
 * bar styles.
 */
private val audioButtonTag = TestTags.Grid.audioButton.toString()

/**
 * Expanded media panel showing the stream tiles of the session's participants.
 *
 * @param title The main title of the screen (if no value is set, a default value will be set).
 * @param subtitle The subtitle of the screen (if no value is set, a default subtitle listing the
 * number of participants will be set).
 * @param isAudioEnabled Enables the audio toggle button if true.
 * @param shareUrl When provided, a share button is added to the top bar that shares this URL.
 * @param options View configuration options.
 * @param mediaPanelViewModel Source of the session state.
 *
 */
@JvmSynthetic
@Composable
public fun <BaseStream, Token, PublishState> MediaPanel(
    title: String? = null,
    subtitle: String? = null,
    isAudioEnabled: Boolean = true,
    shareUrl: String? = null,
    options: ExpandedStateOptions = ExpandedStateOptions(),
    mediaPanelViewModel: SessionState<BaseStream, Token, PublishState>,
    onToggleStreamTileStyle: () -> Unit = {},
    onToggleAudio: () -> Unit = {},
    onJoin: () -> Unit = {},
    onLeave: () -> Unit = {}
) {
    // Each collectAsState subscribes to one StateFlow of the session and recomposes this function
    // whenever that flow emits.
    val users by mediaPanelViewModel.users.collectAsState()
    val participants by mediaPanelViewModel.participants.collectAsState()
    val localStream by mediaPanelViewModel.activeStream.collectAsState()
    val isPublishing by mediaPanelViewModel.isPublishing.collectAsState()
    val joinState by mediaPanelViewModel.joinState.collectAsState()
    // A non-null error takes precedence over everything else: it disables canJoin, replaces the
    // spinner and the grid, and hides the bottom bar.
    val error by mediaPanelViewModel.error.collectAsState()
    // mic
    val isLocalStreamMuted by remember(localStream) {
        // Keyed on localStream, so a new active stream makes the panel collect that stream's own
        // flow. With no local stream, a remembered flow fixed at true makes the mic read as muted.
        localStream?.stream?.audioMuted ?: MutableStateFlow(true)
    }.collectAsState()
    // With no local stream the speaking indicator stays off through a remembered flow fixed at
    // false, created once per localStream value.
    val localStreamAudioActive by remember(localStream) {
        localStream?.stream?.voiceActive ?: MutableStateFlow(false)
    }.collectAsState()

    // The flags are derived here so the body never sees JoinState. For example, with JOINING,
    // publishing and no error, canJoin and isJoining are both true while isTileEnabled and
    // isLeaveEnabled are false. When not publishing, isLoadingVisible is true and canJoin is false
    // whatever the join state.
    MediaPanelBody(
        title = title,
        subtitle = subtitle,
        shareUrl = shareUrl,
        isAudioEnabled = isAudioEnabled,
        isMicButtonVisible = isAudioEnabled,
        canJoin = joinState != JoinState.JOINED && isPublishing && error == null,
        isTileEnabled = joinState == JoinState.JOINED,
        isJoining = joinState == JoinState.JOINING,
        isLeaveEnabled = joinState == JoinState.JOINED,
        isLoadingVisible = !isPublishing,
        isAudioMuted = isLocalStreamMuted,
        isSpeaking = localStreamAudioActive,
        participants = participants,
        users = users,
        localStream = localStream,
        options = options,
        error = error,
        onJoin = onJoin,
        onLeave = onLeave,
        onToggleAudio = onToggleAudio,
        onBackClick = onToggleStreamTileStyle,
        onRetry = onJoin
    )
}

/**
 * Stateless body that lays out the panel from already-derived flags. Its onButtonClick is only
 * forwarded to the bottom bar, while top bar clicks are handled inside this function.
 */
@Composable
private fun <BaseStream> MediaPanelBody(
    title: String? = null,
    subtitle: String? = null,
    shareUrl: String? = null,
    isAudioEnabled: Boolean = false,
    isMicButtonVisible: Boolean = false,
    canJoin: Boolean = false,
    isTileEnabled: Boolean = false,
    isJoining: Boolean = false,
    isLeaveEnabled: Boolean = false,
    isLoadingVisible: Boolean = false,
    isAudioMuted: Boolean = true,
    isSpeaking: Boolean = false,
    participants: List<MediaPanelUser<BaseStream>> = emptyList(),
    users: List<UserProperties> = emptyList(),
    localStream: MediaPanelUser<BaseStream>? = null,
    options: ExpandedStateOptions,
    error: MediaError? = null,
    onJoin: () -> Unit = {},
    onLeave: () -> Unit = {},
    onToggleAudio: () -> Unit = {},
    onButtonClick: (PanelButtonUiState) -> Unit = {},
    onBackClick: () -> Unit = {},
    onRetry: () -> Unit = {}
) {
    // Captured for the share action, which needs an Android context to start sharing.
    val context = LocalContext.current
    // Recomputed only when a different participants list instance arrives, and feeds the default
    // subtitle and the check on whether a subtitle row is shown at all.
    val streamCount by remember(participants) { derivedStateOf { participants.size } }
    // Fills the screen. The inner column takes weight 1f, so the top bar and the bottom bar keep
    // their natural heights and the content area gets the remaining space.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // TOP BAR: configured buttons plus an optional share button
        val topButtons = options.topButtons.toMutableList()
        // The share button is appended after the configured top buttons, so it always appears last
        // in the row. It is built only when a URL is given, and the configured list is copied
        // first, so options.topButtons itself is not modified.
        shareUrl?.let {
            // The arguments are, in order, the key "key-share-button", the icon, the content
            // description, the translucent style and the enabled flag set to true.
            val shareButton = PanelButtonUiState.IconButton(
                "key-share-button",
                options.shareIconOrDefault(),
                stringResource(id = R.string.media_expanded_share_content_description),
                PanelButtonUiState.Style.Translucent,
                true
            )
            topButtons.add(shareButton)
        }
        // Top bar clicks are matched by key. Only the share button has an action here, and the
        // other configured top buttons do nothing when clicked.
        ExpandedTopBar(
            isLeaveEnabled,
            isLoadingVisible,
            options,
            topButtons,
            onLeave,
            onBackClick,
            { buttonState ->
                // Handle share button click
                if (buttonState.key == "key-share-button") {
                    // The share button exists only when shareUrl was non-null, and shareUrl is a
                    // parameter that cannot change inside this call, so the assertion holds for
                    // clicks on that button.
                    ShareHelper.shareText(context, shareUrl!!)
                }
            }
        )

        // Holds the title block and exactly one of three states: error, loading or content.
        Column(
            modifier = Modifier.fillMaxWidth().weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // TITLE & SUBTITLE
            if (!isLoadingVisible) {
                // The title, subtitle and divider are all hidden while loading. A title of null
                // falls back to the default string resource.
                Text(
                    text = title ?: stringResource(id = R.string.media_expanded_default_title),
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .testTag(TestTags.Grid.title),
                    color = MediaPanelTheme.colors.text,
                    style = MediaPanelTheme.typography.expandedTitle
                )

                // The row is shown when a non-blank subtitle is given or when there is at least
                // one participant. For example, a null subtitle with 3 participants shows the
                // default subtitle formatted with 3, and a null subtitle with 0 participants shows
                // no row.
                if (subtitle?.isNotBlank() == true || streamCount != 0) {
                    // The default is used only when subtitle is null, so a given subtitle is
                    // always shown as passed.
                    Text(
                        text = subtitle
                            ?: stringResource(id = R.string.media_expanded_default_subtitle, streamCount),
                        modifier = Modifier
                            .padding(horizontal = 16.dp)
                            .testTag(TestTags.Grid.subtitle),
                        color = MediaPanelTheme.colors.subtext,
                        style = MediaPanelTheme.typography.expandedSubtitle
                    )
                }
                // Top padding only, so the divider sits 16dp below the subtitle, or below the
                // title when there is no subtitle.
                Divider(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp, bottom = 0.dp)
                )
            }
            // ERROR STATE
            error?.let {
                // The error column is centred horizontally inside the left-aligned parent through
                // its own align modifier.
                Column(
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The message text comes straight from the error object.
                    Text(
                        text = error.errorMessage,
                        style = MaterialTheme.typography.h6,
                        modifier = Modifier.testTag(TestTags.Grid.errorText)
                    )
                    // The retry button is shown only when isRetryable holds for this error.
                    // Retrying calls onRetry, which MediaPanel wires to onJoin, so a retry is a
                    // fresh join attempt.
                    error.takeIf(MediaError::isRetryable)?.let { _ ->
                        Spacer(modifier = Modifier.size(20.dp))
                        // A small 36dp contained button that uses the translucent theme colour and
                        // the common retry icon.
                        CoreButton(
                            text = options.retryButtonTextOrDefault(),
                            modifier = Modifier
                                .height(36.dp)
                                .testTag(TestTags.Grid.errorRetryButton),
                            style = ButtonStyle.containedButtonStyle(
                                backgroundColor = MediaPanelTheme.colors.translucent,
                                contentColor = MediaPanelTheme.colors.text,
                                size = ButtonSize.SMALL
                            ),
                            icon = R.drawable.common_ic_retry,
                            onClick = onRetry
                        )
                    }
                }
            } ?: run {
                // LOADING INDICATOR
                if (isLoadingVisible) {
                    // The spinner is pushed 30dp down from the top of the content area.
                    Spacer(modifier = Modifier.size(30.dp))
                    // The progress test tag is placed on the wrapping column rather than on the
                    // indicator itself.
                    Column(
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally)
                            .testTag(TestTags.Grid.progress),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        CircularProgressIndicator()
                    }
                } else {
                    // The empty state needs both no participants and no local stream. When it
                    // shows, the grid below is still composed, but with zero items.
                    if (participants.isEmpty() && localStream == null) {
                        // The empty-state texts come from options, falling back to defaults when
                        // nothing is configured.
                        Column(
                            modifier = Modifier.align(Alignment.CenterHorizontally),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Spacer(modifier = Modifier.size(30.dp))
                            Text(
                                text = options.emptyCallTitleTextOrDefault(),
                                modifier = Modifier.testTag(TestTags.Grid.emptyStateTitle),
                                color = MediaPanelTheme.colors.text,
                                style = MaterialTheme.typography.h6
                            )
                            // Centre alignment matters for the subtitle because it may wrap onto
                            // several lines.
                            Text(
                                text = options.emptyCallSubtitleTextOrDefault(),
                                modifier = Modifier.testTag(TestTags.Grid.emptyStateSubtitle),
                                color = MediaPanelTheme.colors.subtext,
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.caption
                            )
                        }
                    }
                    // Both known tile styles draw the same adaptive grid and differ only in the
                    // tile composable. Any other style renders no grid.
                    when (options.tileStyle) {
                        // Adaptive(100.dp) fits as many columns of at least 100dp as the width
                        // allows. For a 328dp content width with 12dp spacing, (328 + 12) / (100 +
                        // 12) gives 3 columns of about 101dp each.
                        ExpandedStateOptions.TileStyle.LabelsStacked -> LazyVerticalGrid(
                            columns = GridCells.Adaptive(100.dp),
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(horizontal = 16.dp),
                            contentPadding = PaddingValues(top = 16.dp, bottom = 16.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                            horizontalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            // Tiles are keyed by user id, which is unique, as lazy grid keys
                            // must be.
                            items(
                                count = participants.size,
                                key = { index -> participants[index].properties.id },
                                span = { GridItemSpan(1) }
                            ) { index ->
                                StreamTileItem(
                                    participants,
                                    isTileEnabled
                                )(index)
                            }
                        }

                        // Same grid as the stacked style. Its tiles take only the participant list
                        // and index, so isTileEnabled does not reach them.
                        ExpandedStateOptions.TileStyle.LabelsOverlaid -> LazyVerticalGrid(
                            columns = GridCells.Adaptive(100.dp),
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(horizontal = 16.dp),
                            contentPadding = PaddingValues(top = 16.dp, bottom = 16.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                            horizontalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            // Keyed by participant id, as in the stacked grid. Each item spans one
                            // column.
                            items(
                                count = participants.size,
                                key = { index -> participants[index].properties.id },
                                span = { GridItemSpan(1) }
                            ) { index -> AspectStreamTileItem(participants)(index) }
                        }

                        else -> Unit
                    }
                }
            }
        }

        // The bottom bar appears only when there is no error and publishing has started, so
        // joining, mic and bottom buttons are unreachable in either state.
        if (error == null && !isLoadingVisible) {
            // onToggleAudio is wrapped in a new lambda at this call site.
            BottomBar(
                isAudioEnabled = isAudioEnabled,
                canJoin = canJoin,
                isJoining = isJoining,
                isMicButtonVisible = isMicButtonVisible,
                isAudioMuted = isAudioMuted,
                isSpeaking = isSpeaking,
                options = options,
                bottomBarStyle = options.bottomBarStyle,
                bottomButtons = options.bottomButtons,
                onJoin = onJoin,
                onToggleAudio = { onToggleAudio() },
                onButtonClick = onButtonClick
            )
        }
    }
}

/**
 * Top bar with the nav icon that collapses the panel, followed by the configured buttons and,
 * when enabled, the leave button.
 */
@Composable
private fun ExpandedTopBar(
    isLeaveEnabled: Boolean = false,
    isLoadingVisible: Boolean = false,
    options: ExpandedStateOptions,
    topButtons: List<PanelButtonUiState>,
    onLeave: () -> Unit = {},
    onBackClick: () -> Unit = {},
    onButtonClick: (PanelButtonUiState) -> Unit = {}
) {
    // A transparent top bar with no elevation, so it blends into the panel background.
    TopAppBar(
        modifier = Modifier.fillMaxWidth(),
        backgroundColor = Color.Transparent,
        contentColor = MaterialTheme.colors.onBackground,
        elevation = 0.dp
    ) {
        // The nav icon is always present, even while loading, and calls onBackClick. MediaPanel
        // wires that to onToggleStreamTileStyle.
        IconButton(onClick = onBackClick) {
            // CollapseNavIcon(options) returns a composable that is invoked immediately.
            CollapseNavIcon(options)()
        }
        // While loading, only the nav icon is shown: the configured buttons, the share button and
        // the leave button are all hidden.
        if (!isLoadingVisible) {
            // Takes up all the free width, pushing the buttons and the leave button to the end of
            // the bar.
            Spacer(Modifier.weight(1f))
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Buttons keep the list order, and each click passes its own state to
                // onButtonClick so the caller can match on the key.
                topButtons.forEach {
                    PanelButton(it, onButtonClick = onButtonClick)
                }
            }
            // isLeaveEnabled is true only when the join state is JOINED.
            if (isLeaveEnabled) {
                // An outlined 44dp button drawn in the theme's danger colour, with its text taken
                // from options.
                CoreButton(
                    text = options.leaveButtonTextOrDefault(),
                    modifier = Modifier
                        .height(44.dp)
                        .testTag(TestTags.Grid.leaveButton),
                    style = ButtonStyle.outlinedButtonStyle(
                        backgroundColor = Color.Transparent,
                        contentColor = MediaPanelTheme.colors.danger,
                        size = ButtonSize.SMALL
                    ),
                    onClick = { onLeave() }
                )
            }
            // Leaves a 12dp margin after the last button at the end of the bar.
            Spacer(modifier = Modifier.size(12.dp))
        }
    }
}

/**
 * Lays out the bottom area in one of two styles chosen by bottomBarStyle. Any other style value
 * draws nothing.
 */
@Composable
private fun BottomBar(
    isAudioEnabled: Boolean,
    canJoin: Boolean = false,
    isJoining: Boolean = false,
    isMicButtonVisible: Boolean = false,
    isAudioMuted: Boolean = false,
    isSpeaking: Boolean = false,
    options: ExpandedStateOptions,
    bottomBarStyle: ExpandedStateOptions.BottomBarStyle,
    bottomButtons: List<PanelButtonUiState> = emptyList(),
    onJoin: () -> Unit,
    onToggleAudio: () -> Unit = {},
    onButtonClick: (PanelButtonUiState) -> Unit = {},
) {
    // Used to resolve the mute and unmute descriptions when the mic button state is built.
    val context = LocalContext.current
    val mainButtonEnabledColor = MediaPanelTheme.colors.primary
    val bottomBarBackgroundColour = MediaPanelTheme.colors.background
    // When muted the mic button gets Color.Unspecified, and otherwise the theme's primary colour.
    // The same value is used in both styles.
    val unmuteButtonBackgroundColor = if (isAudioMuted) Color.Unspecified else mainButtonEnabledColor
    // Supplies the border width and brush for the Bar surface, and is also passed to the draw
    // lambda that paints over the bottom edge.
    val borderStyle = LocalPanelExpandedPanelStyle.current

    // Both branches build the mic button state the same way, except that Bar uses an icon-only
    // state and Dialer an icon-with-text state.
    when (bottomBarStyle) {
        ExpandedStateOptions.BottomBarStyle.Bar -> {
            // The icon follows the mute state. For example, when muted the disabled-mic icon is
            // shown and the description reads unmute, which is the action a tap performs.
            val micIcon = if (isAudioMuted) options.micDisabledIconOrDefault() else options.micEnabledIconOrDefault()
            // The mic button is rebuilt when the mute state, the enabled flag or the icon changes
            val buttonState = remember(isAudioMuted, isAudioEnabled, micIcon) {
                // The enabled flag of the button state is isAudioEnabled, so the mic button is
                // disabled rather than hidden when audio is off.
                PanelButtonUiState.IconButton(
                    audioButtonTag,
                    micIcon,
                    if (isAudioMuted) context.getString(R.string.media_unmute) else context.getString(R.string.media_mute),
                    PanelButtonUiState.Style.Translucent,
                    isAudioEnabled
                )
            }
            // At least 70dp tall, with a 4dp elevation and a rectangular shape, so only the border
            // and the draw lambda shape its edges.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 70.dp)
                    // The content, including the Surface border, is drawn first and a line is
                    // painted over it in the background colour, covering the bottom edge of the
                    // border.
                    .drawWithContent(BottomBorderDrawLambda(bottomBarBackgroundColour, borderStyle)),
                shape = RectangleShape,
                color = MediaPanelTheme.colors.background,
                border = BorderStroke(
                    width = borderStyle.borderWidth,
                    brush = borderStyle.borderColorBrush
                ),
                elevation = 4.dp,
            ) {
                // Before joining only the join button shows; afterwards the bottom buttons and,
                // when isMicButtonVisible, the mic button (the speaking animation while speaking).
                ExpandedPanelContent(
                    joinMode = canJoin,
                    joining = isJoining,
                    options = options,
                    color = mainButtonEnabledColor,
                    onJoin = onJoin,
                    buttons = bottomButtons,
                    showAudio = isMicButtonVisible,
                    audioEnabled = isAudioEnabled,
                    isSpeaking = isSpeaking,
                    audioButton = buttonState,
                    audioColor = unmuteButtonBackgroundColor,
                    onToggleAudio = onToggleAudio,
                    onButtonClick = onButtonClick
                )()
            }
        }

        // The Dialer style does not use canJoin or isJoining. It shows only a centred row of round
        // buttons, with no join button.
        ExpandedStateOptions.BottomBarStyle.Dialer -> {
            val micIcon = if (isAudioMuted) options.micDisabledIconOrDefault() else options.micEnabledIconOrDefault()
            // The mic button is rebuilt when the mute state, the enabled flag or the icon changes
            val buttonState = remember(isAudioMuted, isAudioEnabled, micIcon) {
                // IconTextButton carries the same key, icon, description, style and enabled flag
                // as the Bar variant.
                PanelButtonUiState.IconTextButton(
                    audioButtonTag,
                    micIcon,
                    if (isAudioMuted) context.getString(R.string.media_unmute) else context.getString(R.string.media_mute),
                    PanelButtonUiState.Style.Translucent,
                    isAudioEnabled
                )
            }
            // spacedBy with CenterHorizontally puts 6dp between buttons and centres the whole
            // group inside the 16dp padding.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(
                    6.dp,
                    Alignment.CenterHorizontally
                ),
                verticalAlignment = Alignment.Top
            ) {
                // Every configured bottom button is drawn as a circle, and its click goes to
                // onButtonClick with its own state.
                bottomButtons.forEach {
                    PanelButton(state = it, shape = CircleShape, onButtonClick = onButtonClick)
                }
                // Both flags are required here, and MediaPanel sets them to the same value. The
                // mic button comes after the configured buttons.
                if (isAudioEnabled && isMicButtonVisible) {
                    // The click ignores the button state it receives and only toggles audio.
                    PanelButton(
                        state = buttonState,
                        size = ButtonSize.REGULAR,
                        shape = CircleShape,
                        backgroundColor = unmuteButtonBackgroundColor,
                        onButtonClick = { onToggleAudio() }
                    )
                }
            }
        }

        else -> Unit
    }
}
