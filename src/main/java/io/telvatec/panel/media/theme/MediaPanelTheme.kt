/*
 * Exposes the media panel's colors, typography, tile shape and icons as composable getters. Each
 * getter reads the matching composition local, so values come from the nearest enclosing
 * MediaPanelTheme provider or the local's default.
 */
package io.telvatec.panel.media.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Shape
import io.telvatec.panel.common.theme.LocalPanelColors
import io.telvatec.panel.common.theme.PanelColors
import io.telvatec.panel.common.theme.PanelIconography

object MediaPanelTheme {
    val colors: PanelColors
        @Composable
        get() = LocalPanelColors.current

    val typography: MediaPanelTypography
        @Composable
        get() = LocalMediaPanelTypography.current

    /**
     * Returns the shape provided by MediaPanelTheme, which is the avatar style's shape rather than
     * a separate setting.
     */
    val tileShape: Shape
        @Composable
        get() = LocalMediaPanelTileShape.current

    val icons: PanelIconography
        @Composable
        get() = LocalMediaPanelIconography.current
}
