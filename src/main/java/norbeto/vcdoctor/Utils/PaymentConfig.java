package norbeto.vcdoctor.Utils;

import com.paypal.android.sdk.payments.PayPalConfiguration;

/**
 * The PayPal configuration handed to PayPalService and PaymentActivity by the payment screens.
 */
public class PaymentConfig {

    public static PayPalConfiguration config = new PayPalConfiguration()
            .environment(PayPalConfiguration.ENVIRONMENT_NO_NETWORK);
}
