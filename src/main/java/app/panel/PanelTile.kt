/*
 * Draws one participant tile of a media panel. An avatar, or a styled placeholder, fills the tile,
 * and optional overlays sit on top of it in a ConstraintLayout: a spinner, a flagged label, a mute
 * badge, a go-live countdown, the name, a speaking border and an audio-wave badge. Whether most
 * overlays appear depends on the caller's show flags and on two state flows from the user's
 * stream, voice activity and audio mute. Both flows are collected as Compose state, so the tile
 * recomposes when either changes. Voice activity also drives an animated alpha shared by the name
 * and the border. Children are composed in a fixed order, so later overlays draw over earlier
 * ones.
 */
package app.panel

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.airbnb.lottie.compose.LottieAnimation
import io.telvatec.panel.common.internal.ui.PanelAvatar
import io.telvatec.panel.common.internal.ui.PanelAvatarUiState
import io.telvatec.panel.common.theme.styles.LocalPanelAvatarStyle
import io.telvatec.panel.media.theme.MediaPanelTheme
import io.telvatec.panel.media.theme.LocalMediaPanelTileShape
import io.telvatec.ui.common.components.CoreImage
import app.mediapanel.MediaPanelUser
import lottie.rememberAudioWaves
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The tile reads only the user's stream and properties. When the stream is null it behaves as a
 * silent, muted user.
 */
@Composable
public fun <T> PanelTile(
    panelStream: MediaPanelUser<T>,
    modifier: Modifier = Modifier,
    activeColor: Color = MediaPanelTheme.colors.primary,
    seconds: Int = 0,
    showMuteIcon: Boolean = false,
    showName: Boolean = false,
    showProgress: Boolean = false,
    showFlagged: Boolean = false,
    showCountdown: Boolean = false,
    isSpeaking: Boolean = true,
    showBorder: Boolean = true,
    shape: Shape = LocalMediaPanelTileShape.current,
    borderWidth: Dp = 2.dp,
) {
    // This is computed on each composition from the same stream that keys the remember blocks
    // below, so the !! in them only runs when this is true.
    val hasStream = panelStream.stream != null

    // The flow is picked again whenever the stream changes. Without a stream the tile
    // counts as not speaking.
    val voiceActiveFlow: StateFlow<Boolean> = remember(panelStream.stream) {
        when(hasStream) {
            true -> panelStream.stream!!.voiceActive
            else -> MutableStateFlow(false)
        }
    }

    // This defaults to muted when there is no stream. With showName set, that alone makes the name
    // visible, drawn in black.
    val audioMutedFlow: StateFlow<Boolean> = remember(panelStream.stream) {
        when(hasStream) {
            true -> panelStream.stream!!.audioMuted
            else -> MutableStateFlow(true)
        }
    }

    // collectAsState takes the flow's current value as its first state and recomposes the tile on
    // each new emission.
    val voiceActive by voiceActiveFlow.collectAsState()
    val audioMuted by audioMutedFlow.collectAsState()

    val properties = panelStream.properties
    // A null display name becomes an empty string, which is used both for the name label and in
    // the countdown text.
    val name = properties.displayName ?: ""

    // This is rebuilt only when the properties object changes by equality. The derived state then
    // holds the id and avatar URL handed to PanelAvatar.
    val avatarUiState by remember(properties) {
        derivedStateOf {
            PanelAvatarUiState(
                userId = properties.id,
                imageUrl = properties.avatarUrl
            )
        }
    }

    // Animates between fully opaque while voice is active and 0.3 otherwise. The name label and
    // the border both read it, so they fade together.
    val alpha by animateFloatAsState(
        targetValue = if (voiceActive) 1f else 0.3f,
    )
    // This is called on every composition, whether or not the wave badge at the end is shown. Its
    // three returned values feed that badge's LottieAnimation.
    val (composition, progress, dynamicProperties) = rememberAudioWaves(activeColor)

    // Clipping to the tile shape keeps every overlay inside the outline, including the full-size
    // avatar and the countdown section.
    ConstraintLayout(
        modifier = modifier
            .clip(shape)
    ) {
        val(
            avatarRef,
            progressRef,
            flaggedRef,
            micIndicator,
            countdownSection,
            nameTextRef,
            borderRef,
            lottieRef
        ) = createRefs()

        // With an avatar URL, PanelAvatar fills the tile. Without one, an empty box drawn with the
        // current avatar style's border, brush and background fills the same space as a
        // placeholder.
        if (properties.avatarUrl != null) {
            PanelAvatar(
                state = avatarUiState,
                modifier = Modifier.constrainAs(avatarRef) {
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)

                    // Linking all four sides to the parent and using fillToConstraints makes the
                    // avatar take the tile's full width and height.
                    this.width = Dimension.fillToConstraints
                    this.height = Dimension.fillToConstraints
                },
                shape = shape
            )
        }else{
            val avatarStyle = LocalPanelAvatarStyle.current
            Box(
                modifier = Modifier
                    .constrainAs(avatarRef) {
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)

                        this.width = Dimension.fillToConstraints
                        this.height = Dimension.fillToConstraints
                    }
                    .border(
                        width = avatarStyle.borderWidth,
                        brush = avatarStyle.borderColorBrush,
                        shape = avatarStyle.shape
                    )
                    .background(
                        avatarStyle.backgroundColor,
                        shape = avatarStyle.shape
                    )
            )
        }

        // A fixed 24 dp spinner sits centred in the tile on a square of 66% opaque black.
        if (showProgress) {
            CircularProgressIndicator(
                modifier = Modifier
                    .background(Color.Black.copy(alpha = .66f))
                    .size(24.dp)
                    .constrainAs(progressRef) {
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                        this.width = Dimension.value(24.dp)
                        this.height = Dimension.value(24.dp)
                    },
            )
        }

        // A centred label with fixed text, drawn over the avatar.
        if (showFlagged) {
            Text(
                text = "Flagged",
                modifier = Modifier.constrainAs(flaggedRef) {
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                },
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.body2,
            )
        }

        // The mute badge needs both the muted flow and the caller's flag. It is a 20 dp square,
        // via aspectRatio 1, placed 5 dp in from the bottom-start corner, the same spot the wave
        // badge uses.
        if (audioMuted && showMuteIcon) {
            ConstraintLayout(
                modifier = Modifier
                    .background(Color.Black.copy(alpha = 0.3f), shape = shape)
                    .aspectRatio(1f)
                    .constrainAs(micIndicator) {
                        bottom.linkTo(parent.bottom, 5.dp)
                        start.linkTo(parent.start, 5.dp)
                        width = Dimension.value(20.dp)
                    }
            ) {
                val micIconRef = createRef()
                Image(
                    painter = rememberVectorPainter(Icons.Default.MicOff),
                    contentDescription = "Mic",
                    modifier = Modifier
                        .constrainAs(micIconRef) {
                            top.linkTo(parent.top)
                            bottom.linkTo(parent.bottom)
                            start.linkTo(parent.start)
                            end.linkTo(parent.end)
                            // The icon takes 90% of the badge width, which is 18 dp of the 20 dp
                            // badge, and is centred.
                            width = Dimension.percent(0.9f)
                        },
                    colorFilter = ColorFilter.tint(MediaPanelTheme.colors.danger),
                )
            }
        }


        // This section covers the whole tile with the avatar image cropped to fill, a 50% black
        // scrim and centred white text. It is composed after the mute badge, so it draws over that
        // badge.
        if (showCountdown) {
            ConstraintLayout(
                modifier = Modifier
                    .constrainAs(countdownSection) {
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                        this.width = Dimension.fillToConstraints
                        this.height = Dimension.fillToConstraints
                    }
            ) {
                val (imageRef, scrimRef, countdownTextRef) = createRefs()
                CoreImage(
                    properties.avatarUrl,
                    null,
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.5f))
                        .constrainAs(imageRef) {
                            top.linkTo(parent.top)
                            start.linkTo(parent.start)
                        },
                    contentScale = ContentScale.Crop,
                )
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.5f))
                        .constrainAs(scrimRef) {
                            top.linkTo(parent.top)
                            start.linkTo(parent.start)
                        }
                )
                Text(
                    text = String.format("%2\$d seconds for %1\$s to go live", name, seconds),
                    style = MaterialTheme.typography.body2,
                    modifier = Modifier
                        .constrainAs(countdownTextRef) {
                            top.linkTo(parent.top)
                            bottom.linkTo(parent.bottom)
                            start.linkTo(parent.start)
                            end.linkTo(parent.end)
                            width = Dimension.wrapContent
                            height = Dimension.wrapContent
                        },
                    color = Color.White,
                    textAlign = TextAlign.Center,
                )
            }
        }

        // The name shows only when showName is set and the user is either muted or actively
        // talking with isSpeaking on. An unmuted user who is silent gets no label.
        if ((audioMuted || (isSpeaking && voiceActive)) && showName) {
            Text(
                text = name,
                modifier = Modifier
                    .alpha(alpha)
                    .constrainAs(nameTextRef) {
                        // The name follows the mute icon or the speaking indicator when one is shown
                        val startAnchor = when {
                            // Muted wins over speaking, so a muted user who is also voice active
                            // has the name placed after the mute badge.
                            audioMuted -> micIndicator.end
                            isSpeaking -> lottieRef.end
                            else -> parent.start
                        }
                        // The label sits 8 dp above the bottom, starts 8 dp after its anchor and
                        // stops 4 dp before the end. It fills that width on a single line.
                        bottom.linkTo(parent.bottom, 8.dp)
                        start.linkTo(startAnchor, 8.dp)
                        end.linkTo(parent.end, 4.dp)
                        this.width = Dimension.fillToConstraints
                        this.height = Dimension.wrapContent
                    },
                color = when(audioMuted) {
                    // The name is black when muted and the active color otherwise.
                    true -> Color.Black
                    false -> activeColor
                },
                maxLines = 1,
                style = MaterialTheme.typography.body2,
            )
        }

        // The border is composed whenever showBorder is set, but it is transparent unless voice is
        // active. It also fades with the shared alpha.
        if (showBorder) {
            val borderColor = when(voiceActive) {
                true -> activeColor
                false -> Color.Transparent
            }
            Box(
                modifier = Modifier
                    .alpha(alpha)
                    .aspectRatio(1f)
                    .constrainAs(borderRef) {
                        bottom.linkTo(parent.bottom)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                        top.linkTo(parent.top)
                    }
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .border(borderWidth, borderColor, shape)
                )
            }
        }

        // The audio-wave badge uses the same 20 dp square at the bottom-start corner as the mute
        // badge. It is composed last, so it draws on top of everything else, including a mute
        // badge in the same spot.
        if (isSpeaking && voiceActive) {
            Box(
                modifier = Modifier
                    .background(Color.Black.copy(alpha = 0.3f), shape = shape)
                    .aspectRatio(1f)
                    .constrainAs(lottieRef) {
                        bottom.linkTo(parent.bottom, 5.dp)
                        start.linkTo(parent.start, 5.dp)
                        width = Dimension.value(20.dp)
                    }
            ) {
                LottieAnimation(
                    composition = composition,
                    progress = progress,
                    modifier = Modifier.fillMaxSize(),
                    dynamicProperties = dynamicProperties,
                    contentScale = ContentScale.FillHeight,
                )
            }
        }
    }
}
