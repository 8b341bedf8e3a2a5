/*
 * Removes an appointment's availability slot on the server in the background and reports the
 * result through the nested RemovingResponse callback. onPreExecute shows a "Removing... " loader.
 * doInBackground posts the single-field body from getRemoveSlotsParamenter to the appointment
 * API's remove-slots route. onPostExecute dismisses the loader and calls onFinish with a success
 * flag and a message.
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
import org.json.JSONException;
import org.json.JSONObject;

public class DocRemoveAvailableSlotsAsync extends AsyncTask<Void, Void, String> {
    String appointmentId;
    Context context;


    RemovingResponse removingResponse = null;

    public DocRemoveAvailableSlotsAsync(Context context, String appointmentId, RemovingResponse removingResponse) {
        this.context = context;
        this.appointmentId = appointmentId;
        this.removingResponse = removingResponse;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        new Progressdialog().loader(context, "Removing... ");
    }

    @Override
    protected String doInBackground(Void... params) {
        String result = null;
        try {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("json", getRemoveSlotsParamenter(appointmentId).toString()));

            result = JSONParser
                    .HttpRequestString(
                            AppConstants.BASE_URL + AppConstants.AppointmentApi + AppConstants.RemoveSlotsAvailibilty,
                            AppConstants.Method_type, nameValuePairs, context);


        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String str) {
        super.onPostExecute(str);
        // The loader is dismissed before the null check, so a failed request still clears it, and
        // the callback is then told the removal failed.
        new Progressdialog().unloader(context);
        if (str != null) {
            Log.i("remove slots response", str);
            try {
                JSONObject jObj = new JSONObject(str);

                // The server's Message is passed through on both outcomes, and optString gives an
                // empty string if it is absent. Only status "1" from GetStatus counts as success.
                String message = jObj.optString("Message");
                String status = new Utility().GetStatus(context, str);
                if (status.equalsIgnoreCase("1")) {
                    removingResponse.onFinish(true, message);
                } else {
                    removingResponse.onFinish(false, message);
                }

            } catch (JSONException e) {
                // A reply that is not a JSON object lands here and reports a fixed error message.
                removingResponse.onFinish(false, "Error Try Again");
                e.printStackTrace();
            }
        } else {
            removingResponse.onFinish(false, "Error Try Again");
        }


    }


    /**
     * Reads its parameter rather than the field, though the call in doInBackground passes the
     * field. It builds, for example, {"AppointmentId":"77"}.
     */
    public JSONObject getRemoveSlotsParamenter(String appointmentId) {
        JSONObject json = new JSONObject();
        try {
            json.put("AppointmentId", appointmentId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i("removeslots  json", json.toString());
        return json;
    }

    /**
     * Called on the UI thread, after the loader has been dismissed.
     */
    public interface RemovingResponse {
        void onFinish(boolean isSuccess, String message);
    }
}
