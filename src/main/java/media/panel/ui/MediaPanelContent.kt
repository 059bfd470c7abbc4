/*
 * Bundles everything the media panel needs to draw: texts, a tag, state flags, the stream list
 * with its selected item, expanded-state options, an error and click and expand callbacks.
 * Invoking it in composition passes the whole bundle on to renderExpandedContent, so callers can
 * hold the panel's inputs as one value.
 */
package media.panel.ui

import androidx.compose.runtime.Composable
import app.adapter.MediaError
import app.adapter.MediaPanelStream
import io.telvatec.panel.common.internal.ui.PanelButtonUiState
import io.telvatec.panel.media.config.ExpandedStateOptions

/**
 * Every field is fixed at construction; a change to any input needs a new instance so that the
 * next invocation renders it.
 */
private class MediaPanelContent(
  private val label: String,
  private val description: String,
  private val tag: String,
  private val enabled: Boolean,
  private val selected: Boolean,
  private val visible: Boolean,
  private val loading: Boolean,
  private val expanded: Boolean,
  private val showBadge: Boolean,
  private val dismissible: Boolean,
  private val items: List<MediaPanelStream<Any, Any>>,
  private val selectedItem: MediaPanelStream<Any, Any>,
  private val expandedOptions: ExpandedStateOptions,
  private val compact: Boolean,
  private val error: MediaError,
  private val onClick: () -> Unit,
  private val onLongClick: () -> Unit,
  private val onDismiss: () -> Unit,
  private val onButtonClick: (PanelButtonUiState) -> Unit,
  private val onExpand: () -> Unit,
  private val onCollapse: () -> Unit,
) {
  /** Renders the media panel content. */
  @Composable
  operator fun invoke() {
    // Each field is passed by name to the same-named parameter; this class does not branch on the
    // flags itself.
    renderExpandedContent(
      label = label,
      description = description,
      tag = tag,
      enabled = enabled,
      selected = selected,
      visible = visible,
      loading = loading,
      expanded = expanded,
      showBadge = showBadge,
      dismissible = dismissible,
      items = items,
      selectedItem = selectedItem,
      expandedOptions = expandedOptions,
      compact = compact,
      error = error,
      onClick = onClick,
      onLongClick = onLongClick,
      onDismiss = onDismiss,
      onButtonClick = onButtonClick,
      onExpand = onExpand,
      onCollapse = onCollapse,
    )
  }
}
