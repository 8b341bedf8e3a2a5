// Stand-in for the PayPal Android SDK (com.paypal.sdk:paypal-android-sdk 2.x, not served here): a billing
// stand-in. PaymentActivity answers unpaid (RESULT_CANCELED); it never confirms a payment.
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.os.Bundle;

/**
 * The payment screen. It answers unpaid: it finishes at once with RESULT_CANCELED and never confirms.
 * Without a payment it answers RESULT_EXTRAS_INVALID.
 */
public class PaymentActivity extends Activity {
    public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payments.PaymentActivity.EXTRA_PAYMENT";
    public static final String EXTRA_PAYPAL_CONFIGURATION = PayPalService.EXTRA_PAYPAL_CONFIGURATION;
    public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";
    public static final int RESULT_EXTRAS_INVALID = RESULT_FIRST_USER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayPalPayment payment = getIntent().getParcelableExtra(EXTRA_PAYMENT);
        setResult(payment == null ? RESULT_EXTRAS_INVALID : RESULT_CANCELED);
        finish();
    }
}
