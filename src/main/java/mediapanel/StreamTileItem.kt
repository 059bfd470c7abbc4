package mediapanel

import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.rememberBoxMeasurePolicy
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.materializerOf
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalViewConfiguration
import io.telvatec.panel.media.ComposeNodeEmitter
import io.telvatec.panel.media.ComposeNodeFactory
import io.telvatec.panel.media.TestTags
import io.telvatec.ui.common.components.extensions.testTag
import app.mediapanel.MediaPanelUser
import app.panel.MediaPanelContent
import property.PropertyListWidget

/**
 * Draws one grid tile for items[index]. The index must be within items, because the lookup below
 * throws when it is out of range.
 */
internal class StreamTileItem(
    private val items: List<MediaPanelUser<Any>>,
    private val selected: Boolean,
    private val variant: Int,
) : Function4<LazyGridItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        item: LazyGridItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        var bits = changed
        // The index-change bits are worked out here only when the caller left the 0x70 bits at
        // zero: 0x20 if index changed, otherwise 0x10.
        if ((changed and 0x70) == 0) {
            bits = bits or if (composer.changed(index)) 0x20 else 0x10
        }
        // The whole tile is skipped only when the masked bits equal 0x90 and the composer permits
        // skipping. Otherwise the tile is rebuilt.
        if ((bits and 0x2d1) == 0x90 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            val user = items[index]
            user.properties

            composer.startReplaceableGroup(-492369756)
            var remembered = composer.rememberedValue()
            // The flag is created once, on first composition. Later passes get the same state
            // object back, so its value survives recomposition.
            if (remembered === Composer.Empty) {
                remembered = mutableStateOf(false)
                composer.updateRememberedValue(remembered)
            }
            composer.endReplaceableGroup()
            val showProperties = remembered as MutableState<Boolean>

            val modifier = Modifier.fillMaxWidth()
            composer.startReplaceableGroup(733328855)
            val measurePolicy = rememberBoxMeasurePolicy(Alignment.TopStart, false, composer, 0)
            composer.startReplaceableGroup(-1323940314)
            val density = composer.consume(LocalDensity)
            val layoutDirection = composer.consume(LocalLayoutDirection)
            val viewConfiguration = composer.consume(LocalViewConfiguration)
            val composeUiNode = ComposeUiNode.Constructor
            val materializer = materializerOf(modifier)
            // invalidApplier throws, so nothing is emitted into a composer whose applier isn't an
            // Applier.
            if (composer.applier !is Applier<*>) {
                invalidApplier()
            }

            composer.startReusableNode()
            // A new layout node is created only while inserting. On recomposition the existing
            // node is reused.
            if (composer.inserting) {
                composer.createNode(composeUiNode)
            } else {
                composer.useNode()
            }
            composer.disableReusing()

            // Updater.set applies a value when the node is new or the value differs from the last
            // one applied.
            val updater = Updater<ComposeUiNode>(composer)
            updater.set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
            updater.set(density, ComposeUiNode.SetDensity)
            updater.set(layoutDirection, ComposeUiNode.SetLayoutDirection)
            ComposeNodeEmitter.emitContent(
                0,
                materializer,
                ComposeNodeFactory.updateViewConfiguration(
                    ComposeUiNode.Companion,
                    composer,
                    viewConfiguration,
                    composer,
                    composer,
                ),
                composer,
                2058660585,
                -2137368960,
            )
            val boxScopeInstance = BoxScopeInstance
            // The flags argument is (variant shr 9) and 0x1c00. For example, 0x380000 gives
            // 0x1C00, while 0x200 gives 0.
            MediaPanelContent.MediaPanel(
                user,
                Modifier.fillMaxWidth().testTag(TestTags.Grid.streamTile, index),
                0,
                selected,
                false,
                false,
                false,
                composer,
                variant shr 9 and 0x1c00,
                116,
            )

            if (showProperties.value) {
                user.properties
                PropertyListWidget.PropertyList(
                    Modifier.fillMaxSize(),
                    emptyMap(),
                    null,
                    composer,
                    70,
                    4,
                )
            }
            // These end calls close the groups and the node opened above in reverse order. Every
            // start call must stay paired with its end.
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
        }
    }
}
