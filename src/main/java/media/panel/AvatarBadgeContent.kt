/*
 * Lays out a participant tile inside a ConstraintLayout: an avatar box held by a square
 * constraint, badges picked by an integer type, optional overlays centred on the avatar, and a
 * one-line title pinned below it. AvatarBadgeContent first builds the avatar modifier with its
 * badges. It then draws either a remote avatar with a speaking border or a placeholder styled by
 * LocalPanelAvatarStyle. After that come the progress, "Flagged" and nested-layout overlays and
 * the title. The State parameters are read during composition, so changes to speaking, mute,
 * border alpha or avatar state recompose the tile.
 */
package media.panel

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
import io.telvatec.panel.common.internal.ui.PanelAvatar
import io.telvatec.panel.common.internal.ui.PanelAvatarUiState
import io.telvatec.panel.common.theme.styles.LocalPanelAvatarStyle
import io.telvatec.panel.media.R
import io.telvatec.panel.media.theme.MediaPanelTheme
import io.telvatec.ui.common.components.decorators.BadgePosition
import io.telvatec.ui.common.components.decorators.badge
import io.telvatec.ui.common.components.extensions.withBadgeCutOut
import app.adapter.MediaPanelUser

/**
 * With this badge type, fixed mic and video badges are drawn; zero or below draws none, and any
 * other value draws one mic badge that follows micMutedState.
 */
private const val BADGE_MIC_AND_VIDEO = 2

/**
 * Content of the tile's ConstraintLayout: the avatar with its badges, the progress and
 * "Flagged" overlays, the optional nested layout and the title below the avatar.
 */
@Composable
fun ConstraintLayoutScope.AvatarBadgeContent(
    boxScope: BoxWithConstraintsScope,
    avatarHolder: MediaPanelUser,
    avatarUiStateSource: State<PanelAvatarUiState>,
    speakingState: State<Boolean>,
    title: String,
    showProgress: Boolean,
    showFlagged: Boolean,
    showConstraintLayout: Boolean,
    borderAlphaState: State<Float>,
    avatarShape: Shape,
    micMutedState: State<Boolean>,
    badgeBackgroundColor: Color,
    badgeShape: Shape,
    badgeType: Int
) {

    // The last two references are created but left unconstrained.
    val (avatarRef, progressRef, flaggedRef, previewRef, titleRef, spareRef1, spareRef2) = createRefs()
    // The avatar's constraints come first, then zero, one or two badges are added on top, chosen
    // by badgeType.
    val constraintModifier = Modifier.constrainAs(avatarRef, SquareFillConstraints)
        .let {
            when {
                // With a badgeType of zero or below, the modifier is returned unchanged, so the
                // avatar has no badge at all.
                badgeType <= 0 -> {
                    it
                }

                // Both icons are fixed "on" drawables that ignore micMutedState, and each is 18
                // dp. Their offsets move them along different axes, one by -18 dp in x and one by
                // -18 dp in y, so the two badges do not stack on the same spot at the bottom-end
                // corner.
                badgeType == BADGE_MIC_AND_VIDEO -> {
                    it.badge(
                        BadgePosition.BottomEnd,
                        R.drawable.core_ui_ic_mic_on,
                        DpSize(18.dp, 18.dp),
                        DpOffset(-18.dp, 0.dp),
                        SolidColor(badgeBackgroundColor)
                    )
                        .badge(
                            BadgePosition.BottomEnd,
                            R.drawable.core_ui_ic_video_on,
                            DpSize(18.dp, 18.dp),
                            DpOffset(0.dp, -18.dp),
                            SolidColor(badgeBackgroundColor)
                        )
                }

                else -> {
                    // When muted, this draws the disabled icon on the translucent colour with no
                    // tint. When unmuted, it draws the enabled icon on badgeBackgroundColor,
                    // tinted with primaryContrast.
                    it.badge(
                        BadgePosition.BottomEnd,
                        if (micMutedState.value) MediaPanelTheme.icons.micDisabled else MediaPanelTheme.icons.micEnabled,
                        DpSize(24.dp, 24.dp),
                        DpOffset(-14.dp, -14.dp),
                        SolidColor(
                            if (micMutedState.value) MediaPanelTheme.colors.translucent else badgeBackgroundColor
                        ),
                        badgeShape,
                        if (micMutedState.value) null else ColorFilter.tint(MediaPanelTheme.colors.primaryContrast)
                    )
                }
            }
        }

    Box(
        contentAlignment = Alignment.TopStart,
        modifier = constraintModifier
    ) {
        // When the user is not speaking, the colour is transparent, so the border keeps its width
        // but is not visible.
        val speakingBorderColor =
            if (speakingState.value) MediaPanelTheme.colors.primary else Color.Transparent

        // Avatar shape with a cut-out around the bottom-end badge
        val cutOutShape = remember {
            // This remember has no keys, so the shape is built once from the first avatarShape and
            // badgeShape. The 32 dp cut-out shares the mic badge's -14 dp offset, which leaves a
            // (32 - 24) / 2 = 4 dp gap around the 24 dp badge.
            avatarShape.withBadgeCutOut(
                badgeShape,
                DpSize(32.dp, 32.dp),
                BadgePosition.BottomEnd,
                DpOffset(-14.dp, -14.dp)
            )
        }

        val avatarUrl = avatarHolder.avatarUrl

        // A null URL selects the placeholder branch.
        if (avatarUrl != null) {

            val avatarUiState = avatarUiStateSource.value
            // The border width scales with the tile; for example, a maxWidth of 200 dp gives 200 ×
            // 0.023 = 4.6 dp. The colour's alpha is replaced by borderAlphaState, which lets the
            // speaking border fade.
            val avatarModifier = Modifier
                .fillMaxSize()
                .clip(cutOutShape)
                .border(
                    boxScope.maxWidth * 0.023f,
                    speakingBorderColor.copy(alpha = borderAlphaState.value),
                    cutOutShape
                )
            // The modifier already clips to cutOutShape, so a plain rectangle is passed as the
            // shape here.
            PanelAvatar(
                avatarModifier,
                avatarUiState,
                RectangleShape
            )
        } else {
            val style = LocalPanelAvatarStyle.current
            // In this chain the border comes before the background, so the border is painted over
            // the fill, and both follow the cut-out shape.
            Box(
                modifier = Modifier.fillMaxSize().clip(cutOutShape).border(
                    width = style.borderWidth,
                    brush = style.borderColorBrush,
                    shape = cutOutShape
                ).background(style.backgroundColor, cutOutShape)
            )
        }
    }

    if (showProgress) {
        // The translucent black square is the size of the 24 dp indicator and sits behind it.
        val overlayModifier = Modifier
            .background(Color.Black.copy(alpha = 0.66f))
            .size(24.dp)


        CircularProgressIndicator(
            modifier = overlayModifier.constrainAs(progressRef) {
                // Centring on avatarRef keeps the overlay on top of the avatar wherever the avatar
                // is placed.
                centerTo(avatarRef)
            }
        )
    }

    if (showFlagged) {
        Text(
            text = "Flagged",
            modifier = Modifier.constrainAs(flaggedRef) {
                centerTo(avatarRef)
            },
            style = MaterialTheme.typography.body2,
            textAlign = TextAlign.Center
        )
    }

    if (showConstraintLayout) {
        ConstraintLayout(
            modifier = Modifier.constrainAs(previewRef) {
                centerTo(avatarRef)
            }
        ) {
            // The nested layout shows the title again, over the avatar, limited to one line.
            ConstraintLayoutContent(
                avatarHolder = avatarHolder,
                title
            )
        }
    }

    Text(
        text = title,
        style = MaterialTheme.typography.body2,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        color = MediaPanelTheme.colors.text,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.constrainAs(titleRef) {
            // The title sits 2 dp below the avatar and is centred on the parent, not on the
            // avatar.
            top.linkTo(avatarRef.bottom, 2.dp)
            centerHorizontallyTo(parent)
        }
    )
}

/**
 * Content of the nested layout over the avatar: the title on one line.
 */
@Composable
private fun ConstraintLayoutContent(avatarHolder: MediaPanelUser, title: String) =
    Text(text = title, maxLines = 1, overflow = TextOverflow.Ellipsis)
