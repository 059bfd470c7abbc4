package media.panel.ui

import app.viewmodel.MicPermissionViewModel

/**
 * Forwards permission results into the permission helper.
 */
class BooleanCallback(private val controller: MicPermissionViewModel) : (Boolean) -> Unit {
  /**
   * The flag is passed on as is, whether true or false.
   */
  override fun invoke(granted: Boolean) = controller.setGranted(granted)
}
