/*
 * Holds optional text overrides for the media panel's buttons, empty-call message, tooltip and
 * status labels, and shares them through a static composition local whose default is null.
 */
package io.telvatec.panel.media.config

import androidx.compose.runtime.staticCompositionLocalOf

data class MediaPanelStrings @JvmOverloads constructor(
  val joinButton: String? = null,
  val joiningButton: String? = null,
  val leaveButton: String? = null,
  val retryButton: String? = null,
  val emptyCallTitle: String? = null,
  val emptyCallSubtitle: String? = null,
  val joinButtonTooltip: String? = null,
  val channelIsFullLabel: String? = null,
  val usersActiveLabel: String? = null,
  val genericErrorLabel: String? = null,
)

/**
 * Null when nothing provides strings, so every reader needs its own fallback.
 */
val LocalMediaPanelStrings = staticCompositionLocalOf<MediaPanelStrings?> { null }
