// Stand-in for the vendor's panels SDK, written from this project's calls only.
package io.telvatec.panel.common.presence

/** Something that reports users to a channel's aggregator (see [UserManager]). */
interface UserSource {
    /** The name of the source; a later report under the same name replaces the earlier one. */
    val source: String

    /** Keys whose values this source decides, over the presence metadata of the same user. */
    val selfManagedProperties: List<String>
}
