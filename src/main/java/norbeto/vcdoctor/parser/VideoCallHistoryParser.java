/*
 * Turns a patient's video-call history response into VideoCallEntity objects, one for each element
 * of Data, splitting each StartCallTime into separate date and time strings and attaching its
 * treatmentAdvice entries as TreatmentEntity objects. When Data is empty it shows a "No Record
 * found!!!" toast through Utility instead.
 */
package norbeto.vcdoctor.parser;

import android.content.Context;

import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.entity.TreatmentEntity;
import norbeto.vcdoctor.entity.VideoCallEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoCallHistoryParser {

    /**
     * Returns null when result is null, an empty list (after the toast) when Data is empty, and
     * otherwise one entity per call in array order. context is used only for the toast.
     */
    public ArrayList<VideoCallEntity> parsePatientVideoCallHistoryJson(String result, Context context) throws JSONException {
        JSONObject jsonRootObject;
        ArrayList<VideoCallEntity> listArray = null;

        if (result != null) {
            listArray = new ArrayList<>();
            jsonRootObject = new JSONObject(result);

            JSONArray jsonArray = jsonRootObject.getJSONArray("Data");

            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonobjectApp = jsonArray.getJSONObject(i);
                    VideoCallEntity videoCallEntity = new VideoCallEntity();
                    // "StartCallTime" is split at its first space into a date part and a time part.
                    // Without a space, indexOf gives -1 and substring throws.
                    String startTime = jsonobjectApp.getString("StartCallTime");
                    // The time part is everything after the first space, e.g. "1/2/2020 10:00 AM" gives "10:00 AM".
                    String time = startTime.substring(startTime.indexOf(" ") + 1);
                    // The date part is everything before the first space, e.g. "1/2/2020
                    // 10:00 AM" gives "1/2/2020".
                    String date = startTime.substring(0, startTime.indexOf(" "));
                    // Id, Name, CallDuration, StartCallTime and treatmentAdvice are required, so a
                    // call lacking any of them throws and the whole list is discarded.
                    videoCallEntity.setId(jsonobjectApp.getString("Id"));
                    videoCallEntity.setName(jsonobjectApp.getString("Name"));
                    videoCallEntity.setDuration(jsonobjectApp.getString("CallDuration"));
                    videoCallEntity.setDayDate(date);
                    videoCallEntity.setTime(time);

                    JSONArray array = jsonobjectApp.getJSONArray("treatmentAdvice");
                    new StringBuilder();
                    // Each call gets its own new advice list, so entries do not carry over between
                    // calls; an empty treatmentAdvice array gives an empty list, not null.
                    ArrayList<TreatmentEntity> treatmentEntityArrayList = new ArrayList<>();
                    treatmentEntityArrayList.clear();
                    if (array.length() > 0) {
                        for (int ii = 0; ii < array.length(); ii++) {
                            JSONObject jsonObject = array.getJSONObject(ii);
                            TreatmentEntity treatmentEntity = new TreatmentEntity();
                            // Diagnosis and Instructions default to an empty string when missing,
                            // but Medications and Recommendations are required and throw
                            // JSONException if absent.
                            treatmentEntity.setDiagnosis(jsonObject.optString("Diagnosis"));
                            treatmentEntity.setInstructions(jsonObject.optString("Instructions"));
                            treatmentEntity.setMedications(jsonObject.getString("Medications"));
                            treatmentEntity.setRecommendations(jsonObject.getString("Recommendations"));
                            treatmentEntityArrayList.add(treatmentEntity);
                        }
                    }
                    videoCallEntity.setAdvice(treatmentEntityArrayList);

                    listArray.add(videoCallEntity);
                }
            } else {
                // The toast is the only feedback for an empty history; the caller still receives
                // an empty, non-null list.
                Utility.showToast(context, "No Record found!!!");
            }

        }

        return listArray;
    }

}
