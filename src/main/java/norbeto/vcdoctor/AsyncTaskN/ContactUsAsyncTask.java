/*
 * Sends contact form data, already serialized to JSON by the caller, to the contact endpoint of
 * the account API, and gives the raw response to the callback. The loader opens in onPreExecute
 * and closes in onPostExecute before the callback runs. The response is not parsed or checked
 * here, so failure statuses reach the caller as ordinary text.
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

public class ContactUsAsyncTask extends AsyncTask<String, Void, String> {

    Context mContext;
    private String parameters;

    /**
     * The only callback. Its processFinish gets the response whether or not the request succeeded.
     */
    private AsyncResponse asyncResDocSpeciality = null;

    public ContactUsAsyncTask(Context context, AsyncResponse response, String prm) {
        mContext = context;
        asyncResDocSpeciality = response;
        parameters = prm;

    }

    protected void onPreExecute() {
        super.onPreExecute();
        new Progressdialog().loader(mContext, AppConstants.load_msg);
    }

    @Override
    protected String doInBackground(String... arg0) {
        String result = null;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("json", parameters));
            // The request body is one form field, json, holding the caller's string unchanged.
            result = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.AccountApi + AppConstants.ContactUs, AppConstants.Method_type, nameValuePairs, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("speciality", "result:" + result);
        return result;
    }


    protected void onPostExecute(String result) {
        new Progressdialog().unloader(mContext);
        // A failed request gives the callback null.
        try {
            {
                asyncResDocSpeciality.processFinish(result);
                System.out.println("Response = " + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
