// Stand-in for the vendor's panels SDK, written from this project's calls only.
package io.telvatec.panel.common.theme

import androidx.compose.runtime.Composable
import io.telvatec.panel.common.theme.styles.AvatarStackStyle
import io.telvatec.panel.common.theme.styles.LocalPanelAvatarStackStyle

/** The theme values provided where it is read (each local's default outside any provider). */
object PanelsTheme {
    val icons: PanelIconography
        @Composable
        get() = LocalPanelIconography.current

    val avatarStackStyle: AvatarStackStyle
        @Composable
        get() = LocalPanelAvatarStackStyle.current
}
