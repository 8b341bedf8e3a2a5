/*
 * Sends a payment-initiation request for one appointment in the background and reports the outcome
 * through CommonAsyncInterface. The constructor stores the doctor and patient profile ids, the
 * appointment id and the status. doInBackground serialises them with getInitPaymentParams into a
 * single form field named json and posts it to the payment endpoint. onPostExecute then parses the
 * reply on the UI thread and calls onFinish with a success flag and a message. No progress dialog
 * is shown.
 */
package norbeto.vcdoctor.AsyncTaskN;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.interfaceN.CommonAsyncInterface;
import norbeto.vcdoctor.parser.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DocInitPaymentAsync extends AsyncTask<Void, Void, String> {
    CommonAsyncInterface commonAsyncInterface;
    int doctorUserProfileId;
    int patientUserProfileId;
    String status;
    int appointmentId;
    Context context;


    public DocInitPaymentAsync(Context context, int doctorUserProfileId, int patientUserProfileId, int appointmentId, String status, CommonAsyncInterface commonAsyncInterface) {
        this.appointmentId = appointmentId;
        this.context = context;
        this.doctorUserProfileId = doctorUserProfileId;
        this.patientUserProfileId = patientUserProfileId;
        this.status = status;
        this.commonAsyncInterface = commonAsyncInterface;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        String result = null;
        try {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("json", getInitPaymentParams().toString()));

            // The URL is the base address joined with the payment API path and the init-payment
            // route; the HTTP method comes from AppConstants.Method_type.
            result = JSONParser
                    .HttpRequestString(
                            AppConstants.BASE_URL + AppConstants.PaymentAPI + AppConstants.InitPayment,
                            AppConstants.Method_type, nameValuePairs, context);


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null when the request threw; onPostExecute then reports failure to the callback.
        return result;
    }

    @Override
    protected void onPostExecute(String str) {
        super.onPostExecute(str);
        // A null response means the request failed, and the callback is told of the failure in
        // that case.
        if (str != null) {
            Log.i("InitPayment response", str);
            try {
                JSONObject jsonObject = new JSONObject(str);
                // optString yields an empty string rather than null when Message is absent, so
                // onFinish receives a non-null message on this path.
                String message = jsonObject.optString("Message");
                // Success is decided by Utility.GetStatus on the raw reply, not by this
                // JSONObject. Only the status "1", ignoring case, counts as success; any other
                // value reports failure with the server's message.
                String status = new Utility().GetStatus(context, str);
                if (status.equalsIgnoreCase("1")) {
                    commonAsyncInterface.onFinish(true, message);
                } else {
                    commonAsyncInterface.onFinish(false, message);
                }


            } catch (JSONException e) {
                commonAsyncInterface.onFinish(false, "Error Try Again");
                e.printStackTrace();
            }
        } else {
            commonAsyncInterface.onFinish(false, "Error Try Again");
        }
    }

    /**
     * Builds the request body from the stored fields, e.g.
     * {"doctorUserProfileId":5,"patientUserProfileId":9,"appointmentId":42,"status":<status>}. A
     * JSONException is only logged, so the returned object may be partly filled.
     */
    public JSONObject getInitPaymentParams() {
        JSONObject json = new JSONObject();
        try {
            json.put("doctorUserProfileId", doctorUserProfileId);
            json.put("patientUserProfileId", patientUserProfileId);
            json.put("appointmentId", appointmentId);
            json.put("status", status);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i("InitPaymentParams json", json.toString());
        return json;
    }
}
