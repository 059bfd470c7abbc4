/*
 * Turns a list index into a key: the boxed hash code of the item at that index, which throws if
 * the index is outside items.
 */
package mediapanel

import app.mediapanel.MediaPanelUser

@Suppress("ktlint:standard:function-naming", "ktlint:standard:max-line-length")
internal class HashCodeKeyMapper(
    private val items: List<MediaPanelUser<Any>>,
) : (Int) -> Any {
    /**
     * Equal items, or items whose hashes collide, get the same key.
     */
    override fun invoke(index: Int): Any = items[index].hashCode()
}
