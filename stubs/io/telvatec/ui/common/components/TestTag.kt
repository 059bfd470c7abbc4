// Stand-in for the vendor's panels SDK (its UI commons), written from this project's calls only.
package io.telvatec.ui.common.components

/** A test tag; [toString] gives the tag itself. */
data class TestTag(val tag: String) {
    override fun toString(): String = tag
}
