/*
 * Immutable settings for the media panel; every field has a default, so Java callers can use the
 * overloads that @JvmOverloads generates.
 */
package io.telvatec.panel.media.config

/**
 * When omitted, expandedStateOptions is built from the panelTitle and panelSubtitle given in the
 * same call.
 */
data class MediaPanelConfiguration @JvmOverloads constructor(
    val panelTitle: String? = null,
    val panelSubtitle: String? = null,
    val showMicrophoneButton: Boolean = true,
    val autoPublishMicOnJoin: Boolean = false,
    val strings: MediaPanelStrings? = null,
    val collapsedStateOptions: CollapsedStateOptions? = CollapsedStateOptions.Bar(),
    val expandedStateOptions: ExpandedStateOptions? = ExpandedStateOptions(
        panelTitle,
        panelSubtitle
    ),
    val shareLinkUrl: String? = null
)
