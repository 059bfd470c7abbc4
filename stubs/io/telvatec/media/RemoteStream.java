// Stand-in for the vendor's media engine, written from this project's calls only:
// an in-process replacement (no server, no microphone).
package io.telvatec.media;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Another member's started {@link LocalStream} as one channel receives it. It is reported by
 * {@code remoteStreamWasAdded}, then becomes CONNECTED; it follows its publisher's mute and voice
 * activity, and is TERMINATED when the publisher stops or leaves, or when the receiving channel ends.
 *
 * <p>Nothing mutes a remote stream on the receiving side here, so
 * {@link Delegate#localAudioMuteStateDidChange} is never called.
 */
public class RemoteStream extends NativeWrapperInternal {

    public interface Delegate {
        void connectionStateDidChange(RemoteStream remoteStream, ConnectionState connectionState,
                ConnectionState previousConnectionState);

        void voiceActivityStateDidChange(boolean isVoiceActive);

        void localAudioMuteStateDidChange(boolean isAudioMuted);

        void remoteAudioMuteStateDidChange(boolean isAudioMuted);
    }

    public enum ConnectionState {
        NOT_CONNECTED,
        CONNECTED,
        TERMINATED
    }

    /** Why a remote stream went: its publisher stopped it or left, or the receiving channel ended. */
    public enum TerminationCause {
        STOPPED
    }

    final LocalStream source;
    final Channel channel;
    private final String userID;
    private final StreamMetadata streamMetadata;
    private final List<Delegate> delegates = new CopyOnWriteArrayList<>();

    private volatile ConnectionState connectionState = ConnectionState.NOT_CONNECTED;
    private volatile boolean remoteAudioMuted;

    RemoteStream(Engine engine, Channel channel, LocalStream source) {
        super(engine);
        this.channel = channel;
        this.source = source;
        this.userID = source.channel().userId();
        this.streamMetadata = source.streamMetadata;
        this.remoteAudioMuted = source.getAudioMuted();
    }

    /** A delegate added while the publisher speaks hears so at once, as it would at the next word. */
    public void addDelegate(Delegate delegate) {
        if (delegate != null && !delegates.contains(delegate)) {
            delegates.add(delegate);
            if (connectionState == ConnectionState.CONNECTED && source.isVoiceActive()) {
                delegate.voiceActivityStateDidChange(true);
            }
        }
    }

    public void removeDelegate(Delegate delegate) {
        delegates.remove(delegate);
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    /** Whether the publisher has muted the stream. */
    public boolean getRemoteAudioMuted() {
        return remoteAudioMuted;
    }

    /** The publisher's metadata; null when it gave none. */
    public StreamMetadata getStreamMetadata() {
        return streamMetadata;
    }

    /** The user id of the publishing channel. */
    public String getUserID() {
        return userID;
    }

    // The methods below are called with the lock held.

    void connect() {
        setConnectionState(ConnectionState.CONNECTED);
        if (connectionState == ConnectionState.CONNECTED && source.isVoiceActive()) {
            voiceActivityChanged(true);
        }
    }

    void terminate() {
        setConnectionState(ConnectionState.TERMINATED);
    }

    void remoteMuteChanged(boolean muted) {
        remoteAudioMuted = muted;
        for (Delegate delegate : delegates) {
            delegate.remoteAudioMuteStateDidChange(muted);
        }
    }

    void voiceActivityChanged(boolean active) {
        for (Delegate delegate : delegates) {
            delegate.voiceActivityStateDidChange(active);
        }
    }

    private void setConnectionState(ConnectionState state) {
        ConnectionState previous = connectionState;
        if (previous == state || previous == ConnectionState.TERMINATED) {
            return;
        }
        connectionState = state;
        for (Delegate delegate : delegates) {
            delegate.connectionStateDidChange(this, state, previous);
        }
    }
}
