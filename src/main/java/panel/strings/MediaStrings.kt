/*
 * Composable getters that resolve the media panel's button labels, empty-state title and subtitle,
 * join tooltip, and error and activity labels from string resources. Each read looks up the
 * resource through the current composition, so the values follow configuration such as locale.
 * Because of that they can only be read inside composable code, not from plain functions or view
 * models.
 */
package panel.strings

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import io.telvatec.panel.media.R

internal val joinButtonText: String
    @Composable get() = stringResource(R.string.media_join)

internal val joiningButtonText: String
    @Composable get() = stringResource(R.string.media_joining)

internal val leaveButtonText: String
    @Composable get() = stringResource(R.string.media_leave)

internal val retryButtonText: String
    @Composable get() = stringResource(R.string.media_retry)

internal val emptyCallTitleText: String
    @Composable get() = stringResource(R.string.media_expanded_empty_state_title)

internal val emptyCallSubtitleText: String
    @Composable get() = stringResource(R.string.media_expanded_empty_state_subtitle)

internal val joinButtonTooltipText: String
    @Composable get() = stringResource(R.string.media_collapsed_bar_join_button_tooltip)

internal val channelIsFullText: String
    @Composable get() = stringResource(R.string.media_channel_is_full_error)

internal val genericErrorLabelText: String
    @Composable get() = stringResource(R.string.media_generic_error_label)

internal val usersActiveLabelText: String
    @Composable get() = stringResource(R.string.media_active_label)
