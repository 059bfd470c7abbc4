/*
 * Adapts the view model's leave() to a plain () -> Unit callback.
 */
package media.panel.ui

import panel.MediaPanelViewModel

/**
 * Holds no state; every call goes straight to the controller.
 */
class LeaveAction(private val controller: MediaPanelViewModel) : () -> Unit {
  override fun invoke() = controller.leave()
}
