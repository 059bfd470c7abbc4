/*
 * A shared no-argument callback that does nothing when invoked.
 */
package mediapanel

internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
