/*
 * Builds the media panel for one channel and its expanded view in Compose. MediaPanel looks up the
 * channel's view model and an activity-scoped mic permission view model, then registers two
 * activity-result launchers. It wraps these into join, leave and mute handlers and passes them to
 * mediapanel.MediaPanel. renderExpandedContent lays out a column from top to bottom: a top bar, an
 * optional title block, a joining spinner, then either an error card or the empty state and
 * participant grid, and the bottom bar only when there is no error. renderBottomBar draws one of
 * two bottom layouts and builds a mic button whose icon and label follow the muted state.
 */
package media.panel.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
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
import androidx.lifecycle.viewmodel.compose.viewModel
import app.adapter.MediaError
import app.adapter.MediaPanelStream
import app.viewmodel.MicPermissionViewModel
import app.viewmodel.MicPermissionViewModel.MicPermissionViewModelFactory
import io.telvatec.panel.common.Client
import io.telvatec.panel.common.internal.ui.PanelButton
import io.telvatec.panel.common.internal.ui.PanelButtonUiState
import io.telvatec.panel.common.theme.styles.LocalPanelExpandedPanelStyle
import io.telvatec.panel.media.R
import io.telvatec.panel.media.TestTags
import io.telvatec.panel.media.config.ExpandedStateOptions
import io.telvatec.panel.media.internal.MediaClient
import io.telvatec.panel.media.theme.MediaPanelTheme
import io.telvatec.ui.common.components.buttons.ButtonSize
import io.telvatec.ui.common.components.buttons.ButtonStyle
import io.telvatec.ui.common.components.buttons.CoreButton
import io.telvatec.ui.common.components.extensions.testTag
import kotlinx.coroutines.flow.MutableStateFlow
import ui.context.findComponentActivity

/**
 * Entry point for a channel's media panel. It collects call state from the channel's view model
 * through mediapanel.MediaPanel. When no options are given, they are built from title and
 * subtitle.
 */
@Composable
fun MediaPanel(
    client: Client,
    channelId: String,
    title: String? = null,
    subtitle: String? = null,
    isMicEnabled: Boolean = true,
    shareText: String? = null,
    options: ExpandedStateOptions = ExpandedStateOptions(title, subtitle),
    onBackClick: () -> Unit = { },
) {
    // When MediaClient yields null for this client and channel, the composable returns at once and
    // draws nothing. No permission view model or launchers are created in that composition.
    val mediaPanelViewModel = MediaClient.mediaPanelViewModel(client, channelId) ?: return

    val context = LocalContext.current
    // The permission view model is fetched with the component activity as its owner. Every panel
    // hosted in the same activity therefore gets the same instance, and the factory is used only
    // when that instance is first created.
    val componentActivity = context.findComponentActivity()
    // The factory receives the composable's context, while the owner is the activity found from
    // that context.
    val micPermissionViewModel: MicPermissionViewModel = viewModel(componentActivity, factory = MicPermissionViewModelFactory(context))

    // The result is ignored. The launcher exists only so the join click can start an activity.
    val settingsLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),) {
        // nothing to do here
    }
    // The granted or denied boolean from the system permission dialog goes to a BooleanCallback
    // built around the permission view model.
    val audioPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = BooleanCallback(micPermissionViewModel),
    )

    // Built with both launchers so the join click can request permission or start an activity as
    // needed.
    val onJoinClick = RequestRecordAudioPermission(micPermissionViewModel, context, mediaPanelViewModel, settingsLauncher, audioPermissionLauncher)

    // The package prefix makes this call go to the mediapanel function rather than to this file's
    // composable of the same name. That composable has no shareUrl or onJoin parameters, so the
    // call could not bind to it.
    mediapanel.MediaPanel(
        title = title,
        subtitle = subtitle,
        shareUrl = shareText,
        isAudioEnabled = isMicEnabled,
        mediaPanelViewModel = mediaPanelViewModel,
        options = options,
        onJoin = onJoinClick,
        onLeave = LeaveAction(mediaPanelViewModel),
        onToggleAudio = ToggleMuteAction(mediaPanelViewModel),
        onToggleStreamTileStyle = onBackClick,
    )
}

/**
 * Draws the expanded panel from its parameters alone and holds no state of its own. A non-null
 * error replaces the empty state and grid with an error card and also hides the bottom bar.
 * isJoining adds a spinner that can appear together with an error, and options supply the tile
 * style, button lists and default texts.
 */
@Composable
fun renderExpandedContent(
    title: String? = null,
    subtitle: String? = null,
    shareText: String? = null,
    micEnabled: Boolean = false,
    showExtras: Boolean = false,
    canEndCall: Boolean = false,
    isPublishing: Boolean = false,
    isJoining: Boolean = false,
    isAudioMuted: Boolean = true,
    isMuted: Boolean = false,
    participants: List<MediaPanelStream<*, *>> = emptyList(),
    stream: MediaPanelStream<*, *>? = null,
    options: ExpandedStateOptions,
    isRoomFull: Boolean = false,
    error: MediaError? = null,
    onRecordStart: () -> Unit = {},
    onStart: () -> Unit = {},
    onStop: () -> Unit = {},
    onItemClick: (PanelButtonUiState) -> Unit = {},
    onBackClick: () -> Unit = {},
    onRetry: () -> Unit = {},
) {
    // The context is read here so it can be passed to the share button handler below.
    val context = LocalContext.current
    Column(
        modifier = Modifier.fillMaxSize(),
    ) {
        // Build top buttons (include optional Share button as an icon if provided)
        val topButtons = options.topButtons.toMutableList().apply {
            // The share icon is added only when shareText is non-null, and it goes after the
            // option's own top buttons, so it is last in the row. The options list is copied first
            // with toMutableList, so the option's top button list is not changed. The list is
            // rebuilt on every recomposition.
            if (shareText != null) {
                add(
                    PanelButtonUiState.IconButton(
                        id = "key-share-button",
                        icon = options.shareIconOrDefault(),
                        contentDescription = stringResource(R.string.media_expanded_share_content_description),
                        style = PanelButtonUiState.Style.Translucent,
                        isEnabled = true,
                    )
                )
            }
        }
        // top bar - dynamic buttons
        renderTopBar(
            options = options,
            topButtons = topButtons,
            onBackClick = onBackClick,
            onButtonClick = ShareButtonClickHandler(context, shareText),
        )

        // grid - default arrangement
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
        ) {
            // Title
            if (!title.isNullOrBlank()) {
                // The title is shown only when it is neither null nor blank. The subtitle below
                // follows the same rule.
                Text(
                    text = title,
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .testTag(TestTags.Grid.title),
                    style = MediaPanelTheme.typography.expandedTitle,
                    color = MediaPanelTheme.colors.text,
                )
            }

            // Subtitle
            if (!subtitle.isNullOrBlank()) {
                Text(
                    text = subtitle,
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .testTag(TestTags.Grid.subtitle),
                    style = MediaPanelTheme.typography.expandedSubtitle,
                    color = MediaPanelTheme.colors.subtext,
                )
            }
            // The divider and the 30dp spacer appear once when either text is shown. When both are
            // blank, the spinner, error or grid starts right under the top bar.
            if (!title.isNullOrBlank() || !subtitle.isNullOrBlank()) {
                Divider(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp, bottom = 16.dp),
                )
                Spacer(modifier = Modifier.size(30.dp))
            }
            // The spinner depends only on isJoining, so it can appear above an error card or above
            // the grid.
            if (isJoining) {
                Column(
                    modifier = Modifier
                        .align(alignment = Alignment.CenterHorizontally)
                        .testTag(TestTags.Grid.progress),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    CircularProgressIndicator()
                }
            }

            //Error Card
            if (error != null) {
                // The error card shows the error's message. It is centred in the column, not
                // stretched across it.
                Column(
                    modifier = Modifier
                        .align(alignment = Alignment.CenterHorizontally),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = error.errorMessage,
                        modifier = Modifier
                            .testTag(TestTags.Grid.errorText),
                        style = MaterialTheme.typography.h6,
                    )
                    // The retry button appears only for retryable errors, and clicking it calls
                    // onRetry. The button label comes from the options or a default.
                    if (error.isRetryable) {
                        Spacer(modifier = Modifier.size(20.dp))
                        CoreButton(
                            text = options.retryButtonTextOrDefault(),
                            modifier = Modifier
                                .height(36.dp)
                                .testTag(TestTags.Grid.errorRetryButton),
                            icon = R.drawable.common_ic_retry,
                            style = ButtonStyle.containedButtonStyle(
                                backgroundColor = MediaPanelTheme.colors.translucent,
                                contentColor = MediaPanelTheme.colors.text,
                                size = ButtonSize.SMALL,
                            ),
                            onClick = onRetry,
                        )
                    }
                }
            }

            // The empty state, grid and bottom bar are all gated on error being null, so an error
            // screen shows no call controls.
            if (error == null) {
                //Empty Call Content
                if (participants.isEmpty() && stream == null) {
                    // The empty-state text appears only when there are no participants and no
                    // stream. The tile grid below is still composed in that case, just with no
                    // items to show.
                    Column(
                        modifier = Modifier
                            .align(alignment = Alignment.CenterHorizontally),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(
                            text = options.emptyCallTitleTextOrDefault(),
                            modifier = Modifier
                                .testTag(TestTags.Grid.emptyStateTitle),
                            style = MaterialTheme.typography.h6,
                            color = MediaPanelTheme.colors.text,
                        )
                        Text(
                            text = options.emptyCallSubtitleTextOrDefault(),
                            modifier = Modifier
                                .testTag(TestTags.Grid.emptyStateSubtitle),
                            style = MaterialTheme.typography.caption,
                            color = MediaPanelTheme.colors.subtext,
                            textAlign = TextAlign.Center,
                        )
                    }
                }

                // The tile style picks the grid's content builder. Any style other than the two
                // handled here leaves the space empty.
                when (options.tileStyle) {
                    // Adaptive columns fit as many cells of at least 100dp as the width allows.
                    // For example, a 360dp width minus 32dp of padding leaves 328dp. Then (328 +
                    // 12) / (100 + 12) gives 3 columns, each (328 - 2×12) / 3 ≈ 101dp wide.
                    ExpandedStateOptions.TileStyle.LabelsStacked -> LazyVerticalGrid(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(
                            horizontal = 16.dp,
                        ),
                    columns = GridCells.Adaptive(minSize = 100.dp),
                    contentPadding = PaddingValues(0.dp),
                    verticalArrangement = Arrangement.spacedBy(space = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(space = 12.dp),
                    content = GridContentBuilder(item = stream, items = participants),
                )

                    // This grid uses the same layout values as the stacked one and differs only in
                    // using GridLayoutBuilder for its items. A layout change here usually has to
                    // be made in both branches.
                    ExpandedStateOptions.TileStyle.LabelsOverlaid -> LazyVerticalGrid(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(
                            horizontal = 16.dp,
                        ),
                    columns = GridCells.Adaptive(minSize = 100.dp),
                    contentPadding = PaddingValues(0.dp),
                    verticalArrangement = Arrangement.spacedBy(space = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(space = 12.dp),
                    content = GridLayoutBuilder(item = stream, items = participants),
                )

                    else -> {}
                }
            }
        }
        // The bottom bar sits outside the weighted column, so it keeps its own height at the
        // bottom while the grid takes the remaining space.
        if (error == null) {
            renderBottomBar(
                micEnabled = micEnabled,
                showJoinButton = canEndCall,
                isJoining = isJoining,
                showLeaveButton = isPublishing,
                showExtras = showExtras,
                isAudioMuted = isAudioMuted,
                isSpeaking = isMuted,
                isRoomFull = isRoomFull,
                options = options,
                style = options.bottomBarStyle,
                buttons = options.bottomButtons,
                onJoin = onRecordStart,
                onLeave =  onStart,
                onToggleAudio =  onStop,
                onItemClick = onItemClick,
            )
        }
    }
}

/**
 * Renders the top bar of the expanded media panel: a minimize button followed by the given buttons at the end.
 */
@Composable
private fun renderTopBar(
    options: ExpandedStateOptions,
    topButtons: List<PanelButtonUiState>,
    onBackClick: () -> Unit = {},
    onButtonClick: (PanelButtonUiState) -> Unit = {},
) {
    // A transparent background and zero elevation let the top bar blend into the panel behind it.
    TopAppBar(
        modifier = Modifier.fillMaxWidth(),
        backgroundColor = Color.Transparent,
        contentColor = MaterialTheme.colors.onBackground,
        elevation = 0.dp,
    ) {
        // MinimizeIcon(options) returns a composable lambda, and the trailing () calls it right
        // away inside the button.
        IconButton(onClick = onBackClick) {
            MinimizeIcon(options)()
        }
        // The weighted spacer takes up all free width, which pushes the button row to the end of
        // the bar.
        Spacer(modifier = Modifier.weight(1f))
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Buttons are drawn in list order, and each click passes that button's state to
            // onButtonClick.
            for (state in topButtons) {
                PanelButton(
                    state = state,
                    onClick = onButtonClick,
                )
            }
        }
        // This fixed gap keeps the last button 12dp away from the bar's end edge.
        Spacer(modifier = Modifier.size(12.dp))
    }
}

/**
 * Draws the bottom controls in one of two layouts chosen by style. A style that is neither Bar nor
 * Dialer draws nothing.
 */
@Composable
private fun renderBottomBar(
    micEnabled: Boolean,
    showJoinButton: Boolean = false,
    showLeaveButton: Boolean = false,
    showExtras: Boolean = false,
    isJoining: Boolean = false,
    isAudioMuted: Boolean = false,
    isSpeaking: Boolean = false,
    isRoomFull: Boolean = false,
    options: ExpandedStateOptions,
    style: ExpandedStateOptions.BottomBarStyle,
    buttons: List<PanelButtonUiState> = emptyList(),
    onJoin: () -> Unit,
    onLeave: () -> Unit,
    onToggleAudio: () -> Unit = {},
    onItemClick: (PanelButtonUiState) -> Unit = {},
) {
    val context = LocalContext.current
    val tint = MediaPanelTheme.colors.primary
    val background = MediaPanelTheme.colors.background
    // When muted, the mic button gets Color.Unspecified instead of the primary tint.
    val micButtonColor = if (isAudioMuted) Color.Unspecified else tint
    // The theme's expanded-panel style supplies the border width and brush used by the Bar layout.
    val expandedPanelStyleFromTheme = LocalPanelExpandedPanelStyle.current
    if (style == ExpandedStateOptions.BottomBarStyle.Bar) {
        val icon = if (isAudioMuted) options.micDisabledIconOrDefault() else options.micEnabledIconOrDefault()
        // The button state is rebuilt only when the muted flag, the enabled flag or the icon
        // changes. Its content description comes from the muted flag, so that key also covers the
        // description. When muted, the description uses the unmute string, which names the action
        // a click would take.
        val micButton = remember(isAudioMuted, micEnabled, icon) {
            PanelButtonUiState.IconButton(
                id = AudioButtonTag,
                icon = icon,
                contentDescription = if (isAudioMuted) context.getString(R.string.media_unmute) else context.getString(R.string.media_mute),
                style = PanelButtonUiState.Style.Translucent,
                isEnabled = micEnabled,
            )
        }
        // The Surface is at least 70dp tall and has a rectangular border from the theme style.
        // drawWithContent also passes the background colour and that style to
        // ExpandedPanelBorderDrawer for the drawing pass.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 70.dp)
                .drawWithContent(ExpandedPanelBorderDrawer(background, expandedPanelStyleFromTheme)),
            shape = RectangleShape,
            color = MediaPanelTheme.colors.background,
            border = BorderStroke(
                width = expandedPanelStyleFromTheme.borderWidth,
                brush = expandedPanelStyleFromTheme.borderColorBrush,
            ),
            elevation = 4.dp,
        ) {
            // All arguments are passed by position, so their order must match
            // ExpandedPanelContent's parameter list. Swapping two of the Boolean or lambda
            // arguments would still compile and would quietly change behaviour.
            ExpandedPanelContent(
                showJoinButton,
                showLeaveButton,
                options,
                onLeave,
                isJoining,
                isRoomFull,
                tint,
                onJoin,
                buttons,
                micEnabled,
                showExtras,
                isSpeaking,
                micButton,
                micButtonColor,
                onToggleAudio,
                onItemClick
            )
        }
    } else if (style == ExpandedStateOptions.BottomBarStyle.Dialer) {
        // Bottom bar style, bottom row
        val icon = if (isAudioMuted) options.micDisabledIconOrDefault() else options.micEnabledIconOrDefault()
        // The Dialer layout uses an icon button with a visible text label instead of a content
        // description. The text follows the same muted or unmuted choice as in the Bar layout.
        val micButton = remember(isAudioMuted, micEnabled, icon) {
            PanelButtonUiState.IconTextButton(
                id = AudioButtonTag,
                icon = icon,
                text = if (isAudioMuted) context.getString(R.string.media_unmute) else context.getString(R.string.media_mute),
                style = PanelButtonUiState.Style.Translucent,
                isEnabled = micEnabled,
            )
        }

        // The buttons are centred as a group with 6dp between them, and the mic button, when
        // shown, comes last.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.Top,
        ) {
            // The option buttons are drawn as circles, and each click passes the button's state to
            // onItemClick.
            for (state in buttons) {
                PanelButton(
                    state = state,
                    onClick = onItemClick,
                    shape = CircleShape,
                )
            }
            // The mic button shows only when the mic is enabled and extras are on. Clicking it
            // calls onToggleAudio.
            if (micEnabled && showExtras) {
                // The click lambda takes the button state and ignores it, calling onToggleAudio
                // with no arguments. REGULAR size is set here, while the option buttons use
                // PanelButton's default size.
                PanelButton(
                    state = micButton,
                    onClick = { onToggleAudio() },
                    shape = CircleShape,
                    contentColor = micButtonColor,
                    size = ButtonSize.REGULAR,
                )
            }
        }
    }
}

/**
 * UI test tag, used as the id of the mic button in the bottom bar.
 */
private val AudioButtonTag = TestTags.Grid.audioButton.toString()
