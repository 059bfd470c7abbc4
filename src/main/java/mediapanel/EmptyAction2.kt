package mediapanel

import kotlin.jvm.internal.Lambda

/**
 * Callback that does nothing. Invoking it has no effect.
 */
@Suppress("ktlint:standard:function-naming", "ktlint:standard:max-line-length")
internal object EmptyAction2 : kotlin.jvm.functions.Function0<Unit>, Lambda<Unit>(0) {
    override fun invoke() {
    }
}
