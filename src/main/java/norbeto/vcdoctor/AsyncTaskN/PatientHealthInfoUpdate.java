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

// asynctask to update the patient information of health details
public class PatientHealthInfoUpdate extends AsyncTask<String, Void, String> {
    /**
     * Sends updated patient health history as a single "json" form field and passes the raw server
     * reply to the delegate.
     */
    Context mContext;
    private AsyncResponse delegate = null;
    private String parameters = "";

    public PatientHealthInfoUpdate(Context context, String params, AsyncResponse responsedelegate) {
        this.mContext = context;
        this.parameters = params;
        this.delegate = responsedelegate;
    }

    // can use UI thread here
    protected void onPreExecute() {
        super.onPreExecute();
        new Progressdialog().loader(mContext, "");
    }

    // automatically done on worker thread (separate from UI thread)
    @Override
    protected String doInBackground(String... arg0) {
        String result = null;
        try {
        /* Add post parameters on json key + parameters
            to pass necessary parameters in RequestString */

            List<NameValuePair> param = new ArrayList<NameValuePair>();
            // The whole parameter string travels under one key, so the caller must pass
            // already-serialized JSON.
            param.add(new BasicNameValuePair("json", parameters));
            Log.e("UpdatePatientHistory", parameters);

            /* Calling of HttpRequest method to get data */
            result = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.PatientApi + AppConstants.UpdatePatientOtherHistory, AppConstants.Method_type, param, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null on any exception; the delegate then gets null and the loader is still closed.
        return result;
    }

    // can use UI thread here
    protected void onPostExecute(final String response) {
        new Progressdialog().unloader(mContext);
        // A failed request gives processFinish null, so callers must treat a null response as a
        // failure.
        try {
            Log.e("TAG", "onPostExecute: " + response);
            delegate.processFinish(response);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
