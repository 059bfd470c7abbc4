/*
 * Pending next steps for a permission: request it again, or open settings.
 */
package panel

sealed class PermissionAction {
    sealed class PendingAction: PermissionAction() {
        object Request: PendingAction()
        object OpenSettings: PendingAction()
    }
}
