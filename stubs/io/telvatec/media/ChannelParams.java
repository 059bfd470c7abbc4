// Stand-in for the vendor's media engine, written from this project's calls only:
// an in-process replacement (no server, no microphone).
package io.telvatec.media;

/**
 * What a {@link Channel} is created with when there is no session token: the app's publishable
 * key, the user and the channel. The values are checked when the channel joins (see {@link Channel}).
 */
public final class ChannelParams {

    final String publishableApiKey;
    final String userId;
    final String channelId;
    final boolean allowPublishAudio;

    private ChannelParams(Builder builder) {
        this.publishableApiKey = builder.publishableApiKey;
        this.userId = builder.userId;
        this.channelId = builder.channelId;
        this.allowPublishAudio = builder.allowPublishAudio;
    }

    public static final class Builder {

        private final String publishableApiKey;
        private final String userId;
        private final String channelId;
        private boolean allowPublishAudio = true;

        public Builder(String publishableApiKey, String userId, String channelId) {
            this.publishableApiKey = publishableApiKey;
            this.userId = userId;
            this.channelId = channelId;
        }

        /** Whether the channel may publish local streams (true unless set otherwise). */
        public Builder setAllowPublishAudio(boolean allowPublishAudio) {
            this.allowPublishAudio = allowPublishAudio;
            return this;
        }

        public ChannelParams build() {
            return new ChannelParams(this);
        }
    }
}
