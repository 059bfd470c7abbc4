package app.mediapanel

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Holds various [StateFlow] of a [MediaPanelUser].
 */
@Suppress("unused")
abstract class StateFlowHolder<BaseStream : Any> {
  /**
   * Starts by allowing audio publishing, with audio not muted.
   */
  private val canPublishAudio = MutableStateFlow(true)
  private val audioMuted = MutableStateFlow(false)
}
