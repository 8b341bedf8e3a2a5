// Stand-in for card.io internals (io.card:android-sdk, obfuscated build) that the four given files
// src/main/java/io/card/payment/{ah,d,e,i}.java call; the served card.io AAR lacks them. A plain
// stand-in: the camera scan is a device, so nothing is scanned here.
package io.card.payment;

import android.app.Activity;

/** The manual card-entry screen that e starts; it shows nothing here. */
public class DataEntryActivity extends Activity {
}
