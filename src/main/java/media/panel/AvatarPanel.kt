/*
 * Draws one media panel tile for a stream: a blurred, full-size copy of the user's avatar sits
 * behind a sharp, inset copy, with the display name and small pill labels on top. The muted and
 * active values come from the stream's flows and are collected as Compose state, so each new value
 * recomposes the tile. The active flag moves the name and decides whether the status and flag
 * pills appear. The muted flag sets the blurred layer's animated alpha and, together with
 * supportsMute, shows the mute pill.
 */
package media.panel

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import app.adapter.MediaPanelStream
import io.telvatec.panel.common.internal.ui.PanelAvatarUiState
import io.telvatec.panel.media.theme.MediaPanelTheme
import io.telvatec.ui.common.components.CoreImage

@Composable
fun <T : Any, S : Any> PanelStreamContent(
    panelStream: MediaPanelStream<T, S>,
    modifier: Modifier = Modifier,
    index:Int = 0,
    showProgress:Boolean = false,
    showFlagged:Boolean = false,
    supportsMute:Boolean = false,
) {
    val shape: Shape = MediaPanelTheme.tileShape
    val primaryColor = MediaPanelTheme.colors.primary

    // The no-argument collectAsState is defined only for StateFlow. These values therefore start
    // from each flow's current value and recompose the tile whenever it changes.
    val muted by panelStream.getMutedFlow().collectAsState()
    val active by panelStream.getActiveFlow().collectAsState()
    val user = panelStream.getUser()
    // A null displayName becomes an empty string, so the name label below renders empty instead of
    // receiving null.
    val panelUserName = user.displayName ?: ""

    // remember is keyed on the user, so a new user gets a new derived state; its lambda keeps the
    // user captured at that point.
    val avatarState = remember(user) {
        derivedStateOf { PanelAvatarUiState(user.id, user.avatarUrl) }
    }

    // The value animates toward 1 when muted and 0.3 when not. For example, unmuting fades the
    // blurred layer from full opacity down to 30%. Only the blurred back layer reads it.
    val alpha by animateFloatAsState(if (muted) 1f else 0.3f)
    BoxWithConstraints {
        ConstraintLayout(
            modifier = modifier,
        ) {
            // flagPillRef is placed only when the stream is active and flagged. The mute pill uses a
            // layoutId rather than one of these refs.
            val (avatarImage, blurredAvatarImage, displayTxt, statusPillRef, flagPillRef) = createRefs()

            // This image is emitted first, so it lies under the sharp avatar. Zero margins on all
            // four sides with fillToConstraints stretch it across the whole layout.
            CoreImage(
                url = avatarState.value.avatarUrl, modifier = Modifier
                    .constrainAs(blurredAvatarImage) {
                        top.linkTo(parent.top, 0.dp)
                        bottom.linkTo(parent.bottom, 0.dp)
                        end.linkTo(parent.end, 0.dp)
                        start.linkTo(parent.start, 0.dp)
                        width = Dimension.fillToConstraints
                        height = Dimension.fillToConstraints
                    }
                    .blur(10.dp)
                    .alpha(alpha)
                    .border(3.dp, Color.Cyan, shape),
                contentScale = ContentScale.Fit,
            )

            // This image uses the same URL but has 6 dp margins on every side. That leaves a 6 dp
            // band of the blurred layer showing around it, and both layers carry the same cyan
            // border in the theme tile shape.
            CoreImage(
                url = avatarState.value.avatarUrl, modifier = Modifier
                    .constrainAs(avatarImage) {
                        top.linkTo(parent.top, 6.dp)
                        bottom.linkTo(parent.bottom, 6.dp)
                        end.linkTo(parent.end, 6.dp)
                        start.linkTo(parent.start, 6.dp)
                        width = Dimension.fillToConstraints
                        height = Dimension.fillToConstraints
                    }
                    .border(3.dp, Color.Cyan, shape),
                contentScale = ContentScale.Fit,
            )

            Text(
                text = panelUserName,
                modifier = Modifier
                    .constrainAs(displayTxt) {
                        // When inactive, the name is placed under the avatar and matched to its
                        // width less 6 dp on each side. When active, it moves to the top of the
                        // tile and only wraps its text, on a 60% dark grey strip.
                        if (!active) {
                            top.linkTo(avatarImage.bottom, 6.dp)
                            end.linkTo(avatarImage.end, 6.dp)
                            start.linkTo(avatarImage.start, 6.dp)
                            width = Dimension.fillToConstraints
                        } else {
                            top.linkTo(parent.top, 6.dp)
                            end.linkTo(parent.end, 6.dp)
                            start.linkTo(parent.start, 6.dp)
                            width = Dimension.wrapContent
                        }
                    }
                    .background(
                        Color.DarkGray.copy(alpha = .6f),
                    ),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.body2,
                color = Color.White,
                maxLines = 1,
            )
            // The status and flag pills are composed only while the stream is active, and the flag
            // pill additionally needs showFlagged.
            if (active) {
                // Its text is picked by showProgress, and its circular background uses the theme
                // primary colour read at the top of the function.
                Pill(
                    modifier = Modifier
                        .constrainAs(statusPillRef) {
                            if (!active) {
                                top.linkTo(avatarImage.top, 10.dp)
                            } else {
                                top.linkTo(parent.top, 10.dp)
                            }
                            // The start edge follows the avatar's start, keeping the pill 5 dp in
                            // from the avatar's left edge.
                            start.linkTo(avatarImage.start, 5.dp)
                        }
                        .background(
                            color = primaryColor,
                            shape = CircleShape,
                        ),
                    if (showProgress) "●▴▪" else "●ON",
                    color = Color.Black.copy(.7f),
                )
                if (showFlagged) {
                    // This pill is anchored 10 dp from the top and 5 dp in from the avatar's end,
                    // on the side opposite the status pill.
                    Pill(
                        modifier = Modifier
                            .constrainAs(flagPillRef) {
                                top.linkTo(parent.top, 10.dp)
                                end.linkTo(avatarImage.end, 5.dp)
                            }
                            .background(
                                color = Color.Red,
                                shape = CircleShape,
                            ),
                        "⚑",
                        color = Color.White,
                    )
                }
            }
            // The pill needs both supportsMute and a muted stream. With supportsMute false, muting
            // only changes the blurred layer's alpha.
            if(supportsMute && muted) {
                Pill(
                    modifier = Modifier
                        .layoutId("pill3")
                        .background(
                            color = Color.Red,
                            shape = CircleShape,
                        ),
                    text = "mute",
                    color = Color.White,
                )
            }
        }
    }
}

/**
 * A small label; the caller's modifier gives it its place, background and shape.
 */
@Composable
private fun Pill(modifier: Modifier = Modifier, text: String, color: Color) =
    Text(text, modifier.padding(horizontal = 6.dp), color = color, style = MaterialTheme.typography.caption)
