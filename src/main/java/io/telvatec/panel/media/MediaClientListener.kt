/*
 * Extends ClientListener with remote stream added and removed callbacks whose empty default bodies
 * make overriding optional.
 */
package io.telvatec.panel.media

import io.telvatec.panel.common.ClientListener

interface MediaClientListener : ClientListener {
    fun onRemoteStreamAdded(userId: String, displayName: String?, avatarUrl: String?) {
    }

    fun onRemoteStreamRemoved(userId: String, displayName: String?, avatarUrl: String?) {
    }
}
