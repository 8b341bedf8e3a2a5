/*
 * Sends a change-password request and reports the server's message as a toast. The JSON given to
 * the constructor goes as the single json form field to the account API's change-password endpoint
 * while a loader is shown. onPostExecute closes the loader before reading the reply. No callback
 * or return value reaches the caller, so the screen that starts this task learns nothing of the
 * outcome from it.
 */
package norbeto.vcdoctor.AsyncTaskN;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.Progressdialog;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.parser.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UpdatePasswordAsyncTask extends AsyncTask<String, Void, String> {
    Context mContext;
    JSONObject jsonObject;

    public UpdatePasswordAsyncTask(Context context, JSONObject reqObj) {
        this.mContext = context;
        this.jsonObject = reqObj;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        new Progressdialog().loader(mContext, "Updating Password. Please wait....");
    }

    @Override
    protected String doInBackground(String... arg0) {
        String result = null;
        try {

            List<NameValuePair> param = new ArrayList<NameValuePair>();

            // The request object is serialized only here, so changes made to it after construction
            // but before execution are sent.
            param.add(new BasicNameValuePair("json", jsonObject.toString()));

            result = JSONParser.HttpRequestString(AppConstants.BASE_URL+AppConstants.AccountApi+AppConstants.ChangePassword,
                    AppConstants.Method_type, param, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("update", "result:" + result);
        return result;
    }

    @Override
    protected void onPostExecute(final String response) {
        new Progressdialog().unloader(mContext);
        if (response != null) {
            try {
                System.out.println("Response = " + response);
                String status = new Utility().GetStatus(mContext, response);

                // Only a status of "1" with a Message key produces a toast here; this method shows
                // nothing for other statuses or for a null response.
                if (status.equalsIgnoreCase("1")) {
                    JSONObject object = new JSONObject(response);

                    if (object.has("Message")) {
                        Utility.showToast(mContext, object.getString("Message"));
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
}
