package mediapanel

import app.mediapanel.MediaPanelUser
import kotlin.jvm.internal.Lambda

@Suppress("ktlint:standard:function-naming", "ktlint:standard:max-line-length")
internal class ItemKeyMapper2(
    private val items: List<MediaPanelUser<Any>>,
) : kotlin.jvm.functions.Function1<Int, Any>, Lambda<Any>(1) {
    /**
     * Equal items, or items whose hashes collide, get the same key.
     */
    override fun invoke(index: Int): Any = items[index].hashCode()
}
