// Stand-in for the vendor's panels SDK (its UI commons), written from this project's calls only.
package io.telvatec.ui.common.components

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

/**
 * An image from a URL, given as [url] or [imageUrl]. This stand-in loads nothing from the network:
 * it always shows a placeholder (a grey person silhouette), scaled by [contentScale].
 */
@Composable
fun CoreImage(
    url: String? = null,
    contentDescription: String? = null,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit,
    imageUrl: String? = null,
) {
    Image(
        painter = rememberVectorPainter(PlaceholderPerson),
        contentDescription = contentDescription,
        modifier = modifier,
        contentScale = contentScale,
    )
}

private val PlaceholderPerson: ImageVector =
    ImageVector.Builder(
        name = "PlaceholderPerson",
        defaultWidth = 48.dp,
        defaultHeight = 48.dp,
        viewportWidth = 24f,
        viewportHeight = 24f,
    )
        .path(fill = SolidColor(Color(0xFFBDBDBD))) {
            moveTo(0f, 0f)
            horizontalLineTo(24f)
            verticalLineTo(24f)
            horizontalLineTo(0f)
            close()
        }
        .path(fill = SolidColor(Color(0xFFF5F5F5))) {
            // The head: a circle of radius 4.5 around (12, 9).
            moveTo(16.5f, 9f)
            arcToRelative(4.5f, 4.5f, 0f, isMoreThanHalf = true, isPositiveArc = true, dx1 = -9f, dy1 = 0f)
            arcToRelative(4.5f, 4.5f, 0f, isMoreThanHalf = true, isPositiveArc = true, dx1 = 9f, dy1 = 0f)
            close()
            // The shoulders, down to the bottom edge.
            moveTo(3.5f, 24f)
            curveTo(3.5f, 17f, 20.5f, 17f, 20.5f, 24f)
            close()
        }
        .build()
