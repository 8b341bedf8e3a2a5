/*
 * Sends a JSON string built by the caller to the MBS wallet post endpoint of the payment API, as
 * the single form field json. It then hands the raw response text back through AsyncResponse. The
 * steps follow the AsyncTask order: onPreExecute opens the loader on the UI thread, doInBackground
 * makes the request on a worker thread, and onPostExecute closes the loader and then calls the
 * callback. No status check or parsing is done here, so the caller reads the response itself.
 */
package norbeto.vcdoctor.AsyncTaskN;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.Progressdialog;
import norbeto.vcdoctor.interfaceN.AsyncResponse;
import norbeto.vcdoctor.parser.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AfterMBSPaymentAsyncTask extends AsyncTask<String, Void, String> {

    Context mContext;
    /**
     * Already serialized JSON that is sent exactly as given, so the caller decides its keys.
     */
    private String paramters;
    private AsyncResponse asyncResponse;

    public AfterMBSPaymentAsyncTask(Context context, String json, AsyncResponse response) {
        mContext = context;
        paramters = json;
        asyncResponse = response;

    }

    protected void onPreExecute() {
        super.onPreExecute();
        new Progressdialog().loader(mContext, "");
    }

    @Override
    protected String doInBackground(String... arg0) {
        String result = null;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("json", paramters));
            System.out.println("json = " + paramters);
            // Any exception leaves result null, which onPostExecute hands to the callback.
            result = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.PaymentAPI + AppConstants.PostWalletRequestForMBS, AppConstants.Method_type, nameValuePairs, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("doctor list ", "result:" + result);
        return result;
    }


    protected void onPostExecute(String result) {

        try {
            new Progressdialog().unloader(mContext);
            {
                // A failed request gives the callback null.
                System.out.println("Response = " + result);
                asyncResponse.processFinish(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
