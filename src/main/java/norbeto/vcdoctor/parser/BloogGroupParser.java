/*
 * Turns a JSON response into a list of TimeZoneEntity objects, one per element of its "Data"
 * array, copying each element's Id, Name and Abbreviation strings.
 */
package norbeto.vcdoctor.parser;

import norbeto.vcdoctor.entity.TimeZoneEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BloogGroupParser {

    public ArrayList<TimeZoneEntity> parseJson(String json) throws JSONException {
        ArrayList<TimeZoneEntity> patlist = null;
        // A null input returns null rather than an empty list; an empty "Data" array gives an
        // empty list.
        if (json != null) {
            patlist = new ArrayList<TimeZoneEntity>();
            JSONObject responseObject = new JSONObject(json);
            JSONArray docArray = responseObject.getJSONArray("Data");
            for (int i = 0; i < docArray.length(); i++) {
                JSONObject bloodGroupData = docArray.getJSONObject(i);

                TimeZoneEntity entity = new TimeZoneEntity();
                // getString throws JSONException when any of the three keys is missing, so one
                // incomplete element aborts the whole parse.
                entity.setId(bloodGroupData.getString("Id"));
                entity.setName(bloodGroupData.getString("Name"));
                entity.setAbbreviation(bloodGroupData.getString("Abbreviation"));
                patlist.add(entity);
            }
        }
        return patlist;
    }
}
