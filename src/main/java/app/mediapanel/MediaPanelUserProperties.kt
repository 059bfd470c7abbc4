/*
 * Immutable identity, profile and publishing-permission fields that feed user equality.
 */
package app.mediapanel

internal data class MediaPanelUserProperties(
  val id: String,
  val displayName: String?,
  val avatarUrl: String?,
  val canPublish: Boolean
)
