/*
 * Orders presence users in this sequence: publishing users first, then users who can publish
 * audio, then online users among those who can't, then the earliest join time.
 */
package app.mediapanel

import io.telvatec.panel.common.presence.UserProperties
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal internal object UserPropertiesComparator : Comparator<UserProperties> {

  /**
   * A missing flag counts as false, and each comparison is negated so true sorts first. For
   * example, if a is publishing and b isn't, true.compareTo(false)=1 becomes -1, placing a first.
   */
  override fun compare(a: UserProperties, b: UserProperties) = when {
    (a.getBoolean("isPublishing") ?: false).compareTo(b.getBoolean("isPublishing") ?: false) != 0 -> {
      -(a.getBoolean("isPublishing") ?: false).compareTo(b.getBoolean("isPublishing") ?: false)
    }

    (a.getBoolean("canPublishAudio") ?: false).compareTo(b.getBoolean("canPublishAudio") ?: false) != 0 -> {
      -(a.getBoolean("canPublishAudio") ?: false).compareTo(b.getBoolean("canPublishAudio") ?: false)
    }
    (a.getBoolean("isOnline") ?: false).compareTo(b.getBoolean("isOnline") ?: false) != 0 &&
        a.getBoolean("canPublishAudio") != true && b.getBoolean("canPublishAudio") != true -> {
      -(a.getBoolean("isOnline") ?: false).compareTo(b.getBoolean("isOnline") ?: false)
    }

    else -> {
      // A missing join time counts as now, so it sorts after any earlier recorded join.
      val now = System.currentTimeMillis()
      (a.getLong("joinedSessionAt") ?: now).compareTo(
        b.getLong("joinedSessionAt") ?: now
      )
    }
  }
}
