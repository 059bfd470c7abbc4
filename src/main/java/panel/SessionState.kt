/*
 * Read-only view of a media session as separate state flows for participants, the active stream,
 * presence users, publishing, join progress, microphone and errors.
 */
package panel

import app.adapter.MediaError
import app.mediapanel.MediaPanelUser
import io.telvatec.panel.common.presence.UserProperties
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * State of a media panel session.
 */
interface SessionState<out BaseStream, Token, PublishState> {
    val mutableState: MutableStateFlow<*>
    val participants: StateFlow<List<MediaPanelUser<@UnsafeVariance BaseStream>>>
    val activeStream: StateFlow<MediaPanelUser<@UnsafeVariance BaseStream>?>
    val users: StateFlow<List<UserProperties>>
    val isPublishing: StateFlow<Boolean>
    val joinState: StateFlow<JoinState>
    val isMicEnabled: StateFlow<Boolean>
    val error: StateFlow<MediaError?>
}
