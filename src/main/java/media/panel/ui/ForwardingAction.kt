/*
 * Function object that runs the wrapped no-argument action each time it is invoked.
 */
package media.panel.ui

internal class ForwardingAction(
    private val action: () -> Unit,
) : () -> Unit {
    override fun invoke() = action()
}
