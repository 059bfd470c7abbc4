package app.mediapanel

import io.telvatec.media.LocalStream
import io.telvatec.media.RemoteStream
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Turns a stream's delegate callbacks into state flows. The wrapped object may be a remote stream,
 * a local stream or neither.
 */
internal class MediaStreamMonitor(
  val wrapped: Any,
  fallbackAudioMuted: Boolean
) : StateFlowHolder<Any>() {

  /**
   * If the wrapped object is neither stream type, both casts give null and the flows keep their
   * starting values.
   */
  private val remoteStream = wrapped as? RemoteStream
  private val localStream = wrapped as? LocalStream

  // A connected remote stream reports its own mute state; otherwise a local stream does,
  // and the given value is used only when neither applies.
  private val mutableAudioMuted = MutableStateFlow(
    if (remoteStream?.connectionState == RemoteStream.ConnectionState.CONNECTED) remoteStream.remoteAudioMuted
    else localStream?.audioMuted ?: fallbackAudioMuted
  )

  val audioMuted = mutableAudioMuted.asStateFlow()

  /**
   * Stays false until a delegate reports voice activity.
   */
  private val mutableVoiceActive = MutableStateFlow(false)

  val voiceActive = mutableVoiceActive.asStateFlow()

  private val remoteDelegate = object : RemoteStream.Delegate {

    override fun remoteAudioMuteStateDidChange(muted: Boolean) {
      mutableAudioMuted.value = muted
    }

    // A remote stream that connects later has its mute state read here, as the starting value
    // does for one that is connected already.
    override fun connectionStateDidChange(
      stream: RemoteStream?,
      state: RemoteStream.ConnectionState?,
      previousState: RemoteStream.ConnectionState?
    ) {
      if (stream?.connectionState == RemoteStream.ConnectionState.CONNECTED) {
        mutableAudioMuted.value = stream.remoteAudioMuted
      }
    }

    override fun localAudioMuteStateDidChange(muted: Boolean) {
      // Do nothing.
    }

    override fun voiceActivityStateDidChange(active: Boolean) {
      mutableVoiceActive.value = active
    }
  }

  private val localDelegate = object : LocalStream.Delegate {

    override fun audioMuteStateDidChange(muted: Boolean) {
      mutableAudioMuted.value = muted
    }

    override fun connectionStateDidChange(
      state: LocalStream.ConnectionState?,
      previousState: LocalStream.ConnectionState?
    ) {
      // Do nothing.
    }

    override fun voiceActivityStateDidChange(active: Boolean) {
      mutableVoiceActive.value = active
    }
  }

  /**
   * This must stay below the delegate properties; initialisers run in declaration order, so moved
   * higher it would register null delegates.
   */
  init {
    attachDelegates()
  }

  private fun attachDelegates() {
    remoteStream?.addDelegate(remoteDelegate)
    localStream?.addDelegate(localDelegate)
  }

  /**
   * Has no effect for a stream type that was never attached.
   */
  internal fun detachDelegates() {
    remoteStream?.removeDelegate(remoteDelegate)
    localStream?.removeDelegate(localDelegate)
  }
}
