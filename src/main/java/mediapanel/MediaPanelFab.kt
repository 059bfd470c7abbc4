/*
 * Draws the collapsed media panel as a square floating button that shows a loading spinner, an
 * empty-state headphones icon, or a grid of participant tiles. MediaPanelFab collects the
 * session's participant list and publishing flag as Compose state, so the button recomposes on
 * each emission, and passes plain values to FabContent. FabContent picks which users to show from
 * the fab mode, derives the background, tint and size from that mode and from voice activity, and
 * lays out up to four tiles in a ConstraintLayout split by two guidelines.
 */
package mediapanel

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import io.telvatec.panel.common.internal.extensions.toSolidColor
import io.telvatec.panel.common.theme.LocalPanelColors
import io.telvatec.panel.common.theme.styles.LocalPanelCollapsedPanelStyle
import io.telvatec.panel.media.R
import io.telvatec.panel.media.TestTags
import io.telvatec.panel.media.config.CollapsedStateOptions
import io.telvatec.panel.media.theme.MediaPanelTheme
import io.telvatec.panel.media.theme.LocalMediaPanelTileShape
import io.telvatec.ui.common.components.extensions.testTag
import app.mediapanel.MediaPanelUser
import app.panel.PanelTile
import panel.SessionState
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Stateful entry point that turns the session's flows into Compose state before delegating all
 * drawing to FabContent.
 */
@Composable
internal fun <BaseStream, Token, PublishState> MediaPanelFab(
  fab: CollapsedStateOptions.Fab? = CollapsedStateOptions.Fab.Grid,
  mediaPanelViewModel: SessionState<BaseStream, Token, PublishState>,
  onClick: () -> Unit = {},
) {

  val state = mediaPanelViewModel.participants.collectAsState()
  val isReady by mediaPanelViewModel.isPublishing.collectAsState()

  // The full participant count is passed separately from the list, and FabContent uses it to size
  // its constraint references.
  FabContent(fab, onClick, isReady, state.value, state.value.count())
}

/**
 * Stateless renderer that needs both lists kept consistent, because the number of tiles it shows
 * never exceeds usersCount.
 */
@Composable
private fun <T> FabContent(
  fab: CollapsedStateOptions.Fab?,
  onClick: () -> Unit,
  isReady: Boolean,
  state: List<MediaPanelUser<T>>,
  usersCount: Int,
) {

  // Supplies the border width and brush and the idle background brush used below.
  val panelStyle = LocalPanelCollapsedPanelStyle.current
  // One shape is shared by the border, the surface, the backgrounds and the clip, so every corner
  // matches.
  val roundedShape = LocalMediaPanelTileShape.current

  val users = when (fab) {
    is CollapsedStateOptions.Fab.Grid -> {
      // Four users are shown only when there are exactly four; any other count is capped at three.
      // With five users the first three are shown, and with two users both are shown.
      state.take(if (state.count() == 4) 4 else 3)
    }
    else -> {
      // A null stream or voiceActive counts as not speaking. Only the first speaking user is kept,
      // so this mode shows at most one tile, and a null fab also takes this branch.
      state.firstOrNull { it.stream?.voiceActive?.value == true }
        ?.let { listOf(it) }
        ?: emptyList()
    }
  }

  val isActiveSpeaker = fab is CollapsedStateOptions.Fab.ActiveSpeaker
  // Only the active-speaker mode tracks real voice activity; every other case falls back to a flow
  // that stays false.
  val voiceActiveFlow = if (isActiveSpeaker && users.isNotEmpty()) {
    users.firstOrNull()?.stream?.voiceActive
  } else {
    MutableStateFlow(false)
  }

  // The elvis covers a user whose stream or voiceActive flow is null, so isSpeaking is false.
  val isSpeaking = (voiceActiveFlow ?: MutableStateFlow(false)).collectAsState()
  // The solid primary colour appears only while isSpeaking is true; otherwise the panel style's
  // brush is used.
  val backgroundBrush = when (!isSpeaking.value) {
    true -> panelStyle.backgroundColorBrush
    false -> MediaPanelTheme.colors.primary.toSolidColor()
  }

  // Becomes the tiles' activeColor: primary in active-speaker mode, white in every other mode.
  val contentColor = when (isActiveSpeaker) {
    true -> MediaPanelTheme.colors.primary
    false -> Color.White
  }

  // A null fab falls into the 90 dp branch, like Grid.
  val fabSize = when (fab) {
    is CollapsedStateOptions.Fab.ActiveSpeaker -> 64.dp
    else -> 90.dp
  }

  Box(Modifier.size(fabSize))
  {
    Surface(
      Modifier
        .fillMaxSize()
        .border(panelStyle.borderWidth, panelStyle.borderColorBrush, roundedShape)
        .aspectRatio(1f)
        .align(Alignment.BottomEnd)
        .clickable { onClick() },
      shape = roundedShape,
      color = LocalPanelColors.current.background,
      elevation = 16.dp,
    ) {
      // Readiness is checked first, so the spinner hides participant tiles until isReady becomes
      // true.
      when {
        !isReady -> Box(
          Modifier
            .fillMaxWidth()
            .background(backgroundBrush, roundedShape)
            .padding(16.dp),
          contentAlignment = Alignment.Center,
        ) {
          CircularProgressIndicator(
            Modifier
              .testTag(TestTags.Fab.progress)
              .size(24.dp)
        )
        }

        // This box draws no background of its own, so the Surface's background colour shows behind
        // the icon.
        users.isEmpty() -> Box(
          Modifier
            .fillMaxWidth(),
          contentAlignment = Alignment.Center,
        ) {
          Icon(
            painterResource(R.drawable.common_ic_headphones),
            contentDescription = stringResource(R.string.media_expand_content_description),
            Modifier
              .size(20.dp)
              .testTag(TestTags.Fab.emptyStateIcon),
            tint = MaterialTheme.colors.onSurface,
          )
        }

        else -> ConstraintLayout(
          Modifier
            .background(backgroundBrush, roundedShape)
            .padding(4.dp)
            .fillMaxWidth()
            .clip(roundedShape),
        ) {
          // Sized by the full participant count, which is never below users.size, so
          // tileRefs[index] stays in range for every shown user.
          val tileRefs = List(usersCount) { createRef() }

          // Two columns from two shown users on, two rows from three on: tile 1 and tile 0 share
          // the top row, tile 2 and tile 3 the bottom one, and each tile fills its cell. A single
          // tile fills the whole fab.
          val verticalGuideline =
            createGuidelineFromStart(if (users.count() == 1) 0f else 0.5f)
          // At 1f the guideline sits on the bottom edge, so with one or two users the top row
          // takes the full height.
          val horizontalGuideline =
            createGuidelineFromTop(if (users.count() <= 2) 1f else 0.5f)

          users.forEachIndexed { index, user ->
            when (index) {

              // Tile 0 takes the right-hand cell, from the vertical guideline to the parent's end.
              // With one user that guideline is at 0, so the tile spans the whole width.
              0 -> {
                PanelTile(
                  panelStream = user,
                  activeColor = contentColor,
                  modifier = Modifier
                    .testTag(TestTags.Fab.streamTile, index)
                    .constrainAs(tileRefs[index]) {
                      // With two users the guideline is at 0.5f, so tile 0 starts at the middle.
                      start.linkTo(verticalGuideline)
                      end.linkTo(parent.end)
                      top.linkTo(parent.top)
                      bottom.linkTo(horizontalGuideline)
                      // fillToConstraints makes the tile's size come from its linked edges, which
                      // keeps the cells in step with the guidelines.
                      width = Dimension.fillToConstraints
                      height = Dimension.fillToConstraints
                    },
                )
              }

              // Tile 1 takes the left-hand cell, from the parent's start to the vertical
              // guideline.
              1 -> {
                PanelTile(
                  panelStream = user,
                  activeColor = contentColor,
                  modifier = Modifier
                    .testTag(TestTags.Fab.streamTile, index)
                    .constrainAs(tileRefs[index]) {
                      start.linkTo(parent.start)
                      end.linkTo(verticalGuideline)
                      top.linkTo(parent.top)
                      bottom.linkTo(horizontalGuideline)
                      width = Dimension.fillToConstraints
                      height = Dimension.fillToConstraints
                    },
                )
              }

              2 -> {

                PanelTile(
                  panelStream = user,
                  activeColor = contentColor,
                  modifier = Modifier
                    .testTag(TestTags.Fab.streamTile, index)
                    .constrainAs(tileRefs[index]) {
                      start.linkTo(parent.start)
                      // The whole bottom row, unless tile 3 shares it.
                      end.linkTo(if (users.count() == 4) verticalGuideline else parent.end)
                      // Tile 0's bottom lies on the horizontal guideline, which is at 0.5f once a
                      // third user exists, so the bottom row starts at half height.
                      top.linkTo(tileRefs[0].bottom)
                      bottom.linkTo(parent.bottom)
                      width = Dimension.fillToConstraints
                      height = Dimension.fillToConstraints
                    },
                )
              }
              // Index 3 is reached only when exactly four users are shown.
              3 -> {
                PanelTile(
                  panelStream = user,
                  activeColor = contentColor,
                  modifier = Modifier
                    .testTag(TestTags.Fab.streamTile, index)
                    .constrainAs(tileRefs[index]) {
                      // Tile 3 fills the bottom-right cell. Its top follows tile 1's bottom, which
                      // also lies on the horizontal guideline.
                      start.linkTo(verticalGuideline)
                      bottom.linkTo(parent.bottom)
                      end.linkTo(parent.end)
                      top.linkTo(tileRefs[1].bottom)
                      width = Dimension.fillToConstraints
                      height = Dimension.fillToConstraints
                    },
                )
              }
              4 -> {
                Divider(
                  color = Color.White.copy(alpha = 0.6f),
                  modifier = Modifier.constrainAs(tileRefs[index]) {
                    start.linkTo(parent.start)
                    bottom.linkTo(tileRefs[2].top)
                    end.linkTo(parent.end)
                    top.linkTo(
                      tileRefs[0].bottom,
                    )
                  }.padding(horizontal = 8.dp),
                  thickness = 1.dp,
                )
              }
            }
          }
        }
      }
    }
  }
}
