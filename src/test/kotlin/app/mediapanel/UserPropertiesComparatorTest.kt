/*
 * Checks the order UserPropertiesComparator puts users in: publishers first, then users who can
 * publish audio, then online users, then everyone else, with earlier joinedSessionAt first inside
 * a group.
 */
package app.mediapanel

import io.telvatec.panel.common.presence.UserProperties
import org.junit.Assert.assertEquals
import org.junit.Test

class UserPropertiesComparatorTest {

    /**
     * Builds a UserProperties with the given id and sets each pair as a property, so each user
     * carries only the flags it needs.
     */
    private fun user(id: String, vararg values: Pair<String, Any>) =
        UserProperties(id, MediaUserSource).also { user -> values.forEach { (key, value) -> user[key] = value } }

    @Test
    fun publishersFirstThenThoseWhoCanPublishThenOnlineListenersThenByJoinTime() {
        val users = listOf(
            user("offline", "joinedSessionAt" to 1L),
            user("online", "isOnline" to true, "joinedSessionAt" to 2L),
            user("canPublishLate", "canPublishAudio" to true, "joinedSessionAt" to 9L),
            user("canPublishEarly", "canPublishAudio" to true, "joinedSessionAt" to 3L),
            user("publisher", "isPublishing" to "true", "joinedSessionAt" to 10L),
        )

        // The publisher's flag is the string "true", not a Boolean, and it still sorts first. It
        // also sorts ahead of a join time of 10, so the group decides before the time does.
        val sorted = users.sortedWith(UserPropertiesComparator).map { it.id }

        assertEquals(listOf("publisher", "canPublishEarly", "canPublishLate", "online", "offline"), sorted)
    }
}
