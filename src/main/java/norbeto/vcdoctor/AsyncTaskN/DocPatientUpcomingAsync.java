/*
 * Fetches a patient's upcoming or past appointments in the background and hands them, parsed into
 * DocUpcomingAppointmentEntity objects, to the nested Response callback. getAppointmentParameters
 * combines the patient id passed in with the current user's profile id and time zone read through
 * User_settings. doInBackground posts that object as the json form field to one of two patient
 * endpoints, chosen by which. onPostExecute checks the status and, on success, getParseData turns
 * the Data array into a list. No loader is shown.
 */
package norbeto.vcdoctor.AsyncTaskN;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.entity.DocUpcomingAppointmentEntity;
import norbeto.vcdoctor.parser.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocPatientUpcomingAsync extends AsyncTask<Void, Void, String> {

    Response response = null;

    String patientUserId;
    Context context;
    String which;

    public DocPatientUpcomingAsync(Context context, String which, String patientUserId, Response response) {
        this.context = context;
        this.which = which;
        this.response = response;
        this.patientUserId = patientUserId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        String result = null;
        try {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("json", getAppointmentParameters().toString()));
            // Only "upcoming" and "last" are recognized; any other value returns null and is
            // reported to the callback as failure.
            if (which.equals("upcoming")) {
                result = JSONParser
                        .HttpRequestString(
                                AppConstants.BASE_URL + AppConstants.PatientApi + AppConstants.GetPatientUpcommingappointment,
                                AppConstants.Method_type, nameValuePairs, context);
            } else if (which.equals("last")) {
                result = JSONParser
                        .HttpRequestString(
                                AppConstants.BASE_URL + AppConstants.PatientApi + AppConstants.GetPatientPastappointment,
                                AppConstants.Method_type, nameValuePairs, context);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String str) {
        super.onPostExecute(str);


        if (str != null) {
            Log.i("appointment result", str);
            try {
                // A JSONException from GetStatus or from getParseData, for example when Data is
                // missing or not an array, lands in the catch below and reports failure.
                String status = new Utility().GetStatus(context, str);

                if (status.equalsIgnoreCase("1")) {
                    // getParseData runs before onFinsh is called, so a parse error gives the
                    // callback a failure instead of a partial success.
                    response.onFinsh(true, getParseData(str));
                } else {
                    // All failure paths pass a null list, never an empty one; callers must check
                    // for null.
                    response.onFinsh(false, null);
                }

            } catch (JSONException e) {
                response.onFinsh(false, null);
                e.printStackTrace();
            }
        } else {
            response.onFinsh(false, null);
        }
    }

    /**
     * Builds one entity per element of the Data array, in server order. An empty Data array
     * returns an empty list, so success with no appointments arrives as an empty list while
     * failures arrive as null. A missing field becomes an empty string through optString, but an
     * element that is not an object throws.
     */
    private ArrayList<DocUpcomingAppointmentEntity> getParseData(String str) throws JSONException {

        ArrayList<DocUpcomingAppointmentEntity> list = new ArrayList<>();
        JSONArray jsonArray = new JSONObject(str).getJSONArray("Data");
        if (jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jobj = jsonArray.getJSONObject(i);

                DocUpcomingAppointmentEntity entity = new DocUpcomingAppointmentEntity();

                entity.setDoctorName(jobj.optString("DoctorName"));
                entity.setAppointmentId(jobj.optString("AppointmentId"));
                entity.setAppointmentStatus(jobj.optString("AppointmentStatus"));
                entity.setAppointmentStart(jobj.optString("AppointmentStart"));
                entity.setDescription(jobj.optString("Description"));
                entity.setAppointmentEnd(jobj.optString("AppointmentEnd"));


                list.add(entity);
            }
        }

        return list;
    }


    /**
     * UserProfileId is the patient passed to the constructor, while ToUserProfileId and TimeZone
     * are the current user's saved values. For example, patient "12" gives
     * {"UserProfileId":"12","ToUserProfileId":<saved id>,"TimeZone":<saved zone>}.
     */
    public JSONObject getAppointmentParameters() {
        JSONObject json = new JSONObject();
        try {
            json.put("UserProfileId", patientUserId);
            json.put("ToUserProfileId", new User_settings().loadSavedPreferences_string(new User_settings().userProfileId, context));
            json.put("TimeZone", new User_settings().loadSavedPreferences_string(new User_settings().timeZone, context));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i("appointment json", json.toString());
        return json;
    }


    /**
     * onFinsh receives the parsed list only when isSuccess is true; otherwise the list is null.
     */
    public interface Response {
        void onFinsh(boolean isSuccess, ArrayList<DocUpcomingAppointmentEntity> upcomingAppointmentEntityArrayList);
    }
}
