// Stand-in for the vendor's panels SDK (its UI commons), written from this project's calls only.
package io.telvatec.ui.common.components.extensions

import androidx.compose.ui.Modifier
import io.telvatec.ui.common.components.TestTag
import androidx.compose.ui.platform.testTag as platformTestTag

/** Sets the test tag [tag]. */
fun Modifier.testTag(tag: TestTag): Modifier = platformTestTag(tag.tag)

/** Sets the test tag "<tag>_<index>", for the items of a list. */
fun Modifier.testTag(tag: TestTag, index: Int): Modifier = testTag(tag, index.toString())

/** Sets the test tag "<tag>_<suffix>". */
fun Modifier.testTag(tag: TestTag, suffix: String): Modifier = platformTestTag("${tag.tag}_$suffix")
