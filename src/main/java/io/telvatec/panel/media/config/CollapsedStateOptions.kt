/*
 * Holds the settings for the collapsed media panel as a sealed hierarchy. Each subclass passes
 * optional label texts and drawable resource ids up to the base class, which keeps them private.
 * The base class exposes them only through the OrDefault getters. Those getters resolve each value
 * at composition time, and they must be read from inside a composable because they read
 * composition locals or the theme.
 */
package io.telvatec.panel.media.config

import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import io.telvatec.panel.common.internal.ui.PanelButtonUiState
import io.telvatec.panel.media.theme.MediaPanelTheme
import panel.strings.channelIsFullText as defaultChannelIsFullText
import panel.strings.genericErrorLabelText as defaultGenericErrorLabelText
import panel.strings.joinButtonText as defaultJoinButtonText
import panel.strings.joinButtonTooltipText as defaultJoinButtonTooltip
import panel.strings.joiningButtonText as defaultJoiningButtonText
import panel.strings.leaveButtonText as defaultLeaveButtonText
import panel.strings.retryButtonText as defaultRetryButtonText
import panel.strings.usersActiveLabelText as defaultUsersActiveLabelText

/** The layout of the [CollapsedState] of the [MediaPanel]. */
sealed class CollapsedStateOptions(
  val panelTitle: String? = null,
  val panelSubtitle: String? = null,
  private val joinButtonText: String? = null,
  private val joiningButtonText: String? = null,
  private val joinButtonTooltip: String? = null,
  private val leaveButtonText: String? = null,
  private val retryButtonText: String? = null,
  private val channelIsFullLabelText: String? = null,
  private val usersActiveLabelText: String? = null,
  private val genericErrorLabelText: String? = null,
  @DrawableRes private val leaveCallIcon: Int? = null,
  @DrawableRes private val micEnabledIcon: Int? = null,
  @DrawableRes private val micDisabledIcon: Int? = null,
) {

  /**
   * Collapsed state of the [MediaPanel] shown as a bar.
   *
   * @property maxAvatars The maximal number of avatars to show in the bar.
   * @property buttons The buttons of the bar; always empty.
   */
  class Bar @JvmOverloads constructor(
    val maxAvatars: Int = 5,
    panelTitle: String? = null,
    panelSubtitle: String? = null,
    joinButtonText: String? = null,
    joiningButtonText: String? = null,
    joinButtonTooltipText: String? = null,
    leaveButtonText: String? = null,
    retryButtonText: String? = null,
    channelIsFullText: String? = null,
    usersActiveLabelText: String? = null,
    genericErrorLabelText: String? = null,
    @DrawableRes leaveCallIcon: Int? = null,
    @DrawableRes micEnabledIcon: Int? = null,
    @DrawableRes micDisabledIcon: Int? = null,
  ) : CollapsedStateOptions(
    panelTitle,
    panelSubtitle,
    joinButtonText,
    joiningButtonText,
    joinButtonTooltipText,
    leaveButtonText,
    retryButtonText,
    channelIsFullText,
    usersActiveLabelText,
    genericErrorLabelText,
    leaveCallIcon,
    micEnabledIcon,
    micDisabledIcon,
  ) {
    private val buttons: List<PanelButtonUiState> = emptyList()

    /**
     * A shared instance built with every default: five avatars, and every text and icon left null,
     * so each getter falls back.
     */
    companion object {
      internal val default = Bar()
    }
  }

  /**
   * Fab variants take no arguments. Every text and icon therefore stays null and always resolves
   * through the fallbacks in the getters.
   */
  sealed class Fab : CollapsedStateOptions() {

    object Grid : Fab()

    object ActiveSpeaker : Fab()
  }

  /**
   * Passes base arguments by name and accepts no title or subtitle, so panelTitle and
   * panelSubtitle stay null. Bar instead passes its arguments by position, so its list must keep
   * the base constructor's order.
   */
  private class Pill @JvmOverloads constructor(
    val maxAvatars: Int = 5,
    joinButtonText: String? = null,
    joiningButtonText: String? = null,
    joinButtonTooltipText: String? = null,
    leaveButtonText: String? = null,
    retryButtonText: String? = null,
    channelIsFullText: String? = null,
    usersActiveLabelText: String? = null,
    genericErrorLabelText: String? = null,
    @DrawableRes leaveCallIcon: Int? = null,
    @DrawableRes micEnabledIcon: Int? = null,
    @DrawableRes micDisabledIcon: Int? = null,
  ) : CollapsedStateOptions(
    joinButtonText = joinButtonText,
    joiningButtonText = joiningButtonText,
    joinButtonTooltip = joinButtonTooltipText,
    leaveButtonText = leaveButtonText,
    retryButtonText = retryButtonText,
    channelIsFullLabelText = channelIsFullText,
    usersActiveLabelText = usersActiveLabelText,
    genericErrorLabelText = genericErrorLabelText,
    leaveCallIcon = leaveCallIcon,
    micEnabledIcon = micEnabledIcon,
    micDisabledIcon = micDisabledIcon,
  ) {

    companion object {
      /**
       * A default Pill with five avatars and every override left null.
       */
      internal val Default = Pill()
    }
  }

  /**
   * Each text getter resolves in three steps. The per-instance value is used first, then the
   * matching field of the composition-local strings, then the imported default string.
   */
  val joinButtonTextOrDefault: String
    @Composable
    get() {
      // Example: with joinButtonText null and a provided strings object whose joinButton is
      // non-null, that joinButton is returned. If no strings object is provided, globalTexts is
      // null, the safe call yields null, and defaultJoinButtonText is used.
      return joinButtonText ?: globalTexts?.joinButton ?: defaultJoinButtonText
    }

  val joiningButtonTextOrDefault: String
    @Composable
    get() {
      return joiningButtonText ?: globalTexts?.joiningButton ?: defaultJoiningButtonText
    }

  val leaveButtonTextOrDefault: String
    @Composable
    get() {
      return leaveButtonText ?: globalTexts?.leaveButton ?: defaultLeaveButtonText
    }

  val retryButtonTextOrDefault: String
    @Composable
    get() {
      return retryButtonText ?: globalTexts?.retryButton ?: defaultRetryButtonText
    }

  val joinButtonTooltipTextOrDefault: String
    @Composable
    get() {
      // The constructor parameter joinButtonTooltipText is stored here under the shorter name
      // joinButtonTooltip.
      return joinButtonTooltip ?: globalTexts?.joinButtonTooltip ?: defaultJoinButtonTooltip
    }

  val channelIsFullTextOrDefault: String
    @Composable
    get() {
      // The base field channelIsFullLabelText is filled from the subclasses' channelIsFullText
      // parameter.
      return channelIsFullLabelText ?: globalTexts?.channelIsFullLabel ?: defaultChannelIsFullText
    }

  val usersActiveLabelTextOrDefault: String
    @Composable
    get() {
      return usersActiveLabelText ?: globalTexts?.usersActiveLabel ?: defaultUsersActiveLabelText
    }

  val genericErrorLabelTextOrDefault: String
    @Composable
    get() {
      return genericErrorLabelText ?: globalTexts?.genericErrorLabel ?: defaultGenericErrorLabelText
    }

  /**
   * Icon getters have no composition-local layer. A null per-instance id falls straight back to
   * the id from MediaPanelTheme.icons.
   */
  val leaveCallIconOrDefault: Int
    @Composable
    get() {
      return leaveCallIcon ?: MediaPanelTheme.icons.leave
    }

  val micEnabledIconOrDefault: Int
    @Composable
    get() {
      return micEnabledIcon ?: MediaPanelTheme.icons.micEnabled
    }

  val micDisabledIconOrDefault: Int
    @Composable
    get() {
      return micDisabledIcon ?: MediaPanelTheme.icons.micDisabled
    }

  /**
   * Reads LocalMediaPanelStrings.current afresh on every getter call. A null value makes every
   * text getter skip straight to its imported default.
   */
  private val globalTexts: MediaPanelStrings?
    @Composable
    get() {
      return LocalMediaPanelStrings.current
    }
}
