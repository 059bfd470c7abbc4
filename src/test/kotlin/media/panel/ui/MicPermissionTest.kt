/*
 * Drives Join on the collapsed bar under the three microphone permission situations and reads the
 * result through Robolectric shadows. If the permission is granted, Join works without a request
 * or a new activity. If a rationale is due, Join opens the app's settings page instead of joining.
 * Otherwise Join requests RECORD_AUDIO, and the answer is recorded in the activity-scoped
 * MicPermissionViewModel.
 */
package media.panel.ui

import android.Manifest
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.MicPermissionViewModel
import app.viewmodel.MicPermissionViewModel.PermissionStatus
import app.viewmodel.PermissionAction
import io.telvatec.panel.media.TestTags
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import panel.JoinState
import testing.Host

/** The mic permission rules behind Join, through the bar as an app shows it. */
@RunWith(RobolectricTestRunner::class)
class MicPermissionTest {
    /**
     * A real ComponentActivity is needed so the panel can request permissions, start activities
     * and scope its view model to the activity.
     */
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    private val channel = Host.newChannel()
    private val alice = Host.client("alice")
    private val vm = Host.connect(alice, channel)
    /**
     * Read on each use, so the activity is taken from the rule after it has been launched, not
     * when the test instance is built.
     */
    private val activity get() = rule.activity
    private val join = TestTags.Bar.joinButton.toString()

    /**
     * Composes the bar, waits up to 5 seconds for the join button, then taps it; the assertions
     * that follow check what that single tap did.
     */
    private fun tapJoin() {
        rule.setContent { MediaPanel(alice, channel) }
        rule.waitUntil(5_000) { rule.onAllNodesWithTag(join).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag(join).performClick()
    }

    /** The activity-scoped view model the panel uses. */
    private fun micStatus() = ViewModelProvider(activity, MicPermissionViewModel.MicPermissionViewModelFactory(activity))
        .get(MicPermissionViewModel::class.java).statusFlow.value

    @Test
    fun grantedJoinsWithoutAsking() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        tapJoin()
        assertEquals(JoinState.JOINED, vm.joinState.value)
        // No permission request and no started activity: the granted case goes straight to
        // joining.
        assertNull(shadowOf(activity).lastRequestedPermission)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aDueRationaleOpensTheAppSettings() {
        // Only the rationale flag is set and the permission is not granted, which selects the
        // settings branch.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true)
        tapJoin()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings screen is opened for this app, through a package: URI, and the call stays
        // unjoined.
        assertEquals("package:${activity.packageName}", settings.dataString)
        assertEquals(JoinState.NOT_JOINED, vm.joinState.value)
    }

    @Test
    fun otherwiseJoinRequestsThePermissionKeepingThePendingActionAndRecordsTheAnswer() {
        tapJoin()
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions)
        // Right after the request, the status is not granted and keeps OpenAppSettings as its
        // action.
        assertEquals(PermissionStatus(false, PermissionAction.SystemAction.OpenAppSettings), micStatus())

        @Suppress("DEPRECATION")
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Only the granted flag changes; the action stays the same.
        assertEquals(PermissionStatus(true, PermissionAction.SystemAction.OpenAppSettings), micStatus())
    }
}
