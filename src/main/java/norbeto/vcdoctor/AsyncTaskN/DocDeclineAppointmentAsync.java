/*
 * Sends a doctor's decline of an appointment to the appointment API and reports the outcome
 * through CommonAsyncInterface.onFinish as a boolean and a message. The JSON object given to the
 * constructor is serialized in doInBackground and sent as the form field json while a loader
 * covers the request. It takes no execute arguments, and onFinish runs for a null response, a JSON
 * error and any parsed status.
 */
package norbeto.vcdoctor.AsyncTaskN;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.Progressdialog;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.interfaceN.CommonAsyncInterface;
import norbeto.vcdoctor.parser.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DocDeclineAppointmentAsync extends AsyncTask<Void, Void, String> {
    CommonAsyncInterface commonAsyncInterface = null;
    Context context;
    /**
     * Serialized only when doInBackground runs, so changes made to it after execute may still be
     * sent.
     */
    JSONObject jsonObject;

    public DocDeclineAppointmentAsync(Context context, JSONObject jsonObject, CommonAsyncInterface commonAsyncInterface) {
        this.context = context;
        this.commonAsyncInterface = commonAsyncInterface;
        this.jsonObject = jsonObject;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        new Progressdialog().loader(context, AppConstants.load_msg);
    }

    @Override
    protected String doInBackground(Void... voids) {
        String result = null;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("json", jsonObject.toString()));
            result = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.AppointmentApi + AppConstants.DeclineAppointmentByDoctor, AppConstants.Method_type, nameValuePairs, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        new Progressdialog().unloader(context);
        // A null response, meaning the request failed, gives onFinish false with a fixed retry message.
        if (s != null) {
            Log.i("remove slots response", s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                // optString is used so a response without Message does not throw. The success flag
                // comes only from GetStatus.
                String responseMsg = jsonObject.optString("Message");
                if (new Utility().GetStatus(context, s).equalsIgnoreCase("1")) {
                    commonAsyncInterface.onFinish(true, responseMsg);
                } else {
                    commonAsyncInterface.onFinish(false, responseMsg);
                }
            } catch (JSONException e) {
                commonAsyncInterface.onFinish(false, "Error Try Again");
                e.printStackTrace();
            }
        } else {
            commonAsyncInterface.onFinish(false, "Error Try Again");
        }
    }
}
