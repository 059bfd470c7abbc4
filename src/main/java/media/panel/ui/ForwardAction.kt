/*
 * Wraps a callback so that invoking this object simply runs it unchanged.
 */
package media.panel.ui

internal class ForwardAction(private val onClick: () -> Unit) : () -> Unit {
    override fun invoke() = onClick()
}
