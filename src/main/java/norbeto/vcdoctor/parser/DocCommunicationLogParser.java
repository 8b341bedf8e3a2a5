/*
 * Converts a response's "Data" array into a list of DocCommunicationLogEntity objects, one per
 * element, copying thirteen string fields. Only "Id" is mandatory; every other field falls back to
 * an empty string when absent.
 */
package norbeto.vcdoctor.parser;

import norbeto.vcdoctor.entity.DocCommunicationLogEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocCommunicationLogParser {

    public ArrayList<DocCommunicationLogEntity> parseJson(String json) throws JSONException {
        ArrayList<DocCommunicationLogEntity> patlist = null;
        // Null input returns null; an empty "Data" array gives an empty list, while a missing
        // "Data" key throws JSONException.
        if (json != null) {
            patlist = new ArrayList<DocCommunicationLogEntity>();
            JSONObject responseObject = new JSONObject(json);
            JSONArray docArray = responseObject.getJSONArray("Data");
            for (int i = 0; i < docArray.length(); i++) {
                JSONObject docData = docArray.getJSONObject(i);

                DocCommunicationLogEntity entity = new DocCommunicationLogEntity();
                // getString makes "Id" required, so an element without it aborts the parse; the
                // optString calls below never throw.
                entity.setId(docData.getString("Id"));
                entity.setPatientId(docData.optString("PatientId"));
                entity.setDoctorId(docData.optString("DoctorId"));
                entity.setStatus(docData.optString("Status"));
                // JSON keys are case-sensitive: "subject" and "question" are read in lower case
                // here, unlike the capitalised keys around them.
                entity.setSubject(docData.optString("subject"));
                entity.setQuestion(docData.optString("question"));
                entity.setName(docData.optString("Name"));
                entity.setTumbImagePath(docData.optString("TumbImagePath"));
                entity.setIsPaid(docData.optString("IsPaid"));
                entity.setUserProfileId(docData.optString("UserProfileId"));
                entity.setPageCount(docData.optString("PageCount"));
                entity.setEmail(docData.optString("Email"));
                entity.setDate(docData.optString("Date"));


                patlist.add(entity);
            }
        }
        return patlist;
    }
}
