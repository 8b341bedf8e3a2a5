/*
 * Runs a generic request: it sends a JSON string as the form field json to the base URL joined
 * with the given API path. A success response's text is forwarded to AsyncResponse. On a status
 * other than 1, it shows the server's Message as a toast and passes an empty string instead.
 * setProgressVisibility returns the task itself for chaining, and it must be called before execute
 * because onPreExecute reads the flag.
 */
package norbeto.vcdoctor.AsyncTaskN;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.Progressdialog;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.interfaceN.AsyncResponse;
import norbeto.vcdoctor.parser.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CommanApiAsync extends AsyncTask<String, Void, String> {

    Context mContext;
    private String parameters;
    /**
     * Path appended directly to BASE_URL, so it must carry both the API segment and the method
     * name.
     */
    private String apiNameWithLink;

    private AsyncResponse asyncResponse = null;
    private boolean progressVisibility = true;

    public CommanApiAsync(Context context, AsyncResponse response, String prm, String surl) {
        mContext = context;
        asyncResponse = response;
        parameters = prm;
        apiNameWithLink = surl;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        if (progressVisibility)
            new Progressdialog().loader(mContext, AppConstants.load_msg);
    }

    @Override
    protected String doInBackground(String... arg0) {
        String result = null;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("json", parameters));
            Log.e("TAG", "doInBackground: " + nameValuePairs.toString());
            result = JSONParser.HttpRequestString(AppConstants.BASE_URL + apiNameWithLink, AppConstants.Method_type, nameValuePairs, mContext);
            Log.e("MSBAsync", "result:" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    protected void onPostExecute(String result) {

        // The loader is closed even when progressVisibility kept it from being opened.
        new Progressdialog().unloader(mContext);
        if (result != null) {
            try {
                // Parsing happens before the status check, so a non-JSON body throws and the
                // callback is never called. A null result also skips the callback.
                JSONObject jsonObject = new JSONObject(result);
                Utility utility = new Utility();
                if (utility.GetStatus(mContext, result).equalsIgnoreCase("1")) {
                    asyncResponse.processFinish(result);
                } else {
                    Utility.showToast(mContext, jsonObject.getString("Message"));
                    asyncResponse.processFinish("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public CommanApiAsync setProgressVisibility(boolean progressVisibility) {
        this.progressVisibility = progressVisibility;
        return this;
    }
}
