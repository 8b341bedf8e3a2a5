/*
 * Blocks or unblocks a patient in the background, choosing the endpoint from the which string, and
 * reports back through the nested PatientBlockResponse interface. onPreExecute shows a "Please
 * Wait..." loader that onPostExecute dismisses. The request body comes from
 * DocMyPatient.getBlockListParameters for the patient id. The requestFailed flag is written in
 * doInBackground and read in onPostExecute, which AsyncTask runs after the background step
 * finishes.
 */
package norbeto.vcdoctor.AsyncTaskN;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.Progressdialog;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.doctor.DocMyPatient;
import norbeto.vcdoctor.parser.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DocPatientBlockAsync extends AsyncTask<Void, Void, String> {

    PatientBlockResponse patientBlockResponse = null;
    String patientId;
    private Context context;
    /**
     * Expected to be "block" or "unblock", compared case-sensitively; it selects both the endpoint
     * and how the result flag is reported.
     */
    String which = "";
    /**
     * Set only when doInBackground throws, which lets onPostExecute tell a failed request apart
     * from a null result where no request was made.
     */
    private boolean requestFailed = false;

    public DocPatientBlockAsync(Context context, String patientId, String which, PatientBlockResponse responce) {
        this.patientId = patientId;
        this.patientBlockResponse = responce;
        this.context = context;
        this.which = which;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        new Progressdialog().loader(context, "Please Wait...");
    }

    @Override
    protected String doInBackground(Void... params) {
        String result = null;
        try {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            System.out.println("patient block = " + DocMyPatient.getBlockListParameters(context, patientId).toString());
            nameValuePairs.add(new BasicNameValuePair("json", DocMyPatient.getBlockListParameters(context, patientId).toString()));

            // If which matches neither value, no request is sent and result stays null without
            // setting requestFailed, so onPostExecute calls no callback at all.
            if (which.equals("block")) {
                result = JSONParser
                        .HttpRequestString(
                                AppConstants.BASE_URL
                                        + AppConstants.PhysicianApi
                                        + AppConstants.BlockPatient,
                                AppConstants.Method_type, nameValuePairs, context);
            } else if (which.equals("unblock")) {
                result = JSONParser
                        .HttpRequestString(
                                AppConstants.BASE_URL
                                        + AppConstants.PhysicianApi
                                        + AppConstants.UnblockPatient,
                                AppConstants.Method_type, nameValuePairs, context);
            }


        } catch (Exception e) {
            requestFailed = true;
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String str) {
        super.onPostExecute(str);
        new Progressdialog().unloader(context);
        if (str != null) {
            Log.i("block result response", str);

            try {

                JSONObject jsonObject = new JSONObject(str);
                String message = jsonObject.optString("Message");

                String status = new Utility().GetStatus(context, str);

                // The flag's meaning depends on which. For block it is true on success and false
                // on failure. For unblock it is inverted: false on server success, with a fixed
                // message, and true on failure or error. For example, status "1" with which
                // "unblock" calls onFinish(false, "Patient Unblocked successfully").
                if (status.equalsIgnoreCase("1")) {
                    if (which.equals("unblock")) {
                        patientBlockResponse.onFinish(false, "Patient Unblocked successfully");
                    } else {
                        patientBlockResponse.onFinish(true, message);
                    }

                } else {
                    if (which.equals("unblock")) {
                        patientBlockResponse.onFinish(true, message);
                    } else {
                        patientBlockResponse.onFinish(false, message);
                    }

                }
            } catch (JSONException e) {
                if (which.equals("unblock")) {
                    patientBlockResponse.onFinish(true, "Error.. Try Again");
                } else {
                    patientBlockResponse.onFinish(false, "Error.. Try Again");
                }

                e.printStackTrace();
            }
        } else if (requestFailed) {
            // Follows the same inverted rule as above: an unblock failure reports true and a block
            // failure reports false.
            patientBlockResponse.onFinish(which.equals("unblock"), "Error.. Try Again");
        }
    }

    /**
     * Callback run on the UI thread from onPostExecute after the loader is dismissed; for unblock,
     * isSuccess follows the inverted rule described there.
     */
    public interface PatientBlockResponse {
        void onFinish(boolean isSuccess, String message);
    }
}
