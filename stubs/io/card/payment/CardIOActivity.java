// Stand-in for card.io internals (io.card:android-sdk, obfuscated build) that the four given files
// src/main/java/io/card/payment/{ah,d,e,i}.java call; the served card.io AAR lacks them. A plain
// stand-in: the camera scan is a device, so nothing is scanned here.
package io.card.payment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Parcelable;

/** The scanner screen: no camera, so no frame (f) and no scan result (i) ever arrive. */
public class CardIOActivity extends Activity {
    private static final int DATA_ENTRY_REQUEST_ID = 10;

    /** The last scanned card image. */
    static Bitmap a;

    /** The scanner, which would hold the frame. */
    Scanner f;

    /** The scan result handed on to DataEntryActivity. */
    Parcelable i;

    static class Scanner {
        void b() {
        }

        Bitmap a() {
            return null;
        }
    }

    static void access$3200(CardIOActivity activity, int orientation) {
    }

    static void access$3400(CardIOActivity activity) {
        activity.i = null;
    }

    static int access$3500() {
        return DATA_ENTRY_REQUEST_ID;
    }

    static void access$3900(CardIOActivity activity) {
        activity.finish();
    }
}
