/*
 * Stores and reads single login and profile values in the private SharedPreferences file named by
 * LOGIN_PREFERENCES. It has one save overload per value type and typed loaders that fall back to
 * fixed defaults. The String fields are the key names callers pass in, so they must stay unchanged
 * for saved data to be found. It also keeps a list of strings as one JSON array entry, where
 * saving merges the new items with those already stored.
 */
package norbeto.vcdoctor.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class User_settings {
    /**
     * Every method below opens this file, not PREFS_NAME.
     */
    public String LOGIN_PREFERENCES = "login_status_preference";
    public static final String PREFS_NAME = "TELLIPATHY_APP";
    public static final String FAVORITES = "Qrery_Favorite";
    /**
     * These hold key names, not values: savePreferences(userId, "42", ctx) stores "42" under the
     * key "userId".
     */
    public String userId = "userId";
    public String email = "email";
    public String first_name = "first_name";
    public String last_name = "last_name";
    public String mobile = "mobile";
    public String phone = "phone";
    public String gender = "gender";
    public String address = "address";
    public String tumbImagePath = "tumbImagePath";
    public String planStatus = "planStatus";
    public String zipcode = "zipcode";
    public String dob = "dob";
    public String city = "city";
    public String state = "state";
    public String stateId = "stateId";
    public String bloodGroupType = "bloodGroupType";
    public String timeZone = "timeZone";
    /**
     * The field name and the stored key differ in case; the key actually written is
     * "UserProfileId".
     */
    public String userProfileId = "UserProfileId";
    public String password = "password";
    public String npi_number = "npi_number";
    public String licence_number = "licence_number";
    public String speciality = "speciality";
    public String login_status = "login_status";
    public String device_id = "device_id";
    public String DeviceStatus = "device_status";
    public String user_role = "user_role";
    public String user_doctor = "2";
    public String user_patient = "1";
    public String sign_filepath = "sign_filepath";
    //plan parameter
    public String ActivationDate = "ActivationDate";
    public String Description = "Description";
    public String Duration = "Duration";
    public String QuestionCharges = "QuestionCharges";
    public String ExpirationDate = "ExpirationDate";
    public String FreeQuestion = "FreeQuestion";
    /**
     * PLId and PLName map to the generic keys "Id" and "Name" in the same file, so any other value
     * saved under those keys overwrites them.
     */
    public String PLId = "Id";
    public String MonthlyCharge = "MonthlyCharge";
    public String PLName = "Name";
    public String InitFee = "InitFee";
    public String VisitCharge = "VisitCharge";
    public String RequestFrom = "RequestFrom";
    public String MBSOutStandingBalance = "MBSOutStandingBalance";


    //plan parameter end
    //plan or wallet category
    public String Plan = "plan";
    public String Wallet = "wallet";
    //plan or wallet category ends
    public String questionCount = "QuestionCount";
    public String unreadAppointmentCount = "UnreadAppointmentCount";

    public User_settings() {

    }

    /**
     * Each overload writes one typed value and commits synchronously. Reading a key back with a
     * getter of another type makes SharedPreferences throw ClassCastException.
     */
    public void savePreferences(String key, boolean value, Context context) {
        SharedPreferences sharedPreferences;
        SharedPreferences.Editor editor;

        sharedPreferences = context.getSharedPreferences(LOGIN_PREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        editor.putBoolean(key, value);

        editor.commit();
    }

    /**
     * Returns false when the key is absent, so a missing flag reads the same as a stored false.
     */
    public boolean loadSavedPreferences(String value, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOGIN_PREFERENCES, Context.MODE_PRIVATE);
        boolean savedPrefrences = sharedPreferences.getBoolean(value, false);
        return savedPrefrences;
    }

    /**
     * remove followed by commit deletes the key, so later loads return their defaults.
     */
    public void removePreferences(String key, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOGIN_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key).commit();
    }

    public void savePreferences(String key, String value, Context context) {
        SharedPreferences sharedPreferences;
        SharedPreferences.Editor editor;

        sharedPreferences = context.getSharedPreferences(LOGIN_PREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        editor.putString(key, value);

        editor.commit();
    }

    /**
     * Returns 0 for a missing key, which cannot be told apart from a stored 0.
     */
    public int loadSavedPreferences_int(String value, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOGIN_PREFERENCES, Context.MODE_PRIVATE);
        int savedPrefrences = sharedPreferences.getInt(value, 0);
        return savedPrefrences;
    }

    public void savePreferences(String key, int value, Context context) {
        SharedPreferences sharedPreferences;
        SharedPreferences.Editor editor;

        sharedPreferences = context.getSharedPreferences(LOGIN_PREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        editor.putInt(key, value);

        editor.commit();
    }

    /**
     * A missing key yields "" rather than null.
     */
    public String loadSavedPreferences_string(String value, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOGIN_PREFERENCES, Context.MODE_PRIVATE);
        String savedPrefrences = sharedPreferences.getString(value, "");
        return savedPrefrences;
    }

    /**
     * Same read as loadSavedPreferences_string, but a missing key yields "0".
     */
    public String loadSavedPreferences_nearBy(String value, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOGIN_PREFERENCES, Context.MODE_PRIVATE);
        String savedPrefrences = sharedPreferences.getString(value, "0");
        return savedPrefrences;
    }


    /**
     * Merges rather than replaces: the caller's list is extended in place with the stored items
     * after its own. For example, stored ["a"] and list ["b","c"] save ["b","c","a"]. Duplicates
     * are kept.
     */
    public void saveStringArrayList(Context context, String key, ArrayList<String> list) {
        ArrayList<String> previous = getStringArrayList(context, key);
        if (previous.size() > 0) {    //if key already exists then get previous values from sharedPref and add to newer array list i.e. append
            list.addAll(previous);
        }

        SharedPreferences settings = context.getSharedPreferences(LOGIN_PREFERENCES, Context.MODE_PRIVATE);
        JSONArray a = new JSONArray(list);
        SharedPreferences.Editor editor = settings.edit();
        // The remove and the putString go through the same editor; the later put decides the key's
        // final value, so the commit stores the merged array.
        editor.remove(key);
        editor.putString(key, a.toString());
        editor.commit();
        Log.e("saveStringArrayList", "saveStringArrayList: " + "Total Saved temp file: " + list.size());
    }

    /**
     * A missing key and unparsable JSON both yield a new empty list, so callers never get null and
     * saveStringArrayList can call size() safely.
     */
    public ArrayList<String> getStringArrayList(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(LOGIN_PREFERENCES, Context.MODE_PRIVATE);
        ArrayList<String> urls = new ArrayList<String>();
        String Json = settings.getString(key, "NOPREFSAVED");
        // matches treats the sentinel as a regular expression. It has no special characters, so
        // this is true only when the whole stored string equals "NOPREFSAVED", which is also what
        // a missing key returns.
        if (Json.matches("NOPREFSAVED")) {
            return new ArrayList<String>();
        } else {
            try {
                JSONArray a = new JSONArray(Json);
                for (int i = 0; i < a.length(); i++) {
                    String url = a.getString(i);
                    urls.add(url);
                }
                return urls;
            } catch (JSONException e) {
                return new ArrayList<String>();
            }
        }
    }

    public void Default_setting(Context context) {
    }


}
