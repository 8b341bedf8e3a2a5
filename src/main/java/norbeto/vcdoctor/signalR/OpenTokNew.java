/*
 * Runs one OpenTok video session with one publisher and keeps a reference to the latest
 * subscriber. start builds a session from the saved API key and connects; onConnected makes and
 * publishes the camera publisher and passes its view on; onStreamReceived subscribes and passes
 * the remote view on; onStreamDropped clears it; end disconnects and forgets all three. The
 * session, publisher, subscriber and audio flag are shared across threads under this object's
 * lock, and connect and stream callbacks from a session that is no longer current are ignored.
 */
package norbeto.vcdoctor.signalR;

import android.content.Context;
import android.view.View;

import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;

import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.User_settings;

/**
 * One OpenTok video session for the call screen: connects with the session id and token from the
 * hub and the API key saved by GetOpenTokKeyService, publishes the camera, and subscribes to the
 * other party's stream. The SDK calls back on the main thread, so the Listener is called there too;
 * start and end may run on any thread.
 */
public class OpenTokNew implements Session.SessionListener, PublisherKit.PublisherListener {

    /**
     * Only AUDIO exists, and enableLocalMedia ignores its type argument, so every call toggles
     * audio.
     */
    public enum MediaType {
        AUDIO
    }

    /**
     * onRemoteViewReady is also called with null when the subscribed stream drops, so
     * implementations must accept a null view.
     */
    public interface Listener {
        void onError(String errorString);

        void onPreviewReady(View previewView);

        void onRemoteViewReady(View remoteView);

        void onAudioOnly(boolean audioOnly);
    }

    private final Context context;
    /**
     * Not guarded by the lock and read from the callbacks, so set it before start for the first
     * callbacks to see it.
     */
    private Listener listener;
    private Session mSession;
    private Publisher mPublisher;
    private Subscriber mSubscriber;
    /**
     * Kept across sessions and applied to each new publisher in onConnected, so muting before the
     * connection is made still takes effect.
     */
    private boolean localAudio = true;

    public OpenTokNew(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start(String sessionId, String token) {
        User_settings user_settings = new User_settings();
        // The key must already be saved under AppConstants.OpenTokKey; it is read again on every
        // start.
        String apiKey = user_settings.loadSavedPreferences_string(AppConstants.OpenTokKey, context);
        Session session = new Session(context, apiKey, sessionId);
        session.setSessionListener(this);
        // mSession is set before connect so that onConnected, which compares its session to
        // mSession, accepts this one. connect itself runs outside the lock.
        synchronized (this) {
            mSession = session;
        }
        session.connect(token);
    }

    /** Leaves the session; later calls do nothing. */
    public void end() {
        Session session;
        // The fields are cleared under the lock and disconnect runs after, so a late callback for
        // the old session sees a changed mSession and returns early.
        synchronized (this) {
            session = mSession;
            mSession = null;
            mPublisher = null;
            mSubscriber = null;
        }
        if (session != null) {
            session.disconnect();
        }
    }

    /**
     * Forwards activity pause and resume to the current session; does nothing before start or
     * after end.
     */
    public synchronized void onPause() {
        if (mSession != null) {
            mSession.onPause();
        }
    }

    public synchronized void onResume() {
        if (mSession != null) {
            mSession.onResume();
        }
    }

    public synchronized boolean getLocalAudio() {
        return localAudio;
    }

    /**
     * The flag is stored even when no publisher exists yet, and onConnected applies it.
     */
    public synchronized void enableLocalMedia(MediaType type, boolean enabled) {
        localAudio = enabled;
        if (mPublisher != null) {
            mPublisher.setPublishAudio(enabled);
        }
    }

    /**
     * Does nothing until onConnected has made the publisher.
     */
    public synchronized void swapCamera() {
        if (mPublisher != null) {
            mPublisher.swapCamera();
        }
    }

    // Session.SessionListener, on the main thread

    @Override
    public void onConnected(Session session) {
        Publisher publisher;
        synchronized (this) {
            // A callback from a session that end cleared or a later start replaced: no publisher
            // is made.
            if (session != mSession) {
                return;
            }
            // Built and set up under the lock so enableLocalMedia cannot run between creation and
            // setPublishAudio and leave the publisher on an old audio setting.
            mPublisher = publisher = new Publisher(context);
            mPublisher.setPublishAudio(localAudio);
            mPublisher.setPublisherListener(this);
        }
        // The listener call and publish use the local variable, outside the lock, since end may
        // clear mPublisher meanwhile.
        if (listener != null) {
            listener.onPreviewReady(publisher.getView());
        }
        session.publish(publisher);
    }

    /**
     * Does nothing; the fields are cleared only by end.
     */
    @Override
    public void onDisconnected(Session session) {
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        Subscriber subscriber;
        synchronized (this) {
            if (session != mSession) {
                return;
            }
            // Each stream received replaces the one kept in mSubscriber, so onStreamDropped reacts
            // only to the latest stream.
            mSubscriber = subscriber = new Subscriber(context, stream);
        }
        session.subscribe(subscriber);
        if (listener != null) {
            listener.onRemoteViewReady(subscriber.getView());
        }
    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
        synchronized (this) {
            // For example, if streams A then B arrived, dropping A changes nothing and the remote
            // view stays on B; only dropping B clears it.
            if (session != mSession || mSubscriber == null || mSubscriber.getStream() != stream) {
                return;
            }
            mSubscriber = null;
        }
        if (listener != null) {
            listener.onRemoteViewReady(null);
        }
    }

    @Override
    public void onError(Session session, OpentokError error) {
        if (listener != null) {
            listener.onError(error.getMessage());
        }
    }

    // PublisherKit.PublisherListener, on the main thread

    @Override
    public void onStreamCreated(PublisherKit publisher, Stream stream) {
    }

    @Override
    public void onStreamDestroyed(PublisherKit publisher, Stream stream) {
    }

    @Override
    public void onError(PublisherKit publisher, OpentokError error) {
        // Publisher errors go to the same listener method as session errors, so that call alone
        // does not tell them apart.
        if (listener != null) {
            listener.onError(error.getMessage());
        }
    }
}
