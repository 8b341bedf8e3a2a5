/*
 * Turns a doctor-search response into SearchDoctorEntity objects, one for each element of the Data
 * array, joining the name parts and the speciality array into single display strings.
 */
package norbeto.vcdoctor.parser;

import android.text.TextUtils;
import android.util.Log;

import norbeto.vcdoctor.entity.SearchDoctorEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchDoctorParser {

    /**
     * Returns null when result is null and an empty list when Data is empty.
     */
    public ArrayList<SearchDoctorEntity> parseJson(String result) throws JSONException {
        JSONObject jsonRootObject;
        ArrayList<SearchDoctorEntity> listArray = null;

        if (result != null) {
            listArray = new ArrayList<>();
            jsonRootObject = new JSONObject(result);

            JSONArray jsonArray = jsonRootObject.getJSONArray("Data");
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonobject = jsonArray.getJSONObject(i);

                    SearchDoctorEntity doctorEntity = new SearchDoctorEntity();
                    // DoctorId, FirstName, LastName, TumbImagePath, UserProfileId and Expierence
                    // are required and throw when absent; IsInMyList, IsBlocked and HourlyRate
                    // fall back to an empty string.
                    doctorEntity.setId(jsonobject.getString("DoctorId"));
                    // For FirstName "Ana" and LastName "Ruiz" the name becomes "Ana Ruiz".
                    doctorEntity.setName(jsonobject.getString("FirstName") + " " + jsonobject.getString("LastName"));
                    doctorEntity.setImgUrl(jsonobject.getString("TumbImagePath"));
                    doctorEntity.setProfileId(jsonobject.getString("UserProfileId"));
                    doctorEntity.setIsInMyList(jsonobject.optString("IsInMyList"));
                    doctorEntity.setExpierence(jsonobject.getString("Expierence"));
                    doctorEntity.setIsblocked(jsonobject.optString("IsBlocked"));
                    doctorEntity.setHourlyRate(jsonobject.optString("HourlyRate"));

                    // optJSONArray gives null when Speciality is missing or not an array, and the
                    // null check below turns that into an empty list.
                    JSONArray tempSpeciality = jsonobject.optJSONArray("Speciality");

                    List<String> specialityList = new ArrayList<String>();

                    if (tempSpeciality != null) {
                        for (int v = 0; v < tempSpeciality.length(); v++) {
                            specialityList.add(tempSpeciality.optString(v));
                        }
                    }

                    // For example ["Cardiology","Dermatology"] gives "Cardiology,Dermatology" with
                    // no space, and an empty list gives an empty string.
                    String speciality = TextUtils.join(",", specialityList);

                    Log.i("Result", speciality);
                    // Online status is not taken from the response; every parsed doctor starts
                    // offline.
                    doctorEntity.setOnline(false);
                    doctorEntity.setSpeciality(speciality);

                    listArray.add(doctorEntity);
                }

            }
        }

        return listArray;
    }

}
