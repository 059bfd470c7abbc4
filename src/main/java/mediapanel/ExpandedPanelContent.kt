/*
 * Renders the body of the expanded media panel as one padded row, built entirely from constructor
 * values. In join mode it shows a single full-width join button whose label and enabled flag
 * follow the joining flag. Otherwise it right-aligns the panel buttons, followed by an optional
 * audio control. That control is either a plain audio button or an animated wave indicator laid
 * over a blank button. Click callbacks are wrapped in remembered function objects keyed on their
 * inputs.
 */
package mediapanel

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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import lottie.rememberAudioWaves
import com.airbnb.lottie.compose.LottieAnimation
import io.telvatec.panel.common.internal.ui.PanelButton
import io.telvatec.panel.common.internal.ui.PanelButtonUiState
import io.telvatec.panel.common.internal.ui.PanelButtonUiState.IconButton
import io.telvatec.panel.media.TestTags
import io.telvatec.panel.media.config.ExpandedStateOptions
import io.telvatec.panel.media.theme.MediaPanelTheme
import io.telvatec.ui.common.components.buttons.ButtonSize
import io.telvatec.ui.common.components.buttons.ButtonStyle
import io.telvatec.ui.common.components.buttons.CoreButton
import io.telvatec.ui.common.components.extensions.testTag

/**
 * invoke reads only these fields plus the theme, so what is shown changes only when an instance
 * with other values is composed.
 */
internal class ExpandedPanelContent(
    private val joinMode: Boolean,
    private val joining: Boolean,
    private val options: ExpandedStateOptions,
    private val color: Color,
    private val onJoin: () -> Unit,
    private val buttons: List<PanelButtonUiState>,
    private val showAudio: Boolean,
    private val audioEnabled: Boolean,
    private val isSpeaking: Boolean,
    private val audioButton: IconButton,
    private val audioColor: Color,
    private val onToggleAudio: () -> Unit,
    private val onButtonClick: (PanelButtonUiState) -> Unit
) {

    @Composable
    operator fun invoke() {
        // heightIn sets only a 70dp minimum, and padding comes after it, so the content gets at
        // least 70 - 2 * 16 = 38dp of height.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(70.dp)
                .padding(16.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            if(joinMode) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // While joining, the label switches to the joining text and the button below
                    // is disabled, so it takes no further clicks.
                    val text = if(joining) {
                        options.joiningButtonTextOrDefault()
                    } else {
                        options.joinButtonTextOrDefault()
                    }
                    // The click wrapper is remembered with joining and onJoin as keys, so the same
                    // object is reused across recompositions until one of them changes.
                    CoreButton(
                        text = text,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(44.dp)
                            .testTag(TestTags.Grid.joinButton),
                        enabled = !joining,
                        style = ButtonStyle.containedButtonStyle(
                            colorBackground = color,
                            colorForeground = MediaPanelTheme.colors.primaryContrast
                        ),
                        onClick = remember(joining, onJoin) { ConditionalInvoke(joining, onJoin) }

                    )
                }
            } else {
                // The weighted spacer takes all the width the buttons leave over, which pushes the
                // button row to the right end of the panel.
                Spacer(Modifier.weight(1f))
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // Buttons are laid out in list order, 4dp apart; an empty list leaves only the
                    // audio control, if there is one.
                    buttons.forEach { button ->
                        PanelButton(button, onClick = onButtonClick)
                    }
                    if(showAudio) {
                        // The plain audio button appears only when audio is enabled and the
                        // user is not speaking; otherwise the animated indicator is shown.
                        if(audioEnabled && !isSpeaking) {
                            // InvokeOnClickLambda adapts the no-argument toggle to PanelButton's
                            // per-button callback and ignores which button was passed.
                            PanelButton(
                                button = audioButton,
                                size = ButtonSize.REGULAR,
                                color = audioColor,
                                onClick = remember(onToggleAudio) { InvokeOnClickLambda(onToggleAudio) }
                            )
                        } else {
                            // Animated audio indicator drawn over a blank button
                            val (composition, progress, properties) = rememberAudioWaves(audioColor)
                            // The animation gets a 32dp box, smaller than the 44dp button behind
                            // it, and the Box centers it there.
                            val modifier = Modifier
                                .size(32.dp)
                                .wrapContentWidth()
                            // Box children are drawn in order, so the blank button forms the
                            // background and the wave animation is painted over it.
                            Box(contentAlignment = Alignment.Center) {
                                CoreButton(
                                    modifier = Modifier
                                        .testTag(TestTags.Grid.audioButtonActive)
                                        .size(44.dp),
                                    text = "",
                                    style = ButtonStyle.containedButtonStyle(
                                        size = ButtonSize.REGULAR,
                                        colorBackground = MediaPanelTheme.colors.translucent,
                                        colorForeground = audioColor,
                                        shape = MaterialTheme.shapes.small,
                                    ),
                                    onClick = remember(onToggleAudio) { CallbackRunner(onToggleAudio) }
                                )
                                // composition, progress and properties come from
                                // rememberAudioWaves, colored with audioColor; FillHeight scales
                                // the animation to the 32dp height.
                                LottieAnimation(
                                    composition = composition,
                                    progress = progress,
                                    dynamicProperties = properties,
                                    modifier = modifier,
                                    contentScale = ContentScale.FillHeight
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
