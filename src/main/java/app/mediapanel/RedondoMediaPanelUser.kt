/*
 * Concrete panel user built from raw stream and profile values. A non-null stream is wrapped in a
 * monitor that is seeded with the given mute flag, and release detaches that monitor's stream
 * delegates.
 */
package app.mediapanel

class RedondoMediaPanelUser(
  stream: Any?,
  userId: String,
  displayName: String?,
  avatarUrl: String?,
  audioMuted: Boolean,
  canPublish: Boolean
) : MediaPanelUser<Any>() {

  /**
   * Defaults to muted audio with publishing allowed.
   */
  constructor(
    stream: Any?,
    userId: String,
    displayName: String?,
    avatarUrl: String?,
  ) : this(stream, userId, displayName, avatarUrl, audioMuted = true, canPublish = true)

  override val properties: MediaPanelUserProperties = MediaPanelUserProperties(
    id = userId,
    displayName = displayName,
    avatarUrl = avatarUrl,
    canPublish = canPublish
  )

  override val stream: MediaStreamMonitor? =
    stream?.let { MediaStreamMonitor(it, audioMuted) }

  /**
   * Until this runs, the wrapped stream keeps the monitor's delegates attached and keeps updating
   * its flows.
   */
  internal fun release() {
    stream?.detachDelegates()
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (this::class != other?.let { it::class }) return false
    if (!super.equals(other)) return false

    other as RedondoMediaPanelUser

    if (stream != other.stream) return false
    if (properties != other.properties) return false
    return true
  }

  override fun hashCode() = (((super.hashCode() * 31 + (stream?.hashCode() ?: 0)) * 31) +
      (stream?.hashCode() ?: 0)) * 31 + properties.hashCode()
}
