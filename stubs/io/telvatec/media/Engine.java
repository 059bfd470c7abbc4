// Stand-in for the vendor's media engine, written from this project's calls only:
// an in-process replacement (no server, no microphone).
package io.telvatec.media;

import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

/**
 * The media engine of one application, kept in memory.
 *
 * <p>Rooms are kept by channel id: every {@link Channel} that has joined with the same channel id
 * is a member of the same room. A started {@link LocalStream} of one member appears in every
 * other member's channel as a {@link RemoteStream}. A room takes at most
 * {@value #MAX_PUBLISHERS_PER_ROOM} publishers (connected local streams); a further one is ended
 * with {@link LocalStream.TerminationCause#TOO_MANY_PUBLISHERS}.
 *
 * <p>There is no microphone and no speaker: an unmuted connected local stream counts as
 * voice-active, and the output volume is only kept.
 *
 * <p>Every callback is delivered synchronously, on the thread that made the call that caused it.
 * Callbacks may call back into the engine.
 */
public final class Engine {

    static final int MAX_PUBLISHERS_PER_ROOM = 8;

    private static final Map<Application, Engine> INSTANCES = new WeakHashMap<>();

    final Object lock = new Object();

    /** Joined channels by channel id, in the order they joined. */
    private final Map<String, List<Channel>> rooms = new HashMap<>();

    private Engine() {
    }

    /** The engine of this application: the same one on every call. */
    public static Engine getInstance(Application application) {
        Objects.requireNonNull(application, "application");
        synchronized (INSTANCES) {
            Engine engine = INSTANCES.get(application);
            if (engine == null) {
                engine = new Engine();
                INSTANCES.put(application, engine);
            }
            return engine;
        }
    }

    /** A channel whose channel and user are named by the session token (see {@link Channel}). */
    public Channel createChannel(String sessionAuthToken) {
        return Channel.withToken(this, sessionAuthToken);
    }

    /** A channel for the channel and user of the params, allowed in by the publishable key. */
    public Channel createChannel(ChannelParams params) {
        Objects.requireNonNull(params, "params");
        return Channel.withParams(this, params);
    }

    // The methods below are called with the lock held.

    void enter(Channel channel) {
        List<Channel> members = rooms.get(channel.channelId());
        if (members == null) {
            members = new ArrayList<>();
            rooms.put(channel.channelId(), members);
        }
        members.add(channel);
    }

    void exit(Channel channel) {
        List<Channel> members = rooms.get(channel.channelId());
        if (members != null && members.remove(channel) && members.isEmpty()) {
            rooms.remove(channel.channelId());
        }
    }

    /** A copy of the room's joined channels. */
    List<Channel> members(String channelId) {
        List<Channel> members = rooms.get(channelId);
        return members == null ? new ArrayList<Channel>() : new ArrayList<>(members);
    }

    int publisherCount(String channelId) {
        int count = 0;
        for (Channel member : members(channelId)) {
            count += member.connectedLocalStreamCount();
        }
        return count;
    }
}
