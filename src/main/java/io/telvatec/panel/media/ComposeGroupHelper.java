/*
 * Invokes the three-argument block with the updater, composer and flag, then opens two replaceable
 * groups on that same composer.
 */
package io.telvatec.panel.media;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.SkippableUpdater;

import kotlin.jvm.functions.Function3;

public final class ComposeGroupHelper {
  public static void invokeInReplaceableGroups(int flag, Function3 block, SkippableUpdater updater,
      Composer composer, int key0, int key1) {
    block.invoke(updater, composer, flag);
    // The key0 group is opened first, so the key1 group nests inside it.
    composer.startReplaceableGroup(key0);
    composer.startReplaceableGroup(key1);
  }
}
