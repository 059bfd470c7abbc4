/*
 * Maps a list position to a key string, namely the toString of the user at that index; an index
 * outside the list throws.
 */
package mediapanel

import app.mediapanel.MediaPanelUser

internal class ItemKeyMapper(
    private val items: List<MediaPanelUser<Any>>,
) : Function1<Int, String> {
    override fun invoke(index: Int): String {
        val user = items[index]
        return user.toString()
    }
}
