package app.adapter

/**
 * Identity of a panel participant; as a data class, two users are equal when all three fields
 * match.
 */
data class MediaPanelUser(
    val id: String,
    val displayName: String?,
    val avatarUrl: String?
)
