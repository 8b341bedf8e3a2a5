/*
 * Requests a transaction id from the MBS wallet endpoint of the payment API before an MBS payment.
 * It sends a JSON string built by the caller as the form field json. onPreExecute shows the loader
 * with its waiting message, doInBackground makes the request, and onPostExecute closes the loader
 * and passes the raw response text to the callback unchanged. Reading the transaction id out of
 * the response is left to the callback.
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

public class BeforeMBSPaymentAsyncTask extends AsyncTask<String, Void, String> {

    Context mContext;
    private String paramters;
    private AsyncResponse asyncResponse;

    public BeforeMBSPaymentAsyncTask(Context context, String pm, AsyncResponse response) {
        mContext = context;
        paramters = pm;
        asyncResponse = response;


    }

    protected void onPreExecute() {
        super.onPreExecute();
        new Progressdialog().loader(mContext, "Generating Transaction Id. Please wait.....");
    }

    @Override
    protected String doInBackground(String... arg0) {
        String result = null;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("json", paramters));
            System.out.println("json = " + paramters);
            result = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.PaymentAPI + AppConstants.GetWalletRequestForMBS, AppConstants.Method_type, nameValuePairs, mContext);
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
                // A failed request gives the callback null, and no transaction id.
                System.out.println("Response = " + result);
                // Called even when the response carries a failure status, because nothing here
                // checks it.
                asyncResponse.processFinish(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
