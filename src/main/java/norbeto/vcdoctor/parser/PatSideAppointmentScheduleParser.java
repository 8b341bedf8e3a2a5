/*
 * Builds a date-grouped appointment schedule from a response's "Data" array: each element becomes
 * a DocSideAppointmentEntity holding its "Date" and a list of AppointmentModel items parsed from
 * that element's "AppointmentsModel" array. For example, one element with Date "D1" and two
 * appointment objects yields one entity carrying two models.
 */
package norbeto.vcdoctor.parser;

import norbeto.vcdoctor.entity.DocSideAppointmentEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PatSideAppointmentScheduleParser {

    public ArrayList<DocSideAppointmentEntity> parseJson(String json) throws Exception {
        ArrayList<DocSideAppointmentEntity> docAppList = null;
        // Null input returns null; an empty "Data" array gives an empty list.
        if (json != null) {
            docAppList = new ArrayList<DocSideAppointmentEntity>();
            JSONObject responseObject = new JSONObject(json);
            JSONArray docArray = responseObject.getJSONArray("Data");

            if (docArray.length() > 0) {

                for (int i = 0; i < docArray.length(); i++) {
                    JSONObject appointData = docArray.getJSONObject(i);

                    DocSideAppointmentEntity entity = new DocSideAppointmentEntity();
                    // A missing "Date" becomes an empty string, unlike the appointment fields
                    // below.
                    entity.setDate(appointData.optString("Date"));

                    // getJSONArray makes "AppointmentsModel" required on every element; its
                    // absence throws JSONException.
                    JSONArray appointArray = appointData.getJSONArray("AppointmentsModel");
                    // A new list per date keeps appointments from different days separate.
                    ArrayList<DocSideAppointmentEntity.AppointmentModel> appointmentList = new ArrayList<DocSideAppointmentEntity.AppointmentModel>();
                    if (appointArray.length() > 0) {
                        appointmentList.clear();
                        for (int j = 0; j < appointArray.length(); j++) {
                            JSONObject dataModel = appointArray.getJSONObject(j);
                            DocSideAppointmentEntity.AppointmentModel model = new DocSideAppointmentEntity.AppointmentModel();

                            // All five appointment keys use getString, so one incomplete
                            // appointment aborts the whole schedule.
                            model.setAppointmentEnd(dataModel.getString("AppointmentEnd"));
                            model.setAppointmentStart(dataModel.getString("AppointmentStart"));
                            model.setFromUserProfileId(dataModel.getString("FromUserProfileId"));
                            model.setAppointmentId(dataModel.getString("AppointmentId"));
                            model.setStatus(dataModel.getString("Status"));

                            appointmentList.add(model);
                        }
                    }
                    // A date with an empty "AppointmentsModel" array is still added, carrying an
                    // empty list.
                    entity.setAppointmentModel(appointmentList);
                    docAppList.add(entity);
                }
            }
        }
        return docAppList;
    }

}
