// Stand-in for the OpenTok Android SDK (com.opentok.android), the video session SDK that no registry
// serves here: a plain stand-in with no camera, microphone or network. Sessions meet in an in-process
// registry keyed by session id; a camera preview and a remote stream are plain Views; audio and camera
// are state. Callbacks are delivered on the main thread, as the SDK does.
package com.opentok.android;

import android.content.Context;

/** A publisher with a camera: front first, swapCamera turns to the other one. */
public class Publisher extends PublisherKit {
    private int cameraId = 1;   // 1 front, 0 back

    public Publisher(Context context) {
        super(context);
    }

    public void swapCamera() {
        cameraId = 1 - cameraId;
    }
}
