// Stand-in for the vendor's media engine, written from this project's calls only:
// an in-process replacement (no server, no microphone).
package io.telvatec.media;

/**
 * The common supertype of {@link LocalStream} and {@link RemoteStream}. It ties a stream to the
 * {@link Engine} it lives in, whose lock guards every state change.
 */
public abstract class NativeWrapperInternal {

    final Engine engine;

    NativeWrapperInternal(Engine engine) {
        this.engine = engine;
    }
}
