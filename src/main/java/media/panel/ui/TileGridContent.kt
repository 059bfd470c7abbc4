/*
 * Lays out a panel's stream tiles and an overflow box inside a caller's ConstraintLayout, as an
 * extension on its scope. Each tile's constraints are picked by the size of the tile list together
 * with the tile's index. Tiles and the box share one set of references, so tiles can link to the
 * box and the box to tiles, and together they fill the parent. The box is drawn unless streamCount
 * is 1 or 4. It shows a "+n" count when streamCount is above four and an expand icon otherwise.
 */
package media.panel.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.OpenInFull
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import app.adapter.MediaPanelStream
import io.telvatec.panel.media.R
import io.telvatec.panel.media.TestTags
import io.telvatec.ui.common.components.extensions.testTag
import media.panel.PanelStreamContent

/**
 * Arranges up to four [tiles] in a grid, next to an overflow box that shows either
 * the number of streams beyond four or an expand icon.
 */
@Composable
internal fun ConstraintLayoutScope.TileGridContent(
    tiles: List<MediaPanelStream<Any, Any>>,
    streamCount: Int,
    tileColor: Color,
) {
    // Clears the scope's reference state before the five references below are created.
    reset()
    // The expand reference is created even when the box is not drawn, because tiles in the two-
    // and three-tile layouts link to its edges.
    val (tile1, tile2, tile3, tile4, expand) = createRefs()
    val tileRefs = listOf(tile1, tile2, tile3, tile4)
    // Each tile is tagged with its index for tests. The index selects from four references, so the
    // list must hold at most four tiles.
    tiles.forEachIndexed { index, tile ->
        PanelStreamContent(
            panelStream = tile,
            modifier = Modifier.testTag(TestTags.Fab.streamTile, index).constrainAs(tileRefs[index]) {
                // Any size not listed, such as zero, adds no constraints. With zero tiles this
                // block is never entered anyway.
                when (tiles.size) {
                    // A single tile links to all four parent edges and fills the whole parent.
                    1 -> if (index == 0) {
                        top.linkTo(parent.top)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                        bottom.linkTo(parent.bottom)
                        width = Dimension.fillToConstraints
                        height = Dimension.fillToConstraints
                    }
                    // Two tiles share the top row, and both bottoms end at the box's top so that
                    // the box takes the band below them.
                    2 -> when (index) {
                        0 -> {
                            top.linkTo(parent.top)
                            start.linkTo(parent.start)
                            // Tile 0's end links to tile 1's start, and tile 1's start links back
                            // to tile 0's end. This two-way link forms a horizontal chain, so the
                            // two constraint-filled widths split the row between them.
                            end.linkTo(tileRefs[1].start)
                            bottom.linkTo(expand.top)
                            width = Dimension.fillToConstraints
                            height = Dimension.fillToConstraints
                        }
                        1 -> {
                            top.linkTo(parent.top)
                            start.linkTo(tileRefs[0].end)
                            end.linkTo(parent.end)
                            bottom.linkTo(expand.top)
                            width = Dimension.fillToConstraints
                            height = Dimension.fillToConstraints
                        }
                    }
                    // Three tiles make a two-tile top row, with tile 2 at the bottom left beside
                    // the box in the bottom-right cell.
                    3 -> when (index) {
                        0 -> {
                            top.linkTo(parent.top)
                            start.linkTo(parent.start)
                            end.linkTo(tileRefs[1].start)
                            // Linking tile 0's bottom to tile 2's top, and tile 2's top back to
                            // tile 0's bottom, chains the two rows vertically so they share the
                            // height.
                            bottom.linkTo(tileRefs[2].top)
                            width = Dimension.fillToConstraints
                            height = Dimension.fillToConstraints
                        }
                        1 -> {
                            top.linkTo(parent.top)
                            start.linkTo(tileRefs[0].end)
                            end.linkTo(parent.end)
                            bottom.linkTo(tileRefs[2].top)
                            width = Dimension.fillToConstraints
                            height = Dimension.fillToConstraints
                        }
                        2 -> {
                            top.linkTo(tileRefs[0].bottom)
                            start.linkTo(parent.start)
                            // Tile 2's end meets the box's start, and the box's start links back
                            // to tile 2's end, which splits the bottom row between them.
                            end.linkTo(expand.start)
                            bottom.linkTo(parent.bottom)
                            width = Dimension.fillToConstraints
                            height = Dimension.fillToConstraints
                        }
                    }
                    // Four tiles form a 2x2 grid, and no box is drawn when streamCount is also 4.
                    4 -> when (index) {
                        0 -> {
                            top.linkTo(parent.top)
                            start.linkTo(parent.start)
                            end.linkTo(tileRefs[1].start)
                            bottom.linkTo(tileRefs[2].top)
                            width = Dimension.fillToConstraints
                            height = Dimension.fillToConstraints
                        }
                        1 -> {
                            top.linkTo(parent.top)
                            start.linkTo(tileRefs[0].end)
                            end.linkTo(parent.end)
                            bottom.linkTo(tileRefs[2].top)
                            width = Dimension.fillToConstraints
                            height = Dimension.fillToConstraints
                        }
                        2 -> {
                            top.linkTo(tileRefs[0].bottom)
                            start.linkTo(parent.start)
                            // The bottom-left tile ends at tile 0's right edge, and the
                            // bottom-right tile starts there. The bottom columns therefore line up
                            // with the top row's split and form no chain of their own.
                            end.linkTo(tileRefs[0].end)
                            bottom.linkTo(parent.bottom)
                            width = Dimension.fillToConstraints
                            height = Dimension.fillToConstraints
                        }
                        3 -> {
                            top.linkTo(tileRefs[0].bottom)
                            start.linkTo(tileRefs[0].end)
                            end.linkTo(parent.end)
                            bottom.linkTo(parent.bottom)
                            width = Dimension.fillToConstraints
                            height = Dimension.fillToConstraints
                        }
                    }
                }
            },
        )
    }
    // No overflow box when there are exactly one or four streams
    if (streamCount != 4 && streamCount != 1) {
        // BoxWithConstraints exposes maxHeight, which scales both the count text and the icon to
        // the box.
        BoxWithConstraints(
            modifier = Modifier
                .testTag(TestTags.Fab.overflow)
                .background(Color.Black.copy(alpha = 0.6f))
                .constrainAs(expand) {
                    // With no tiles the box fills the parent. Sizes 1 and 4 add no constraints
                    // here, matching the stream counts that skip the box.
                    when (tiles.size) {
                        // With no tiles the box is the only child. Even 0 streams lands here and
                        // shows the expand icon.
                        0 -> {
                            top.linkTo(parent.top)
                            start.linkTo(parent.start)
                            end.linkTo(parent.end)
                            bottom.linkTo(parent.bottom)
                            width = Dimension.fillToConstraints
                            height = Dimension.fillToConstraints
                        }
                        2 -> {
                            // The box's top links to tile 0's bottom, matching the tiles' bottom
                            // links to the box's top. This chains the top row and the box
                            // vertically.
                            top.linkTo(tileRefs[0].bottom)
                            start.linkTo(parent.start)
                            end.linkTo(parent.end)
                            bottom.linkTo(parent.bottom)
                            width = Dimension.fillToConstraints
                            height = Dimension.fillToConstraints
                        }
                        3 -> {
                            // The box sits below the top row and after tile 2, filling the
                            // bottom-right cell up to the parent's end.
                            top.linkTo(tileRefs[0].bottom)
                            start.linkTo(tileRefs[2].end)
                            end.linkTo(parent.end)
                            bottom.linkTo(parent.bottom)
                            width = Dimension.fillToConstraints
                            height = Dimension.fillToConstraints
                        }
                    }
                },
            contentAlignment = Alignment.Center,
        ) {
            // Shows how many streams got no tile, e.g. streamCount 7 with 3 tiles gives "+4". The
            // font size is a third of the box height taken as sp, e.g. a 60dp box gives 19.8sp.
            if (streamCount > 4) {
                Text(
                    text = "+${streamCount - tiles.size}",
                    modifier = Modifier.wrapContentHeight(),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.body1.copy(
                        color = Color.White,
                        fontSize = (maxHeight * 0.33f).value.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                )
            } else {
                // The icon edge is a third of the box height, so a 60dp box gives a 19.8dp icon.
                // Its description comes from a string resource for accessibility services.
                Icon(
                    Icons.Default.OpenInFull,
                    contentDescription = stringResource(id = R.string.media_expand_content_description),
                    modifier = Modifier.testTag(TestTags.Fab.expandIcon).size(maxHeight * 0.33f),
                    tint = Color.White,
                )
            }
        }
    }
}
