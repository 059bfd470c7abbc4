package mediapanel

import kotlin.jvm.internal.Lambda

@Suppress("ktlint:standard:function-naming", "ktlint:standard:max-line-length")
internal class ConditionalInvoke(
    private val expanded: Boolean,
    private val onClick: () -> Unit,
) : kotlin.jvm.functions.Function0<Unit>, Lambda<Unit>(0) {
    override fun invoke() {
        // expanded is fixed when this is built, so clicks pass through only if collapsed.
        if (!expanded) {
            onClick()
        }
    }
}
