// Stand-in for the vendor's panels SDK, written from this project's calls only.
package io.telvatec.panel.common.internal

import java.util.concurrent.CopyOnWriteArraySet

/** The plug-ins every [io.telvatec.panel.common.Client] drives, in the order they were registered. */
object ClientPluginInstaller {
    private val registered = CopyOnWriteArraySet<Plugin>()

    /** Registering the same plug-in again changes nothing. */
    fun register(plugin: Plugin) {
        registered.add(plugin)
    }

    internal fun plugins(): List<Plugin> = registered.toList()
}
