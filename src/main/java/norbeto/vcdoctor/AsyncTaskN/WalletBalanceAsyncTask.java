/*
 * Fetches the current user's wallet balance and reports a balance string to an AsyncWalletBalance
 * callback. The constructor builds the request JSON from the saved user profile id, doInBackground
 * posts it to the patient API, and onPostExecute takes walletAmount out of the Data object. Unlike
 * the other tasks here it shows no loader, so nothing is displayed while it runs.
 */
package norbeto.vcdoctor.AsyncTaskN;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.interfaceN.AsyncWalletBalance;
import norbeto.vcdoctor.parser.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletBalanceAsyncTask extends AsyncTask<String, Void, String> {
    Context mContext;
    JSONObject jsonObject;
    User_settings us = new User_settings();
    public AsyncWalletBalance delegate = null;

    public WalletBalanceAsyncTask(Context context,AsyncWalletBalance delegate) {
        this.mContext = context;
        this.delegate = delegate;
        // The profile id is read from preferences when the task is constructed, not when it
        // executes; if the put fails, the request is sent as an empty JSON object.
        jsonObject = new JSONObject();
        try {
            jsonObject.put("UserProfileId", us.loadSavedPreferences_string(us.userProfileId, mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        // No loader is shown, so onPostExecute has none to close.
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... arg0) {
        String result = null;
        try {

            List<NameValuePair> param = new ArrayList<NameValuePair>();

            param.add(new BasicNameValuePair("json", jsonObject.toString()));
            Log.e("update", jsonObject.toString());

            result = JSONParser.HttpRequestString(AppConstants.BASE_URL+AppConstants.PatientApi+AppConstants.PatientWalletBalance,
                    AppConstants.Method_type, param, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("update", "result:" + result);
        return result;
    }

    @Override
    protected void onPostExecute(final String response) {
        // Starts at "0" so that every failure path still hands the callback a value.
        String balance = "0";
        try {
            if (response != null) {

                System.out.println("Response = " + response);
                String status = new Utility().GetStatus(mContext, response);

                if (status.equalsIgnoreCase("1")) {
                    JSONObject object = new JSONObject(response);

                    if (object.has("Data")) {
                        JSONObject obj1 = object.getJSONObject("Data");
                        // A balance of "0" is reported when the status is not "1", the response
                        // cannot be read, or "Data" or "walletAmount" is missing.
                        if(obj1.has("walletAmount"))
                        {

                            balance = obj1.getString("walletAmount");
                        }
                    }

                }
            } else {
                balance = "0";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called outside the try, so the callback runs on every path, including when parsing
        // threw.
        delegate.WalletBalance(balance);

    }
}
