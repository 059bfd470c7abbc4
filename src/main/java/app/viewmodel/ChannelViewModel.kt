/*
 * Wraps one media channel for a panel UI and exposes its join state, streams, participants, local
 * stream, room-full flag and termination error as state flows. connect creates the channel once,
 * attaches the delegate and joins. From then on the delegate callbacks rebuild the stream and
 * participant lists from the channel each time a stream is added or removed. startPublishing
 * creates and starts a local stream and makes incoming audio audible, and stopPublishing mutes it
 * and stops the stream. disconnect stops publishing, releases the channel and resets join,
 * publishing, stream and participant state, so connect can run again afterwards.
 */
package app.viewmodel

import adapter.ChannelPanelStream
import app.adapter.MediaChannel
import app.adapter.MediaError
import app.adapter.MediaPanelUser
import adapter.getAvatarUrl
import adapter.getStreamId
import adapter.getStreamName
import io.telvatec.media.Channel
import io.telvatec.media.ChannelParams
import io.telvatec.media.Engine
import io.telvatec.media.LocalStream
import io.telvatec.media.LocalStreamParams
import io.telvatec.media.RemoteStream
import io.telvatec.panel.common.internal.PanelViewModel
import java.util.Date
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class ChannelViewModel(private val channelId: String, private val adapter: MediaChannel) :
    PanelController<
        Any,
        Any,
        ChannelPanelStream,
        String,
        Boolean,
    >,
    PanelViewModel {

  // Immutable identity
  fun getChannelId(): String = channelId

  // Mutable user identity
  private var userDisplayName: String? = adapter.userDisplayName
  /**
   * Both values are read when startPublishing builds stream metadata and when localStreamWasAdded
   * wraps the local stream, so a later update does not change a stream that already exists.
   */
  private var userAvatarUrl: String? = adapter.userAvatarUrl

  // Channel mutable references
  private var channel: Channel? = null
  /**
   * Set by startPublishing and cleared only by disconnect; toggleMute and stopPublishing act on
   * whatever it holds.
   */
  private var publishedStream: LocalStream? = null

  // Token
  private val stateToken = MutableStateFlow<String?>(null)
  /**
   * Returned as the mutable flow itself, so callers can write to it; this class never sets it.
   */
  override fun getToken() = stateToken

  // Streams
  private val stateStreams = MutableStateFlow<List<ChannelPanelStream>>(emptyList())
  override fun getStreams() = stateStreams.asStateFlow()

  // Participants
  private val stateParticipants = MutableStateFlow<List<MediaPanelUser>>(emptyList())
  /**
   * Holds the users of the remote streams, with the local user at index 0 while publishing.
   */
  override fun getParticipants() = stateParticipants.asStateFlow()

  // Local channel stream
  private val stateLocalStream = MutableStateFlow<ChannelPanelStream?>(null)
  /**
   * Set by localStreamWasAdded and cleared by localStreamWasRemoved or disconnect.
   */
  override fun getLocalStream() = stateLocalStream.asStateFlow()

  // Error
  private val stateError = MutableStateFlow<MediaError?>(null)
  /**
   * Written only when the channel reaches TERMINATED; disconnect leaves it unchanged.
   */
  override fun getError() = stateError.asStateFlow()

  // Publishing
  private val statePublishing = MutableStateFlow(false)
  override fun isPublishing() = statePublishing.asStateFlow()

  // RoomFull
  private val stateRoomFull = MutableStateFlow(false)
  /**
   * Recomputed only when a remote stream is added or removed.
   */
  override fun isRoomFull() = stateRoomFull.asStateFlow()

  // Local stream is present
  private val isLocalStream = MutableStateFlow(false)
  private val stateIsLocalStream = isLocalStream.asStateFlow()

  // Capture
  private val stateCapture2 = MutableStateFlow<Boolean?>(null)

  // Join
  private val stateJoin = MutableStateFlow(false)
  /**
   * True only while the last reported join state is JOINED; disconnect forces it to false.
   */
  override fun isJoined() = stateJoin.asStateFlow()

  /**
   * Null when no local stream is wrapped, which leaves the participant list with remote users
   * only.
   */
  private fun getLocalParticipant(): MediaPanelUser? {
    return stateLocalStream.value?.getUser()
  }

  /*
   * Channel delegate
   */

  private val delegate =
      object : Channel.Delegate {
        // Replaces the whole list from channel.remoteStreams instead of appending the given
        // stream, so the list always mirrors the channel's set; null entries are dropped, and a
        // missing channel gives an empty list.
        override fun remoteStreamWasAdded(stream: RemoteStream?) {
          stateStreams.value =
              (channel?.remoteStreams ?: emptySet()).mapNotNull { remoteStream ->
                remoteStream?.let { ChannelPanelStream(it) }
              }
          // Example: remote users A and B and a published local user L give [L, A, B].
          val participants = stateStreams.value.map(ChannelPanelStream::getUser).toMutableList()
          val localParticipant = getLocalParticipant()
          if (statePublishing.value && localParticipant != null) {
            participants.add(0, localParticipant)
          }
          stateParticipants.value = participants
          updateRoomFull()
          // Notify client side listener
          stream?.let { adapter.notifyRemoteStreamAdded(
              it.getStreamId(),
              it.getStreamName(),
              it.getAvatarUrl()) }
        }

        // Rebuilds exactly as on add, so the removed stream drops out because the channel's set no
        // longer contains it.
        override fun remoteStreamWasRemoved(stream: RemoteStream?, streamTermCause: RemoteStream.TerminationCause?) {
          stateStreams.value =
              (channel?.remoteStreams ?: emptySet()).mapNotNull { remoteStream ->
                remoteStream?.let { ChannelPanelStream(it) }
              }
          val participants = stateStreams.value.map(ChannelPanelStream::getUser).toMutableList()
          val localParticipant = getLocalParticipant()
          if (statePublishing.value && localParticipant != null) {
            participants.add(0, localParticipant)
          }
          stateParticipants.value = participants
          updateRoomFull()
          // Notify client side listener
          stream?.let { adapter.notifyRemoteStreamRemoved(
              it.getStreamId(),
              it.getStreamName(),
              it.getAvatarUrl()) }
        }

        // Publishing is set to true before the participant list is built, so the check below
        // passes and the local user goes first.
        override fun localStreamWasAdded(stream: LocalStream?) {
          statePublishing.value = true
          isLocalStream.value = true
          // Wraps the stream with the adapter's user id and the current name and avatar.
          stateLocalStream.value = ChannelPanelStream(stream!!, adapter.userId, userDisplayName, userAvatarUrl)
          // streams to callback
          adapter.notifyClientLocalUserJoined(channelId)
          // participants
          val participants = stateStreams.value.map(ChannelPanelStream::getUser).toMutableList()
          val localParticipant = getLocalParticipant()
          if (statePublishing.value && localParticipant != null) {
            participants.add(0, localParticipant)
          }
          stateParticipants.value = participants
        }

        // With no local stream, the participants become just the remote stream users.
        override fun localStreamWasRemoved(localStream: LocalStream, streamTermCause: LocalStream.TerminationCause?) {
          statePublishing.value = false
          isLocalStream.value = false
          stateLocalStream.value = null
          // streams to callback
          adapter.notifyClientLocalUserLeft(channelId)
          // participants
          stateParticipants.value = stateStreams.value.map(ChannelPanelStream::getUser)
        }

        override fun joinStateDidChange(newState: Channel.JoinState?, oldState: Channel.JoinState?) {
          stateJoin.value = newState == Channel.JoinState.JOINED
          // Other transitions leave any earlier error in place.
          if (newState == Channel.JoinState.TERMINATED) {
            channel?.terminationCause?.let { terminationCause ->
              stateError.value =
                  when (terminationCause) {
                    // A normal stop, or no termination, clears the error.
                    Channel.TerminationCause.NOT_TERMINATED,
                    Channel.TerminationCause.STOPPED -> null
                    Channel.TerminationCause.INTERNAL_ERROR -> MediaError.InternalError
                    Channel.TerminationCause.PUBLISHABLE_API_KEY_INVALID,
                    Channel.TerminationCause.SESSION_AUTH_TOKEN_INVALID,
                    Channel.TerminationCause.SESSION_AUTH_TOKEN_MISMATCH -> MediaError.AuthError
                  }
            }
          }
        }

        // The expiry date is not used; a new token comes back through updateAuthTokenRequest.
        override fun sessionAuthTokenNearingExpiry(date: Date?) {
          adapter.notifyClientSessionAuthTokenNearingExpiry()
        }
      }

  /**
   * Example: 24 remote streams set the flag, 23 clear it, and no channel counts as 0.
   */
  private fun updateRoomFull() {
    stateRoomFull.value = (channel?.remoteStreams?.size ?: 0) >= 24
  }

  /* PanelViewModel override methods */

  override fun destroy() {
    disconnect()
  }

  /* PanelController override methods */

  override fun updateAuthTokenRequest(token: String) {
    // Does nothing when there is no channel.
    channel?.updateSessionAuthToken(token)
  }

  override fun updateUserDisplayName(userDisplayName: String?) {
    this.userDisplayName = userDisplayName
  }

  override fun updateUserAvatarUrlUpdate(userAvatarUrl: String?) {
    this.userAvatarUrl = userAvatarUrl
  }

  /**
   * A channel that already exists is reused, so repeated calls only join again.
   */
  override fun connect() {
    // Create channel instance if not present
    if (channel == null) {
      val engine = Engine.getInstance(adapter.application)
      // Session token if available...
      val sessionAuthToken = adapter.sessionAuthToken
      // A session token takes precedence; otherwise the channel is built from the API key, user id
      // and channel id, with audio publishing allowed.
      channel =
          if (sessionAuthToken != null) {
            engine.createChannel(sessionAuthToken)
          } else {
            engine.createChannel(
                ChannelParams.Builder(adapter.publishableApiKey, adapter.userId, channelId)
                    .setAllowPublishAudio(true)
                    .build())
          }
      // The delegate is attached before join so join-state and stream callbacks are received.
      channel?.addDelegate(delegate)
      // Default volume to mute immediately after the channel is created
      channel?.outputVolume = 0F
    }
    // Join the channel
    channel?.join()
  }

  /**
   * The stream is stopped and the stream delegates are detached before the channel is released,
   * while the stream list still holds the wrapped streams.
   */
  override fun disconnect() {
    // Stop publishing
    publishedStream?.stop()
    publishedStream = null
    // Detach all existing delegates
    stateStreams.value.forEach(ChannelPanelStream::detachDelegates)
    // Release the channel
    channel?.removeDelegate(delegate)
    channel?.leave()
    // Clearing the reference makes the next connect create a fresh channel.
    channel = null
    // No callback reports the leave, so the state is reset here.
    stateJoin.value = false
    statePublishing.value = false
    isLocalStream.value = false
    stateLocalStream.value = null
    stateStreams.value = emptyList()
    stateParticipants.value = emptyList()
  }

  override fun toggleMute() {
    // Flips the current mute state; does nothing when nothing is published.
    publishedStream?.let { it.muteAudio(!it.audioMuted) }
  }

  /**
   * With no channel, publishedStream becomes null and nothing starts.
   */
  override fun startPublishing() {
    // Creates a local stream
    publishedStream =
        channel?.let {
          // The name and avatar entries may be null.
          it.createLocalStream(
              LocalStreamParams
                  .Builder()
                  .setStreamMetadata(
                      mapOf(
                          "id" to adapter.userId,
                          "name" to userDisplayName,
                          "avatarUrl" to userAvatarUrl,
                      ))
                  .build())
        }
    // Start publishing
    publishedStream?.start()
    // Make the channel's (all incoming remote streams) volume audible
    channel?.outputVolume = 1F
  }

  /**
   * publishedStream keeps its reference, so toggleMute can still act on the stopped stream.
   */
  override fun stopPublishing() {
    // Make the channel's (all incoming remote streams) volume inaudible
    channel?.outputVolume = 0F
    // Stop publishing
    publishedStream?.stop()
  }
}
