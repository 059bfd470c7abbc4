// Stand-in for the vendor's media engine, written from this project's calls only:
// an in-process replacement (no server, no microphone).
package io.telvatec.media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One user's membership of one room of the {@link Engine}.
 *
 * <p>A channel starts NOT_JOINED; {@link #join()} either makes it JOINED (a member of the room of its
 * channel id) or ends it; {@link #leave()} ends it with STOPPED. An ended channel is TERMINATED for
 * good: it does not join again. Each change is reported by {@link Delegate#joinStateDidChange}.
 *
 * <p>The rules checked here:
 * <ul>
 * <li>A session auth token is {@code "<channelId>:<userId>"} or
 *     {@code "<channelId>:<userId>:<expiresAt>"} ({@code expiresAt} in milliseconds since the epoch),
 *     both ids non-blank. A token that does not have this form, or that has expired, ends the channel
 *     with SESSION_AUTH_TOKEN_INVALID (when it joins, or when it is given by
 *     {@link #updateSessionAuthToken}).</li>
 * <li>A token given by {@link #updateSessionAuthToken} must name the channel's own channel and user;
 *     another channel's or user's token ends the channel with SESSION_AUTH_TOKEN_MISMATCH.</li>
 * <li>A token that expires within {@value #NEARING_EXPIRY_MILLIS} ms when the channel joins, or when it
 *     is given to a joined channel, is reported by {@link Delegate#sessionAuthTokenNearingExpiry}.</li>
 * <li>A channel created from {@link ChannelParams} (and given no token since) joins only with a
 *     non-blank publishable key, otherwise it ends with PUBLISHABLE_API_KEY_INVALID; without a
 *     channel id or user id no room can be opened and it ends with INTERNAL_ERROR.</li>
 * </ul>
 */
public class Channel {

    static final long NEARING_EXPIRY_MILLIS = 5 * 60 * 1000L;

    public interface Delegate {
        void remoteStreamWasAdded(RemoteStream remoteStream);

        void remoteStreamWasRemoved(RemoteStream remoteStream, RemoteStream.TerminationCause terminationCause);

        void localStreamWasAdded(LocalStream localStream);

        void localStreamWasRemoved(LocalStream localStream, LocalStream.TerminationCause terminationCause);

        void joinStateDidChange(JoinState joinState, JoinState previousJoinState);

        void sessionAuthTokenNearingExpiry(Date expiryDate);
    }

    public enum JoinState {
        NOT_JOINED,
        JOINED,
        TERMINATED
    }

    public enum TerminationCause {
        NOT_TERMINATED,
        STOPPED,
        INTERNAL_ERROR,
        PUBLISHABLE_API_KEY_INVALID,
        SESSION_AUTH_TOKEN_INVALID,
        SESSION_AUTH_TOKEN_MISMATCH
    }

    private final Engine engine;
    private final String publishableApiKey;
    private final boolean allowPublishAudio;
    private final List<Delegate> delegates = new CopyOnWriteArrayList<>();
    private final Set<RemoteStream> remoteStreams = new LinkedHashSet<>();
    private final List<LocalStream> localStreams = new ArrayList<>();

    /** Set when the channel is created from a token or given one; null for an unreadable token. */
    private Token token;
    private boolean byToken;
    private String channelId;
    private String userId;

    private volatile JoinState joinState = JoinState.NOT_JOINED;
    private volatile TerminationCause terminationCause = TerminationCause.NOT_TERMINATED;
    private volatile float outputVolume = 1f;

    private Channel(Engine engine, String publishableApiKey, boolean allowPublishAudio) {
        this.engine = engine;
        this.publishableApiKey = publishableApiKey;
        this.allowPublishAudio = allowPublishAudio;
    }

    static Channel withToken(Engine engine, String sessionAuthToken) {
        Channel channel = new Channel(engine, null, true);
        channel.byToken = true;
        channel.token = Token.parse(sessionAuthToken);
        if (channel.token != null) {
            channel.channelId = channel.token.channelId;
            channel.userId = channel.token.userId;
        }
        return channel;
    }

    static Channel withParams(Engine engine, ChannelParams params) {
        Channel channel = new Channel(engine, params.publishableApiKey, params.allowPublishAudio);
        channel.channelId = params.channelId;
        channel.userId = params.userId;
        return channel;
    }

    public void addDelegate(Delegate delegate) {
        if (delegate != null && !delegates.contains(delegate)) {
            delegates.add(delegate);
        }
    }

    public void removeDelegate(Delegate delegate) {
        delegates.remove(delegate);
    }

    public JoinState getJoinState() {
        return joinState;
    }

    /** NOT_TERMINATED until the channel ends. */
    public TerminationCause getTerminationCause() {
        return terminationCause;
    }

    /** The streams of the other members' started local streams, as this channel receives them. */
    public Set<RemoteStream> getRemoteStreams() {
        synchronized (engine.lock) {
            return Collections.unmodifiableSet(new LinkedHashSet<>(remoteStreams));
        }
    }

    /** The volume of the received streams, from 0 to 1 (kept only: nothing is played here). */
    public float getOutputVolume() {
        return outputVolume;
    }

    public void setOutputVolume(float outputVolume) {
        this.outputVolume = Math.max(0f, Math.min(1f, outputVolume));
    }

    /** Joins the room of the channel id, or ends the channel when the credentials fail (see above). */
    public void join() {
        synchronized (engine.lock) {
            if (joinState != JoinState.NOT_JOINED) {
                return;
            }
            TerminationCause refusal = checkCredentials();
            if (refusal != null) {
                terminate(refusal);
                return;
            }
            engine.enter(this);
            joinState = JoinState.JOINED;
            for (Delegate delegate : delegates) {
                delegate.joinStateDidChange(JoinState.JOINED, JoinState.NOT_JOINED);
            }
            // The streams already published in the room arrive after the join.
            for (Channel member : engine.members(channelId)) {
                if (member != this) {
                    for (LocalStream stream : member.connectedLocalStreams()) {
                        receive(stream);
                    }
                }
            }
            if (joinState == JoinState.JOINED) {
                reportIfNearingExpiry();
            }
        }
    }

    /** Ends the channel with STOPPED: its local streams stop and its remote streams go. */
    public void leave() {
        synchronized (engine.lock) {
            terminate(TerminationCause.STOPPED);
        }
    }

    /** Replaces the channel's credentials with the token, or ends the channel (see above). */
    public void updateSessionAuthToken(String sessionAuthToken) {
        synchronized (engine.lock) {
            if (joinState == JoinState.TERMINATED) {
                return;
            }
            Token update = Token.parse(sessionAuthToken);
            if (update == null || update.hasExpired()) {
                terminate(TerminationCause.SESSION_AUTH_TOKEN_INVALID);
                return;
            }
            if (token != null || !byToken) {
                if (!update.channelId.equals(channelId) || !update.userId.equals(userId)) {
                    terminate(TerminationCause.SESSION_AUTH_TOKEN_MISMATCH);
                    return;
                }
            }
            // A channel created from an unreadable token takes its channel and user from this one.
            token = update;
            byToken = true;
            channelId = update.channelId;
            userId = update.userId;
            if (joinState == JoinState.JOINED) {
                reportIfNearingExpiry();
            }
        }
    }

    /**
     * A new stream to publish; it is published by {@link LocalStream#start()}. Null when the channel is
     * not joined or may not publish audio.
     */
    public LocalStream createLocalStream(LocalStreamParams params) {
        synchronized (engine.lock) {
            if (joinState != JoinState.JOINED || !allowPublishAudio) {
                return null;
            }
            LocalStream stream = new LocalStream(engine, this, params == null ? null : params.streamMetadata);
            localStreams.add(stream);
            return stream;
        }
    }

    // The methods below are called with the lock held.

    String channelId() {
        return channelId;
    }

    String userId() {
        return userId;
    }

    boolean isJoined() {
        return joinState == JoinState.JOINED;
    }

    int connectedLocalStreamCount() {
        return connectedLocalStreams().size();
    }

    List<LocalStream> connectedLocalStreams() {
        List<LocalStream> connected = new ArrayList<>();
        for (LocalStream stream : localStreams) {
            if (stream.isConnected()) {
                connected.add(stream);
            }
        }
        return connected;
    }

    void localStreamAdded(LocalStream stream) {
        for (Delegate delegate : delegates) {
            delegate.localStreamWasAdded(stream);
        }
    }

    void localStreamRemoved(LocalStream stream, LocalStream.TerminationCause cause, boolean wasAdded) {
        localStreams.remove(stream);
        if (wasAdded) {
            for (Delegate delegate : delegates) {
                delegate.localStreamWasRemoved(stream, cause);
            }
        }
    }

    /** Receives another member's connected local stream as a remote stream, once. */
    void receive(LocalStream source) {
        if (joinState != JoinState.JOINED) {
            return;
        }
        for (RemoteStream stream : remoteStreams) {
            if (stream.source == source) {
                return;
            }
        }
        RemoteStream stream = new RemoteStream(engine, this, source);
        source.copies.add(stream);
        remoteStreams.add(stream);
        for (Delegate delegate : delegates) {
            delegate.remoteStreamWasAdded(stream);
        }
        // A delegate may have ended it (or the channel) meanwhile.
        if (remoteStreams.contains(stream)) {
            stream.connect();
        }
    }

    /** Takes a remote stream away from this channel, because its publisher stopped or left, or we left. */
    void drop(RemoteStream stream) {
        if (!remoteStreams.remove(stream)) {
            return;
        }
        stream.source.copies.remove(stream);
        stream.terminate();
        for (Delegate delegate : delegates) {
            delegate.remoteStreamWasRemoved(stream, RemoteStream.TerminationCause.STOPPED);
        }
    }

    private TerminationCause checkCredentials() {
        if (byToken) {
            return token == null || token.hasExpired() ? TerminationCause.SESSION_AUTH_TOKEN_INVALID : null;
        }
        if (isBlank(publishableApiKey)) {
            return TerminationCause.PUBLISHABLE_API_KEY_INVALID;
        }
        if (isBlank(channelId) || isBlank(userId)) {
            return TerminationCause.INTERNAL_ERROR;
        }
        return null;
    }

    private void reportIfNearingExpiry() {
        if (token != null && token.expiresAt != null
                && token.expiresAt - System.currentTimeMillis() <= NEARING_EXPIRY_MILLIS) {
            Date expiryDate = new Date(token.expiresAt);
            for (Delegate delegate : delegates) {
                delegate.sessionAuthTokenNearingExpiry(expiryDate);
            }
        }
    }

    private void terminate(TerminationCause cause) {
        if (joinState == JoinState.TERMINATED) {
            return;
        }
        JoinState previous = joinState;
        // Set first, so that a call made from a callback below finds the channel ended.
        joinState = JoinState.TERMINATED;
        terminationCause = cause;
        for (LocalStream stream : new ArrayList<>(localStreams)) {
            stream.end(LocalStream.TerminationCause.STOPPED);
        }
        for (RemoteStream stream : new ArrayList<>(remoteStreams)) {
            drop(stream);
        }
        if (previous == JoinState.JOINED) {
            engine.exit(this);
        }
        for (Delegate delegate : delegates) {
            delegate.joinStateDidChange(JoinState.TERMINATED, previous);
        }
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** A session auth token as read by the rules above. */
    private static final class Token {
        final String channelId;
        final String userId;
        final Long expiresAt;

        private Token(String channelId, String userId, Long expiresAt) {
            this.channelId = channelId;
            this.userId = userId;
            this.expiresAt = expiresAt;
        }

        /** Null when the token does not have the form. */
        static Token parse(String value) {
            if (value == null) {
                return null;
            }
            String[] parts = value.split(":", -1);
            if (parts.length < 2 || parts.length > 3 || isBlank(parts[0]) || isBlank(parts[1])) {
                return null;
            }
            Long expiresAt = null;
            if (parts.length == 3) {
                try {
                    expiresAt = Long.parseLong(parts[2].trim());
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            return new Token(parts[0], parts[1], expiresAt);
        }

        boolean hasExpired() {
            return expiresAt != null && expiresAt <= System.currentTimeMillis();
        }
    }
}
