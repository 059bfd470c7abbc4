/*
 * Wraps a no-argument callback in a function object that calls it on each invoke.
 */
package mediapanel

@Suppress("ktlint:standard:function-naming", "ktlint:standard:max-line-length")
internal class ActionForwarder(
    private val onClick: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onClick()
    }
}
