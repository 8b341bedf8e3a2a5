// Stand-in for the OpenTok Android SDK (com.opentok.android), the video session SDK that no registry
// serves here: a plain stand-in with no camera, microphone or network. Sessions meet in an in-process
// registry keyed by session id; a camera preview and a remote stream are plain Views; audio and camera
// are state. Callbacks are delivered on the main thread, as the SDK does.
package com.opentok.android;

/** A stream one party publishes into a session; the parties' sessions hand it on as it is. */
public class Stream {
    Stream() {
    }
}
