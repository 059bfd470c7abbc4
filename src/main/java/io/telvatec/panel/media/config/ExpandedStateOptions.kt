package io.telvatec.panel.media.config

import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import panel.strings.channelIsFullText as defaultChannelIsFullText
import panel.strings.emptyCallSubtitleText as defaultEmptyCallSubtitleText
import panel.strings.emptyCallTitleText as defaultEmptyCallTitleText
import panel.strings.joinButtonText as defaultJoinButtonText
import panel.strings.joiningButtonText as defaultJoiningButtonText
import panel.strings.leaveButtonText as defaultLeaveButtonText
import panel.strings.retryButtonText as defaultRetryButtonText
import io.telvatec.panel.common.internal.ui.PanelButtonUiState
import io.telvatec.panel.common.theme.PanelsTheme
import io.telvatec.panel.media.theme.MediaPanelTheme

/**
 * The options to be specified for a configuration of the expanded state of a media panel.
 *
 * Texts left null fall back to [LocalMediaPanelStrings] and then to a built-in default; icons left null fall back to
 * the icons of [PanelsTheme] or [MediaPanelTheme].
 *
 * @param panelTitle The title to display in the title bar of the expanded panel.
 * @param panelSubtitle An optional subtitle to display in the title bar of the expanded panel.
 * @param joinButtonText The text to display on the "Join Call" button.
 * @param joiningButtonText The text to display on the "Joining Call" button.
 * @param leaveButtonText The text to display on the "Leave Call" button.
 * @param retryButtonText The text to display on the "Retry Call" button.
 * @param emptyCallTitleText The text to display as the title of the empty call state.
 * @param emptyCallSubtitleText The text to display as the subtitle of the empty call state.
 * @param channelIsFullText The text to display when the channel is full.
 * @param collapseIcon The resource icon to use for the collapse button. Defaults to [PanelsTheme.icons.collapse].
 * @param shareIcon The resource icon to use for the share button. Defaults to [PanelsTheme.icons.share].
 * @param overflowMenuIcon The resource icon to use for the overflow menu button. Defaults to
 * [PanelsTheme.icons.overflowMenu].
 * @param leaveCallIcon The resource icon to use for the leave call button. Defaults to [MediaPanelTheme.icons.leave].
 * @param micEnabledIcon The resource icon to use when the microphone is enabled. Defaults to
 * [MediaPanelTheme.icons.micEnabled].
 * @param micDisabledIcon The resource icon to use when the microphone is disabled. Defaults to
 * [MediaPanelTheme.icons.micDisabled].
 */
data class ExpandedStateOptions @JvmOverloads constructor(
    val panelTitle: String? = null,
    val panelSubtitle: String? = null,
    private val joinButtonText: String? = null,
    val joiningButtonText: String? = null,
    private val leaveButtonText: String? = null,
    private val retryButtonText: String? = null,
    private val emptyCallTitleText: String? = null,
    private val emptyCallSubtitleText: String? = null,
    private val channelIsFullText: String? = null,
    @DrawableRes private val collapseIcon: Int? = null,
    @DrawableRes private val shareIcon: Int? = null,
    @DrawableRes private val overflowMenuIcon: Int? = null,
    @DrawableRes private val leaveCallIcon: Int? = null,
    @DrawableRes private val micEnabledIcon: Int? = null,
    @DrawableRes private val micDisabledIcon: Int? = null,
) {

    @Composable
    @JvmName("getJoinButtonTextOrDefault")
    fun joinButtonTextOrDefault(): String {
        // The order is the value given to this instance, then the composition-wide strings, then
        // the built-in default. A non-null empty string still wins over both fallbacks.
        return joinButtonText ?: getGlobalTexts()?.joinButton ?: defaultJoinButtonText
    }

    @Composable
    @JvmName("getJoiningButtonTextOrDefault")
    fun joiningButtonTextOrDefault(): String {
        // The joining text is also a public property. Reading that property directly gives null
        // when unset, not this fallback.
        return joiningButtonText ?: getGlobalTexts()?.joiningButton ?: defaultJoiningButtonText
    }

    @Composable
    @JvmName("getLeaveButtonTextOrDefault")
    fun leaveButtonTextOrDefault(): String {
        return leaveButtonText ?: getGlobalTexts()?.leaveButton ?: defaultLeaveButtonText
    }

    @Composable
    @JvmName("getRetryButtonTextOrDefault")
    fun retryButtonTextOrDefault(): String {
        return retryButtonText ?: getGlobalTexts()?.retryButton ?: defaultRetryButtonText
    }

    @Composable
    @JvmName("getEmptyCallTitleTextOrDefault")
    fun emptyCallTitleTextOrDefault(): String {
        return emptyCallTitleText ?: getGlobalTexts()?.emptyCallTitle ?: defaultEmptyCallTitleText
    }

    @Composable
    @JvmName("getEmptyCallSubtitleTextOrDefault")
    fun emptyCallSubtitleTextOrDefault(): String {
        return emptyCallSubtitleText ?: getGlobalTexts()?.emptyCallSubtitle ?: defaultEmptyCallSubtitleText
    }

    @Composable
    @JvmName("getChannelIsFullTextOrDefault")
    fun channelIsFullTextOrDefault(): String {
        return channelIsFullText ?: getGlobalTexts()?.channelIsFullLabel ?: defaultChannelIsFullText
    }

    @Composable
    @JvmName("getCollapseIconOrDefault")
    fun collapseIconOrDefault(): Int {
        // Icons skip the composition-wide strings. An explicit resource wins; otherwise the
        // current theme's icon is used, so a different theme in scope gives a different result.
        return collapseIcon ?: PanelsTheme.icons.collapse
    }

    @Composable
    @JvmName("getShareIconOrDefault")
    fun shareIconOrDefault(): Int {
        return shareIcon ?: PanelsTheme.icons.share
    }

    @Composable
    @JvmName("getOverflowMenuIconOrDefault")
    fun overflowMenuIconOrDefault(): Int {
        return overflowMenuIcon ?: PanelsTheme.icons.overflowMenu
    }

    @Composable
    @JvmName("getLeaveCallIconOrDefault")
    fun leaveCallIconOrDefault(): Int {
        return leaveCallIcon ?: MediaPanelTheme.icons.leave
    }

    @Composable
    @JvmName("getMicEnabledIconOrDefault")
    fun micEnabledIconOrDefault(): Int {
        return micEnabledIcon ?: MediaPanelTheme.icons.micEnabled
    }

    @Composable
    @JvmName("getMicDisabledIconOrDefault")
    fun micDisabledIconOrDefault(): Int {
        return micDisabledIcon ?: MediaPanelTheme.icons.micDisabled
    }

    /**
     * These are declared in the body rather than the constructor, so equals, hashCode, copy and
     * toString ignore them. Every instance holds these same values, and no constructor argument
     * can change them.
     */
    internal val tileStyle: TileStyle = TileStyle.LabelsStacked
    internal val bottomBarStyle: BottomBarStyle = BottomBarStyle.Bar
    internal val topButtons: List<PanelButtonUiState> = emptyList()
    internal val bottomButtons: List<PanelButtonUiState> = emptyList()

    /**
     * This reads a CompositionLocal, which is why every text getter must be composable. A null
     * result makes the chain fall through to the built-in default.
     */
    @Composable
    private fun getGlobalTexts(): MediaPanelStrings? = LocalMediaPanelStrings.current

    /** How labels are laid out in the in-call tiles. */
    sealed class TileStyle {
        object LabelsOverlaid : TileStyle()
        object LabelsStacked : TileStyle()
    }

    /** How the in-call bottom bar renders its buttons. */
    sealed class BottomBarStyle {
        object Bar : BottomBarStyle()
        object Dialer : BottomBarStyle()
    }
}
