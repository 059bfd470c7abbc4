/*
 * Function object that forwards each call to the callback unless it was built disabled; the flag
 * is fixed at construction.
 */
package mediapanel

internal class ConditionalCallback(
    private val disabled: Boolean,
    private val callback: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (!disabled) {
            callback()
        }
    }
}
