/*
 * Fills a lazy list with one item per entry in the avatar state, and all of these items share one
 * ParticipantAvatarItem that reads the same state.
 */
package mediapanel

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import io.telvatec.panel.common.internal.ui.PanelAvatarUiState

internal class ParticipantAvatarRow(
    private val uiState: State<List<PanelAvatarUiState>>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        val item = ParticipantAvatarItem(uiState)
        scope.items(
            count = uiState.value.size,
            itemContent = { index -> item(index) },
        )
    }
}
