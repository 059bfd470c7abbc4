// Stand-in for the vendor's panels SDK (its UI commons), written from this project's calls only.
package io.telvatec.ui.common.components.buttons

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Button sizes: the least height, the icon size and the horizontal padding. */
enum class ButtonSize(internal val minHeight: Dp, internal val iconSize: Dp, internal val horizontalPadding: Dp) {
    SMALL(minHeight = 36.dp, iconSize = 18.dp, horizontalPadding = 12.dp),
    REGULAR(minHeight = 44.dp, iconSize = 24.dp, horizontalPadding = 16.dp),
}
