// Stand-in for the vendor's panels SDK (its UI commons), written from this project's calls only.
package io.telvatec.ui.common.components.buttons

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.unit.dp
import io.telvatec.panel.common.theme.LocalPanelColors

/**
 * How a [CoreButton] or [CoreIconButton] is drawn. The factories take some values under two
 * names (`backgroundColor`/`colorBackground`, `contentColor`/`colorForeground`,
 * `size`/`buttonSize`); an unspecified colour takes the theme's.
 */
@Immutable
class ButtonStyle internal constructor(
    internal val backgroundColor: Color,
    internal val disabledBackgroundColor: Color,
    internal val contentColor: Color,
    internal val disabledContentColor: Color,
    internal val size: ButtonSize,
    internal val shape: Shape,
    internal val border: BorderStroke? = null,
) {
    companion object {
        /** A filled button, primary by default. */
        @Composable
        fun containedButtonStyle(
            backgroundColor: Color = Color.Unspecified,
            colorBackground: Color = Color.Unspecified,
            disabledBackgroundColor: Color = Color.Unspecified,
            contentColor: Color = Color.Unspecified,
            colorForeground: Color = Color.Unspecified,
            size: ButtonSize? = null,
            buttonSize: ButtonSize? = null,
            shape: Shape = PillShape,
        ): ButtonStyle {
            val colors = LocalPanelColors.current
            val background = backgroundColor.takeOrElse { colorBackground }.takeOrElse { colors.primary }
            val content = contentColor.takeOrElse { colorForeground }.takeOrElse { colors.primaryContrast }
            return ButtonStyle(
                backgroundColor = background,
                disabledBackgroundColor = disabledBackgroundColor.takeOrElse { background.copy(alpha = 0.38f) },
                contentColor = content,
                disabledContentColor = content.copy(alpha = 0.6f),
                size = size ?: buttonSize ?: ButtonSize.REGULAR,
                shape = shape,
            )
        }

        /** A button on the theme's translucent fill, in the theme's text colour by default. */
        @Composable
        fun translucentButtonStyle(
            contentColor: Color = Color.Unspecified,
            size: ButtonSize? = null,
            buttonSize: ButtonSize? = null,
        ): ButtonStyle {
            val colors = LocalPanelColors.current
            val content = contentColor.takeOrElse { colors.text }
            return ButtonStyle(
                backgroundColor = colors.translucent,
                disabledBackgroundColor = colors.translucent,
                contentColor = content,
                disabledContentColor = content.copy(alpha = 0.38f),
                size = size ?: buttonSize ?: ButtonSize.REGULAR,
                shape = PillShape,
            )
        }

        /** A button with a 1 dp border in its content colour (the theme's primary by default). */
        @Composable
        fun outlinedButtonStyle(
            backgroundColor: Color = Color.Transparent,
            contentColor: Color = Color.Unspecified,
            size: ButtonSize? = null,
        ): ButtonStyle {
            val content = contentColor.takeOrElse { LocalPanelColors.current.primary }
            return ButtonStyle(
                backgroundColor = backgroundColor,
                disabledBackgroundColor = backgroundColor,
                contentColor = content,
                disabledContentColor = content.copy(alpha = 0.38f),
                size = size ?: ButtonSize.REGULAR,
                shape = PillShape,
                border = BorderStroke(1.dp, content),
            )
        }

        private val PillShape = RoundedCornerShape(percent = 50)
    }
}
