/*
 * Session join lifecycle, including an in-progress joining state.
 */
package panel

enum class JoinState {
    NOT_JOINED, JOINED, JOINING
}
