/*
 * Maps each element of a response's "Data" array to a MyAppointmentsEntity holding patient name,
 * status and start and end times.
 */
package norbeto.vcdoctor.parser;

import norbeto.vcdoctor.entity.MyAppointmentsEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDocAppointmentParser {

    public ArrayList<MyAppointmentsEntity> parseJson(String json) throws JSONException {
        ArrayList<MyAppointmentsEntity> docAppList = null;
        // Null input returns null; only a missing "Data" key throws, since the field reads below
        // use optString.
        if (json != null) {
            docAppList = new ArrayList<MyAppointmentsEntity>();
            JSONObject responseObject = new JSONObject(json);
            JSONArray docArray = responseObject.getJSONArray("Data");

            for (int i = 0; i < docArray.length(); i++) {
                JSONObject appointData = docArray.getJSONObject(i);

                MyAppointmentsEntity entity = new MyAppointmentsEntity();

                // Missing keys become empty strings; "AppointmentStart" fills fromTime and
                // "AppointmentEnd" fills toTime.
                entity.setName(appointData.optString("PatientName"));
                entity.setStatus(appointData.optString("AppointmentStatus"));
                entity.setFromTime(appointData.optString("AppointmentStart"));
                entity.setToTime(appointData.optString("AppointmentEnd"));

                docAppList.add(entity);
            }

        }
        return docAppList;
    }
}
