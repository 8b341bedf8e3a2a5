/*
 * Asks the payment API for a payment request before a plan purchase or a wallet top-up, and passes
 * the returned item number to the caller. The constructor's last argument selects the mode by
 * comparing it, ignoring case, with the Plan and Wallet constants of User_settings. Plan mode
 * sends device id, profile id and plan id, and wallet mode sends profile id and amount.
 * onPostExecute reads Data from a success response and calls BeforePlanPayment or BeforeWallet to
 * match the mode.
 */
package norbeto.vcdoctor.AsyncTaskN;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.interfaceN.AsyncBeforePayment;
import norbeto.vcdoctor.parser.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BeforePaymentAsyncTask extends AsyncTask<String, Void, String> {

    Context mContext;
    JSONObject jsonObject;
    public AsyncBeforePayment asyncBeforePayment = null;
    String url = "";
    User_settings us = new User_settings();
    /**
     * Mode string kept from the constructor so onPostExecute can pick the callback that matches
     * the request sent.
     */
    String type = "";

    /**
     * The parameter us shadows the User_settings field, so this.us is the settings object and us
     * is the mode string. If the mode matches neither constant, url stays empty and the body stays
     * {}, so the request goes to the bare payment API path.
     */
    public BeforePaymentAsyncTask(Context context, AsyncBeforePayment ap, String val, String us) {
        mContext = context;
        jsonObject = new JSONObject();
        type = us;
        asyncBeforePayment = ap;
        if (us.equalsIgnoreCase(this.us.Plan)) {
            url = AppConstants.GetPaymentRequest;
            try {
                jsonObject.put("DeviceId", this.us.loadSavedPreferences_string(this.us.device_id, mContext));
                jsonObject.put("Userprofileid", this.us.loadSavedPreferences_string(this.us.userProfileId, mContext));
                jsonObject.put("PlanID", val);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (us.equalsIgnoreCase(this.us.Wallet)) {
            url = AppConstants.GetWalletRequest;
            try {
                jsonObject.put("Userprofileid", this.us.loadSavedPreferences_string(this.us.userProfileId, mContext));
                jsonObject.put("Amount", val);
            } catch (JSONException e) {
                e.printStackTrace();
            }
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
            if (result != null) {
                try {
                    System.out.println("Response = " + result);

                    Utility ut = new Utility();
                    // A null result, a non-success status, or a missing Data key or field gives no
                    // callback at all.
                    if (ut.GetStatus(mContext, result).equalsIgnoreCase("1")) {
                        JSONObject json = new JSONObject(result);
                        json = json.getJSONObject("Data");

                        if (type.equalsIgnoreCase(us.Plan)) {
                            // Plan mode needs item_number, planname and amount in Data. If any of
                            // them is absent, getString throws and the callback is skipped.
                            asyncBeforePayment.BeforePlanPayment(json.getString("item_number"), json.getString("planname"), json.getString("amount"));
                        }
                        if (type.equalsIgnoreCase(us.Wallet)) {
                            asyncBeforePayment.BeforeWallet(json.getString("item_number"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
