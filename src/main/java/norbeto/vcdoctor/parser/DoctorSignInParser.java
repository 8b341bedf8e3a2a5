/*
 * Stores a physician's sign-in response on the device. It reads the "PhysicianDetail" object under
 * "Data", saves each field that is present through User_settings.savePreferences under the
 * matching User_settings key, then passes each "DoctorSpeciality" element to
 * SharedPreference.addDSpeciality as a DocSpecialityEntity. The int result is 1 once all of this
 * completes and 0 only for null input; malformed JSON surfaces as a thrown JSONException instead.
 */
package norbeto.vcdoctor.parser;

import android.content.Context;

import norbeto.vcdoctor.Utils.SharedPreference;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.entity.DocSpecialityEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorSignInParser {

    /**
     * Both "Data" and its "PhysicianDetail" object must exist, or getJSONObject throws before
     * anything is saved.
     */
    public int parseJson(String json, Context context) throws JSONException {

        User_settings userSettings = new User_settings();
        SharedPreference sharedPreference = new SharedPreference();
        int flag = 0;

        if (json != null) {
            System.out.println("json res " + json);
            JSONObject jsonObject = new JSONObject(json).getJSONObject("Data");
            JSONObject docObject = jsonObject.getJSONObject("PhysicianDetail");

            // Each field is written only when its key exists, so an absent key causes no write for
            // that preference during this call.
            if (docObject.has("UserId")) {
                String id = docObject.getString("UserId");
                userSettings.savePreferences(userSettings.userId, id, context);
            }
            if (docObject.has("FirstName")) {
                String first_name = docObject.getString("FirstName");
                userSettings.savePreferences(userSettings.first_name, first_name, context);
            }
            if (docObject.has("LastName")) {
                String last_name = docObject.getString("LastName");
                userSettings.savePreferences(userSettings.last_name, last_name, context);
            }
            if (docObject.has("Email")) {
                String email = docObject.getString("Email");
                userSettings.savePreferences(userSettings.email, email, context);
            }
            // Several server keys map to differently named settings: "NPI" to npi_number,
            // "ContactNumber" to mobile, "PhyGender" to gender, "DateofBirth" to dob and
            // "Address1" to address.
            if (docObject.has("NPI")) {
                String npi = docObject.getString("NPI");
                userSettings.savePreferences(userSettings.npi_number, npi, context);
            }
            if (docObject.has("State")) {
                String state = docObject.getString("State");
                userSettings.savePreferences(userSettings.state, state, context);
            }
            if (docObject.has("ContactNumber")) {
                String mobile = docObject.getString("ContactNumber");
                userSettings.savePreferences(userSettings.mobile, mobile, context);
            }
            if (docObject.has("PhyGender")) {
                String gender = docObject.getString("PhyGender");
                userSettings.savePreferences(userSettings.gender, gender, context);
            }
            if (docObject.has("DateofBirth")) {
                String dob = docObject.getString("DateofBirth");
                userSettings.savePreferences(userSettings.dob, dob, context);
            }
            if (docObject.has("Address1")) {
                String address = docObject.getString("Address1");
                userSettings.savePreferences(userSettings.address, address, context);
            }
            // "Phone" is stored separately from "ContactNumber", under its own phone setting.
            if (docObject.has("Phone")) {
                String phone = docObject.getString("Phone");
                userSettings.savePreferences(userSettings.phone, phone, context);
            }
            if (docObject.has("ZipCode")) {
                String zipcode = docObject.getString("ZipCode");
                userSettings.savePreferences(userSettings.zipcode, zipcode, context);
            }
            if (docObject.has("City")) {
                String city = docObject.getString("City");
                userSettings.savePreferences(userSettings.city, city, context);
            }
            if (docObject.has("UserProfileId")) {
                String userprofileId = docObject.getString("UserProfileId");
                userSettings.savePreferences(userSettings.userProfileId, userprofileId, context);
            }
            if (docObject.has("StateId")) {
                String stateId = docObject.getString("StateId");
                userSettings.savePreferences(userSettings.stateId, stateId, context);
            }
            if (docObject.has("BloodGroupType")) {
                String bloodGroupType = docObject.getString("BloodGroupType");
                userSettings.savePreferences(userSettings.bloodGroupType, bloodGroupType, context);
            }
            if (docObject.has("TimeZone")) {
                String timeZone = docObject.getString("TimeZone");
                userSettings.savePreferences(userSettings.timeZone, timeZone, context);
            }
            if (docObject.has("TumbImagePath")) {
                String tumbImagePath = docObject.getString("TumbImagePath");
                userSettings.savePreferences(userSettings.tumbImagePath, tumbImagePath, context);
            }

            // Profile fields are already saved by this point, so a missing "DoctorSpeciality"
            // array or a missing key inside one of its elements throws after those writes, and
            // specialities added before the failing element stay stored.
            JSONArray docspecArray = jsonObject.getJSONArray("DoctorSpeciality");
            for (int i = 0; i < docspecArray.length(); i++) {
                JSONObject physicianData = docspecArray.getJSONObject(i);
                DocSpecialityEntity physician = new DocSpecialityEntity();
                physician.setId(physicianData.getString("Id"));
                physician.setDoctorId(physicianData.getString("DoctorId"));
                physician.setSpeciality(physicianData.getString("Speciality"));
                // The key "Expierence" is read exactly as spelled, since JSON keys must match the
                // server byte for byte.
                physician.setExpierence(physicianData.getString("Expierence"));
                physician.setSpecialityId(physicianData.getString("SpecialityId"));

                // Each speciality is handed over one at a time in array order; the list is never
                // collected locally.
                sharedPreference.addDSpeciality(context, physician);
            }

            // Reached only when no step above threw, so 1 means the whole response was stored.
            flag = 1;

        }
        return flag;
    }
}
