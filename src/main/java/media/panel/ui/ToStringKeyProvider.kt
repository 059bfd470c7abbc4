/*
 * Maps a grid index to the string form of the stream at that position, for use as its grid key.
 */
package media.panel.ui

import app.adapter.MediaPanelStream

internal class ToStringKeyProvider(private val items: List<MediaPanelStream<*, *>>) : (Int) -> Any {
    override fun invoke(index: Int) = items[index].toString()
}
