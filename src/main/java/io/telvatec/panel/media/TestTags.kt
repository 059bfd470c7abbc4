package io.telvatec.panel.media

import io.telvatec.ui.common.components.TestTag

@Suppress("MaxLineLength")
object TestTags {
    object Grid {
        val Title: TestTag = TestTag("mediaPanelGridTitle")
        val Subtitle: TestTag = TestTag("mediaPanelGridSubtitle")
        val StreamTile: TestTag = TestTag("mediaPanelGridStreamTile")
        val PublisherTile: TestTag = TestTag("mediaPanelGridPublisherTile")
        val EmptyStateTitle: TestTag = TestTag("mediaPanelGridEmptyStateTitle")
        val EmptyStateSubtitle: TestTag = TestTag("mediaPanelGridEmptyStateSubtitle")
        val ErrorText: TestTag = TestTag("mediaPanelGridErrorText")
        val ErrorRetryButton: TestTag = TestTag("mediaPanelGridErrorRetryButton")
        val Progress: TestTag = TestTag("mediaPanelGridProgress")
        val JoinButton: TestTag = TestTag("mediaPanelGridJoinButton")
        val LeaveButton: TestTag = TestTag("mediaPanelGridLeaveButton")
        val AudioButton: TestTag = TestTag("mediaPanelGridAudioButton")
        val AudioButtonActive: TestTag = TestTag("mediaPanelGridAudioButtonActive")
        val VideoButton: TestTag = TestTag("mediaPanelGridVideoButton")
    }

    /**
     * Unlike Overflow and StreamTile, the first three values here carry no "Fab" segment; keep
     * them distinct from the other groups' values.
     */
    object Fab {
        val EmptyStateIcon: TestTag = TestTag("mediaPanelEmptyStateIcon")
        val Progress: TestTag = TestTag("mediaPanelProgress")
        val ExpandIcon: TestTag = TestTag("mediaPanelExpandIcon")
        val Overflow: TestTag = TestTag("mediaPanelFabOverflow")
        val StreamTile: TestTag = TestTag("mediaPanelFabStreamTile")
    }

    object Pill {
        val OverflowCount: TestTag = TestTag("mediaPanelPillOverflowCount")
        val ParticipantTile: TestTag = TestTag("mediaPanelPillParticipantTile")
        val StreamTile: TestTag = TestTag("mediaPanelPillStreamTile")
        val PublisherTile: TestTag = TestTag("mediaPanelPillPublisherTile")
        val VideoButton: TestTag = TestTag("mediaPanelPillVideoButton")
        val AudioButtonActive: TestTag = TestTag("mediaPanelPillAudioButtonActive")
        val AudioButtonNotActive: TestTag = TestTag("mediaPanelPillAudioButtonNotActive")
        val StreamCount: TestTag = TestTag("mediaPanelPillStreamCount")
        val EmptyState: TestTag = TestTag("mediaPanelPillEmptyState")
        val Progress: TestTag = TestTag("mediaPanelPillProgress")
        val JoinButton: TestTag = TestTag("mediaPanelPillJoinButton")
    }

    object Bar {
        /**
         * This value ends in "TestTag", unlike the rest; lookups must use the exact string.
         */
        val Progress: TestTag = TestTag("mediaPanelBarProgressTestTag")

        val TitleText: TestTag = TestTag("mediaPanelBarTitleText")

        /**
         * The value says "Avatars" while the property says "Participants"; tests match the value.
         */
        val ParticipantsOverflowText: TestTag = TestTag("mediaPanelBarAvatarsOverflowText")

        val ActiveSpeakerText: TestTag = TestTag("mediaPanelBarActiveSpeakerText")
        val ActiveSpeakerIcon: TestTag = TestTag("mediaPanelBarActiveSpeakerIcon")

        val AudioButton: TestTag = TestTag("mediaPanelBarAudioButton")
        val AudioButtonActive: TestTag = TestTag("mediaPanelBarAudioButtonActive")

        val VideoButton: TestTag = TestTag("mediaPanelBarVideoButton")

        val JoinButton: TestTag = TestTag("mediaPanelBarJoinButton")
        /**
         * The value omits "EmptyChannel", so it is shorter than the property name.
         */
        val JoinEmptyChannelPrompt: TestTag = TestTag("mediaPanelBarJoinPrompt")

        val ErrorText: TestTag = TestTag("mediaPanelBarErrorText")
        val ErrorRetryButton: TestTag = TestTag("mediaPanelBarErrorRetryButton")

        val LeaveButton: TestTag = TestTag("mediaPanelBarLeaveButton")

        val ParticipantAvatar: TestTag = TestTag("mediaPanelBarParticipantAvatar")
    }
}
