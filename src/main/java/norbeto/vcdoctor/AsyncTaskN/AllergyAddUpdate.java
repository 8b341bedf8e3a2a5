/*
 * Saves a patient allergy to the server and mirrors the server's copy in local shared preferences.
 * The constructor takes the request JSON, the loader message, a callback, a mode and a list index.
 * doInBackground posts the JSON to the update allergies endpoint of the patient API. onPostExecute
 * turns the returned Data object into a PatAllergiesEntity and either appends it or replaces the
 * entry at index. The callback receives 1 after a stored change and 0 for a non-success status.
 */
package norbeto.vcdoctor.AsyncTaskN;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.Progressdialog;
import norbeto.vcdoctor.Utils.SharedPreference;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.entity.CommentEntity;
import norbeto.vcdoctor.entity.PatAllergiesEntity;
import norbeto.vcdoctor.interfaceN.AsyncResponse;
import norbeto.vcdoctor.parser.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AllergyAddUpdate extends AsyncTask<String, Void, String> {
    Context mContext;
    JSONObject jsonObject;
    /**
     * mode is compared with new, ignoring case, and any other value is treated as an edit of the
     * entry at index.
     */
    String msg, mode;
    /**
     * Position in the locally stored allergy list. It is read only in edit mode.
     */
    int index;
    public AsyncResponse delegate = null;

    public AllergyAddUpdate(Context context, JSONObject obj, String msgg, AsyncResponse ar, String mode, int i) {
        mContext = context;
        jsonObject = obj;
        msg = msgg;
        delegate = ar;
        this.mode = mode;
        index = i;


    }

    protected void onPreExecute() {
        super.onPreExecute();
        new Progressdialog().loader(mContext, msg);
    }

    @Override
    protected String doInBackground(String... arg0) {
        String result = null;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("json", jsonObject.toString()));
            Log.e("update", jsonObject.toString());
            result = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.PatientApi + AppConstants.UpdatePatientAllergies, AppConstants.Method_type, nameValuePairs, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("update", "result:" + result);
        return result;
    }


    protected void onPostExecute(String result) {
        new Progressdialog().unloader(mContext);
        // With a null result, or any exception while reading the response, the callback is never
        // called.
        if (result != null) {

            try {
                System.out.println("Response = " + result);

                Utility ut = new Utility();
                if (ut.GetStatus(mContext, result).equalsIgnoreCase("1")) {
                    JSONObject json = new JSONObject(result);
                    // If a success response has no Message, nothing is stored and the callback is
                    // not called.
                    if (json.has("Message")) {
                        Utility.showToast(mContext, json.getString("Message"));
                        json = json.getJSONObject("Data");
                        PatAllergiesEntity entity = new PatAllergiesEntity();
                        entity.setId(json.getString("Id"));
                        entity.setpId(json.getString("PatientId"));
                        entity.setAlName(json.getString("AllergyName"));
                        entity.setReaction(json.getString("Reaction"));
                        entity.setonSetDate(json.getString("OnSetDate"));
                        entity.setLastDate(json.getString("EndDate"));
                        entity.setAlStatus(json.getString("AllergyStatus"));
                        // Each string in the Description array becomes one CommentEntity, so an
                        // empty array gives an empty list, not null.
                        JSONArray jsArray = json.getJSONArray("Description");
                        ArrayList<CommentEntity> cList = new ArrayList<CommentEntity>();
                        if (jsArray.length() > 0) {
                            for (int k = 0; k < jsArray.length(); k++) {
                                CommentEntity comment = new CommentEntity();
                                comment.setName(jsArray.getString(k));
                                cList.add(comment);
                            }
                        }
                        entity.setCommentlist(cList);
                        if (mode.equalsIgnoreCase("new")) {
                            new SharedPreference().addPAllergies(mContext, entity);
                        } else {
                            new SharedPreference().removePAllergies(mContext, entity, index);
                            new SharedPreference().updatePAllergies(mContext, entity, index);

                        }

                        delegate.processFinish("1");
                    }

                } else {
                    delegate.processFinish("0");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
