/*
 * Draws one 20 dp participant avatar taken by position from the avatar list state, with a test tag
 * built from the index.
 */
package mediapanel

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import io.telvatec.panel.common.internal.ui.PanelAvatar
import io.telvatec.panel.common.internal.ui.PanelAvatarUiState
import io.telvatec.panel.media.TestTags
import io.telvatec.ui.common.components.extensions.testTag

internal class ParticipantAvatarItem(
    private val uiState: State<List<PanelAvatarUiState>>,
) {
    @Composable
    operator fun invoke(
        index: Int,
    ) {
        // Reading uiState.value during composition subscribes this item to the state, so it
        // recomposes when a new list is set; the index must be within that list.
        val avatar = uiState.value[index]
        // zIndex equal to the index draws later avatars above earlier ones where they overlap, so
        // index 2 sits over index 1.
        PanelAvatar(
            Modifier
                .size(20.dp)
                .testTag(TestTags.Bar.participantAvatar, index.toString())
                .zIndex(index.toFloat()),
            avatar,
        )
    }
}
