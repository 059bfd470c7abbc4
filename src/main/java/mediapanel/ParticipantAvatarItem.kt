package mediapanel

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import io.telvatec.panel.common.internal.ui.PanelAvatar
import io.telvatec.panel.common.internal.ui.PanelAvatarUiState
import io.telvatec.panel.media.TestTags
import io.telvatec.ui.common.components.extensions.testTag

/**
 * Draws one avatar from the current uiState list. The index must be within that list at
 * composition time.
 */
internal class ParticipantAvatarItem(
    private val uiState: State<List<PanelAvatarUiState>>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        item: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        var bits = changed
        if ((changed and 0x70) == 0) {
            bits = bits or if (composer.changed(index)) 0x20 else 0x10
        }
        if ((bits and 0x2d1) == 0x90 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // The list is read through State, so this item recomposes when uiState changes.
            val item2 = uiState.value[index]
            // zIndex grows with the index, so a later avatar draws above an earlier one where they
            // overlap.
            PanelAvatar(
                Modifier
                    .size(20.dp)
                    .testTag(TestTags.Bar.participantAvatar, index.toString())
                    .zIndex(index.toFloat()),
                item2,
                null,
                null,
                null,
                composer,
                PanelAvatarUiState.`$stable` shl 3,
                28,
            )
        }
    }
}
