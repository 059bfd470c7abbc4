/*
 * Runs when the user asks to join. With microphone access already held it joins at once.
 * Otherwise, depending on the rationale check, it either opens the app settings screen or records
 * a pending action and shows the system RECORD_AUDIO prompt, whose outcome the permission
 * launcher's own callback handles.
 */
package media.panel.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import app.viewmodel.MicPermissionViewModel
import app.viewmodel.PermissionAction
import panel.MediaPanelViewModel
import ui.context.findComponentActivity

/**
 * Joins the call when microphone access is granted; otherwise opens the app settings or
 * requests the permission.
 */
class RequestRecordAudioPermission(private val permissionHelper: MicPermissionViewModel,
  private val context: Context,
  private val controller: MediaPanelViewModel,
  private val settingsLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
  private val audioPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>) : () -> Unit {
  override fun invoke() {
    // Only this branch joins directly; after the permission prompt this method does not call join
    // itself.
    if (permissionHelper.hasMicPermission(context)) {
      controller.join()
    } else {
      // The rationale check needs an activity, so the context is resolved to its component
      // activity first.
      val activity = context.findComponentActivity()
      if (permissionHelper.shouldShowRationale(activity)) {
        settingsLauncher.launch(permissionHelper.appSettingsIntent(context))
      } else {
        // OpenAppSettings is stored as the pending action before the request launches, so it is
        // already set when the result comes back.
        permissionHelper.setPendingAction(
          PermissionAction.SystemAction.OpenAppSettings
        )
        audioPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
      }
    }
  }
}
