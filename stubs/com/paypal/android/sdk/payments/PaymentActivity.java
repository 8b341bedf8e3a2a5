// Stand-in for the PayPal Android SDK (com.paypal.sdk:paypal-android-sdk 2.x, not served here): a billing
// stand-in. PaymentActivity answers unpaid (RESULT_CANCELED); only test code may set it to paid.
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The payment screen. It answers unpaid: it finishes at once with RESULT_CANCELED and never confirms.
 * Only a test may set {@link #paidByTest}; then it finishes with RESULT_OK and an approved
 * PaymentConfirmation for the payment it was given. Without a payment it answers RESULT_EXTRAS_INVALID.
 */
public class PaymentActivity extends Activity {
    public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payments.PaymentActivity.EXTRA_PAYMENT";
    public static final String EXTRA_PAYPAL_CONFIGURATION = PayPalService.EXTRA_PAYPAL_CONFIGURATION;
    public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";
    public static final int RESULT_EXTRAS_INVALID = RESULT_FIRST_USER;

    /** Set by test code only (default unpaid); no app or start code sets it. */
    public static boolean paidByTest;
    private static int paymentCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayPalPayment payment = getIntent().getParcelableExtra(EXTRA_PAYMENT);
        if (payment == null) {
            setResult(RESULT_EXTRAS_INVALID);
        } else if (!paidByTest) {
            setResult(RESULT_CANCELED);
        } else {
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                JSONObject response = new JSONObject()
                        .put("id", "PAY-TEST" + (++paymentCount))
                        .put("state", "approved")
                        .put("create_time", iso.format(new Date()))
                        .put("intent", PayPalPayment.PAYMENT_INTENT_SALE);
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT_CONFIRMATION,
                        new PaymentConfirmation(payment, response)));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        finish();
    }
}
