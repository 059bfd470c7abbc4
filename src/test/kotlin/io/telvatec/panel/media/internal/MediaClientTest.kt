package io.telvatec.panel.media.internal

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.Host
import testing.await

@RunWith(RobolectricTestRunner::class)
class MediaClientTest {

    @Test
    fun connectBuildsTheChannelsViewModelAndClientUpdatesReachIt() {
        val channel = Host.newChannel()
        val alice = Host.client("alice")
        val vm = Host.connect(alice, channel)
        assertNull(MediaClient.mediaPanelViewModel(alice, "unknown"))

        vm.join()
        alice.updateUserDisplayName("Alice B")
        alice.updateUserAvatarUrl("https://example.org/alice.png")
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

        Host.connect(alice, Host.newChannel())
        assertNull(vm.activeStream.value)

        alice.disconnect(first)
        assertNull(MediaClient.mediaPanelViewModel(alice, first))
    }
}
