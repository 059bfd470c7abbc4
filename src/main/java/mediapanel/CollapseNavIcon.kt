/*
 * Builds a composable lambda that draws the collapse icon resolved through collapseIconOrDefault
 * from the given options. The icon is tinted with the theme's text color and labelled with a
 * string resource for accessibility. The painter is resolved only when the lambda is composed, not
 * when CollapseNavIcon is called.
 */
package mediapanel

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import io.telvatec.panel.media.R
import io.telvatec.panel.media.config.ExpandedStateOptions
import io.telvatec.panel.media.theme.MediaPanelTheme

@Suppress("ktlint:standard:function-naming", "ktlint:standard:max-line-length")
internal fun CollapseNavIcon(
    options: ExpandedStateOptions,
): @Composable () -> Unit = {
    Image(
        painter = painterResource(options.collapseIconOrDefault()),
        contentDescription = stringResource(R.string.media_panel_minimize_nav_button_content_description),
        colorFilter = ColorFilter.tint(MediaPanelTheme.colors.text),
    )
}
