/*
 * Supplies a fixed source identifier and a fixed list of four self-managed property keys through
 * the UserSource contract.
 */
package app.mediapanel

import io.telvatec.panel.common.presence.UserSource
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal internal object MediaUserSource : UserSource {
  @get:ApiStatus.Internal
  override val source: String
    get() = "source-media"

  @get:ApiStatus.Internal
  override val selfManagedProperties: List<String>
    get() = listOf("isVoiceActive", "isAudioMuted", "canPublishAudio", "isPublishing")
}
