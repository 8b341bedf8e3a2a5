// Stand-in for the PayPal Android SDK (com.paypal.sdk:paypal-android-sdk 2.x, not served here): a billing
// stand-in. PaymentActivity answers unpaid (RESULT_CANCELED); it never confirms a payment.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A paid result: the payment and PayPal's response {"id", "state", "create_time", "intent"}, shaped as
 * the SDK's {"client", "response", "response_type": "payment"}.
 */
public final class PaymentConfirmation implements Parcelable {
    private final PayPalPayment payment;
    private final String response;

    public PaymentConfirmation(PayPalPayment payment, JSONObject response) {
        this.payment = payment;
        this.response = response.toString();
    }

    public PayPalPayment getPayment() {
        return payment;
    }

    public JSONObject toJSONObject() {
        try {
            JSONObject json = new JSONObject();
            json.put("client", new JSONObject().put("environment", "mock").put("platform", "Android"));
            json.put("response", new JSONObject(response));
            json.put("response_type", "payment");
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(payment, flags);
        out.writeString(response);
    }

    public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
        @Override
        public PaymentConfirmation createFromParcel(Parcel in) {
            PayPalPayment payment = in.readParcelable(PayPalPayment.class.getClassLoader());
            try {
                return new PaymentConfirmation(payment, new JSONObject(in.readString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public PaymentConfirmation[] newArray(int size) {
            return new PaymentConfirmation[size];
        }
    };
}
