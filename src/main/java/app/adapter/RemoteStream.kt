/*
 * Extension properties that read publisher details from a remote stream's metadata map. Each keeps
 * a value only when it is a String.
 */
package app.adapter

import io.telvatec.media.RemoteStream

// Falls back to the user ID when the metadata carries no id
internal val RemoteStream.publisherUserId: String
    get() = streamMetadata?.getData()?.get("id") as? String
        ?: userID

/**
 * Null when there is no metadata or the value is not a String.
 */
internal val RemoteStream.publisherDisplayName: String?
    get() = streamMetadata?.getData()?.get("name") as? String

/**
 * Null when the metadata is missing or the value is not a String.
 */
internal val RemoteStream.avatarUrl: String?
    get() = streamMetadata?.getData()?.get("avatarUrl") as? String
