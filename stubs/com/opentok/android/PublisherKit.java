// Stand-in for the OpenTok Android SDK (com.opentok.android), the video session SDK that no registry
// serves here: a plain stand-in with no camera, microphone or network. Sessions meet in an in-process
// registry keyed by session id; a camera preview and a remote stream are plain Views; audio and camera
// are state. Callbacks are delivered on the main thread, as the SDK does.
package com.opentok.android;

import android.content.Context;
import android.view.View;

/** The local side of a call: the preview renderer and the microphone/camera state. */
public class PublisherKit {
    public interface PublisherListener {
        void onStreamCreated(PublisherKit publisher, Stream stream);

        void onStreamDestroyed(PublisherKit publisher, Stream stream);

        void onError(PublisherKit publisher, OpentokError error);
    }

    private final View view;
    private boolean publishAudio = true;
    PublisherListener listener;
    Stream stream;

    PublisherKit(Context context) {
        view = new View(context);
    }

    public void setPublisherListener(PublisherListener listener) {
        this.listener = listener;
    }

    /** The camera preview: a plain View. */
    public View getView() {
        return view;
    }

    public void setPublishAudio(boolean publishAudio) {
        this.publishAudio = publishAudio;
    }

    public boolean getPublishAudio() {
        return publishAudio;
    }
}
