/*
 * Reads a patient sign-in response and spreads it across local storage: the Data.Patient profile
 * fields and the plan fields go into User_settings preferences one key at a time, the allergy,
 * vitals and medication lists are rebuilt as entities and handed to SharedPreference, and the
 * documents and health-record arrays are stored whole as JSON text. All of this runs in one call,
 * parseJson, in a fixed order, so a JSONException from a required key stops it after the earlier
 * values are already saved. When the response carries an empty current plan, it also records the
 * user as a logged-in patient without a plan and switches the screen to PatPlans.
 */
package norbeto.vcdoctor.parser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import norbeto.vcdoctor.Utils.SharedPreference;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.entity.CommentEntity;
import norbeto.vcdoctor.entity.PatAllergiesEntity;
import norbeto.vcdoctor.entity.PatMedicationEntity;
import norbeto.vcdoctor.entity.PatVitalsEntity;
import norbeto.vcdoctor.patient.PatPlans;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientSignInParser {
    /**
     * Returns 0 only when result is null; any response that parses through returns 1, including
     * the case where it opens the plan screen. context is used for every preference write and, on
     * the empty-plan path, must be an Activity because it is cast to one to finish it.
     */
    public int parseJson(String result, Context context) throws JSONException {
        JSONObject jsonRootObject;
        User_settings user_settings = new User_settings();
        SharedPreference sharedPreference = new SharedPreference();
        if (result != null) {
            jsonRootObject = new JSONObject(result);
        } else {
            return 0;
        }

        // Data and Data.Patient are required: getJSONObject throws JSONException if either is
        // missing, before anything is saved.
        JSONObject dataObj = jsonRootObject.getJSONObject("Data");

        JSONObject jsonobject = dataObj.getJSONObject("Patient");

        // Each profile field is saved only when its key is present, so a missing key leaves
        // whatever value an earlier sign-in stored under that preference key.
        if (jsonobject.has("PatientId")) {
            user_settings.savePreferences(user_settings.userId, jsonobject.getString("PatientId"), context);
        }
        if (jsonobject.has("FirstName")) {
            user_settings.savePreferences(user_settings.first_name, jsonobject.getString("FirstName"), context);
        }
        if (jsonobject.has("LastName")) {
            user_settings.savePreferences(user_settings.last_name, jsonobject.getString("LastName"), context);

        }
        if (jsonobject.has("Email")) {
            user_settings.savePreferences(user_settings.email, jsonobject.getString("Email"), context);
        }
        if (jsonobject.has("MobileNumber")) {
            user_settings.savePreferences(user_settings.mobile, jsonobject.getString("MobileNumber"), context);
        }
        if (jsonobject.has("Gender")) {
            user_settings.savePreferences(user_settings.gender, jsonobject.getString("Gender"), context);
        }
        if (jsonobject.has("Phone")) {
            user_settings.savePreferences(user_settings.phone, jsonobject.getString("Phone"), context);
        }
        if (jsonobject.has("ZipCode")) {
            user_settings.savePreferences(user_settings.zipcode, jsonobject.getString("ZipCode"), context);
        }
        if (jsonobject.has("TumbImagePath")) {
            user_settings.savePreferences(user_settings.tumbImagePath, jsonobject.getString("TumbImagePath"), context);
        }
        if (jsonobject.has("Address")) {
            user_settings.savePreferences(user_settings.address, jsonobject.getString("Address"), context);
        }
        if (jsonobject.has("DOB")) {
            user_settings.savePreferences(user_settings.dob, jsonobject.getString("DOB"), context);
        }
        if (jsonobject.has("City")) {
            user_settings.savePreferences(user_settings.city, jsonobject.getString("City"), context);
        }
        if (jsonobject.has("State")) {
            user_settings.savePreferences(user_settings.state, jsonobject.getString("State"), context);
        }
        if (jsonobject.has("UserProfileId")) {
            user_settings.savePreferences(user_settings.userProfileId, jsonobject.getString("UserProfileId"), context);
        }
        if (jsonobject.has("StateId")) {
            user_settings.savePreferences(user_settings.stateId, jsonobject.getString("StateId"), context);
        }
        if (jsonobject.has("BloodGroupType")) {
            user_settings.savePreferences(user_settings.bloodGroupType, jsonobject.getString("BloodGroupType"), context);
        }
        if (jsonobject.has("TimeZone")) {
            user_settings.savePreferences(user_settings.timeZone, jsonobject.getString("TimeZone"), context);
        }
        // When "cstZone" is present its value replaces the time zone saved above.
        if (jsonobject.has("cstZone")) {
            user_settings.savePreferences(user_settings.timeZone, jsonobject.getString("cstZone"), context);
        }

        // Unlike the profile fields, these two are always written; optString gives an empty string
        // when the key is absent, which overwrites any earlier value.
        user_settings.savePreferences(user_settings.RequestFrom, dataObj.optString("RequestFrom"), context);
        user_settings.savePreferences(user_settings.MBSOutStandingBalance, dataObj.optString("MBSOutStandingBalance"), context);

        // PatientAllergies, PatientVitals, PatientMedication, DocumentsApiModel and
        // PatientHealthRecordsModel are all required arrays; getJSONArray throws if one is
        // missing, leaving the profile already saved and the later sections unsaved.
        JSONArray patientAlleries = dataObj.getJSONArray("PatientAllergies");
        for (int i = 0; i < patientAlleries.length(); i++) {
            JSONObject patientObject = patientAlleries.getJSONObject(i);
            PatAllergiesEntity patAllergiesEntity = new PatAllergiesEntity();
            // Every allergy field is read with getString, so one entry lacking any of these keys
            // aborts the whole parse, with the earlier entries already handed to SharedPreference.
            patAllergiesEntity.setId(patientObject.getString("Id"));
            patAllergiesEntity.setpId(patientObject.getString("PatientId"));
            patAllergiesEntity.setAlName(patientObject.getString("AllergyName"));
            patAllergiesEntity.setonSetDate(patientObject.getString("OnSetDate"));
            patAllergiesEntity.setLastDate(patientObject.getString("EndDate"));
            patAllergiesEntity.setReaction(patientObject.getString("Reaction"));
            patAllergiesEntity.setAlStatus(patientObject.getString("AllergyStatus"));

            // Description is an array of plain strings, and each one becomes a CommentEntity; for
            // example ["rash", "itching"] gives two comments with those names, and an empty array
            // gives an empty list.
            JSONArray commentArray = patientObject.getJSONArray("Description");

            ArrayList<CommentEntity> commentlist = new ArrayList<CommentEntity>();
            if (commentArray.length() > 0) {
                for (int ii = 0; ii < commentArray.length(); ii++) {
                    CommentEntity commentEntity = new CommentEntity();
                    commentEntity.setName(commentArray.getString(ii));
                    commentlist.add(commentEntity);
                }

            }
            patAllergiesEntity.setCommentlist(commentlist);

            // Allergies are handed to SharedPreference one at a time, in the order the array lists
            // them.
            sharedPreference.addPAllergies(context, patAllergiesEntity);
        }

        JSONArray patientVitals = dataObj.getJSONArray("PatientVitals");
        for (int i = 0; i < patientVitals.length(); i++) {
            JSONObject patientObject = patientVitals.getJSONObject(i);
            // Vitals carry no Description array, so unlike allergies and medication they get no
            // comment list.
            PatVitalsEntity patVitalsEntity = new PatVitalsEntity();
            patVitalsEntity.setId(patientObject.getString("Id"));
            patVitalsEntity.setpId(patientObject.getString("PatientId"));
            patVitalsEntity.setWeight(patientObject.getString("Weight"));
            patVitalsEntity.setHeight(patientObject.getString("Height"));
            patVitalsEntity.setBodyTemperature(patientObject.getString("BodyTemperature"));
            patVitalsEntity.setHeartRate(patientObject.getString("HeartRate"));
            patVitalsEntity.setonSetDate(patientObject.getString("OnSetDate"));

            sharedPreference.addPVitals(context, patVitalsEntity);
        }

        JSONArray patientMedication = dataObj.getJSONArray("PatientMedication");
        for (int i = 0; i < patientMedication.length(); i++) {
            JSONObject patientObject = patientMedication.getJSONObject(i);
            PatMedicationEntity patMedicationEntity = new PatMedicationEntity();
            patMedicationEntity.setId(patientObject.getString("Id"));
            patMedicationEntity.setpId(patientObject.getString("PatientId"));
            patMedicationEntity.setMName(patientObject.getString("MedicationName"));
            patMedicationEntity.setmStatus(patientObject.getString("MedicationStatus"));
            patMedicationEntity.setInstruction(patientObject.getString("Instruction"));
            patMedicationEntity.setdosage(patientObject.getString("Dosage"));
            patMedicationEntity.setStrength(patientObject.getString("Strength"));
            patMedicationEntity.setsOnsetDate(patientObject.getString("StartDate"));
            patMedicationEntity.setsLastDate(patientObject.getString("EndDate"));

            // Same Description-to-comment conversion as for allergies; an empty array still sets
            // an empty list rather than null.
            JSONArray commentArray = patientObject.getJSONArray("Description");

            ArrayList<CommentEntity> commentlist = new ArrayList<CommentEntity>();
            if (commentArray.length() > 0) {
                for (int ii = 0; ii < commentArray.length(); ii++) {
                    CommentEntity commentEntity = new CommentEntity();
                    commentEntity.setName(commentArray.getString(ii));
                    commentlist.add(commentEntity);
                }

            }
            patMedicationEntity.setCommentlist(commentlist);

            sharedPreference.addPMedication(context, patMedicationEntity);
        }

        JSONArray documentsModel = dataObj.getJSONArray("DocumentsApiModel");
        Log.e("TAG", "parseJson: "+documentsModel.length() );
        // The documents array is kept as its JSON text under the literal key "DocumentsApiModel",
        // so code reading it back must use that same string and parse it again.
        user_settings.savePreferences("DocumentsApiModel", documentsModel.toString(), context);


        JSONArray prevHealth = dataObj.getJSONArray("PatientHealthRecordsModel");
        Log.e("TAG", "parseJson: "+prevHealth.length() );
        // Health records are stored under the literal key "previousHealt"; readers must use that
        // exact spelling.
        user_settings.savePreferences("previousHealt", prevHealth.toString(), context);


        // Without a currentplan key no plan preference is touched and no screen change happens.
        if (dataObj.has("currentplan")) {

            // getString returns the value as text, so an object value gives non-empty JSON text
            // and goes to the else branch, while an empty or all-blank string takes the redirect
            // path.
            String currentplan = dataObj.getString("currentplan");
            if (currentplan.trim().length() <= 0) {
                User_settings user = new User_settings();
                // Login status, the patient role and planStatus false are stored through a second
                // User_settings instance, so these values are saved before the plan screen opens.
                user.savePreferences(user.login_status, true, context);
                user.savePreferences(user.user_role, user.user_patient, context);
                user.savePreferences(user.planStatus, false, context);
                // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing PatPlans in the
                // back stack, and finish() closes the calling Activity; a context that is not an
                // Activity throws ClassCastException after the new activity was already started.
                Intent intent = new Intent(context, PatPlans.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                ((Activity) context).finish();
            } else {
                // Each plan field is copied only if present; the plan's Id and Name go to the
                // plan-specific keys PLId and PLName.
                JSONObject object = dataObj.getJSONObject("currentplan");

                if (object.has("ActivationDate"))
                    user_settings.savePreferences(user_settings.ActivationDate, object.getString("ActivationDate"), context);
                if (object.has("Description"))
                    user_settings.savePreferences(user_settings.Description, object.getString("Description"), context);
                if (object.has("Duration"))
                    user_settings.savePreferences(user_settings.Duration, object.getString("Duration"), context);
                if (object.has("QuestionCharges"))
                    user_settings.savePreferences(user_settings.QuestionCharges, object.getString("QuestionCharges"), context);
                if (object.has("ExpirationDate"))
                    user_settings.savePreferences(user_settings.ExpirationDate, object.getString("ExpirationDate"), context);
                if (object.has("FreeQuestion"))
                    user_settings.savePreferences(user_settings.FreeQuestion, object.getString("FreeQuestion"), context);
                if (object.has("Id"))
                    user_settings.savePreferences(user_settings.PLId, object.getString("Id"), context);
                if (object.has("MonthlyCharge"))
                    user_settings.savePreferences(user_settings.MonthlyCharge, object.getString("MonthlyCharge"), context);
                if (object.has("Name"))
                    user_settings.savePreferences(user_settings.PLName, object.getString("Name"), context);
                if (object.has("InitFee"))
                    user_settings.savePreferences(user_settings.InitFee, object.getString("InitFee"), context);
                if (object.has("VisitCharge"))
                    user_settings.savePreferences(user_settings.VisitCharge, object.getString("VisitCharge"), context);
            }
        }


        // Reached on both plan branches and when currentplan is absent.
        return 1;
    }
}
