/*
 * Wraps a no-argument callback as a function object that calls it on each invocation.
 */
package mediapanel

internal class CallbackRunner(
    private val callback: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        callback()
    }
}
