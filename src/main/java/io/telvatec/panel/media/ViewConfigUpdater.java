/*
 * Sets a view configuration on the node being composed, marks one composer as reusing, and returns
 * another composer wrapped as a SkippableUpdater.
 */
package io.telvatec.panel.media;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.SkippableUpdater;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.node.ComposeUiNode$Companion;
import androidx.compose.ui.platform.ViewConfiguration;

public final class ViewConfigUpdater {
  public static SkippableUpdater setViewConfigurationUpdater(
      ComposeUiNode$Companion Companion, Composer composer, ViewConfiguration viewConfiguration,
      Composer reusingComposer, Composer updaterComposer) {
    // Runs the companion's view-configuration setter on the current node when the value differs
    // from the one last recorded.
    Updater.set_impl(composer, viewConfiguration, Companion.getSetViewConfiguration());
    reusingComposer.enableReusing();
    // SkippableUpdater is an inline value type, so it is constructed and then boxed to be returned
    // as an object.
    return SkippableUpdater.box_impl(SkippableUpdater.constructor_impl(updaterComposer));
  }
}
