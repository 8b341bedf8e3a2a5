/*
 * Posts a caller-built JSON string to the patient API's update-document-status route in the
 * background and hands the raw reply to an AsyncResponse listener. A loader shown in onPreExecute
 * is dismissed in onPostExecute before the listener runs. The task does no parsing or status check
 * itself.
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

public class PatProfileUpdateDocStatus extends
        AsyncTask<String, Void, String> {

    public AsyncResponse asyncResponse = null;

    Context mContext;
    private String paramters;

    public PatProfileUpdateDocStatus(Context context,String paramters,AsyncResponse asyncResponse) {
        mContext = context;
        this.asyncResponse = asyncResponse;
        this.paramters=paramters;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        new Progressdialog().loader(mContext, AppConstants.load_msg);
    }


    /**
     * The params are ignored; the body is the paramters string given to the constructor, sent as
     * the json form field. Exceptions are logged and leave result null.
     */
    protected String doInBackground(String... params) {
        String result = null;
        try {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("json", paramters));
            Log.e("TAG", "doInBackground: "+paramters);
            result = JSONParser
                    .HttpRequestString(
                            AppConstants.BASE_URL + AppConstants.PatientApi + AppConstants.UpdateDocumentStatus,
                            AppConstants.Method_type, nameValuePairs, mContext);


        } catch (Exception e) {
            e.printStackTrace();

        }

        Log.e("speciality", "result:" + result);

        return result;
    }


    /**
     * An exception thrown by the listener is caught and logged, so it does not leave
     * onPostExecute.
     */
    protected void onPostExecute(String result) {
        new Progressdialog().unloader(mContext);
        // A null result, meaning the request failed, is passed to the listener as null; otherwise
        // the listener gets the response without any status check.
        try {
            Log.e("TAG", "onPostExecute: "+result );
            asyncResponse.processFinish(result);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
