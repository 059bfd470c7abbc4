/*
 * Walks a Context's chain of wrapper base contexts until it reaches a ComponentActivity, and
 * throws IllegalStateException when the chain ends without one.
 */
package ui.context

import android.content.Context
import android.content.ContextWrapper
import androidx.activity.ComponentActivity

internal fun Context.findComponentActivity(): ComponentActivity {
    return when (this) {
        is ComponentActivity -> this
        is ContextWrapper -> baseContext.findComponentActivity()
        else -> throw IllegalStateException("No ComponentActivity found!")
    }
}
