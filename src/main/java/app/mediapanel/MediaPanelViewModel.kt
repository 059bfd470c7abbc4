/*
 * Connects a media Engine channel to panel UI state. connect creates one Channel and joins it,
 * using the session token if one exists and otherwise the publishable key, user id and channelId.
 * A delegate then turns channel events into StateFlows for participants, the local user, join
 * state, room-full and errors, and forwards them to the host adapter. Publishing is separate from
 * joining: startLocalStream only marks JOINING, and the localStreamWasAdded callback is what moves
 * the state to JOINED. disconnect tears everything down and resets the flows itself.
 */
package app.mediapanel

import android.util.Log

import app.panel.MediaParticipant
import app.panel.PanelError
import app.panel.PanelHostAdapter
import app.panel.ParticipantItem
import app.panel.StreamUtils

import io.telvatec.media.Channel
import io.telvatec.media.ChannelParams
import io.telvatec.media.Engine
import io.telvatec.media.LocalStream
import io.telvatec.media.LocalStreamParams
import io.telvatec.media.RemoteStream
import io.telvatec.panel.common.internal.ChannelAdapter
import io.telvatec.panel.common.internal.PanelViewModel

import java.util.Date

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds at most one Channel, which is null before connect and after disconnect, so each channel?.
 * call is a no-op while disconnected.
 */
internal class MediaPanelViewModel(val channelId: String, private val channelAdapter: PanelHostAdapter) : PanelCallbacks<Any, Any, MediaParticipant, String, Boolean>, PanelViewModel {
    private var channel: Channel? = null
    private var localStream: LocalStream? = null

    /**
     * Read once at construction; later updates only reach metadata for local streams created after
     * the change.
     */
    private var userName : String? = (channelAdapter as ChannelAdapter).userDisplayName
    private var userAvatarUrl: String? = (channelAdapter as ChannelAdapter).userAvatarUrl

    override val selectedParticipant = MutableStateFlow<ParticipantItem?>(null)

    private val remoteParticipants = MutableStateFlow<List<MediaParticipant>>(listOf())
    override val remoteParticipantsFlow = remoteParticipants.asStateFlow()
    /**
     * Remote items in channel order, with the local participant's item at index 0 only while
     * joinState is JOINED; rebuilt in full by each stream callback.
     */
    private  val participants = MutableStateFlow<List<ParticipantItem?>>(listOf())
    override val participantsFlow = participants.asStateFlow()

    private val localParticipant = MutableStateFlow<MediaParticipant?>(null)
    override val localParticipantFlow = localParticipant.asStateFlow()

    private val _error = MutableStateFlow<PanelError?>(null)
    override val error = _error.asStateFlow()
    private val roomFull = MutableStateFlow(false)
    override val roomFullFlow = roomFull.asStateFlow()
    /**
     * Mirrors the channel's own JoinState, unlike joinState, which follows the local stream's
     * lifecycle.
     */
    private val joined = MutableStateFlow(false)
    override val joinedFlow = joined.asStateFlow()
    private val joinState = MutableStateFlow<PanelJoinState>(PanelJoinState.NOT_JOINED)
    override val joinStateFlow = joinState.asStateFlow()

    /**
     * True from localStreamWasAdded until localStreamWasRemoved or disconnect.
     */
    private  val localStreamActive = MutableStateFlow(false)

    override fun destroy() {
        disconnect()
    }

    override fun connect() {

        // An existing channel is reused, so a second connect only calls join again and does not
        // add a second delegate.
        if (channel == null) {
            channel = Engine.getInstance(channelAdapter.application)
                .run {
                    // A session token takes precedence; only the key-based path sets audio
                    // publishing explicitly.
                    if (channelAdapter.sessionAuthToken != null) {
                        createChannel(channelAdapter.sessionAuthToken)
                    } else {
                        createChannel(
                            ChannelParams.Builder(
                                channelAdapter.publishableApiKey,
                                channelAdapter.userId,
                                channelId
                            )
                                .setAllowPublishAudio(true)
                                .build()
                        )
                    }
                }
            channel?.addDelegate(channelDelegate)

            // Set channel output volume to 0 to prevent audio output prior to user activating
            // the channel
            channel?.outputVolume = 0F
        }
        channel?.join()
    }

    override fun disconnect() {
        // Removing the delegate before leave() means callbacks raised by leaving never reach these
        // flows, so they are reset below.
        localStream?.stop()
        localStream = null

        // Remote wrappers are released before leaving, while the channel still exists.
        remoteParticipants.value.forEach { remoteParticipant ->  remoteParticipant.release()}

        channel?.removeDelegate(channelDelegate)
        channel?.leave()
        channel = null

        // These resets are needed because, with the delegate removed, no removal callbacks will
        // update the flows.
        joined.value = false
        joinState.value = PanelJoinState.NOT_JOINED
        localStreamActive.value = false
        localParticipant.value = null
        remoteParticipants.value = listOf()
        participants.value = listOf()
    }

    override fun toggleMute() {
        // The local copy allows the smart cast. Mute flips the current audioMuted value, and
        // nothing happens when no stream exists.
        val localStream = localStream

        localStream?.muteAudio(!localStream.audioMuted)
    }

    override fun startLocalStream() {
        // Stays JOINING until localStreamWasAdded reports the stream; if channel is null, nothing
        // moves it on.
        joinState.value = PanelJoinState.JOINING
        localStream = channel?.createLocalStream(
            LocalStreamParams.Builder()
                .setStreamMetadata(
                    mapOf(
                        Pair("id", channelAdapter.userId),
                        Pair("name", userName),
                        Pair("avatarUrl", userAvatarUrl)
                    )
                )
                .build()
        )
        localStream?.start()
        // Remote audio becomes audible only once the user has started publishing.
        channel?.outputVolume = 1F
    }

    override fun stopLocalStream() {
        // todo how do we set channel volume to 0 if left the channel? Will leave/join a potentially
        //  expensive operation in this case?
        channel?.outputVolume = 0F
        // The localStream reference is kept, so toggleMute still reaches it. The join state is
        // changed by localStreamWasRemoved, not here.
        localStream?.stop()
    }

    override fun updateAuthTokenRequest(token: String) {
        channel?.updateSessionAuthToken(token)
    }

    override fun updateUserDisplayName(userDisplayName: String?) {
        userName = userDisplayName
    }

    override fun updateUserAvatarUrlUpdate(userAvatarUrl: String?) {
        this.userAvatarUrl= userAvatarUrl
    }

    private val channelDelegate: Channel.Delegate = object : Channel.Delegate {
        override fun remoteStreamWasAdded(stream: RemoteStream?) {
            // Rebuilt from the channel's full remote set rather than appended, so a repeated event
            // cannot duplicate entries. Example: three remote streams while JOINED give four
            // participant items, local first.
            val remStreams = channel?.remoteStreams ?: emptySet()

            // Update remote participants
            val list = remStreams
                .filterNotNull()
                .map {
                    MediaParticipant(it)
                }

            remoteParticipants.value = list

            participants.value = list.map {
                it.toParticipantItem()
            }.toMutableList().apply {
                if (joinState.value == PanelJoinState.JOINED) {
                    localParticipant.value?.toParticipantItem()?.let { add(0, it) }
                }
            }

            updateRoomFull()

            // The adapter is told only when the callback supplies a stream.
            stream?.let {
                // notify adapter
                channelAdapter.notifyClientRemoteParticipantJoined(StreamUtils.userId(it), StreamUtils.userName(it), StreamUtils.avatarUrl(it))
            }
        }

        override fun remoteStreamWasRemoved(stream: RemoteStream?, cause: RemoteStream.TerminationCause?) {
            // The same snapshot rebuild as on add, so the removed stream is absent because the
            // channel no longer lists it.
            val remoteStreams = channel?.remoteStreams ?: emptySet()

            // Update remote participants
            val list = remoteStreams
                .filterNotNull()
                .map {
                    MediaParticipant(it)
                }

            remoteParticipants.value = list

            participants.value = list.map {
                it.toParticipantItem()
            }.toMutableList().apply {
                if (joinState.value == PanelJoinState.JOINED) {
                    localParticipant.value?.toParticipantItem()?.let { add(0, it) }
                }
            }

            updateRoomFull()

            stream?.let {
                // notify adapter
                channelAdapter.notifyClientRemoteParticipantLeft(StreamUtils.userId(stream), StreamUtils.userName(stream), StreamUtils.avatarUrl(it))
            }
        }

        override fun localStreamWasAdded(stream: LocalStream?) {
            // Set before participants is rebuilt below, so the JOINED check there passes and the
            // local item is placed at index 0.
            joinState.value = PanelJoinState.JOINED
            localStreamActive.value = true
            localParticipant.value = MediaParticipant(stream!!, channelAdapter.userId, userName, userAvatarUrl)

            // Add the local participant to the participants
            (channelAdapter as ChannelAdapter).notifyClientLocalUserJoined(channelId)

            // Remote wrappers are reused here; only the local entry is new.
            participants.value = remoteParticipants.value.map {
                it.toParticipantItem()
            }.toMutableList().apply {
                if (joinState.value == PanelJoinState.JOINED) {
                    localParticipant.value?.toParticipantItem()?.let { add(0, it) }
                }
            }
        }

        override fun localStreamWasRemoved(stream: LocalStream?, cause: LocalStream.TerminationCause?) {
            // With the state NOT_JOINED, the rebuild below leaves out the local item.
            joinState.value = PanelJoinState.NOT_JOINED
            localStreamActive.value = false
            localParticipant.value = null

            // Remove the local participant from the participants
            (channelAdapter as ChannelAdapter).notifyClientLocalUserLeft(channelId)

            participants.value = remoteParticipants.value.map {
                it.toParticipantItem()
            }
        }

        override fun joinStateDidChange(newState: Channel.JoinState?, oldState: Channel.JoinState?) {
            Log.d(
                "RedondoMediaPanelViewModel",
                "joinStateDidChange => newState=${newState?.name} " +
                        "oldState=${oldState?.name}, " +
                        "cause=${channel?.terminationCause?.name}"
            )

            // An error is derived only on TERMINATED with a known cause. NOT_TERMINATED and
            // STOPPED map to null, which clears any earlier error.
            if (newState == Channel.JoinState.TERMINATED) {
                channel?.terminationCause?.let { cause ->
                    val sdkError: PanelError? =
                        when (cause) {
                            Channel.TerminationCause.NOT_TERMINATED -> null

                            Channel.TerminationCause.STOPPED -> null

                            Channel.TerminationCause.INTERNAL_ERROR ->
                                PanelError.Internal.ERROR

                            Channel.TerminationCause.PUBLISHABLE_API_KEY_INVALID,
                            Channel.TerminationCause.SESSION_AUTH_TOKEN_INVALID,
                            Channel.TerminationCause.SESSION_AUTH_TOKEN_MISMATCH ->
                                PanelError.Auth.ERROR
                        }

                    // Adapter notification is separate from the flow error.
                    // PUBLISHABLE_API_KEY_INVALID yields an Auth error but notifies the adapter of
                    // nothing.
                    when(cause) {
                        Channel.TerminationCause.INTERNAL_ERROR -> {
                            channelAdapter.notifyClientError(Exception("An internal media panel error has occurred."))
                        }
                        Channel.TerminationCause.SESSION_AUTH_TOKEN_INVALID -> {
                            channelAdapter.notifyClientSessionAuthTokenInvalid()
                        }
                        Channel.TerminationCause.SESSION_AUTH_TOKEN_MISMATCH -> {
                            channelAdapter.notifyClientSessionAuthTokenMismatch()
                        }
                        else -> {}
                    }

                    _error.value = sdkError
                }
            }
            // Any state other than JOINED, including TERMINATED, sets this to false.
            joined.value = newState == Channel.JoinState.JOINED
        }

        override fun sessionAuthTokenNearingExpiry(expiryDate: Date?) {
            channelAdapter.notifyClientSessionAuthTokenNearingExpiry()
        }
    }

    // The room counts as full once it holds 24 remote streams
    private fun updateRoomFull() {
        // Example: 24 remote streams give true and 23 give false. A null channel counts as 0, so
        // the room is not full.
        roomFull.value = (channel?.remoteStreams?.size ?: 0) >= 24
    }
}
