/*
 * Base for a stream shown in the media panel, pairing a wrapped stream object with its user and
 * exposing activity and mute as state flows. Subclasses supply the stream and user and may
 * override the flows. Equality and hashing combine the wrapped stream, the user and getStream().
 */
package app.adapter

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

abstract class MediaPanelStream<out WrappedStream, out BaseStream>(
    private val stream: WrappedStream
) {

    abstract fun getStream(): BaseStream

    /**
     * These defaults are never changed in this class, so without an override a stream reads as
     * active and unmuted.
     */
    private val activeFlow = MutableStateFlow(true)

    open fun getActiveFlow(): StateFlow<Boolean> {
        return activeFlow
    }

    private val mutedFlow = MutableStateFlow(false)

    open fun getMutedFlow(): StateFlow<Boolean> {
        return mutedFlow
    }

    abstract fun getUser(): MediaPanelUser

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MediaPanelStream<*, *>

        if (stream != other.stream) return false
        if (getUser() != other.getUser()) return false
        if (getStream() != other.getStream()) return false

        return true
    }

    override fun hashCode(): Int {
        var result = stream.hashCode()
        result = 31 * result + getUser().hashCode()
        result = 31 * result + getStream().hashCode()
        return result
    }

}
