/*
 * Turns a time-zone response into TimeZoneEntity objects, copying Id, Name and Abbreviation from
 * each element of Data in order.
 */
package norbeto.vcdoctor.parser;

import norbeto.vcdoctor.entity.TimeZoneEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeZoneParser {

    /**
     * Returns null only for a null result and an empty list for an empty Data array; a missing key
     * in any element throws JSONException.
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
