// Stand-in for card.io internals (io.card:android-sdk, obfuscated build) that the four given files
// src/main/java/io/card/payment/{ah,d,e,i}.java call; the served card.io AAR lacks them. A plain
// stand-in: the camera scan is a device, so nothing is scanned here.
package io.card.payment;

import java.util.HashMap;
import java.util.Map;

/** Holds the headers that ah copies onto each request. */
class a {
    final Map g = new HashMap();
}
