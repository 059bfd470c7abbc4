/*
 * Shows one participant avatar in a lazy row, picking it by index from a shared observable list of
 * avatar states and giving it a fixed size, a test tag and a stacking order.
 */
package media.panel.ui

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import io.telvatec.panel.common.internal.ui.PanelAvatar
import io.telvatec.panel.common.internal.ui.PanelAvatarUiState
import io.telvatec.panel.media.TestTags
import io.telvatec.ui.common.components.extensions.testTag

class AvatarItem(
  private val avatarsState: androidx.compose.runtime.State<List<PanelAvatarUiState>>,
) {
  @Composable
  operator fun LazyItemScope.invoke(index: Int) {
    // Reading value during composition subscribes this item to the State, so it recomposes when
    // the list changes; index must be below the list size.
    val avatar = avatarsState.value[index]
    // zIndex equals the index, so on overlap the avatar at index 3 draws above the one at index 2.
    PanelAvatar(
      state = avatar,
      modifier =
        Modifier
          .size(20.dp)
          .testTag(
            TestTags.Bar.participantAvatar,
            index.toString(),
          ).zIndex(index.toFloat()),
    )
  }
}
