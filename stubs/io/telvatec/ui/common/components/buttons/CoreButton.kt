// Stand-in for the vendor's panels SDK (its UI commons), written from this project's calls only.
package io.telvatec.ui.common.components.buttons

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * A Material button with [text] and an optional leading icon, drawn in [style]. The icon may be
 * given as [icon], [iconRes] or [leadingIcon] (the first one given is shown). An empty [text]
 * leaves only the icon, or a plain shape of the style when there is no icon.
 */
@Composable
fun CoreButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: ButtonStyle = ButtonStyle.containedButtonStyle(),
    enabled: Boolean = true,
    @DrawableRes icon: Int? = null,
    @DrawableRes iconRes: Int? = null,
    @DrawableRes leadingIcon: Int? = null,
) {
    val iconId = icon ?: iconRes ?: leadingIcon
    Button(
        onClick = onClick,
        modifier = modifier.defaultMinSize(minHeight = style.size.minHeight),
        enabled = enabled,
        elevation = null,
        shape = style.shape,
        border = style.border,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = style.backgroundColor,
            contentColor = style.contentColor,
            disabledBackgroundColor = style.disabledBackgroundColor,
            disabledContentColor = style.disabledContentColor,
        ),
        contentPadding = PaddingValues(horizontal = style.size.horizontalPadding),
    ) {
        if (iconId != null) {
            Icon(
                painter = painterResource(iconId),
                contentDescription = null,
                modifier = Modifier.size(style.size.iconSize),
            )
            if (text.isNotEmpty()) Spacer(Modifier.width(8.dp))
        }
        if (text.isNotEmpty()) {
            Text(text = text, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}
