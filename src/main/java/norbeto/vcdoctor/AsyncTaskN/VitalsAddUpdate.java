/*
 * Saves one patient vitals record to the server and mirrors the saved record in local shared
 * preferences. doInBackground posts the constructor's JSON, and onPostExecute parses the returned
 * Data object into a PatVitalsEntity, adds it or replaces it locally according to mode, and then
 * calls processFinish with "1". A reply whose status is not "1" instead gives "0".
 */
package norbeto.vcdoctor.AsyncTaskN;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.Progressdialog;
import norbeto.vcdoctor.Utils.SharedPreference;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.entity.PatVitalsEntity;
import norbeto.vcdoctor.interfaceN.AsyncResponse;
import norbeto.vcdoctor.parser.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class VitalsAddUpdate extends AsyncTask<String, Void, String> {
    Context mContext;
    JSONObject jsonObject;
    String msg;
    public AsyncResponse delegate = null;
    /**
     * Compared case-insensitively with "new"; any other value is treated as an edit of the record
     * at index.
     */
    String mode;
    /**
     * Position of the edited record in the locally stored vitals list; not used when mode is
     * "new".
     */
    int index;

    public VitalsAddUpdate(Context context, JSONObject reqObj, String msg, AsyncResponse delegate, String mode, int index) {
        this.mContext = context;
        this.jsonObject = reqObj;
        this.msg = msg;
        this.delegate = delegate;
        this.mode = mode;
        this.index = index;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        new Progressdialog().loader(mContext, msg);
    }

    @Override
    protected String doInBackground(String... arg0) {
        String result = null;
        try {

            List<NameValuePair> param = new ArrayList<NameValuePair>();

            param.add(new BasicNameValuePair("json", jsonObject.toString()));
            Log.e("update", jsonObject.toString());

            result = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.PatientApi + AppConstants.UpdatePatientVitals, AppConstants.Method_type, param, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("update", "result:" + result);
        return result;
    }

    @Override
    protected void onPostExecute(final String response) {
        new Progressdialog().unloader(mContext);
        // When the request fails the response is null and the delegate is not called at all,
        // unlike on the status-0 path.
        if (response != null) {
            try {
                System.out.println("Response = " + response);
                String status = new Utility().GetStatus(mContext, response);

                if (status.equalsIgnoreCase("1")) {
                    JSONObject object = new JSONObject(response);
                    // Data is read only when Message is present; a status-1 reply without Message
                    // saves nothing and calls no callback.
                    if (object.has("Message")) {
                        Utility.showToast(mContext, object.getString("Message"));
                        JSONObject obj2 = object.getJSONObject("Data");
                        PatVitalsEntity patVitalsEntity = new PatVitalsEntity();
                        // Every field is read with getString, so a missing key throws
                        // JSONException, and the catch below then skips both the local save and
                        // the callback.
                        patVitalsEntity.setId(obj2.getString("Id"));
                        patVitalsEntity.setpId(obj2.getString("PatientId"));
                        patVitalsEntity.setWeight(obj2.getString("Weight"));
                        patVitalsEntity.setHeight((obj2.getString("Height")));
                        patVitalsEntity.setBodyTemperature(obj2.getString("BodyTemperature"));
                        patVitalsEntity.setHeartRate(obj2.getString("HeartRate"));
                        patVitalsEntity.setonSetDate(obj2.getString("OnSetDate"));
                        if (mode.equalsIgnoreCase("new")) {
                            new SharedPreference().addPVitals(mContext, patVitalsEntity);
                        } else {
                            // An edit first calls removePVitals and then updatePVitals with the
                            // same index, so index must identify the record being edited in the
                            // local list.
                            new SharedPreference().removePVitals(mContext, patVitalsEntity, index);
                            new SharedPreference().updatePVitals(mContext, patVitalsEntity, index);
                        }
                        delegate.processFinish("1");
                    }
                } else {
                    delegate.processFinish("0");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
}
