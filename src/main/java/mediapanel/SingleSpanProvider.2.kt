package mediapanel

import kotlin.jvm.internal.Lambda

/**
 * Singleton callback with no arguments. Invoking it has no effect.
 */
@Suppress("ktlint:standard:function-naming", "ktlint:standard:max-line-length")
internal object SingleSpanProvider : kotlin.jvm.functions.Function0<Unit>, Lambda<Unit>(0) {
    override fun invoke() {
    }
}
