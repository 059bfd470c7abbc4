package mediapanel

import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.aspectRatio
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
import app.panel.PanelTile
import property.PropertyListWidget

/**
 * Square variant of the stream tile for items[index]. Unlike the other tile, it takes no selection
 * or variant input, so those flags are always passed as constants.
 */
internal class AspectStreamTileItem(
    private val items: List<MediaPanelUser<Any>>,
) : Function4<LazyGridItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        item: LazyGridItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        var bits = changed
        // The index-change bits are filled in only when the caller left the 0x70 bits at zero:
        // 0x20 if index changed, otherwise 0x10.
        if ((changed and 0x70) == 0) {
            bits = bits or if (composer.changed(index)) 0x20 else 0x10
        }
        // Skips only when the masked bits equal 0x90 and the composer allows skipping.
        if ((bits and 0x2d1) == 0x90 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            val user = items[index]
            user.properties
            composer.startReplaceableGroup(-492369756)
            var remembered = composer.rememberedValue()
            // Created on first composition only. Afterwards the remembered state object is
            // returned unchanged.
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
            // invalidApplier throws for a composer whose applier isn't an Applier, so no node gets
            // emitted there.
            if (composer.applier !is Applier<*>) {
                invalidApplier()
            }

            composer.startReusableNode()
            // A node is created only while inserting. Otherwise the existing node is reused.
            if (composer.inserting) {
                composer.createNode(composeUiNode)
            } else {
                composer.useNode()
            }
            composer.disableReusing()

            // Each set applies its value when the node is new or the value changed since the last
            // pass.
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
            // fillMaxWidth comes before aspectRatio(1.0f), so the height is derived from the full
            // width. A 300 px wide tile ends up 300 px tall.
            PanelTile.PanelTile(
                user,
                Modifier.testTag(TestTags.Grid.streamTile, index).fillMaxWidth().aspectRatio(1.0f),
                0L,
                0,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                null,
                0.0f,
                composer,
                0,
                0,
                8188,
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
            // The groups and node opened above are closed in reverse order. Starts and ends must
            // stay paired.
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
        }
    }
}
