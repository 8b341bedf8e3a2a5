/*
 * Fetches the state list from the master API on a background thread and hands the raw reply string
 * to an AsyncResState callback. onPreExecute shows a loader with the state-list message,
 * doInBackground posts an empty parameter list, and onPostExecute closes the loader before calling
 * processFinishState. AsyncTask runs these three steps in that order, with only the request off
 * the UI thread.
 */
package norbeto.vcdoctor.AsyncTaskN;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.Progressdialog;
import norbeto.vcdoctor.interfaceN.AsyncResState;
import norbeto.vcdoctor.parser.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class StateListAsyncTask extends AsyncTask<String, Void, String> {
    Context mContext;
    public AsyncResState asyncResState = null;

    public StateListAsyncTask(Context context,AsyncResState asyncResState) {
        this.mContext = context;
        this.asyncResState = asyncResState;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        new Progressdialog().loader(mContext, AppConstants.load_statelist_msg);
    }

    @Override
    protected String doInBackground(String... arg0) {
        String result = null;
        try {

            // The endpoint takes no arguments, so an empty list is sent.
            List<NameValuePair> param = new ArrayList<NameValuePair>();


            result = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.MasterApi + AppConstants.GetState, AppConstants.Method_type, param, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null result here means the request threw; the exception is printed and not passed on.
        Log.e("state list", "result:" + result);
        return result;
    }

    @Override
    protected void onPostExecute(final String response) {
        new Progressdialog().unloader(mContext);
        // The callback fires for every reply; a failed request gives it null, and the loader is
        // still closed.
        try {

            asyncResState.processFinishState(response);
            System.out.println("Response = " + response);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
