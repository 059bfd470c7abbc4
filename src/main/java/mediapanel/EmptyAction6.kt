/*
 * No-op action object; calling invoke does nothing and returns immediately.
 */
package mediapanel

@Suppress("ktlint:standard:function-naming", "ktlint:standard:max-line-length")
internal object EmptyAction6 : () -> Unit {
    override fun invoke() {
    }
}
