/*
 * Maps a grid index to the hash code of the stream at that position.
 */
package media.panel.ui

import app.adapter.MediaPanelStream

internal class KeyFromIndex(private val items: List<MediaPanelStream<*, *>>) : (Int) -> Any {
    override fun invoke(index: Int) = items[index].hashCode()
}
