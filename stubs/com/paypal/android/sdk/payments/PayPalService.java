// Stand-in for the PayPal Android SDK (com.paypal.sdk:paypal-android-sdk 2.x, not served here): a billing
// stand-in. PaymentActivity answers unpaid (RESULT_CANCELED); it never confirms a payment.
package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** A plain Service: it holds nothing, since no payment leaves the device here. */
public class PayPalService extends Service {
    public static final String EXTRA_PAYPAL_CONFIGURATION = "com.paypal.android.sdk.paypalConfiguration";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
