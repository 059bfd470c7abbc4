/*
 * Exposes a wrapped callback as a () -> Unit object.
 */
package media.panel.ui

private class RunCallbackTwo(
  private val callback: () -> Unit,
) : () -> Unit {
  override fun invoke() = callback()
}
