/*
 * Adapts a remote or local media stream into a MediaPanelStream, keeping its mute and
 * voice-activity flows in step with callbacks from the wrapped stream. Each public constructor
 * calls the private one with a typed stream. Property initializers then cast it, seed the mute
 * flow from the stream's current state and register a delegate. Callbacks write into private
 * mutable flows, which callers see as read-only views through getMutedFlow and getActiveFlow, and
 * detachDelegates stops those updates.
 */
package app.adapter

import io.telvatec.media.LocalStream
import io.telvatec.media.RemoteStream
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class RedondoMediaPanelStream private constructor(
    private val stream: Any,
    private val userId: String,
    displayName: String?,
    avatarUrl: String?
) : MediaPanelStream<Any, Any>(stream) {

    /**
     * For a remote stream the user's id, name and avatar come from the publisher fields of the
     * stream itself.
     */
    constructor(remoteStream: RemoteStream) : this(
        stream = remoteStream,
        userId = remoteStream.publisherUserId,
        displayName = remoteStream.publisherDisplayName,
        avatarUrl = remoteStream.avatarUrl
    )

    constructor(localStream: LocalStream, userId: String, displayName: String?, avatarUrl: String?) : this(
        stream = localStream,
        userId = userId,
        displayName = displayName,
        avatarUrl = avatarUrl
    )

    /**
     * For streams built by the public constructors exactly one of these casts succeeds; the other
     * stays null, so its ?. calls are skipped.
     */
    private val remoteStream = stream as? RemoteStream
    private val localStream = stream as? LocalStream
    private val remote: Boolean = stream is RemoteStream
    private val local: Boolean = stream is LocalStream

    inner class RemoteStreamDelegate : RemoteStream.Delegate {

        /**
         * Connection changes and local mute changes are not reflected; only remote mute and voice
         * activity reach the flows.
         */
        override fun connectionStateDidChange(
            stream: RemoteStream?,
            state: RemoteStream.ConnectionState?,
            previousState: RemoteStream.ConnectionState?
        ) {
            // Ignored
        }

        override fun localAudioMuteStateDidChange(isMuted: Boolean) {
            // Ignored
        }

        override fun remoteAudioMuteStateDidChange(isMuted: Boolean) {
            audioMutedFlow.value = isMuted
        }

        override fun voiceActivityStateDidChange(isActive: Boolean) {
            voiceActiveFlow.value = isActive
        }

    }

    inner class LocalStreamDelegate : LocalStream.Delegate {

        override fun audioMuteStateDidChange(isMuted: Boolean) {
            audioMutedFlow.value = isMuted
        }

        override fun connectionStateDidChange(
            state: LocalStream.ConnectionState?,
            previousState: LocalStream.ConnectionState?
        ) {
            // Ignored
        }

        override fun voiceActivityStateDidChange(isActive: Boolean) {
            voiceActiveFlow.value = isActive
        }

    }

    /**
     * Starts from the wrapped stream's current mute state, so the flow is correct before any
     * callback arrives; true is the fallback when the stream is neither type.
     */
    private val audioMutedFlow = MutableStateFlow(
        if (remoteStream != null) {
            remoteStream.remoteAudioMuted
        } else {
            if (localStream != null) {
                localStream.audioMuted
            } else {
                true
            }
        }
    )

    private val audioMutedStateFlow = audioMutedFlow.asStateFlow()

    override fun getStream(): Any {
        return stream
    }

    /**
     * Voice activity starts false and becomes true only after a voiceActivityStateDidChange
     * callback.
     */
    override fun getActiveFlow(): StateFlow<Boolean> {
        return voiceActiveStateFlow
    }

    private val voiceActiveFlow = MutableStateFlow(false)

    private val voiceActiveStateFlow = voiceActiveFlow.asStateFlow()

    override fun getMutedFlow(): StateFlow<Boolean> {
        return audioMutedStateFlow
    }

    private val user = MediaPanelUser(
        id = userId,
        displayName = displayName,
        avatarUrl = avatarUrl
    )

    override fun getUser(): MediaPanelUser {
        return user
    }

    private fun attachDelegates() {
        remoteStream?.addDelegate(remoteDelegate)
        localStream?.addDelegate(localDelegate)
    }

    /**
     * These must be initialized before the init block below, because Kotlin runs initializers in
     * textual order; moving init above them would register delegates that are not yet set.
     */
    private val remoteDelegate = RemoteStreamDelegate()

    private val localDelegate = LocalStreamDelegate()

    init {
        attachDelegates()
    }

    /**
     * Removes the same delegate instances that init added, so the flows stop changing after this
     * call; nothing in this class calls it automatically.
     */
    fun detachDelegates() {
        remoteStream?.removeDelegate(remoteDelegate)
        localStream?.removeDelegate(localDelegate)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        // The super check already compares stream, user and getStream(); the checks below repeat
        // those and add the cast fields and the type flags.
        if (!super.equals(other)) return false

        other as RedondoMediaPanelStream

        if (stream != other.stream) return false
        if (userId != other.userId) return false
        if (remoteStream != other.remoteStream) return false
        if (localStream != other.localStream) return false
        if (remote != other.remote) return false
        if (local != other.local) return false
        if (user != other.user) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + stream.hashCode()
        result = 31 * result + userId.hashCode()
        result = 31 * result + (remoteStream?.hashCode() ?: 0)
        result = 31 * result + (localStream?.hashCode() ?: 0)
        result = 31 * result + remote.hashCode()
        result = 31 * result + local.hashCode()
        result = 31 * result + user.hashCode()
        return result
    }

}
