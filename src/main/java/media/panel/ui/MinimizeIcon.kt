/*
 * Draws the collapse icon chosen by the expanded-state options, with a localized content
 * description for accessibility. The icon is tinted with the panel theme's text color so it
 * matches the surrounding text.
 */
package media.panel.ui

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import io.telvatec.panel.media.R
import io.telvatec.panel.media.config.ExpandedStateOptions
import io.telvatec.panel.media.theme.MediaPanelTheme

internal class MinimizeIcon(private val options: ExpandedStateOptions) : @Composable () -> Unit {
    @Composable
    override fun invoke() = Image(
        painter = painterResource(options.collapseIconOrDefault()),
        contentDescription = stringResource(R.string.media_panel_minimize_nav_button_content_description),
        colorFilter = ColorFilter.tint(MediaPanelTheme.colors.text),
    )
}
