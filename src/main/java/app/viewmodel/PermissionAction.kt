/*
 * Sealed hierarchy whose only case opens the app settings page.
 */
package app.viewmodel

sealed class PermissionAction {
  sealed class SystemAction : PermissionAction() {
    object OpenAppSettings : SystemAction()
  }
}
