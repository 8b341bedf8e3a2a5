/*
 * Reports a completed payment to the server and, on success, updates stored plan settings and
 * notifies the caller. The constructor chosen sets the mode. The wallet one targets the wallet
 * post endpoint and sets only asyncAfterWallet, and the payment one targets the payment post
 * endpoint and sets only asyncAfterPayment. Both build the same body from the invoice id, the
 * transaction id, and the saved profile id and time zone. doInBackground posts that body, and
 * onPostExecute checks the status, shows the server message and fires whichever callback is
 * non-null. No loader is shown.
 */
package norbeto.vcdoctor.AsyncTaskN;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.interfaceN.AsyncAfterPayment;
import norbeto.vcdoctor.interfaceN.AsyncAfterWallet;
import norbeto.vcdoctor.parser.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AfterPaymentAsyncTask extends AsyncTask<String, Void, String> {

    Context mContext;
    JSONObject jsonObject;
    /**
     * Set only by the payment constructor. Its being non-null is what makes onPostExecute store
     * the returned plan data.
     */
    public AsyncAfterPayment asyncAfterPayment = null;
    public AsyncAfterWallet asyncAfterWallet = null;
    /**
     * Endpoint suffix chosen by the constructor and appended to the base URL and payment API path
     * in doInBackground.
     */
    String url = "";
    User_settings user_setting = new User_settings();

    /**
     * The type of the second argument picks this overload, so passing a wallet callback leads to
     * the wallet endpoint.
     */
    public AfterPaymentAsyncTask(Context context, AsyncAfterWallet as, String invoiceid, String id) {
        mContext = context;
        asyncAfterWallet = as;
        jsonObject = new JSONObject();
        url = AppConstants.PostWalletRequest;
        try {
            jsonObject.put("InvoiceId", invoiceid);
            jsonObject.put("TransactionID", id);
            jsonObject.put("SubscriptionId", id);
            // Profile id and time zone are read from saved preferences here in the constructor,
            // not in doInBackground, so they must be stored before the task is built.
            jsonObject.put("userprofileid", user_setting.loadSavedPreferences_string(user_setting.userProfileId, mContext));
            jsonObject.put("TimeZone", user_setting.loadSavedPreferences_string(user_setting.timeZone, mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Chosen when the callback is an AsyncAfterPayment. It sets the payment endpoint and leaves
     * asyncAfterWallet null.
     */
    public AfterPaymentAsyncTask(Context context, AsyncAfterPayment ap, String invoiceid, String id) {
        mContext = context;
        asyncAfterPayment = ap;
        jsonObject = new JSONObject();
        url = AppConstants.PostPaymentRequest;
        try {
            jsonObject.put("InvoiceId", invoiceid);
            jsonObject.put("TransactionID", id);
            jsonObject.put("SubscriptionId", id);
            jsonObject.put("userprofileid", user_setting.loadSavedPreferences_string(user_setting.userProfileId, mContext));
            jsonObject.put("TimeZone", user_setting.loadSavedPreferences_string(user_setting.timeZone, mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    ;


    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... arg0) {
        String result = null;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("json", jsonObject.toString()));
            System.out.println("json = " + jsonObject.toString());
            result = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.PaymentAPI + url, AppConstants.Method_type, nameValuePairs, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("doctor list ", "result:" + result);
        return result;
    }


    protected void onPostExecute(String result) {

        {
            // A null result, a status other than 1, or any exception while parsing leaves both
            // callbacks uncalled, so the caller gets no failure signal from this task.
            if (result != null) {
                try {
                    System.out.println("Response = " + result);

                    Utility ut = new Utility();
                    if (ut.GetStatus(mContext, result).equalsIgnoreCase("1")) {
                        JSONObject json = new JSONObject(result);
                        // Message is read before Data, so if Message is missing, getString throws
                        // and neither callback runs.
                        Utility.showToast(mContext, json.getString("Message"));

                        if (asyncAfterPayment != null) {
                            User_settings us = new User_settings();
                            // Each field is saved only when present, so a key absent from Data
                            // keeps its earlier saved value. For example, Data holding only Name
                            // and Id updates PLName and PLId and leaves MonthlyCharge as it was.
                            JSONObject jsonData = json.getJSONObject("Data");
                            if (jsonData.has("ActivationDate"))
                                us.savePreferences(us.ActivationDate, jsonData.getString("ActivationDate"), mContext);
                            if (jsonData.has("Description"))
                                us.savePreferences(us.Description, jsonData.getString("Description"), mContext);
                            if (jsonData.has("Duration"))
                                us.savePreferences(us.Duration, jsonData.getString("Duration"), mContext);
                            if (jsonData.has("QuestionCharges"))
                                us.savePreferences(us.QuestionCharges, jsonData.getString("QuestionCharges"), mContext);
                            if (jsonData.has("ExpirationDate"))
                                us.savePreferences(us.ExpirationDate, jsonData.getString("ExpirationDate"), mContext);
                            if (jsonData.has("FreeQuestion"))
                                us.savePreferences(us.FreeQuestion, jsonData.getString("FreeQuestion"), mContext);
                            if (jsonData.has("Id"))
                                us.savePreferences(us.PLId, jsonData.getString("Id"), mContext);
                            if (jsonData.has("MonthlyCharge"))
                                us.savePreferences(us.MonthlyCharge, jsonData.getString("MonthlyCharge"), mContext);
                            if (jsonData.has("Name"))
                                us.savePreferences(us.PLName, jsonData.getString("Name"), mContext);
                            if (jsonData.has("InitFee"))
                                us.savePreferences(us.InitFee, jsonData.getString("InitFee"), mContext);
                            if (jsonData.has("VisitCharge"))
                                us.savePreferences(us.VisitCharge, jsonData.getString("VisitCharge"), mContext);
                            // Fired only after every present field is saved, so the caller can
                            // read the new plan values from preferences.
                            asyncAfterPayment.AfterPlanPayment("1");
                        }

                        // Wallet mode stores nothing and only signals success with 1.
                        if (asyncAfterWallet != null) {
                            asyncAfterWallet.AfterWallet("1");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
