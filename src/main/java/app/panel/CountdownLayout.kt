/*
 * Draws a countdown screen inside an enclosing ConstraintLayout: a cropped avatar, a
 * half-transparent black box over it, and centered white text naming the stream and the seconds
 * left. All three are centered on the parent and drawn in call order, so the box dims the image
 * and the text sits on top of both.
 */
package app.panel

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.constraintlayout.compose.ConstraintLayoutScope
import app.mediapanel.MediaPanelUserProperties
import io.telvatec.ui.common.components.CoreImage

@Composable
internal fun ConstraintLayoutScope.CountdownLayout(
    info: MediaPanelUserProperties,
    streamName: String,
    seconds: Int
) {
    // Resets the scope's reference state, so it has to run before createRefs below.
    reset()

    val (image, overlay, text) = createRefs()

    CoreImage(
        imageUrl = info.avatarUrl,
        contentScale = ContentScale.Crop,
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.5F))
            .constrainAs(image) {
                centerTo(parent)
            },
        contentDescription = null
    )

    // Same size and position as the image, and composed after it, so its half-transparent black
    // dims the avatar.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.5F))
            .constrainAs(overlay) {
                centerTo(parent)
            }
    )

    Text(
        text = "%2\$d seconds for %1\$s to go live".format(streamName, seconds),
        modifier = Modifier
            .constrainAs(text) {
                centerTo(parent)
            },
        color = Color.White,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.body2,
    )
}
