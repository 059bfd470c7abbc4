// Stand-in for the vendor's panels SDK, written from this project's calls only.
package io.telvatec.panel.common.internal.presence

/** Presence connection of one client in one channel. */
enum class State {
    /** The host has not connected the channel, or has disconnected it. */
    DISCONNECTED,

    /** The host has connected the channel. */
    CONNECTED,

    /** The host has connected the channel, but presence cannot be kept (a blank publishable API key). */
    ERROR,
}
