/*
 * Turns a response's Data array into TimeZoneEntity objects holding each element's Id, Name and
 * Abbreviation, in array order.
 */
package norbeto.vcdoctor.parser;

import norbeto.vcdoctor.entity.TimeZoneEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialityDoctorParser {

    /**
     * Returns null only when result is null; a missing Data array, or an element lacking any of
     * the three keys, throws JSONException and no list is returned.
     */
    public ArrayList<TimeZoneEntity> parseJson(String result) throws JSONException {
        JSONObject jsonRootObject;
        ArrayList<TimeZoneEntity> listArray = null;

        if (result != null) {
            listArray = new ArrayList<>();
            jsonRootObject = new JSONObject(result);

            JSONArray appInfoArray = jsonRootObject.getJSONArray("Data");
            for (int i = 0; i < appInfoArray.length(); i++) {
                JSONObject jsonobjectApp = appInfoArray.getJSONObject(i);
                TimeZoneEntity timeZoneEntity = new TimeZoneEntity();
                timeZoneEntity.setId(jsonobjectApp.getString("Id"));
                timeZoneEntity.setName(jsonobjectApp.getString("Name"));
                timeZoneEntity.setAbbreviation(jsonobjectApp.getString("Abbreviation"));
                listArray.add(timeZoneEntity);

            }

        }

        return listArray;
    }
}
