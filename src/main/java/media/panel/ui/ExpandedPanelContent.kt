/*
 * Renders the expanded panel's action row, choosing one of two layouts from caller-supplied flags:
 * a full-width join area, or a leave button at the start with panel buttons and an audio control
 * pushed to the end. All state comes in as parameters, and every click goes back out through the
 * supplied lambdas. The only state created here is the remembered audio-wave animation. When
 * showJoinButton is true, none of the leave, panel-button or audio content is drawn.
 */
package media.panel.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.airbnb.lottie.compose.LottieAnimation
import io.telvatec.panel.common.internal.ui.PanelButton
import io.telvatec.panel.common.internal.ui.PanelButtonUiState
import io.telvatec.panel.media.TestTags
import io.telvatec.panel.media.config.ExpandedStateOptions
import io.telvatec.panel.media.theme.MediaPanelTheme
import io.telvatec.ui.common.components.buttons.ButtonSize
import io.telvatec.ui.common.components.buttons.ButtonStyle
import io.telvatec.ui.common.components.buttons.CoreButton
import io.telvatec.ui.common.components.extensions.testTag
import lottie.rememberAudioWaves

/**
 * showLeaveButton, panelButtons and the audio parameters only take effect when showJoinButton is
 * false, while joinColor, isJoining and isChannelFull only take effect when it is true.
 */
@Composable
internal fun ExpandedPanelContent(
    showJoinButton: Boolean,
    showLeaveButton: Boolean,
    options: ExpandedStateOptions,
    onLeaveClick: () -> Unit,
    isJoining: Boolean,
    isChannelFull: Boolean,
    joinColor: Color,
    onJoinClick: () -> Unit,
    panelButtons: List<PanelButtonUiState>,
    showAudioControl: Boolean,
    audioIconEnabled: Boolean,
    isSpeaking: Boolean,
    audioButton: PanelButtonUiState.IconButton,
    audioColor: Color,
    onAudioClick: () -> Unit,
    onPanelButtonClick: (PanelButtonUiState) -> Unit
) {

    // The 70dp minimum height keeps the row from collapsing when nothing is drawn, as in the case
    // where showJoinButton and showLeaveButton are false, panelButtons is empty and
    // showAudioControl is false. Top alignment lets the full-channel message grow downward under
    // the join button.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 70.dp)
            .padding(16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        if (showJoinButton) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The button is disabled when the channel is full or a join is in progress, so
                // repeated taps during a join do nothing. For example, isJoining=true with
                // isChannelFull=false shows the joining text, keeps the joinColor style and stays
                // disabled. The full-channel style sets only disabled colors, because in that case
                // the button can never be enabled.
                CoreButton(
                    text = if (isJoining) options.joiningButtonTextOrDefault() else options.joinButtonTextOrDefault(),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(44.dp)
                        .testTag(TestTags.Grid.joinButton),
                    style = if (isChannelFull) ButtonStyle.containedButtonStyle(
                        disabledBackgroundColor = MediaPanelTheme.colors.translucent,
                        contentColor = MediaPanelTheme.colors.text.copy(alpha = 0.8f)
                    ) else ButtonStyle.containedButtonStyle(
                        backgroundColor = joinColor,
                        contentColor = MediaPanelTheme.colors.primaryContrast
                    ),
                    enabled = !isChannelFull && !isJoining,
                    onClick = { onJoinClick() }
                )
                // A 12dp gap separates the button from the centered full-channel message, and both
                // are drawn only while isChannelFull is true.
                if (isChannelFull) {
                    Spacer(modifier = Modifier.size(12.dp))
                    Text(
                        text = options.channelIsFullTextOrDefault(),
                        style = MaterialTheme.typography.body1,
                        textAlign = TextAlign.Center
                    )
                }
            }
        } else {
            // Without fillMaxWidth, the leave button is only as wide as its content. When it is
            // hidden, the spacer below still pushes the controls to the end of the row.
            if (showLeaveButton) {
                CoreButton(
                    text = options.leaveButtonTextOrDefault(),
                    modifier = Modifier
                        .height(44.dp)
                        .testTag(TestTags.Grid.leaveButton),
                    style = ButtonStyle.containedButtonStyle(
                        backgroundColor = MediaPanelTheme.colors.danger,
                        contentColor = MediaPanelTheme.colors.dangerContrast,
                        size = ButtonSize.SMALL
                    ),
                    leadingIcon = options.leaveCallIconOrDefault(),
                    onClick = { onLeaveClick() }
                )
            }
            // Weight 1f gives this spacer all width left over in the enclosing Row, which keeps
            // the controls on the right edge whatever the leave button's size.
            Spacer(modifier = Modifier.weight(1f))
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Buttons are drawn in list order, and each click passes its own state to
                // onPanelButtonClick. PanelButtonClickAdapter fits this parameter when the state
                // is not needed.
                panelButtons.forEach { button ->
                    PanelButton(buttonState = button, onClick = onPanelButtonClick)
                }

                if (showAudioControl) {
                    // The static icon shows only when audio is enabled and the user is not speaking.
                    // A disabled or speaking state shows the wave animation instead, and both still call
                    // onAudioClick.
                    if (audioIconEnabled && !isSpeaking) {
                        // Both branches share audioColor, so the static icon and the wave
                        // animation match in color.
                        PanelButton(buttonState = audioButton, size = ButtonSize.REGULAR, color = audioColor) { onAudioClick() }
                    } else {
                        // Lottie composition, progress and dynamic properties of the audio waves animation
                        val (composition, progress, dynamicProperties) = rememberAudioWaves(audioColor)
                        // The Box centers the 32dp animation over the 44dp button. Because the
                        // animation is declared after the button, it is drawn on top, and the
                        // button's empty text leaves the animation as the only visible content.
                        Box(contentAlignment = Alignment.Center) {
                            CoreButton(
                                text = "",
                                modifier = Modifier
                                    .testTag(TestTags.Grid.audioButtonActive)
                                    .size(44.dp),
                                style = ButtonStyle.containedButtonStyle(
                                    backgroundColor = MediaPanelTheme.colors.translucent,
                                    contentColor = audioColor,
                                    size = ButtonSize.REGULAR,
                                    shape = MaterialTheme.shapes.small
                                ),
                                onClick = { onAudioClick() }
                            )
                            // FillHeight scales the animation to the 32dp height, and the dynamic
                            // properties come from rememberAudioWaves called with audioColor.
                            LottieAnimation(
                                composition = composition,
                                progress = progress,
                                modifier = Modifier
                                    .size(32.dp)
                                    .wrapContentWidth(),
                                dynamicProperties = dynamicProperties,
                                contentScale = ContentScale.FillHeight
                            )
                        }
                    }
                }
            }
        }
    }
}
