/*
 * Turns an appointment-list response into MyAppointmentsEntity objects, one for each element of
 * the Data array, in array order.
 */
package norbeto.vcdoctor.parser;

import norbeto.vcdoctor.entity.MyAppointmentsEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchDoctorAppointment {

    /**
     * Returns null only when result is null; a missing Data array throws JSONException.
     */
    public ArrayList<MyAppointmentsEntity> parseJson(String result) throws JSONException {
        JSONObject jsonRootObject;
        ArrayList<MyAppointmentsEntity> listArray = null;

        if (result != null) {
            listArray = new ArrayList<>();
            jsonRootObject = new JSONObject(result);

            JSONArray appInfoArray = jsonRootObject.getJSONArray("Data");
            for (int i = 0; i < appInfoArray.length(); i++) {
                JSONObject jsonobjectApp = appInfoArray.getJSONObject(i);
                MyAppointmentsEntity appointments = new MyAppointmentsEntity();
                // Every field uses optString, so a missing key yields an empty string instead of
                // failing and no single entry can abort the list. Keys are matched
                // case-sensitively, so lowercase names such as appointmentid must match the
                // response exactly.
                appointments.setName(jsonobjectApp.optString("Name"));
                appointments.setFromTime(jsonobjectApp.optString("DateFrom"));
                appointments.setToTime(jsonobjectApp.optString("DateTo"));
                appointments.setId(jsonobjectApp.optString("appointmentid"));
                appointments.setStatus(jsonobjectApp.optString("status"));
                appointments.setDuration(jsonobjectApp.optString("Duration"));
                appointments.setDescription(jsonobjectApp.optString("description"));
                appointments.setImage(jsonobjectApp.optString("patientimage"));
                listArray.add(appointments);

            }

        }

        return listArray;
    }

}
