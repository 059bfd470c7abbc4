/*
 * Keeps microphone permission state for the UI as a flow of PermissionStatus, seeded by checking
 * RECORD_AUDIO at construction. Callers push changes through setGranted and setPendingAction, and
 * each copies the current status and replaces one field. The factory supplies the Context for that
 * first check. Helper methods check the permission, ask whether a rationale should be shown, and
 * build an intent for this app's settings page.
 */
package app.viewmodel

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.flow.MutableStateFlow

class MicPermissionViewModel(context: Context) : ViewModel() {

  /**
   * A null pendingAction means nothing is waiting to be done.
   */
  data class PermissionStatus(
      val granted: Boolean,
      val pendingAction: PermissionAction? = null
  )

  class MicPermissionViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
      return MicPermissionViewModel(context) as T
    }
  }

    /**
     * Checks if the microphone permission is granted.
     */
    fun hasMicPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED

    /**
     * Checks if the system can show a rationale for the microphone permission.
     */
    fun shouldShowRationale(activity: ComponentActivity): Boolean =
        ActivityCompat.shouldShowRequestPermissionRationale(
            activity,
            Manifest.permission.RECORD_AUDIO
        )

    /**
     * Creates an intent to open the app settings page.
     */
    fun appSettingsIntent(context: Context): Intent {
      return Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
        // The package URI points the settings screen at this app's own details page.
        data = Uri.fromParts("package", context.packageName, null)
      }
    }

  /**
   * granted is computed only once, so a permission change made later must be pushed through
   * setGranted.
   */
  private val _statusFlow =
      MutableStateFlow(
          PermissionStatus(
              granted = hasMicPermission(context),
          )
      )

  val statusFlow = _statusFlow

  fun setGranted(granted: Boolean) {
    _statusFlow.value = _statusFlow.value.copy(granted = granted)
  }

  /**
   * Accepts only OpenAppSettings or null; passing null clears the pending action.
   */
  fun setPendingAction(action: PermissionAction.SystemAction.OpenAppSettings?) {
    _statusFlow.value = _statusFlow.value.copy(pendingAction = action)
  }
}
