/*
 * Draws the collapsed bar of a media panel inside a ConstraintLayout, with a content column on the
 * left and an action row on the right. The column's end is tied to the start of the button row, so
 * the column fills whatever width the buttons leave. Calling an instance as a composable draws the
 * whole bar from its constructor values and two Compose State holders; the class keeps no mutable
 * state of its own. A non-null error wins over every other input: it replaces the speaker title,
 * the avatar row and the join, leave and audio buttons with error text and an optional retry
 * button.
 */
package mediapanel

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
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import com.airbnb.lottie.compose.LottieAnimation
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
import io.telvatec.panel.common.internal.ui.PanelAvatarUiState
import lottie.rememberAudioWaves
import app.adapter.MediaError
import app.mediapanel.MediaPanelUser

/**
 * Only participantCountState and participantsState are Compose State holders. Reading their values
 * during invoke ties the bar to their changes, while every other input is a plain value fixed for
 * the life of the instance.
 */
internal class CollapsedBarContent(
  private val constraintScope: ConstraintLayoutScope,
  private val onLayoutChanged: () -> Unit,
  private val error: MediaError?,
  private val canJoin: Boolean,
  private val options: CollapsedStateOptions.Bar,
  private val activeSpeaker: MediaPanelUser<*>?,
  private val accentColor: Color,
  private val style: CollapsedPanelStyle,
  private val fallbackLabel: String?,
  private val participantCountState: State<Int>,
  private val participantsState: State<List<PanelAvatarUiState>>,
  private val overflowCount: Int,
  private val onRetry: () -> Unit,
  private val isJoining: Boolean,
  private val onJoin: () -> Unit,
  private val canLeave: Boolean,
  private val onLeave: () -> Unit,
  private val hasAudio: Boolean,
  private val audioEnabled: Boolean,
  private val micMuted: Boolean,
  private val isSpeaking: Boolean,
  private val onToggleAudio: () -> Unit,
) {

  @Composable
  operator fun invoke() = with(constraintScope) {
    // Clears the scope's earlier references and constraints before new ones are created, so each
    // composition builds the layout from a fresh set.
    reset()
    val (contentRef, buttonsRef) = createRefs()
    Column(
      modifier = Modifier
        .constrainAs(contentRef) {
          start.linkTo(parent.start)
          // With fillToConstraints the column takes exactly the width between the parent's start
          // and the buttons. Long names then stay inside that width and do not run under the
          // buttons.
          end.linkTo(buttonsRef.start)
          width = Dimension.fillToConstraints
        },
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
    ) {
      Row(
        modifier = Modifier
          .fillMaxWidth()
          .wrapContentHeight(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
      ) {
        // The speaker title shows only when there is no error, so an error hides the current
        // speaker even while someone is talking.
        if (activeSpeaker != null && error == null) {
          val (composition, progress, dynamicProperties) =
            rememberAudioWaves(color = accentColor)
          LottieAnimation(
            composition = composition,
            progress = progress,
            modifier = Modifier
              .size(24.dp)
              .wrapContentWidth()
              .testTag(TestTags.Bar.activeSpeakerIcon),
            contentScale = ContentScale.FillHeight,
            dynamicProperties = dynamicProperties
          )
          Text(
            text = activeSpeaker.properties.displayName ?: "",
            modifier = Modifier.testTag(TestTags.Bar.activeSpeakerText),
            color = MediaPanelTheme.colors.text,
            style = style.titleTextStyle,
          )
        } else {
          val defaultIcon = if (error != null) {
            R.drawable.common_ic_error
          } else {
            R.drawable.common_ic_headphones
          }
          // The icon shows on error, or when the label is null or empty. For example,
          // fallbackLabel "" with no error shows the headphones icon. The elvis below keeps that
          // empty string, because it only replaces null.
          if (error != null || fallbackLabel.isNullOrEmpty()) {
            Icon(
              painter = painterResource(defaultIcon),
              contentDescription = null,
              tint = if (error != null) MediaPanelTheme.colors.danger else MediaPanelTheme.colors.text
            )
          }
          Text(
            text = if (error != null) {
              options.genericErrorLabelTextOrDefault
            } else {
              // With no fallback label and no error, the title falls back to the participant
              // count.
              fallbackLabel ?: participantCountState.value.toString()
            },
            modifier = Modifier.testTag(TestTags.Bar.titleText),
            color = MediaPanelTheme.colors.text,
            style = style.titleTextStyle,
          )
        }
      }
      Spacer(modifier = Modifier.size(4.dp))
      // The second line shows one of three things, checked in this order: the error message, then
      // the join prompt (only when nobody is listed and joining is allowed), then the avatar row.
      if (error != null) {
        Text(
          text = error.errorMessage,
          modifier = Modifier.testTag(TestTags.Bar.errorText),
          color = MediaPanelTheme.colors.subtext,
          style = PanelsTheme.avatarStackStyle.overflowLabelTextStyle,
        )
      } else if (participantsState.value.isEmpty() && canJoin) {
        Text(
          text = options.joinButtonTooltipTextOrDefault,
          modifier = Modifier.testTag(TestTags.Bar.joinEmptyChannelPrompt),
          color = MediaPanelTheme.colors.subtext,
          style = PanelsTheme.avatarStackStyle.overflowLabelTextStyle,
        )
      } else {
        Row(
          modifier = Modifier.wrapContentHeight(),
          horizontalArrangement = Arrangement.Start,
          verticalAlignment = Alignment.CenterVertically,
        ) {
          // The avatar row is given the State holder itself, not a list snapshot taken here.
          LazyRow(
            modifier = Modifier.wrapContentWidth(),
            horizontalArrangement = Arrangement.spacedBy(PanelsTheme.avatarStackStyle.spacing),
            verticalAlignment = Alignment.CenterVertically,
            content = ParticipantAvatarRow(participantsState),
          )
          // Zero or negative counts hide the label. The count both picks the plural form and fills
          // the format. For example, 3 selects the matching plural form and shows 3.
          if (overflowCount > 0) {
            Spacer(modifier = Modifier.size(4.dp))
            Text(
              text = pluralStringResource(
                R.plurals.media_collapsed_bar_participant_overflow,
                overflowCount,
                overflowCount
              ),
              modifier = Modifier.testTag(TestTags.Bar.participantsOverflowText),
              color = Color.Unspecified,
              style = PanelsTheme.avatarStackStyle.overflowLabelTextStyle
            )
          }
        }
      }
    }
    Row(
      modifier = Modifier
        .constrainAs(buttonsRef) {
          // Only the end is pinned. The column's end link supplies the horizontal relation between
          // the two parts.
          end.linkTo(parent.end, margin = 0.dp)
        },
      horizontalArrangement = Arrangement.spacedBy(4.dp),
      verticalAlignment = Alignment.Top
    ) {
      // action display
      when {
        // Branch order matters. An error suppresses join, leave and audio entirely, and a
        // non-retryable error leaves the action row empty even when canJoin or canLeave is true.
        error != null -> {
          if (error.isRetryable) {
            CoreButton(
              text = options.retryButtonTextOrDefault,
              modifier = Modifier
                .height(36.dp)
                .testTag(TestTags.Bar.errorRetryButton),
              style = ButtonStyle.containedButtonStyle(
                backgroundColor = MediaPanelTheme.colors.translucent,
                contentColor = MediaPanelTheme.colors.text,
                buttonSize = ButtonSize.SMALL
              ),
              iconRes = R.drawable.common_ic_retry,
              onClick = onRetry,
            )
          }
        }
        // Join is offered only without an error. While isJoining, the label switches to the
        // joining text and the click handler below ignores taps.
        canJoin -> {
          CoreButton(
            text = if (isJoining) {
              options.joiningButtonTextOrDefault
            } else {
              options.joinButtonTextOrDefault
            },
            modifier = Modifier.height(36.dp).testTag(TestTags.Bar.joinButton),
            style = ButtonStyle.containedButtonStyle(
              backgroundColor = accentColor,
              contentColor = MediaPanelTheme.colors.primaryContrast,
              buttonSize = ButtonSize.SMALL
            ),
            // Ignore clicks while a join is already in progress
            onClick = { if (!isJoining) onJoin() }
          )
        }
        else -> {
          // Leave and the audio toggle are independent. Either, both or neither may show,
          // depending on canLeave and on hasAudio together with audioEnabled.
          if (canLeave) {
            CoreButton(
              text = options.leaveButtonTextOrDefault,
              modifier = Modifier.height(36.dp)
                .testTag(TestTags.Bar.leaveButton),
              style = ButtonStyle.containedButtonStyle(
                backgroundColor = MediaPanelTheme.colors.danger,
                contentColor = MediaPanelTheme.colors.dangerContrast,
                buttonSize = ButtonSize.SMALL
              ),
              iconRes = options.leaveCallIconOrDefault,
              onClick = onLeave
            )
          }
          // Audio controls need both flags, so a call with audio that has the toggle disabled
          // shows only the leave button.
          if (hasAudio && audioEnabled) {
            Spacer(modifier = Modifier.size(8.dp))
            // The primary color is used only while the mic is live. The muted state passes
            // Color.Unspecified into the shared style instead.
            val buttonContentColor = if (micMuted) {
              Color.Unspecified
            } else {
              MediaPanelTheme.colors.primary
            }
            val buttonStyle = ButtonStyle.translucentButtonStyle(
              contentColor = buttonContentColor,
              buttonSize = ButtonSize.SMALL
            )
            // While the local user speaks, the icon button is replaced by a blank button with
            // an animation on top. It keeps the same size and style and still calls onToggleAudio
            // when clicked.
            if (!isSpeaking) {
              CoreIconButton(
                icon = if (micMuted) {
                  options.micDisabledIconOrDefault
                } else {
                  options.micEnabledIconOrDefault
                },
                contentDescription = if (micMuted) {
                  stringResource(R.string.media_unmute_content_description)
                } else {
                  stringResource(R.string.media_mute_content_description)
                },
                modifier = Modifier
                  .size(36.dp)
                  .testTag(TestTags.Bar.audioButton),
                style = buttonStyle,
                onClick = onToggleAudio
              )
            } else {
              // The wave animation here always uses the primary color, and it is only requested
              // while the local user is speaking.
              val (composition, progress, dynamicProperties) = rememberAudioWaves(
                MediaPanelTheme.colors.primary
              )
              Box(
                modifier = Modifier,
                contentAlignment = Alignment.Center
              ) {
                // Empty text with the same 36.dp size and style keeps the control's footprint
                // identical to the icon button, so switching isSpeaking does not move the
                // neighbouring leave button.
                CoreButton(
                  text = "",
                  modifier = Modifier
                    .testTag(TestTags.Bar.audioButtonActive)
                    .size(36.dp),
                  style = buttonStyle,
                  onClick = onToggleAudio
                )
                // Drawn after the button inside the centered Box, so the 24.dp wave sits on top of
                // the button's middle.
                LottieAnimation(
                  composition = composition,
                  progress = progress,
                  modifier = Modifier
                    .size(24.dp)
                    .wrapContentWidth(),
                  contentScale = ContentScale.FillHeight,
                  dynamicProperties = dynamicProperties
                )
              }
            }
          }
        }
      }
    }
  }
}
