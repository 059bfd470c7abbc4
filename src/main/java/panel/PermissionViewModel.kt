/*
 * Tracks whether RECORD_AUDIO is granted, plus any pending follow-up action, in one state flow
 * seeded from the context at construction. Each setter replaces the status through copy, so the
 * field it does not set is kept. Companion helpers check the permission, ask whether to show a
 * rationale, and build an intent to this app's settings page. The factory supplies an activity as
 * the context.
 */
package panel

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.flow.MutableStateFlow

class PermissionViewModel(context: Context) : ViewModel() {

    private val _stateFlow = MutableStateFlow(PermissionStatus(granted = hasAudioPermission(context)))
    val state = _stateFlow

    data class PermissionStatus(
        val granted: Boolean,
        val pendingAction: PermissionAction? = null
    )

    fun setPermissionGranted(granted: Boolean) {
        _stateFlow.value = _stateFlow.value.copy(granted = granted)
    }

    fun setPendingAction(pendingAction: PermissionAction.PendingAction?) {
        _stateFlow.value = _stateFlow.value.copy(pendingAction = pendingAction)
    }

    companion object {

        fun hasAudioPermission(context: Context) = PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
            context, Manifest.permission.RECORD_AUDIO
        )

        fun shouldShowRationale(activity: ComponentActivity): Boolean {
            return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)
        }

        /**
         * The package URI built from the activity's package name makes the settings screen open on
         * this app's own details page.
         */
        fun appSettingsIntent(context: ComponentActivity): Intent {
            return Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.packageName, null)
            )
        }
    }

    class PermissionViewModelFactory(private val context: ComponentActivity) :
        ViewModelProvider.Factory {
        /**
         * The cast is unchecked: whatever class is requested, a PermissionViewModel is returned.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return PermissionViewModel(context) as T
        }
    }
}
