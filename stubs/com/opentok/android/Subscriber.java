// Stand-in for the OpenTok Android SDK (com.opentok.android), the video session SDK that no registry
// serves here: a plain stand-in with no camera, microphone or network. Sessions meet in an in-process
// registry keyed by session id; a camera preview and a remote stream are plain Views; audio and camera
// are state. Callbacks are delivered on the main thread, as the SDK does.
package com.opentok.android;

import android.content.Context;
import android.view.View;

/** The remote side of a call: renders another party's stream into a plain View. */
public class Subscriber {
    private final Stream stream;
    private final View view;

    public Subscriber(Context context, Stream stream) {
        this.stream = stream;
        this.view = new View(context);
    }

    public Stream getStream() {
        return stream;
    }

    public View getView() {
        return view;
    }
}
