// Stand-in for the vendor's panels SDK, written from this project's calls only.
package io.telvatec.panel.common.theme

import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/** The colours of the panels; the defaults are a light theme. */
@Immutable
class PanelColors(
    val primary: Color = Color(0xFF3D5AFE),
    val primaryContrast: Color = Color.White,
    val text: Color = Color(0xFF1F1F1F),
    val subtext: Color = Color(0xFF6B6B6B),
    val danger: Color = Color(0xFFD32F2F),
    val dangerContrast: Color = Color.White,
    val translucent: Color = Color(0x1F000000),
    val background: Color = Color.White,
    val surface: Color = Color(0xFFF3F3F3),
)

val LocalPanelColors: ProvidableCompositionLocal<PanelColors> = staticCompositionLocalOf { PanelColors() }
