/*
 * Sends a patient medication add or update to the server in the background. On success it mirrors
 * the returned record into the locally stored medications through SharedPreference. The
 * constructor takes the request JSON, a loader message, the listener, a mode and a list index, and
 * doInBackground posts the JSON to the update-medication endpoint. onPostExecute parses the
 * returned Data into a PatMedicationEntity, then adds it (mode "new") or replaces the entry at
 * index (any other mode). It finally signals the delegate with "1" or "0".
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
import norbeto.vcdoctor.entity.PatMedicationEntity;
import norbeto.vcdoctor.interfaceN.AsyncResponse;
import norbeto.vcdoctor.parser.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MedicationAddUpdate extends AsyncTask<String, Void, String> {

    public AsyncResponse delegate = null;
    Context mContext;
    JSONObject jsonObject;
    String msg;
    /**
     * Compared with "new" ignoring case; any other value, including "update", takes the replace
     * path that uses index.
     */
    String mode;
    /**
     * Position of the entry to replace in the stored list; it is ignored when mode is "new".
     */
    int index;

    public MedicationAddUpdate(Context context, JSONObject jsonObject,
                               String msg, AsyncResponse _delegate,String mode,int index) {
        mContext = context;
        this.jsonObject = jsonObject;
        this.msg = msg;
        delegate = _delegate;
        this.mode=mode;
        this.index=index;

    }

    protected void onPreExecute() {
        super.onPreExecute();

        new Progressdialog().loader(mContext, msg);
    }

    @SuppressWarnings("deprecation")
    protected String doInBackground(String... aurl) {
        String result = null;
        try {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("json", jsonObject
                    .toString()));
            Log.e("update",jsonObject.toString());
            result = JSONParser
                    .HttpRequestString(
                            AppConstants.BASE_URL
                                    + AppConstants.PatientApi
                                    + AppConstants.UpdatePatientMedication,
                            AppConstants.Method_type, nameValuePairs, mContext);

        } catch (Exception e) {
            e.printStackTrace();

        }
        Log.e("update","result:"+result);
        return result;
    }


    protected void onPostExecute(String result) {
        new Progressdialog().unloader(mContext);

        // On a null result the delegate is never called, so a caller waiting on processFinish gets
        // no reply when the request failed.
        if (result != null) {
            try {


                System.out.println("Response = " + result);
                String status = "";
                Utility utility = new Utility();
                status = utility.GetStatus(mContext, result);

                // Only status "1" takes the success branch. The delegate gets "0" only when the
                // status is something other than "1".
                if (status.equalsIgnoreCase("1")) {
                    JSONObject jobject = new JSONObject(result);

                    // If a success reply lacks Message, nothing is stored and the delegate is not
                    // called.
                    if (jobject.has("Message")) {

                        Utility.showToast(mContext, jobject.getString("Message"));

                        PatMedicationEntity mEntity = new PatMedicationEntity();
                        // getString throws on any missing Data field. That exception is caught at
                        // the bottom after the toast has already shown, so nothing is stored and
                        // no callback fires.
                        jobject = jobject.getJSONObject("Data");

                        mEntity.setId(jobject.getString("Id"));
                        mEntity.setpId(jobject.getString("PatientId"));
                        mEntity.setMName(jobject.getString("MedicationName"));
                        mEntity.setmStatus(jobject.getString("MedicationStatus"));
                        mEntity.setInstruction(jobject.getString("Instruction"));
                        mEntity.setdosage(jobject.getString("Dosage"));
                        mEntity.setStrength(jobject.getString("Strength"));
                        mEntity.setsOnsetDate(jobject.getString("StartDate"));
                        mEntity.setsLastDate(jobject.getString("EndDate"));

                        // Each string in the Description array becomes one CommentEntity; an empty
                        // array yields an empty comment list.
                        JSONArray commentsArray = jobject
                                .getJSONArray("Description");
                        ArrayList<CommentEntity> commentlist = new ArrayList<CommentEntity>();
                        CommentEntity commentEntity;
                        if (commentsArray.length() > 0) {
                            for (int j = 0; j < commentsArray.length(); j++) {
                                commentEntity = new CommentEntity();
                                commentEntity.setName(commentsArray.getString(j));

                                commentlist.add(commentEntity);
                            }
                        }
                        mEntity.setCommentlist(commentlist);

                        if(mode.equalsIgnoreCase("new")){
                            new SharedPreference().addPMedication(mContext, mEntity);
                        }
                        else{
                            // Removes and then updates at the same index, in this order, passing
                            // the freshly parsed entity to both calls.
                            new SharedPreference().removePMedication(mContext, mEntity, index);
                            new SharedPreference().updatePMedication(mContext, mEntity, index);
                        }
                        // delegate may be null, and both the "1" path and the "0" path check for
                        // it.
                        if(delegate!=null){
                            delegate.processFinish("1");
                        }

                    }
                } else if (delegate != null) {
                    delegate.processFinish("0");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
