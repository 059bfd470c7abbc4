// Stand-in for the vendor's media engine, written from this project's calls only:
// an in-process replacement (no server, no microphone).
package io.telvatec.media;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The metadata a publisher gave its stream ({@link LocalStreamParams.Builder#setStreamMetadata}),
 * as the other members of the room see it on the {@link RemoteStream}.
 */
public final class StreamMetadata {

    private final Map<String, Object> data;

    StreamMetadata(Map<String, ?> data) {
        this.data = Collections.unmodifiableMap(new LinkedHashMap<String, Object>(data));
    }

    /** The entries as the publisher set them (values may be null). */
    public Map<String, Object> getData() {
        return data;
    }
}
