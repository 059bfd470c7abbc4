// Stand-in for the vendor's media engine, written from this project's calls only:
// an in-process replacement (no server, no microphone).
package io.telvatec.media;

import java.util.Map;

/** What a {@link LocalStream} is created with: the metadata the other members will see. */
public final class LocalStreamParams {

    final StreamMetadata streamMetadata;

    private LocalStreamParams(StreamMetadata streamMetadata) {
        this.streamMetadata = streamMetadata;
    }

    public static final class Builder {

        private StreamMetadata streamMetadata;

        public Builder() {
        }

        /** The entries are copied; without this call the stream carries no metadata (null). */
        public Builder setStreamMetadata(Map<String, ?> metadata) {
            this.streamMetadata = metadata == null ? null : new StreamMetadata(metadata);
            return this;
        }

        public LocalStreamParams build() {
            return new LocalStreamParams(streamMetadata);
        }
    }
}
