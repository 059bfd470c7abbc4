/*
 * Lays out the collapsed bar of a media panel inside a ConstraintLayout scope: a text column at
 * the start, placed against a row of action buttons at the end. Both parts pick what to show by
 * the same priority. An error comes first, then the join state, then the normal in-call controls.
 * All state and callbacks come from the caller, and the only state held here is the remembered
 * wave animations. Reading participantsState.value during composition means a change to the avatar
 * list recomposes this content.
 */
package media.panel.ui

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.airbnb.lottie.compose.LottieAnimation
import io.telvatec.panel.common.internal.ui.PanelAvatarUiState
import io.telvatec.panel.common.theme.PanelsTheme
import io.telvatec.panel.common.theme.styles.CollapsedPanelStyle
import io.telvatec.panel.media.R
import io.telvatec.panel.media.TestTags
import io.telvatec.panel.media.config.CollapsedStateOptions
import io.telvatec.panel.media.theme.MediaPanelTheme
import io.telvatec.ui.common.components.buttons.ButtonSize
import io.telvatec.ui.common.components.buttons.ButtonStyle
import io.telvatec.ui.common.components.buttons.CoreButton
import io.telvatec.ui.common.components.buttons.CoreIconButton
import io.telvatec.ui.common.components.extensions.testTag
import app.adapter.MediaError
import app.adapter.MediaPanelStream
import lottie.rememberAudioWaves

/**
 * Main content layout for the Bar collapsed state.
 * Manages layout of bar collapsed state
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun ConstraintLayoutScope.CollapsedBarContent(
    error: MediaError?,
    showJoinButton: Boolean,
    options: CollapsedStateOptions.Bar,
    activeSpeaker: MediaPanelStream<*, *>?,
    joinButtonColor: Color,
    style: CollapsedPanelStyle,
    label: String?,
    participants: List<*>,
    participantsState: State<List<PanelAvatarUiState>>,
    overflowCount: Int,
    onRetry: () -> Unit,
    isJoining: Boolean,
    onJoin: () -> Unit,
    canLeave: Boolean,
    onLeave: () -> Unit,
    showAudioButton: Boolean,
    canToggleMic: Boolean,
    isMuted: Boolean,
    showSpeakingAnimation: Boolean,
    onAudioToggle: () -> Unit,
) {
        // Resets the scope's reference bookkeeping before createRefs runs, so each composition
        // pass gets fresh references for the two blocks instead of adding more to the ones from an
        // earlier pass.
        reset()
        // Only two references exist: the text column is constrained through
        // ConstrainToStartOfAnchor against the buttons reference, and the buttons row is
        // constrained with ConstrainWrapContent.
        val (content, buttons) = createRefs()

        // animateContentSize smooths the height and width changes when the second line switches
        // between the error text, the join prompt and the avatar row.
        Column(
            modifier = Modifier
                .animateContentSize()
                .constrainAs(content, ConstrainToStartOfAnchor(buttons)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Title row with active speaker or label
            Row(
                modifier = Modifier.fillMaxWidth().wrapContentHeight(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // An error wins over the speaker view, so a failed session never shows a speaker
                // even if activeSpeaker is still set.
                if (activeSpeaker != null && error == null) {
                    // The waves are tinted with joinButtonColor so the speaking indicator matches
                    // the join button accent. They are remembered only inside this branch, so the
                    // animation state is dropped once no speaker is shown.
                    val (composition, progress, dynamicProperties) = rememberAudioWaves(joinButtonColor)
                    LottieAnimation(
                        composition = composition,
                        progress = progress,
                        modifier = Modifier
                            .size(24.dp)
                            .wrapContentWidth()
                            .testTag(TestTags.Bar.activeSpeakerIcon),
                        dynamicProperties = dynamicProperties,
                        contentScale = ContentScale.FillHeight
                    )
                    // A null displayName becomes an empty string, which leaves only the wave
                    // animation visible in the title row.
                    Text(
                        modifier = Modifier.testTag(TestTags.Bar.activeSpeakerText),
                        text = activeSpeaker.getUser().displayName ?: "",
                        color = MediaPanelTheme.colors.text,
                        style = style.titleTextStyle,
                    )
                } else {
                    // The icon is chosen before the visibility check, but it is drawn only when
                    // the condition below holds.
                    val icon =
                        if (error != null) R.drawable.common_ic_error
                        else R.drawable.common_ic_headphones
                    // The icon appears for an error or when there is no label text. With no error
                    // and a label of "Lounge", only the text is shown. With a null label, the
                    // headphones icon goes before the participant count.
                    if (error != null || label.isNullOrEmpty()) {
                        Icon(
                            painter = painterResource(icon),
                            contentDescription = null,
                            tint = if (error != null) {
                                MediaPanelTheme.colors.danger
                            } else {
                                MediaPanelTheme.colors.text
                            }
                        )
                    }
                    // Title fallback example: no error, a null label and three participants gives
                    // "3". An empty but non-null label stays empty, because the elvis operator
                    // only replaces null. Any error replaces the title with the generic error
                    // label.
                    val title =
                        if (error != null) options.genericErrorLabelTextOrDefault
                        else label ?: participants.size.toString()
                    Text(
                        modifier = Modifier.testTag(TestTags.Bar.titleText),
                        text = title,
                        color = MediaPanelTheme.colors.text,
                        style = style.titleTextStyle,
                    )
                }
            }

            // Fixed 4dp gap between the title row and the second line.
            Spacer(Modifier.size(4.dp))

            // Avatar row or join prompt or error message
            if (error != null) {
                // The error message replaces both the avatars and the join prompt.
                Text(
                    modifier = Modifier.testTag(TestTags.Bar.errorText),
                    text = error.errorMessage,
                    color = MediaPanelTheme.colors.subtext,
                    style = PanelsTheme.avatarStackStyle.overflowLabelTextStyle,
                )
            } else if (participantsState.value.isEmpty() && showJoinButton) {
                // The prompt depends on participantsState being empty, not on the raw participants
                // list. So the title count and the prompt can disagree if the two lists differ.
                Text(
                    modifier = Modifier.testTag(TestTags.Bar.joinEmptyChannelPrompt),
                    text = options.joinButtonTooltipTextOrDefault,
                    color = MediaPanelTheme.colors.subtext,
                    style = PanelsTheme.avatarStackStyle.overflowLabelTextStyle,
                )
            } else {
                Row(
                    modifier = Modifier.wrapContentHeight(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The items come from AvatarRow built on participantsState, and the avatar
                    // stack spacing from the theme goes between them.
                    LazyRow(
                        modifier = Modifier.wrapContentWidth(),
                        horizontalArrangement = Arrangement.spacedBy(space = PanelsTheme.avatarStackStyle.spacing),
                        verticalAlignment = Alignment.CenterVertically,
                        content = AvatarRow(participantsState)
                    )
                    // The overflow label appears only for a positive count. A count of zero or
                    // less shows just the avatars.
                    if (overflowCount > 0) {
                        Spacer(Modifier.size(4.dp))
                        // overflowCount is used twice: once to pick the plural form and once as
                        // the format argument, so a count of 1 and a count of 5 can give different
                        // wording.
                        val overflowLabel = pluralStringResource(
                            id = R.plurals.media_collapsed_bar_participant_overflow,
                            count = overflowCount,
                            overflowCount
                        )
                        // No colour is passed here, unlike the other texts, so the colour comes
                        // from the overflow label text style.
                        Text(
                            modifier = Modifier.testTag(TestTags.Bar.participantsOverflowText),
                            text = overflowLabel,
                            style = PanelsTheme.avatarStackStyle.overflowLabelTextStyle,
                        )
                    }
                }
            }
        }

        // Action buttons
        Row(
            modifier = Modifier.constrainAs(buttons, ConstrainWrapContent),
            horizontalArrangement = Arrangement.spacedBy(space = 4.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The buttons follow the same priority as the text column: an error hides the join,
            // leave and audio controls.
            if (error != null) {
                // A non-retryable error leaves the buttons row empty, and the text column then has
                // the whole width next to it.
                if (error.isRetryable) {
                    val retryText = options.retryButtonTextOrDefault
                    CoreButton(
                        text = retryText,
                        modifier = Modifier.height(36.dp).testTag(TestTags.Bar.errorRetryButton),
                        onClick = { onRetry() },
                        iconRes = R.drawable.common_ic_retry,
                        style = ButtonStyle.containedButtonStyle(
                            backgroundColor = MediaPanelTheme.colors.translucent,
                            contentColor = MediaPanelTheme.colors.text,
                            size = ButtonSize.SMALL
                        )
                    )
                }
            } else if (showJoinButton) {
                // The join button stays in place while joining but is disabled, so repeated taps
                // cannot call onJoin again.
                val joinText = options.joinButtonTextOrDefault
                CoreButton(
                    text = joinText,
                    modifier = Modifier.height(36.dp).testTag(TestTags.Bar.joinButton),
                    onClick = { onJoin() },
                    enabled = !isJoining,
                    style = if (!isJoining) {
                        // Enabled style: filled with the accent colour, with the primary contrast
                        // colour for text.
                        ButtonStyle.containedButtonStyle(
                            backgroundColor = joinButtonColor,
                            contentColor = MediaPanelTheme.colors.primaryContrast,
                            size = ButtonSize.SMALL
                        )
                    } else {
                        // The joining style sets only disabledBackgroundColor and dims the text to
                        // 80% alpha, because the button is always disabled in this branch.
                        ButtonStyle.containedButtonStyle(
                            disabledBackgroundColor = MediaPanelTheme.colors.translucent,
                            contentColor = MediaPanelTheme.colors.text.copy(alpha = 0.8f),
                            size = ButtonSize.SMALL
                        )
                    }
                )
            } else {
                // The leave and audio controls are independent, so a session can show either one,
                // both or neither.
                if (canLeave) {
                    val leaveText = options.leaveButtonTextOrDefault
                    val leaveIcon = options.leaveCallIconOrDefault
                    CoreButton(
                        text = leaveText,
                        modifier = Modifier.height(36.dp).testTag(TestTags.Bar.leaveButton),
                        onClick = { onLeave() },
                        iconRes = leaveIcon,
                        style = ButtonStyle.containedButtonStyle(
                            backgroundColor = MediaPanelTheme.colors.danger,
                            contentColor = MediaPanelTheme.colors.dangerContrast,
                            size = ButtonSize.SMALL
                        )
                    )
                }

                // The audio control needs both flags: being allowed to show it and being able to
                // toggle the mic.
                if (showAudioButton && canToggleMic) {
                    // The row's spacedBy also adds 4dp on each side of this spacer. With a leave
                    // button present, the audio control therefore sits 4 + 8 + 4 = 16dp away.
                    // Without one, it still starts after a leading 8dp spacer plus 4dp.
                    Spacer(Modifier.size(8.dp))
                    // A single style serves both the speaking and the idle variants. Unmuted uses
                    // the primary colour, while muted passes Color.Unspecified instead of choosing
                    // a colour here.
                    val audioButtonStyle = ButtonStyle.translucentButtonStyle(
                        contentColor = if (isMuted) {
                            Color.Unspecified
                        } else {
                            MediaPanelTheme.colors.primary
                        },
                        size = ButtonSize.SMALL,
                    )
                    // show either mic button or waves wrapped in a box to apply highlighting across all
                    if (showSpeakingAnimation) {
                        // These waves use the primary colour, unlike the title-row waves that
                        // follow joinButtonColor.
                        val (composition, progress, dynamicProperties) =
                            rememberAudioWaves(MediaPanelTheme.colors.primary)
                        Box(
                            modifier = Modifier,
                            contentAlignment = Alignment.Center,
                        ) {
                            // An empty-text 36dp button acts as the tappable, highlighted
                            // background. The Box lays the 24dp animation declared after it on
                            // top, centred.
                            CoreButton(
                                text = "",
                                modifier = Modifier
                                    .testTag(TestTags.Bar.audioButtonActive)
                                    .size(36.dp),
                                onClick = { onAudioToggle() },
                                style = audioButtonStyle,
                            )
                            LottieAnimation(
                                composition = composition,
                                progress = progress,
                                modifier = Modifier
                                    .size(24.dp)
                                    .wrapContentWidth(),
                                dynamicProperties = dynamicProperties,
                                contentScale = ContentScale.FillHeight
                            )
                        }
                    } else {
                        // The icon shows the current mic state, muted or enabled.
                        val audioIcon = if (isMuted) {
                            options.micDisabledIconOrDefault
                        } else {
                            options.micEnabledIconOrDefault
                        }
                        // The description names the action a tap performs, so a muted mic is
                        // announced as "unmute", not as its current state.
                        val contentDescription = if (isMuted) {
                            stringResource(R.string.media_unmute_content_description)
                        } else {
                            stringResource(R.string.media_mute_content_description)
                        }
                        // The idle variant is a plain 36dp icon button with the same style and
                        // callback as the speaking variant. Only the test tag and content differ.
                        CoreIconButton(
                            modifier = Modifier
                                .size(36.dp)
                                .testTag(TestTags.Bar.audioButton),
                            iconRes = audioIcon,
                            contentDescription = contentDescription,
                            onClick = { onAudioToggle() },
                            style = audioButtonStyle,
                        )
                    }
                }
            }
        }
}
