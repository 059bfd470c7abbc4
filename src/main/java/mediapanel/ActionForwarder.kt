package mediapanel

import kotlin.jvm.internal.Lambda

@Suppress("ktlint:standard:function-naming", "ktlint:standard:max-line-length")
internal class ActionForwarder(
    private val onClick: () -> Unit,
) : kotlin.jvm.functions.Function0<Unit>, Lambda<Unit>(0) {
    /**
     * Runs onClick on each call, with no condition or argument added.
     */
    override fun invoke() {
        onClick()
    }
}
