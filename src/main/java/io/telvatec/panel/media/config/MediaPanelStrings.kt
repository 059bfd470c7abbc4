package io.telvatec.panel.media.config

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
