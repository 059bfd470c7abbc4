/*
 * These tests drive MediaPanelViewModel through Host, which loads the media plug-in and connects a
 * client to a new channel on the in-process engine. The tests then check the view model's state
 * flows, and what the client's listener is told, across joining, muting, remote publishers and
 * refused credentials. joinState, activeStream and error are asserted straight after each call.
 * participants and users are read through await, which waits up to five seconds for a matching
 * value. Each test uses its own channel id, so no test sees another test's members.
 */
package panel

import app.adapter.MediaError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.Host
import testing.RecordingListener
import testing.await

@RunWith(RobolectricTestRunner::class)
class MediaPanelViewModelTest {

    @Test
    fun joinSetsPresenceAndLeaveClearsIt() {
        val vm = Host.connect(Host.client("alice"), Host.newChannel())

        vm.join()
        assertEquals(JoinState.JOINED, vm.joinState.value)
        // Presence is awaited rather than read at once. The test fails with a timeout if alice
        // never appears within five seconds.
        vm.participants.await { users -> users.any { it.properties.id == "alice" } }

        vm.leave()
        assertEquals(JoinState.NOT_JOINED, vm.joinState.value)
        // After leave, the separate users flow must empty, not just participants.
        vm.users.await { it.isEmpty() }
    }

    @Test
    fun micButtonPublishesAnUnmutedStreamThenMutesIt() {
        val vm = Host.connect(Host.client("alice"), Host.newChannel())
        vm.join()

        // The first toggle on a joined panel with no stream publishes one, unmuted.
        vm.toggleMute()
        val stream = vm.activeStream.value?.stream
        assertNotNull(stream)
        assertFalse(stream!!.audioMuted.value)

        // The second toggle mutes the stream captured above instead of replacing it, which is why
        // the old reference is checked.
        vm.toggleMute()
        assertTrue(stream.audioMuted.value)
    }

    @Test
    fun joiningWithStartMutedPublishesAMutedStream() {
        val vm = Host.connect(Host.client("alice"), Host.newChannel())
        // Set before join, so the stream published during join starts muted.
        vm.startMuted = true

        vm.join()

        assertTrue(vm.activeStream.value!!.stream!!.audioMuted.value)
    }

    @Test
    fun remoteStreamsJoinTheParticipantsAndTheClientIsTold() {
        val channel = Host.newChannel()
        val alice = Host.connect(Host.client("alice"), channel)
        val listener = RecordingListener()
        val bob = Host.connect(Host.client("bob", listener = listener), channel)
        bob.join()

        alice.join()
        // alice has no stream until this toggle publishes one. The await below waits for that
        // stream, not just for her presence.
        alice.toggleMute()
        val seen = bob.participants.await { users -> users.any { it.properties.id == "alice" && it.stream != null } }
        // The expected order puts alice, the remote publisher, ahead of bob, even though bob
        // joined first.
        assertEquals(listOf("alice", "bob"), seen.map { it.properties.id })
        assertTrue(listener.events.contains("added alice"))

        alice.leave()
        bob.participants.await { users -> users.none { it.properties.id == "alice" } }
        assertTrue(listener.events.contains("removed alice"))
    }

    @Test
    fun channelTerminationShowsTheMatchingErrorAndTellsTheClient() {
        // Each case gets its own channel and listener, and returns the view model's error with
        // everything the listener recorded.
        fun failedJoin(userId: String, key: String = "pk_test", token: String? = null): Pair<MediaError?, List<String>> {
            val listener = RecordingListener()
            val vm = Host.connect(Host.client(userId, key, token, listener), Host.newChannel())
            vm.join()
            return vm.error.value to listener.events
        }

        // A one-space key is blank once trimmed, so the join is refused before any room is opened
        // and the listener hears nothing.
        assertEquals(MediaError.UnauthorizedError to emptyList<String>(), failedJoin("alice", key = " "))
        // "not-a-token" has no colon, so it does not parse as channel:user and is refused as
        // invalid.
        assertEquals(MediaError.UnauthorizedError to listOf("token invalid"), failedJoin("bob", token = "not-a-token"))
        // An empty user id leaves no room to open. The test expects a retryable ServerError and a
        // bare "error" event.
        val (internal, told) = failedJoin("")
        assertEquals(MediaError.ServerError, internal)
        assertTrue(internal!!.isRetryable)
        assertEquals(listOf("error"), told)
        assertFalse(MediaError.UnauthorizedError.isRetryable)
    }

    @Test
    fun aTokenForAnotherChannelEndsTheCallAsMismatched() {
        val channel = Host.newChannel()
        val listener = RecordingListener()
        // A channel:user token with no expiry part never expires, and it names this channel and
        // user.
        val carol = Host.client("carol", token = "$channel:carol", listener = listener)
        val vm = Host.connect(carol, channel)
        vm.join()
        assertEquals(null, vm.error.value)

        // The new token names another channel, so the call ends. The expected events hold only
        // "token mismatch", so nothing else was recorded, not even on the join.
        carol.updateSessionAuthToken("elsewhere:carol")

        assertEquals(MediaError.UnauthorizedError, vm.error.value)
        assertEquals(listOf("token mismatch"), listener.events)
    }
}
