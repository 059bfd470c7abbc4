/*
 * Bundles two Compose text styles, 28sp and 14sp by default, overridable through constructor
 * arguments or copy.
 */
package io.telvatec.panel.media.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp

data class MediaPanelTypography(
    val expandedTitle: TextStyle = TextStyle(fontSize = 28.sp),
    val expandedSubtitle: TextStyle = TextStyle(fontSize = 14.sp),
)
