// Stand-in for the vendor's media engine, written from this project's calls only:
// an in-process replacement (no server, no microphone).
package io.telvatec.media;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A stream this channel publishes to its room.
 *
 * <p>{@link #start()} reports it to the channel ({@code localStreamWasAdded}) and, while the room has
 * fewer than {@value Engine#MAX_PUBLISHERS_PER_ROOM} publishers, connects it: it then appears in every
 * other member's channel as a {@link RemoteStream}. In a full room it ends with TOO_MANY_PUBLISHERS.
 * {@link #stop()}, or the channel's end, ends it with STOPPED and takes it away from the other members
 * ({@code localStreamWasRemoved} here, {@code remoteStreamWasRemoved} there).
 *
 * <p>There is no microphone: a connected stream that is not muted counts as voice-active.
 */
public class LocalStream extends NativeWrapperInternal {

    public interface Delegate {
        void connectionStateDidChange(ConnectionState connectionState, ConnectionState previousConnectionState);

        void audioMuteStateDidChange(boolean isAudioMuted);

        void voiceActivityStateDidChange(boolean isVoiceActive);
    }

    public enum ConnectionState {
        NOT_CONNECTED,
        CONNECTED,
        TERMINATED
    }

    public enum TerminationCause {
        STOPPED,
        TOO_MANY_PUBLISHERS
    }

    private final Channel channel;
    final StreamMetadata streamMetadata;
    private final List<Delegate> delegates = new CopyOnWriteArrayList<>();
    /** This stream as the other members receive it. */
    final List<RemoteStream> copies = new ArrayList<>();

    private volatile ConnectionState connectionState = ConnectionState.NOT_CONNECTED;
    private volatile TerminationCause terminationCause;
    private volatile boolean audioMuted;
    private volatile boolean voiceActive;
    private boolean started;
    private boolean added;

    LocalStream(Engine engine, Channel channel, StreamMetadata streamMetadata) {
        super(engine);
        this.channel = channel;
        this.streamMetadata = streamMetadata;
    }

    /** A delegate added while the stream is voice-active hears so at once, as it would at the next word. */
    public void addDelegate(Delegate delegate) {
        if (delegate != null && !delegates.contains(delegate)) {
            delegates.add(delegate);
            if (voiceActive) {
                delegate.voiceActivityStateDidChange(true);
            }
        }
    }

    public void removeDelegate(Delegate delegate) {
        delegates.remove(delegate);
    }

    public boolean getAudioMuted() {
        return audioMuted;
    }

    /** Null until the stream ends. */
    public TerminationCause getTerminationCause() {
        return terminationCause;
    }

    /** Publishes the stream (once). */
    public void start() {
        synchronized (engine.lock) {
            if (started || connectionState != ConnectionState.NOT_CONNECTED) {
                return;
            }
            started = true;
            if (!channel.isJoined()) {
                end(TerminationCause.STOPPED);
                return;
            }
            added = true;
            channel.localStreamAdded(this);
            // A delegate may have stopped the stream or left the channel meanwhile.
            if (connectionState != ConnectionState.NOT_CONNECTED) {
                return;
            }
            if (!channel.isJoined()) {
                end(TerminationCause.STOPPED);
                return;
            }
            if (engine.publisherCount(channel.channelId()) >= Engine.MAX_PUBLISHERS_PER_ROOM) {
                end(TerminationCause.TOO_MANY_PUBLISHERS);
                return;
            }
            setConnectionState(ConnectionState.CONNECTED);
            updateVoiceActivity();
            for (Channel member : engine.members(channel.channelId())) {
                if (member != channel && isConnected()) {
                    member.receive(this);
                }
            }
        }
    }

    /** Ends the stream with STOPPED. */
    public void stop() {
        synchronized (engine.lock) {
            end(TerminationCause.STOPPED);
        }
    }

    /** Mutes or unmutes the stream; the other members' remote streams follow. */
    public void muteAudio(boolean muted) {
        synchronized (engine.lock) {
            if (connectionState == ConnectionState.TERMINATED || audioMuted == muted) {
                return;
            }
            audioMuted = muted;
            for (Delegate delegate : delegates) {
                delegate.audioMuteStateDidChange(muted);
            }
            for (RemoteStream copy : new ArrayList<>(copies)) {
                copy.remoteMuteChanged(muted);
            }
            updateVoiceActivity();
        }
    }

    // The methods below are called with the lock held.

    Channel channel() {
        return channel;
    }

    boolean isConnected() {
        return connectionState == ConnectionState.CONNECTED;
    }

    boolean isVoiceActive() {
        return voiceActive;
    }

    void end(TerminationCause cause) {
        if (connectionState == ConnectionState.TERMINATED) {
            return;
        }
        ConnectionState previous = connectionState;
        // Set first, so that a call made from a callback below finds the stream ended.
        connectionState = ConnectionState.TERMINATED;
        terminationCause = cause;
        updateVoiceActivity();
        for (RemoteStream copy : new ArrayList<>(copies)) {
            copy.channel.drop(copy);
        }
        for (Delegate delegate : delegates) {
            delegate.connectionStateDidChange(ConnectionState.TERMINATED, previous);
        }
        channel.localStreamRemoved(this, cause, added);
    }

    private void setConnectionState(ConnectionState state) {
        ConnectionState previous = connectionState;
        connectionState = state;
        for (Delegate delegate : delegates) {
            delegate.connectionStateDidChange(state, previous);
        }
    }

    private void updateVoiceActivity() {
        boolean active = connectionState == ConnectionState.CONNECTED && !audioMuted;
        if (active == voiceActive) {
            return;
        }
        voiceActive = active;
        for (Delegate delegate : delegates) {
            delegate.voiceActivityStateDidChange(active);
        }
        for (RemoteStream copy : new ArrayList<>(copies)) {
            copy.voiceActivityChanged(active);
        }
    }
}
