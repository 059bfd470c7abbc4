/*
 * Wraps a no-argument action in its own function object, which runs the action each time it is
 * invoked.
 */
package media.panel.ui

internal class DelegatingAction(
    private val action: () -> Unit,
) : () -> Unit {
    override fun invoke() = action()
}
