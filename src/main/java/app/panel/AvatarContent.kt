/*
 * Lays out one participant tile inside a ConstraintLayout. It places a square avatar centred in
 * the parent, optional status badges on the avatar's bottom-end corner, an optional spinner or
 * "Flagged" text over the avatar, an optional single-line label at its top end, and the bold name
 * below it. AvatarContent holds fixed inputs and Compose State objects, and invoke() reads those
 * states while composing, so a change in mute, voice activity, border alpha or avatar state
 * recomposes the tile. invoke() must run inside the ConstraintLayout that owns constraintScope.
 */
package app.panel

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import app.mediapanel.MediaPanelUserProperties
import io.telvatec.panel.common.internal.ui.PanelAvatar
import io.telvatec.panel.common.internal.ui.PanelAvatarUiState
import io.telvatec.panel.common.theme.styles.LocalPanelAvatarStyle
import io.telvatec.panel.media.R
import io.telvatec.panel.media.theme.MediaPanelTheme
import io.telvatec.ui.common.components.decorators.BadgePosition
import io.telvatec.ui.common.components.decorators.badge
import io.telvatec.ui.common.components.extensions.withBadgeCutOut

/**
 * Carries everything one tile needs; the State fields are read only in invoke(), so the caller can
 * update them without building a new instance.
 */
internal class AvatarContent(
    private val constraintScope: ConstraintLayoutScope,
    private val showProgress: Boolean,
    private val showFlagged: Boolean,
    private val showMeasurer: Boolean,
    private val label: String,
    private val badgeType: Int,
    private val badgeColor: Color,
    private val roundShape: Shape,
    private val muteState: State<Boolean>,
    private val properties: MediaPanelUserProperties,
    private val boxScope: BoxWithConstraintsScope,
    private val voiceActiveState: State<Boolean>,
    private val avatarUiState: State<PanelAvatarUiState>,
    private val borderAlphaState: State<Float>,
    private val index: Int,
) {
	/**
	 * As an operator invoke, an instance is composed by calling it like a function, for example
	 * AvatarContent(...)(). Each child is attached to a reference that is created on every
	 * composition.
	 */
	@SuppressWarnings("ComplexMethod")
	@Suppress("LongMethod")
	@Composable operator fun invoke() {
        with(constraintScope) {
            // Clears what the scope gathered in an earlier composition, so the references and
            // constraints created below are not added on top of old ones.
            reset()
            val (
                avatarRef, // avatar layout
                progressRef, // indeterminate progress bar
                flaggedRef, // "Flagged" label
                measurerRef, // nested layout with the label
                nameRef, // participant name
                ref5,
                ref7,
            ) = createRefs()

            val avatarModifier = Modifier.constrainAs(avatarRef) {
                centerTo(parent)
                // The avatar fills the width and is as tall as wide, so its fillMaxSize children
                // get a size even when the image has none of its own.
                width = Dimension.fillToConstraints
                // A width of fillToConstraints with a 1:1 ratio makes the height equal the parent
                // width, for example 120dp by 120dp.
                height = Dimension.ratio("1:1")
            }
            // A badgeType of zero or less means no badge. A badgeType of 2 adds fixed mic and
            // video icons, each 18dp; the mic is shifted 18dp toward the start and the video 18dp
            // upward, so they do not overlap. Any other positive value adds one 24dp mic badge
            // that follows the mute state.
            val badgedModifier = when {
                badgeType <= 0 -> avatarModifier
                badgeType == 2 -> avatarModifier.badge(
                    BadgePosition.BottomEnd,
                    R.drawable.core_ui_ic_mic_on,
                    DpSize(18.dp, 18.dp),
                    DpOffset(-18.dp, 0.dp),
                    SolidColor(badgeColor)
                ).badge(
                    BadgePosition.BottomEnd,
                    R.drawable.core_ui_ic_video_on,
                    DpSize(18.dp, 18.dp),
                    DpOffset(0.dp, -18.dp),
                    SolidColor(badgeColor)
                )
                else -> avatarModifier.badge(
                    BadgePosition.BottomEnd,
                    when (muteState.value) {
                        // When muted, the badge uses the disabled icon on a translucent fill with
                        // no tint; otherwise it uses the enabled icon on badgeColor, tinted with
                        // primaryContrast.
                        true -> MediaPanelTheme.icons.micDisabled
                        false -> MediaPanelTheme.icons.micEnabled
                    },
                    DpSize(24.dp, 24.dp),
                    DpOffset(-14.dp, -14.dp),
                    SolidColor(
                        when (muteState.value) {
                            true -> MediaPanelTheme.colors.translucent
                            false -> badgeColor
                        }
                    ),
                    roundShape,
                    when (muteState.value) {
                        true -> null
                        false -> ColorFilter.tint(MediaPanelTheme.colors.primaryContrast)
                    }
                )
            }
            Box(modifier = badgedModifier, contentAlignment = Alignment.TopStart) {

                // The border stays invisible unless voiceActiveState is true. Its alpha always
                // comes from borderAlphaState.
                val borderColor = when {
                    voiceActiveState.value -> MediaPanelTheme.colors.primary
                    else -> Color.Transparent
                }
                // Cut space for the badge out of the avatar shape
                val shape = remember(badgeType) {
                    if (badgeType > 0) {
                        roundShape.withBadgeCutOut(
                            roundShape,
                            DpSize(32.dp, 32.dp),
                            BadgePosition.BottomEnd,
                            DpOffset(-14.dp, -14.dp)
                        )
                    } else roundShape
                }

                // A null URL shows a plain placeholder drawn with the theme avatar style, so it
                // gets no voice border. Any other value draws PanelAvatar, which the modifier
                // clips to the cut-out shape; RectangleShape is passed so the clip alone decides
                // the outline.
                when (properties.avatarUrl) {
                    null -> {
                        val avatarStyle = LocalPanelAvatarStyle.current
                        Box(
                            Modifier.fillMaxSize().clip(shape).border(avatarStyle.borderWidth, avatarStyle.borderColorBrush, shape)
                                .background(avatarStyle.backgroundColor, shape)
                        )
                    }
                    else -> PanelAvatar(
                        Modifier.fillMaxSize().clip(shape).border(
                            boxScope.maxWidth * 0.023f, borderColor.copy(
                                alpha = borderAlphaState.value
                            ), shape
                        ),
                        avatarUiState.value,
                        RectangleShape,
                    )
                }
            }
            // The 24dp spinner sits on a 66% opaque black background and is centred on the avatar,
            // not on the parent.
            if (showProgress)
                CircularProgressIndicator(
                    modifier = Modifier.background(
                        Color.Black.copy(alpha = 0.66f)
                    ).size(24.dp).constrainAs(progressRef) {
                        centerTo(avatarRef)
                    }
                )
            if (showFlagged)
                Text(
                    text = "Flagged",
                    style = MaterialTheme.typography.body2,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.constrainAs(flaggedRef) {
                        centerTo(avatarRef)
                    })

            // The label is pinned to the avatar's top edge; bias 1 between the avatar's start and
            // end pushes it against the end edge. It keeps to one line and is cut with an
            // ellipsis.
            if (showMeasurer)
                ConstraintLayout(modifier = Modifier.constrainAs(measurerRef) {
                    top.linkTo(avatarRef.top)
                    linkTo(start = avatarRef.start,
                        end = avatarRef.end,
                        bias = 1f)
                }) {
                    Text(
                        text = label,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }

            // The name is drawn on every composition, directly below the avatar. Bias 0 aligns it
            // to the avatar's start edge, and long names are cut to one line with an ellipsis.
            Text(
                text = label,
                style = MaterialTheme.typography.body2,
                color = MediaPanelTheme.colors.text,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.constrainAs(nameRef) {
                    linkTo(start = avatarRef.start,
                        end = avatarRef.end,
                        bias = 0f)
                    top.linkTo(avatarRef.bottom)
                })
        }
    }
}
