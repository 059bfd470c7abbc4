package media.panel.ui

import app.adapter.MediaPanelStream

/**
 * Keys come from toString, so distinct streams need distinct string forms.
 */
internal class ToStringKeyProvider(private val items: List<MediaPanelStream<*, *>>) : (Int) -> Any {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(index: Int) = (items as List<MediaPanelStream<Any, Any>>)[index].toString()
}
