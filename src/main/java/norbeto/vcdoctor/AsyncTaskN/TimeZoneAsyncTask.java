/*
 * Requests the time zone list from the master API and passes the raw reply to an AsyncResTimeZone
 * callback. The request body is a single json field built from Utility.getTimeParameters for the
 * current context. A loader with the general loading message is shown before the request and is
 * closed in onPostExecute before the callback runs. Any exception while building or sending the
 * request is printed and leaves the result null.
 */
package norbeto.vcdoctor.AsyncTaskN;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.Progressdialog;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.interfaceN.AsyncResTimeZone;
import norbeto.vcdoctor.parser.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TimeZoneAsyncTask extends AsyncTask<String, Void, String> {
    Context mContext;
    public AsyncResTimeZone asyncResTimeZone = null;

    public TimeZoneAsyncTask(Context context,AsyncResTimeZone asyncResTimeZone) {
        this.mContext = context;
        this.asyncResTimeZone = asyncResTimeZone;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        new Progressdialog().loader(mContext, AppConstants.load_msg);
    }

    @Override
    protected String doInBackground(String... arg0) {
        String result = null;
        try {

            List<NameValuePair> param = new ArrayList<NameValuePair>();
            // The parameters are built on the worker thread when the task executes, not in the
            // constructor, so they are taken from the context as it is at that moment.
            param.add(new BasicNameValuePair("json", new Utility().getTimeParameters(mContext).toString()));

            result = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.MasterApi + AppConstants.TimeZoneApi, AppConstants.Method_type, param, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("timezone list", "result:" + result);
        return result;
    }

    @Override
    protected void onPostExecute(final String response) {
        new Progressdialog().unloader(mContext);
        // A null result is passed to the callback as null; the loader shown in onPreExecute is
        // closed on every path.
        try {

            asyncResTimeZone.processFinishTimeZOne(response);
            System.out.println("Response = " + response);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
