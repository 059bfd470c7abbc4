/*
 * Fills a lazy list with one AvatarItem per entry in the shared avatar state, reusing one renderer
 * for every index.
 */
package media.panel.ui

import androidx.compose.foundation.lazy.LazyListScope
import io.telvatec.panel.common.internal.ui.PanelAvatarUiState

/**
 * Creates a LazyListScope block for the avatars row.
 */
internal class AvatarRow(
  private val avatarsState: androidx.compose.runtime.State<List<PanelAvatarUiState>>,
) : (LazyListScope) -> Unit {
  override fun invoke(scope: LazyListScope) {
    val avatarItem = AvatarItem(avatarsState = avatarsState)
    // The item count is read from the state when this block runs.
    scope.items(avatarsState.value.size) { index ->
      with(avatarItem) { invoke(index) }
    }
  }
}
