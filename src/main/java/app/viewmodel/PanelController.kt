/*
 * Contract for a panel's media controller: state flows for error, streams, participants, local
 * stream, join, publishing and room-full, plus commands to connect, publish, stop publishing and
 * toggle mute. PanelStream is bound to the stream types it wraps.
 */
package app.viewmodel

import app.adapter.MediaError
import app.adapter.MediaPanelStream
import app.adapter.MediaPanelUser
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

interface PanelController<WrappedStream, BaseStream, PanelStream : MediaPanelStream<WrappedStream, BaseStream>, Token, PublishState> {

  fun getToken(): MutableStateFlow<Token?>

  fun getError(): StateFlow<MediaError?>

  fun getStreams(): StateFlow<List<PanelStream>>

  fun getParticipants(): StateFlow<List<MediaPanelUser>>

  fun getLocalStream(): StateFlow<PanelStream?>

  fun isJoined(): StateFlow<Boolean>

  fun isPublishing(): StateFlow<Boolean>

  fun isRoomFull(): StateFlow<Boolean>

  fun connect()

  fun startPublishing()

  fun stopPublishing()

  fun toggleMute()
}
