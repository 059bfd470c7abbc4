// Stand-in for the vendor's panels SDK, written from this project's calls only.
package io.telvatec.panel.common.internal.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import io.telvatec.panel.common.theme.LocalPanelColors
import io.telvatec.panel.common.theme.styles.LocalPanelAvatarStyle
import io.telvatec.ui.common.components.CoreImage

/** What [PanelAvatar] shows for a user: the initials, else the image at [imageUrl]. */
data class PanelAvatarUiState(
    val userId: String,
    val imageUrl: String?,
    val initials: String = "",
) {
    val avatarUrl: String?
        get() = imageUrl
}

/**
 * A user's avatar in [shape], on the avatar style's background: the initials when there are any,
 * else the image (a placeholder here, see [CoreImage]).
 */
@Composable
fun PanelAvatar(
    modifier: Modifier = Modifier,
    state: PanelAvatarUiState,
    shape: Shape = CircleShape,
) {
    BoxWithConstraints(
        modifier = modifier
            .clip(shape)
            .background(LocalPanelAvatarStyle.current.backgroundColor, shape),
        contentAlignment = Alignment.Center,
    ) {
        if (state.initials.isNotBlank()) {
            val fontSize = with(LocalDensity.current) { (minOf(maxWidth, maxHeight) * 0.45f).toSp() }
            Text(
                text = state.initials,
                color = LocalPanelColors.current.text,
                fontSize = fontSize,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
            )
        } else {
            CoreImage(
                url = state.imageUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
    }
}
