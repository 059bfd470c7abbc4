/*
 * Two-state marker for whether the media panel is collapsed or expanded.
 */
package io.telvatec.panel.media

sealed class MediaPanelState {
    object Collapsed: MediaPanelState()
    object Expanded: MediaPanelState()
}
