/*
 * Activity-result callback that discards every result it receives.
 */
package media.panel.ui

import androidx.activity.result.ActivityResult

object IgnoreActivityResult : (ActivityResult) -> Unit {
  override fun invoke(result: ActivityResult) = Unit
}
