// Stand-in for the OpenTok Android SDK (com.opentok.android), the video session SDK that no registry
// serves here: a plain stand-in with no camera, microphone or network. Sessions meet in an in-process
// registry keyed by session id; a camera preview and a remote stream are plain Views; audio and camera
// are state. Callbacks are delivered on the main thread, as the SDK does.
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A video session. As with the service it stands in for, a session id names the API key it was made
 * with ("1_<apiKey>_<n>") and a token names its session ("T1==" + base64("<sessionId>&<party>")), so
 * connecting with another key or another session's token fails. A stream one connected party
 * publishes reaches every other party connected to the same session id.
 */
public class Session {
    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError error);
    }

    /** The sessions connected now, by session id. */
    private static final Map<String, List<Session>> connected = new HashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String apiKey, sessionId;
    private SessionListener listener;
    private PublisherKit publisher;
    private boolean isConnected, paused;

    public Session(Context context, String apiKey, String sessionId) {
        this.apiKey = apiKey;
        this.sessionId = sessionId;
    }

    public void setSessionListener(SessionListener listener) {
        this.listener = listener;
    }

    public void connect(String token) {
        String error = null;
        if (apiKey == null || apiKey.isEmpty() || sessionId == null || !sessionId.startsWith("1_" + apiKey + "_")) {
            error = "Authorization failure: invalid API key or session id";
        } else if (token == null || !token.startsWith("T1==")
                || !new String(Base64.decode(token.substring(4), Base64.DEFAULT), StandardCharsets.UTF_8).startsWith(sessionId + "&")) {
            error = "Authorization failure: invalid token";
        }
        if (error != null) {
            final OpentokError e = new OpentokError(error);
            main.post(() -> {
                if (listener != null) listener.onError(this, e);
            });
            return;
        }
        List<Stream> existing = new ArrayList<>();
        synchronized (connected) {
            List<Session> others = connected.computeIfAbsent(sessionId, k -> new ArrayList<>());
            for (Session other : others) {
                if (other.publisher != null && other.publisher.stream != null) existing.add(other.publisher.stream);
            }
            others.add(this);
            isConnected = true;
        }
        main.post(() -> {
            if (listener != null) listener.onConnected(this);
            for (Stream s : existing) deliver(s, true);
        });
    }

    /** Sends the publisher's stream to every other party of the session. */
    public void publish(PublisherKit publisher) {
        List<Session> others;
        synchronized (connected) {
            if (!isConnected) return;
            this.publisher = publisher;
            publisher.stream = new Stream();
            others = new ArrayList<>(connected.get(sessionId));
        }
        final Stream stream = publisher.stream;
        main.post(() -> {
            if (publisher.listener != null) publisher.listener.onStreamCreated(publisher, stream);
        });
        for (Session other : others) {
            if (other != this) other.main.post(() -> other.deliver(stream, true));
        }
    }

    public void subscribe(Subscriber subscriber) {
        // the stand-in renders nothing: the subscriber's view is already its renderer
    }

    /** Leaves the session; the party's stream drops at the others. Safe to call more than once, from any thread. */
    public void disconnect() {
        Stream gone = null;
        List<Session> others;
        synchronized (connected) {
            if (!isConnected) return;
            isConnected = false;
            others = connected.get(sessionId);
            others.remove(this);
            if (others.isEmpty()) connected.remove(sessionId);
            if (publisher != null) gone = publisher.stream;
            others = new ArrayList<>(others);
        }
        final Stream stream = gone;
        if (stream != null) {
            for (Session other : others) other.main.post(() -> other.deliver(stream, false));
        }
        main.post(() -> {
            if (listener != null) listener.onDisconnected(this);
        });
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    private void deliver(Stream stream, boolean received) {
        if (listener == null) return;
        if (received) {
            synchronized (connected) {
                if (!isConnected) return;
            }
            listener.onStreamReceived(this, stream);
        } else {
            listener.onStreamDropped(this, stream);
        }
    }
}
