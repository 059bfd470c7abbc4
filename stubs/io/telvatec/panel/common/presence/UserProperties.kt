// Stand-in for the vendor's panels SDK, written from this project's calls only.
package io.telvatec.panel.common.presence

/**
 * One user's properties as a source reports them, or as the aggregator merged them.
 * Values may be given as strings: "true"/"false" read as booleans and digits as longs.
 */
class UserProperties(val id: String, internal val source: UserSource) {
    private val values = LinkedHashMap<String, Any?>()

    @Synchronized
    operator fun set(key: String, value: Any?) {
        values[key] = value
    }

    @Synchronized
    fun getString(key: String): String? = values[key]?.toString()

    @Synchronized
    fun getBoolean(key: String): Boolean? =
        when (val value = values[key]) {
            is Boolean -> value
            is String -> value.toBooleanStrictOrNull()
            else -> null
        }

    @Synchronized
    fun getLong(key: String): Long? =
        when (val value = values[key]) {
            is Number -> value.toLong()
            is String -> value.toLongOrNull()
            else -> null
        }

    @Synchronized
    internal fun snapshot(): Map<String, Any?> = LinkedHashMap(values)
}
