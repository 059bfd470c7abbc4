/*
 * Checks MediaClient's bookkeeping of view models per client and channel. Host.connect returns the
 * view model for a channel, and MediaClient.mediaPanelViewModel looks it up again or gives null.
 * The tests cover that client profile updates reach the view model's users, that connecting a
 * second channel resets the first one's view model, that disconnect removes it from the lookup,
 * and that destroy stops it from receiving presence.
 */
package io.telvatec.panel.media.internal

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import panel.JoinState
import testing.Host
import testing.await

@RunWith(RobolectricTestRunner::class)
class MediaClientTest {

    @Test
    fun connectBuildsTheChannelsViewModelAndClientUpdatesReachIt() {
        val channel = Host.newChannel()
        val alice = Host.client("alice")
        val vm = Host.connect(alice, channel)
        // A channel this client never connected has no view model.
        assertNull(MediaClient.mediaPanelViewModel(alice, "unknown"))

        vm.join()
        alice.updateUserDisplayName("Alice B")
        alice.updateUserAvatarUrl("https://example.org/alice.png")
        // await waits until users matches the predicate and returns that list; single() fails
        // unless Alice is the only user.
        val me = vm.users.await { users -> users.any { it.getString("name") == "Alice B" } }.single()
        assertEquals("https://example.org/alice.png", me.getString("avatarUrl"))
    }

    @Test
    fun connectingAnotherChannelDisconnectsTheFirstAndDisconnectDropsIt() {
        val first = Host.newChannel()
        val alice = Host.client("alice")
        val vm = Host.connect(alice, first)
        vm.join()
        vm.toggleMute()
        assertNotNull(vm.activeStream.value)

        // Connecting the same client to another channel resets the first view model: no active
        // stream, not joined, and its users list becomes empty.
        Host.connect(alice, Host.newChannel())
        assertNull(vm.activeStream.value)
        assertEquals(JoinState.NOT_JOINED, vm.joinState.value)
        vm.users.await { it.isEmpty() }

        // After disconnect the lookup for the first channel gives null.
        alice.disconnect(first)
        assertNull(MediaClient.mediaPanelViewModel(alice, first))
    }

    @Test
    fun destroyStopsTheViewModelsWork() {
        val channel = Host.newChannel()
        val alice = Host.client("alice")
        val vm = Host.connect(alice, channel)

        alice.destroy()
        Host.connect(Host.client("bob"), channel).join()

        // Bob's join should never reach the destroyed view model; withTimeoutOrNull returns null
        // when no non-empty users list arrives within 500 ms.
        assertNull(runBlocking { withTimeoutOrNull(500) { vm.users.first { it.isNotEmpty() } } })
    }
}
