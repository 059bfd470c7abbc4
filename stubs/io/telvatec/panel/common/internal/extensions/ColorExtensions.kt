// Stand-in for the vendor's panels SDK, written from this project's calls only.
package io.telvatec.panel.common.internal.extensions

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor

/** A brush that paints this one colour. */
fun Color.toSolidColor(): Brush = SolidColor(this)
