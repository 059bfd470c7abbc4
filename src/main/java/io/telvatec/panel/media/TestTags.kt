/*
 * Groups the TestTag values that name media panel elements for UI lookups, nested by layout: Grid,
 * Fab, Pill and Bar. Each tag wraps one fixed string, and a lookup matches only an element
 * carrying that exact string. Most strings are "mediaPanel" plus the layout and element name. The
 * exceptions are Fab's first three tags, which leave out the layout word, and some Bar tags, whose
 * strings differ from their property names.
 */
package io.telvatec.panel.media

import io.telvatec.ui.common.components.TestTag

/**
 * Turns off the MaxLineLength style check for this object.
 */
@Suppress("MaxLineLength")
object TestTags {
    object Grid {
        val title: TestTag = TestTag("mediaPanelGridTitle")
        val subtitle: TestTag = TestTag("mediaPanelGridSubtitle")
        val streamTile: TestTag = TestTag("mediaPanelGridStreamTile")
        val publisherTile: TestTag = TestTag("mediaPanelGridPublisherTile")
        val emptyStateTitle: TestTag = TestTag("mediaPanelGridEmptyStateTitle")
        val emptyStateSubtitle: TestTag = TestTag("mediaPanelGridEmptyStateSubtitle")
        val errorText: TestTag = TestTag("mediaPanelGridErrorText")
        val errorRetryButton: TestTag = TestTag("mediaPanelGridErrorRetryButton")
        val progress: TestTag = TestTag("mediaPanelGridProgress")
        val joinButton: TestTag = TestTag("mediaPanelGridJoinButton")
        val leaveButton: TestTag = TestTag("mediaPanelGridLeaveButton")
        val audioButton: TestTag = TestTag("mediaPanelGridAudioButton")
        /**
         * Its string differs from audioButton's, so a lookup by one tag never matches an element
         * carrying the other.
         */
        val audioButtonActive: TestTag = TestTag("mediaPanelGridAudioButtonActive")
        val videoButton: TestTag = TestTag("mediaPanelGridVideoButton")
    }

    object Fab {
        /**
         * Its string has no "Fab" in it, yet it still differs from every other tag here, such as
         * "mediaPanelGridProgress" and "mediaPanelPillProgress".
         */
        val emptyStateIcon: TestTag = TestTag("mediaPanelEmptyStateIcon")
        val progress: TestTag = TestTag("mediaPanelProgress")
        val expandIcon: TestTag = TestTag("mediaPanelExpandIcon")
        val overflow: TestTag = TestTag("mediaPanelFabOverflow")
        val streamTile: TestTag = TestTag("mediaPanelFabStreamTile")
    }

    object Pill {
        val overflowCount: TestTag = TestTag("mediaPanelPillOverflowCount")
        val participantTile: TestTag = TestTag("mediaPanelPillParticipantTile")
        val streamTile: TestTag = TestTag("mediaPanelPillStreamTile")
        val publisherTile: TestTag = TestTag("mediaPanelPillPublisherTile")
        val videoButton: TestTag = TestTag("mediaPanelPillVideoButton")
        /**
         * Pill gives separate tags to the active and not-active audio states, while Grid and Bar
         * pair a plain audioButton with an active one.
         */
        val audioButtonActive: TestTag = TestTag("mediaPanelPillAudioButtonActive")
        val audioButtonNotActive: TestTag = TestTag("mediaPanelPillAudioButtonNotActive")
        val streamCount: TestTag = TestTag("mediaPanelPillStreamCount")
        val emptyState: TestTag = TestTag("mediaPanelPillEmptyState")
        val progress: TestTag = TestTag("mediaPanelPillProgress")
        val joinButton: TestTag = TestTag("mediaPanelPillJoinButton")
    }

    object Bar {
        /**
         * Unlike its siblings, this string ends in "TestTag", and lookups need that suffix.
         */
        val progress: TestTag = TestTag("mediaPanelBarProgressTestTag")

        val titleText: TestTag = TestTag("mediaPanelBarTitleText")

        /**
         * The string reads "Avatars", not "participants".
         */
        val participantsOverflowText: TestTag = TestTag("mediaPanelBarAvatarsOverflowText")

        val activeSpeakerText: TestTag = TestTag("mediaPanelBarActiveSpeakerText")
        val activeSpeakerIcon: TestTag = TestTag("mediaPanelBarActiveSpeakerIcon")

        val audioButton: TestTag = TestTag("mediaPanelBarAudioButton")
        val audioButtonActive: TestTag = TestTag("mediaPanelBarAudioButtonActive")

        val videoButton: TestTag = TestTag("mediaPanelBarVideoButton")

        val joinButton: TestTag = TestTag("mediaPanelBarJoinButton")
        /**
         * The string is "mediaPanelBarJoinPrompt", without the empty-channel wording of the
         * property name.
         */
        val joinEmptyChannelPrompt: TestTag = TestTag("mediaPanelBarJoinPrompt")

        val errorText: TestTag = TestTag("mediaPanelBarErrorText")
        val errorRetryButton: TestTag = TestTag("mediaPanelBarErrorRetryButton")

        val leaveButton: TestTag = TestTag("mediaPanelBarLeaveButton")

        val participantAvatar: TestTag = TestTag("mediaPanelBarParticipantAvatar")
    }
}
