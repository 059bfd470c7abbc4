/*
 * Declares static composition locals for media panel typography, tile shape and iconography, and
 * the MediaPanelTheme composable that fills them. The composable builds typography from the
 * enclosing MaterialTheme and the given text color. It then provides colors, avatar styles,
 * typography, icons and tile shape to its content in one provider. Content reads them through the
 * MediaPanelTheme object. Outside any provider, those reads fall back to the locals' defaults.
 */
@file:SuppressLint("CompositionLocalNaming")
@file:JvmName("MediaPanelThemeKt")

package io.telvatec.panel.media.theme

import android.annotation.SuppressLint
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp
import app.mediapanel.RedondoMediaPanelUser
import app.panel.MediaPanel
import io.telvatec.panel.common.theme.LocalPanelColors
import io.telvatec.panel.common.theme.LocalPanelIconography
import io.telvatec.panel.common.theme.PanelColors
import io.telvatec.panel.common.theme.PanelIconography
import io.telvatec.panel.common.theme.styles.AvatarStackStyle
import io.telvatec.panel.common.theme.styles.AvatarStyle
import io.telvatec.panel.common.theme.styles.LocalPanelAvatarStackStyle
import io.telvatec.panel.common.theme.styles.LocalPanelAvatarStyle

/**
 * Static locals do not track readers, so providing a new value recomposes the whole provided
 * subtree. With no provider, reads give RectangleShape, a default-constructed MediaPanelTypography
 * and a default PanelIconography.
 */
private val _LocalMediaPanelTileShape = staticCompositionLocalOf<Shape> { RectangleShape }
private val _LocalMediaPanelTypography = staticCompositionLocalOf { MediaPanelTypography() }
private val _LocalMediaPanelIconography = staticCompositionLocalOf { PanelIconography() }

/**
 * The getter returns the same private local each time and is only callable from composition.
 */
val LocalMediaPanelTileShape: ProvidableCompositionLocal<Shape>
    @Composable
    get() = _LocalMediaPanelTileShape

val LocalMediaPanelTypography: ProvidableCompositionLocal<MediaPanelTypography>
    @Composable
    get() = _LocalMediaPanelTypography

val LocalMediaPanelIconography: ProvidableCompositionLocal<PanelIconography>
    @Composable
    get() = _LocalMediaPanelIconography

/**
 * The parameter defaults read the enclosing locals, so a nested MediaPanelTheme inherits outer
 * values unless a caller overrides them.
 */
@Composable
fun MediaPanelTheme(
    colors: PanelColors = LocalPanelColors.current,
    icons: PanelIconography = LocalPanelIconography.current,
    avatarStyle: AvatarStyle = LocalPanelAvatarStyle.current,
    avatarStackStyle: AvatarStackStyle = LocalPanelAvatarStackStyle.current,
    content: @Composable () -> Unit,
) {
    // Rebuilt from MaterialTheme on every call. The title is 28sp with a matching line
    // height, and the subtitle uses the text color at 0.8 alpha.
    val typography = MediaPanelTypography(
        expandedTitle = MaterialTheme.typography.h5.copy(
            color = colors.text,
            fontSize = 28.sp,
            lineHeight = 28.sp,
        ),
        expandedSubtitle = MaterialTheme.typography.subtitle1.copy(color = colors.text.copy(0.8f)),
    )

    // The tile shape is taken from avatarStyle.shape, so changing the avatar style also reshapes
    // tiles.
    CompositionLocalProvider(
        LocalPanelColors provides colors,
        LocalPanelAvatarStyle provides avatarStyle,
        LocalPanelAvatarStackStyle provides avatarStackStyle,
        LocalMediaPanelTypography provides typography,
        LocalMediaPanelIconography provides icons,
        LocalMediaPanelTileShape provides avatarStyle.shape
    ) {
        content()
    }
}

@Preview
@Composable
private fun Preview_MediaPanelTheme() {
    // MaterialTheme supplies the h5 and subtitle1 base styles that the typography copies.
    MaterialTheme {
        MediaPanelTheme {
            MediaPanel(RedondoMediaPanelUser(null, "preview", "Nils Frahm", null))
        }
    }
}
