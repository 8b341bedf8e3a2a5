/*
 * Posts a caller-supplied JSON string to a named route under the patient-app account API and
 * returns the raw reply to an AsyncResponse listener. The constructor takes the body and the route
 * name, and setProgressVisibility can optionally turn off the loader. doInBackground sends the
 * request, and onPostExecute dismisses the loader and hands over the result.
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

public class MSBAsync extends AsyncTask<String, Void, String> {

    private AsyncResponse asyncResDocSpeciality = null;
    private String parameters;
    /**
     * Read in onPreExecute, so setProgressVisibility must be called before execute to have any
     * effect; by default the loader is shown.
     */
    boolean progressVisibility = true;
    Context mContext;
    private String apiName;

    public MSBAsync(Context context,AsyncResponse asyncResponse,String parameters,String apiName) {
        mContext = context;
        this.asyncResDocSpeciality = asyncResponse;
        this.parameters = parameters;
        this.apiName = apiName;
    }

    /**
     * Returns this so it can be chained between construction and execute, e.g. new
     * MSBAsync(...).setProgressVisibility(false).execute().
     */
    public MSBAsync setProgressVisibility(boolean progressVisibility) {
        this.progressVisibility = progressVisibility;
        return this;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        if (progressVisibility) {
            new Progressdialog().loader(mContext, AppConstants.load_msg);
        }
    }


    /**
     * The URL is BASE_URL + AccountPatientAppApi + apiName, so apiName must be the route suffix
     * only. The params are ignored, and any exception leaves result null.
     */
    protected String doInBackground(String... params) {
        String result = null;
        try {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("json", parameters));
            result = JSONParser
                    .HttpRequestString(
                            AppConstants.BASE_URL + AppConstants.AccountPatientAppApi + apiName,
                            AppConstants.Method_type, nameValuePairs, mContext);

            Log.e("MSBAsync", "result:" + result);

        } catch (Exception e) {
            e.printStackTrace();

        }

        return result;
    }


    protected void onPostExecute(String result) {
        // unloader runs even when no loader was shown because progressVisibility was false.
        new Progressdialog().unloader(mContext);
        if (result != null) {
            try {
                String status = new Utility().GetStatus(mContext, result);

                if (status.equalsIgnoreCase("1")) {

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Every reply reaches the listener, also a null or unreadable one, which the listener
        // handles as a failure.
        asyncResDocSpeciality.processFinish(result);
    }
}
