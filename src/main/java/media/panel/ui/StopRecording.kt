package media.panel.ui

import app.viewmodel.PanelController

/**
 * Holds no state; every call goes straight to the controller.
 */
class StopRecording(private val controller: PanelController) : () -> Unit {
  override fun invoke() = controller.toggleMute()
}
