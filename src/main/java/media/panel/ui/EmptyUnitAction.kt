/*
 * Shared single instance of a no-argument callback that does nothing when called.
 */
package media.panel.ui

private class EmptyUnitAction private constructor() : () -> Unit {
    override fun invoke() {}

    companion object {
        val instance = EmptyUnitAction()
    }
}
