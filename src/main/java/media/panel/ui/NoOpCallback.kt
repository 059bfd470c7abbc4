/*
 * Shared singleton callback that takes no arguments and does nothing when called.
 */
package media.panel.ui

internal object NoOpCallback : () -> Unit {
    override fun invoke() = Unit
}
