/*
 * Base type for a panel user, pairing fixed properties with an optional stream monitor. Equality
 * requires the same runtime class, an equal stream and equal properties.
 */
package app.mediapanel

/**
 * Represents a user in a [MediaPanel].
 */
abstract class MediaPanelUser<out BaseStream> internal constructor() {

  internal abstract val properties: MediaPanelUserProperties

  internal abstract val stream: MediaStreamMonitor?

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (this::class != other?.let { it::class }) return false

    other as MediaPanelUser<*>

    if (stream != other.stream) return false
    if (properties != other.properties) return false
    return stream == other.stream
  }

  override fun hashCode() = (((stream?.hashCode() ?: 0) * 31 + properties.hashCode()) * 31) +
      (stream?.hashCode() ?: 0)
}
