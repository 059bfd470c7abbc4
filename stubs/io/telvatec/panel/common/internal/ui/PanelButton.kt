// Stand-in for the vendor's panels SDK, written from this project's calls only.
package io.telvatec.panel.common.internal.ui

import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.testTag
import io.telvatec.ui.common.components.buttons.ButtonSize
import io.telvatec.ui.common.components.buttons.ButtonStyle
import io.telvatec.ui.common.components.buttons.CoreButton
import io.telvatec.ui.common.components.buttons.CoreIconButton

/** A button a panel shows; [key] identifies it to the click handler and is its test tag. */
sealed class PanelButtonUiState(val key: String) {
    @get:DrawableRes
    abstract val icon: Int
    abstract val style: Style
    abstract val isEnabled: Boolean

    /** A button showing only [icon]. */
    data class IconButton(
        val id: String,
        override val icon: Int,
        val contentDescription: String,
        override val style: Style,
        override val isEnabled: Boolean,
    ) : PanelButtonUiState(id)

    /** A button showing [icon] and [text]. */
    data class IconTextButton(
        val id: String,
        override val icon: Int,
        val text: String,
        override val style: Style,
        override val isEnabled: Boolean,
    ) : PanelButtonUiState(id)

    enum class Style {
        /** On the theme's translucent fill, in the theme's text colour. */
        Translucent,
    }
}

/**
 * Draws the button [state] (also taken as [buttonState] or [button]) and calls the click
 * handler ([onClick] or [onButtonClick]) with it. [contentColor] or [color] tints its content and
 * [backgroundColor] fills it; unspecified colours and a null [shape] keep the style's.
 */
@Composable
fun PanelButton(
    state: PanelButtonUiState? = null,
    modifier: Modifier = Modifier,
    buttonState: PanelButtonUiState? = null,
    button: PanelButtonUiState? = null,
    shape: Shape? = null,
    size: ButtonSize = ButtonSize.SMALL,
    contentColor: Color = Color.Unspecified,
    color: Color = Color.Unspecified,
    backgroundColor: Color = Color.Unspecified,
    onButtonClick: ((PanelButtonUiState) -> Unit)? = null,
    onClick: ((PanelButtonUiState) -> Unit)? = null,
) {
    val shown = requireNotNull(state ?: buttonState ?: button) { "PanelButton needs state, buttonState or button" }
    val styleDefaults = when (shown.style) {
        PanelButtonUiState.Style.Translucent -> ButtonStyle.translucentButtonStyle(size = size)
    }
    val content = if (contentColor != Color.Unspecified) contentColor else color
    val style = ButtonStyle(
        backgroundColor = if (backgroundColor != Color.Unspecified) backgroundColor else styleDefaults.backgroundColor,
        disabledBackgroundColor = styleDefaults.disabledBackgroundColor,
        contentColor = if (content != Color.Unspecified) content else styleDefaults.contentColor,
        disabledContentColor = styleDefaults.disabledContentColor,
        size = size,
        shape = shape ?: styleDefaults.shape,
        border = styleDefaults.border,
    )
    val handler = onClick ?: onButtonClick
    val click: () -> Unit = { handler?.invoke(shown) }
    val tagged = modifier.testTag(shown.key)
    when (shown) {
        is PanelButtonUiState.IconButton -> CoreIconButton(
            onClick = click,
            modifier = tagged,
            icon = shown.icon,
            contentDescription = shown.contentDescription,
            style = style,
            enabled = shown.isEnabled,
        )
        is PanelButtonUiState.IconTextButton -> CoreButton(
            text = shown.text,
            onClick = click,
            modifier = tagged,
            style = style,
            enabled = shown.isEnabled,
            icon = shown.icon,
        )
    }
}
