/*
 * Composes a go-live countdown overlay into a ConstraintLayout scope that the caller owns. It
 * draws the user's avatar cropped to fill, a half-transparent black box over it, and a white line
 * giving the seconds left. Each invocation resets the scope before creating fresh refs. Afterwards
 * it calls onChanged if the scope's helpers hash code differs from the value read before
 * composing.
 */
package media.panel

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
import app.adapter.MediaPanelUser
import io.telvatec.ui.common.components.CoreImage

class GoLiveCountdown(
    val scope: ConstraintLayoutScope,
    /**
     *  Called when the helpers hash code of [scope] changed while composing this content.
     */
    val onChanged: () -> Unit,
    val item: MediaPanelUser,
    val displayName: String,
    val seconds: Int,
) {
    @Composable
    operator fun invoke() {
        // The hash code is read before reset, so the check at the end compares the value left by
        // the previous content with the one produced now.
        val helpersHashCode = scope.helpersHashCode
        scope.reset()
        val (avatarImage, bgImage, txt) = scope.createRefs()
        CoreImage(
            item.avatarUrl,
            null,
            modifier = with(scope) {
                Modifier.fillMaxSize()
                    .background(color = Color.Black.copy(alpha = 0.5f))
                    .constrainAs(avatarImage, TopStartToParent)
            },
            contentScale = ContentScale.Crop,
        )

        // The box is emitted after the avatar, so it lies over it and darkens it with a further
        // 50% black.
        Box(modifier = with(scope) {
            Modifier.fillMaxSize()
                .background(color = Color.Black.copy(alpha = 0.5f))
                .constrainAs(bgImage, TopStartToParentLink)
        }, )

        // The arguments are positional: the second one, seconds, fills the number and the first,
        // displayName, fills the name. For example, displayName "host" with seconds 5 gives "5
        // seconds for host to go live".
        val countdownText = String.format("%2\$d seconds for %1\$s to go live", displayName, seconds)
        Text(
            text = countdownText,
            modifier = with(scope) {
                Modifier.constrainAs(
                    txt,
                    WrapContentParentConstraints,
                )
            }, color = Color.White, style = MaterialTheme.typography.body2, textAlign = TextAlign.Center,
        )


        // The callback fires only on a change, so a recomposition that yields the same helpers
        // hash code does not call it.
        if (helpersHashCode != scope.helpersHashCode) {
            onChanged()
        }
    }
}
