/*
 * Converts a response's "Data" array into PatCommunicationLogEntity objects, one per element,
 * copying eleven string fields. Only "Id" is mandatory; the rest fall back to empty strings when
 * absent.
 */
package norbeto.vcdoctor.parser;

import norbeto.vcdoctor.entity.PatCommunicationLogEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatCommunicationLogParser {

    public ArrayList<PatCommunicationLogEntity> parseJson(String json) throws JSONException {
        ArrayList<PatCommunicationLogEntity> patlist = null;
        // Null input returns null; a missing "Data" key throws JSONException and an empty one
        // gives an empty list.
        if (json != null) {
            patlist = new ArrayList<PatCommunicationLogEntity>();
            JSONObject responseObject = new JSONObject(json);
            JSONArray docArray = responseObject.getJSONArray("Data");
            for (int i = 0; i < docArray.length(); i++) {
                JSONObject docData = docArray.getJSONObject(i);

                PatCommunicationLogEntity entity = new PatCommunicationLogEntity();
                // getString makes "Id" required, so one element without it aborts the parse.
                entity.setId(docData.getString("Id"));
                entity.setPatientId(docData.optString("PatientId"));
                entity.setDoctorId(docData.optString("DoctorId"));
                entity.setStatus(docData.optString("Status"));
                entity.setUpdatedBy(docData.optString("UpdatedBy"));
                // "Subject" is read capitalised here; JSON keys are case-sensitive, so a
                // lower-case key would yield an empty string.
                entity.setSubject(docData.optString("Subject"));
                entity.setDate(docData.optString("Date"));
                entity.setName(docData.optString("Name"));
                entity.setTumbImagePath(docData.optString("TumbImagePath"));
                entity.setIsPaid(docData.optString("IsPaid"));
                entity.setUserProfileId(docData.optString("UserProfileId"));


                patlist.add(entity);
            }
        }
        return patlist;
    }
}
