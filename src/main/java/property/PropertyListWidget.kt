/*
 * Renders a map of properties as small text lines stacked in a column on a semi-transparent green
 * background, and the whole box can be clickable.
 */
@file:JvmName("PropertyListWidget")

package property

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.annotations.ApiStatus

/**
 * Shows a list of properties.
 */
@Composable
@ApiStatus.Internal
fun PropertyList(modifier: Modifier = Modifier, properties: Map<String, Any>, onClick: (() -> Unit)? = null) {

    // The click handler is attached after the padding, so the 2dp padded rim is not part of the
    // clickable area. With a null onClick the modifier is left unclickable.
    val mutableModifier = modifier
        .background(Color.Green.copy(alpha = 0.4f))
        .padding(2.dp)
        .let { mod ->
            onClick?.let {
                mod.clickable {
                    onClick.invoke()
                }
            } ?: mod
        }

    Column(
        modifier = mutableModifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // Lines follow the map's key iteration order, and each value is shown through string
        // interpolation. An empty map yields only the tinted padded box.
        properties.keys.forEach {
            // Each entry is cut to at most two lines, with an ellipsis where the text is longer.
            Text(
                text = "$it : ${properties[it]}",
                color = MaterialTheme.colors.onBackground,
                fontSize = 8.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
        }
    }
}
