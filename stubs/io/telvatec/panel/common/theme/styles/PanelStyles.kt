// Stand-in for the vendor's panels SDK, written from this project's calls only.
package io.telvatec.panel.common.theme.styles

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// The default colours match the defaults of PanelColors.
private val DefaultText = Color(0xFF1F1F1F)
private val DefaultBorder = SolidColor(Color(0x1F000000))

/** How a user's avatar (and a participant tile) is drawn. */
@Immutable
class AvatarStyle(
    val shape: Shape = RoundedCornerShape(12.dp),
    val borderWidth: Dp = 1.dp,
    val borderColorBrush: Brush = DefaultBorder,
    val backgroundColor: Color = Color(0xFFE0E0E0),
)

/** How a row of overlapping avatars and its "+N" label are drawn. */
@Immutable
class AvatarStackStyle(
    val overflowLabelTextStyle: TextStyle = TextStyle(color = DefaultText, fontSize = 12.sp, fontWeight = FontWeight.Medium),
    val spacing: Dp = (-4).dp,
)

/** How a collapsed panel (bar or floating button) is drawn. */
@Immutable
class CollapsedPanelStyle(
    val shape: Shape = RoundedCornerShape(16.dp),
    val borderWidth: Dp = 1.dp,
    val borderColorBrush: Brush = DefaultBorder,
    val backgroundColorBrush: Brush = SolidColor(Color.White),
    val titleTextStyle: TextStyle = TextStyle(color = DefaultText, fontSize = 14.sp, fontWeight = FontWeight.SemiBold),
)

/** How the border of an expanded panel is drawn. */
@Immutable
class ExpandedPanelStyle(
    val borderWidth: Dp = 1.dp,
    val borderColorBrush: Brush = DefaultBorder,
)

val LocalPanelAvatarStyle: ProvidableCompositionLocal<AvatarStyle> = staticCompositionLocalOf { AvatarStyle() }

val LocalPanelAvatarStackStyle: ProvidableCompositionLocal<AvatarStackStyle> =
    staticCompositionLocalOf { AvatarStackStyle() }

val LocalPanelCollapsedPanelStyle: ProvidableCompositionLocal<CollapsedPanelStyle> =
    staticCompositionLocalOf { CollapsedPanelStyle() }

val LocalPanelExpandedPanelStyle: ProvidableCompositionLocal<ExpandedPanelStyle> =
    staticCompositionLocalOf { ExpandedPanelStyle() }
