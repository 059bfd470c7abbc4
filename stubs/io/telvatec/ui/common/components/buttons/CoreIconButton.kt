// Stand-in for the vendor's panels SDK (its UI commons), written from this project's calls only.
package io.telvatec.ui.common.components.buttons

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role

/**
 * A round button showing only an icon, drawn in [style]. The icon is given as [icon] or
 * [iconRes]; [contentDescription] is what accessibility services read.
 */
@Composable
fun CoreIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    @DrawableRes icon: Int? = null,
    @DrawableRes iconRes: Int? = null,
    contentDescription: String? = null,
    style: ButtonStyle = ButtonStyle.translucentButtonStyle(),
    enabled: Boolean = true,
) {
    val iconId = requireNotNull(icon ?: iconRes) { "CoreIconButton needs icon or iconRes" }
    val borderModifier = style.border?.let { Modifier.border(it, style.shape) } ?: Modifier
    Box(
        modifier = modifier
            .defaultMinSize(minWidth = style.size.minHeight, minHeight = style.size.minHeight)
            .clip(style.shape)
            .background(if (enabled) style.backgroundColor else style.disabledBackgroundColor, style.shape)
            .then(borderModifier)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            painter = painterResource(iconId),
            contentDescription = contentDescription,
            modifier = Modifier.size(style.size.iconSize),
            tint = if (enabled) style.contentColor else style.disabledContentColor,
        )
    }
}
