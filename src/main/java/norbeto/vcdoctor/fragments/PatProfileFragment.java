/*
 * Shows one section of a patient profile in a single RecyclerView, picking the section from the
 * "type" fragment argument. Types 1 to 3 list medications, allergies and vitals read from
 * SharedPreference. Types 4 to 8 filter one saved previous-health JSON list by record type, and
 * type 9 lists saved documents with download and active-toggle actions. Type 0 fetches the
 * insurance list from the server, both when the view is created and on every onStart. Item taps
 * are handed to the hosting activity, which must be a PatProfile because the code casts
 * getActivity() to it.
 */
package norbeto.vcdoctor.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import norbeto.vcdoctor.AsyncTaskN.CommanApiAsync;
import norbeto.vcdoctor.AsyncTaskN.PatProfileUpdateDocStatus;
import norbeto.vcdoctor.R;
import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.SharedPreference;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.adapter.AllergyAdapter;
import norbeto.vcdoctor.adapter.MedicationAdapter;
import norbeto.vcdoctor.adapter.PatInsuranceAdapter;
import norbeto.vcdoctor.adapter.PatProfileUploadDocumentAdapter;
import norbeto.vcdoctor.adapter.PreviousHealtAdapter;
import norbeto.vcdoctor.adapter.VitalsAdapter;
import norbeto.vcdoctor.entity.PatAllergiesEntity;
import norbeto.vcdoctor.entity.PatInsuranceModel;
import norbeto.vcdoctor.entity.PatMedicationEntity;
import norbeto.vcdoctor.entity.PatVitalsEntity;
import norbeto.vcdoctor.entity.PreviousHealthModel;
import norbeto.vcdoctor.entity.ProfileUploadDocModel;
import norbeto.vcdoctor.interfaceN.AsyncResponse;
import norbeto.vcdoctor.patient.PatProfile;
import norbeto.vcdoctor.patient.PatProfileInsuranceAddActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatProfileFragment extends Fragment {

    String title_tab;
    RecyclerView recycle_profile_list;
    Context mContext;
    ArrayList<PatMedicationEntity> patMedicationEntity = new ArrayList();
    ArrayList<PatAllergiesEntity> patAllergiesEntity = new ArrayList();
    ArrayList<PatVitalsEntity> patVitalsEntity = new ArrayList();
    MedicationAdapter medicationAdapter;
    AllergyAdapter allergyAdapter;
    VitalsAdapter vitalsAdapter;
    SharedPreference sharedPreference = new SharedPreference();
    /**
     * Section selector; it stays 0, the insurance list, when no arguments are supplied.
     */
    int type = 0;
    /**
     * Holds the whole deserialized previous-health list; getPrevoisList filters this field, so it
     * must be loaded before the filter is called.
     */
    List<PreviousHealthModel> previousHealtList = new ArrayList<>();
    /**
     * Replaced wholesale by each insurance response, so it always reflects the last non-failing
     * fetch.
     */
    public List<PatInsuranceModel.Data> patInsuranceModelList = new ArrayList<>();
    PreviousHealtAdapter previousAdapter;
    PatInsuranceAdapter patInsuranceAdapter;

    /**
     * Expects the tapped view's tag to hold a PreviousHealthModel and passes it to the activity's
     * updateOtherInfoDialog.
     */
    View.OnClickListener onPreviousHealtClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final PreviousHealthModel vitalsModel = (PreviousHealthModel) v.getTag();
            ((PatProfile) getActivity()).updateOtherInfoDialog(vitalsModel);
        }
    };
    /**
     * Shared by the DownloadFileFromURL callbacks: created in onPreExecute, advanced in
     * onProgressUpdate and dismissed in onPostExecute.
     */
    private ProgressDialog pDialog;

    /**
     * Only logs whether arguments are present; type is read again from the arguments in
     * onCreateView.
     */
    public PatProfileFragment() {

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
            Log.e("TAG", "PatProfileFragment: " + type);
        } else {
            Log.e("TAG", "PatProfileFragment: NULL");
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for adapters, preference reads and async tasks; onCreateView relies on it, and the
        // fragment lifecycle calls onAttach before onCreateView.
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_fragment, null);
        recycle_profile_list = view.findViewById(R.id.recycle_profile_list);
        recycle_profile_list.setLayoutManager(new LinearLayoutManager(mContext));
        // Without a bundle, type keeps its current value and title_tab stays null.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
            title_tab = bundle.getString("title");
        }

        switch (type) {
            case 0:
                // The request is asynchronous, so the adapter is attached later, inside the
                // callback.
                callPatInsuranceList();
                break;
            case 1:

                //Get medication
                patMedicationEntity        = sharedPreference.getPMedication(mContext);

                // This first instance exists so the listener below always has an adapter to attach
                // to; when the list is non-empty the field is replaced by the instance actually
                // shown, and the listener lands on that one.
                medicationAdapter = new MedicationAdapter(patMedicationEntity, mContext);

                if (patMedicationEntity != null && patMedicationEntity.size() > 0) {

                    medicationAdapter = new MedicationAdapter(patMedicationEntity, mContext);
                    recycle_profile_list.setAdapter(medicationAdapter);
                }

                medicationAdapter.SetOnItemClickListener(new MedicationAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The position indexes the same list that backs the adapter, and both the
                        // entity and its position go to the activity's Medication_dialog.
                        PatMedicationEntity entity = patMedicationEntity.get(position);
                        ((PatProfile) (getActivity())).Medication_dialog(entity, position);
                    }
                });
                break;
            case 2:

                //Get Allergies
                patAllergiesEntity        = sharedPreference.getPAllergies(mContext);

                // Same pattern as medications: the displayed adapter is the one created inside the
                // non-empty check.
                allergyAdapter = new AllergyAdapter(patAllergiesEntity, mContext);

                if (patAllergiesEntity != null && patAllergiesEntity.size() > 0) {

                    allergyAdapter = new AllergyAdapter(patAllergiesEntity, mContext);
                    recycle_profile_list.setAdapter(allergyAdapter);
                }

                allergyAdapter.SetOnItemClickListener(new AllergyAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        PatAllergiesEntity entity = patAllergiesEntity.get(position);
                        ((PatProfile) (getActivity())).Allergy_dialog(entity, position);
                    }
                });
                break;
            case 3:

                //Get Vitals
                patVitalsEntity        = sharedPreference.getPVitals(mContext);

                // Same pattern as medications, backed by the vitals list read from preferences.
                vitalsAdapter = new VitalsAdapter(patVitalsEntity, mContext);

                if (patVitalsEntity != null && patVitalsEntity.size() > 0) {

                    vitalsAdapter = new VitalsAdapter(patVitalsEntity, mContext);
                    recycle_profile_list.setAdapter(vitalsAdapter);
                }

                vitalsAdapter.SetOnItemClickListener(new VitalsAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        PatVitalsEntity entity = patVitalsEntity.get(position);
                        ((PatProfile) (getActivity())).Vital_dialog(entity, position);
                    }
                });
                break;
            // Types 4 to 8 all read the list saved under "previousHealt" and keep only the entries
            // whose record type is type minus 3. For example, type 4 keeps "1" and type 8 keeps
            // "5". A parse failure is caught and leaves the list without an adapter.
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                try {
                    // The TypeToken keeps the generic element type so Gson builds
                    // PreviousHealthModel objects rather than maps.
                    previousHealtList = new Gson().fromJson(new User_settings().loadSavedPreferences_string("previousHealt", mContext), new TypeToken<List<PreviousHealthModel>>() {
                    }.getType());
                    if (previousHealtList != null && previousHealtList.size() > 0) {
                        Log.e("TAG", "onCreateView: " + previousHealtList.size());
                        previousAdapter = new PreviousHealtAdapter(getPrevoisList(String.valueOf(type - 3)), mContext, onPreviousHealtClick);
                        recycle_profile_list.setAdapter(previousAdapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 9:
                try {
                    // Reads the document list saved under "DocumentsApiModel"; the toggle response
                    // below rewrites that key, so a fragment created later reads the updated list.
                    ArrayList<ProfileUploadDocModel> profileUploadDocModels = new Gson().fromJson(new User_settings().loadSavedPreferences_string("DocumentsApiModel", mContext), new TypeToken<List<ProfileUploadDocModel>>() {
                    }.getType());
                    if (profileUploadDocModels != null && profileUploadDocModels.size() > 0) {
                        PatProfileUploadDocumentAdapter patProfileUploadDocumentAdapter = new PatProfileUploadDocumentAdapter(profileUploadDocModels, mContext, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // The adapter's shared listener tells the download button and the
                                // toggle apart by view id, and both actions use the model stored
                                // in the view's tag.
                                final ProfileUploadDocModel docModel = (ProfileUploadDocModel) v.getTag();

                                switch (v.getId()) {
                                    case R.id.img_doc_download:
                                        // The download starts only when the permission check
                                        // returns true; otherwise this click does nothing more
                                        // here.
                                        if (new Utility().checkAndGrantPermission(mContext, AppConstants.permissionGalleryForWriting, AppConstants.runtimePermissionCode, "Permission required")) {
                                            // The file id is used as the download address:
                                            // doInBackground opens it with new URL.
                                            new DownloadFileFromURL().execute(docModel.getFileId());
                                            return;
                                        }
                                        break;
                                    case R.id.toggle_switch:

                                        // Sends the document with IsActive flipped. On status "1"
                                        // the returned document array replaces the saved list, and
                                        // the server message is shown. The activity's
                                        // processFinish("") sits outside the try, so it runs even
                                        // when parsing fails.
                                        new PatProfileUpdateDocStatus(mContext, getParamerterForUplaodDoc(docModel), new AsyncResponse() {
                                            @Override
                                            public void processFinish(String output) {

                                                try {
                                                    JSONObject jsonObject = new JSONObject(output);
                                                    String status = new Utility().GetStatus(mContext, output);
                                                    if (status.equals("1"))
                                                    {
                                                        JSONArray array = jsonObject.getJSONObject("Data").getJSONArray("DocumentsApiModel");
                                                        Log.e("TAG", "parseJson: " + array.toString());
                                                        new User_settings().savePreferences("DocumentsApiModel", array.toString(), mContext);
                                                    }
                                                    // Shown for any status; a missing "Message" throws a
                                                    // JSONException, which the catch absorbs.
                                                    Utility.showToast(getActivity(), jsonObject.getString("Message"));

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                ((PatProfile) getActivity()).processFinish("");
                                            }
                                        }).execute();


                                        break;

                                }

                            }
                        });
                        recycle_profile_list.setAdapter(patProfileUploadDocumentAdapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        // Only logs scroll-state changes; onScrolled adds no behaviour.
        recycle_profile_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.e("RecyclerView", "onScrollStateChanged");
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        return view;
    }


    /**
     * Previous health records of the given record type
     */
    private List<PreviousHealthModel> getPrevoisList(String recorddType) {


        // Builds a new list, so previousHealtList is left untouched. Matching uses String.equals
        // against getRecordType, and no match yields an empty list. Example: type 6 passes "3",
        // keeping only records whose type is "3".
        List<PreviousHealthModel> subSet = new ArrayList<>();
        for (PreviousHealthModel subentity : previousHealtList) {
            if (subentity.getRecordType().equals(recorddType)) {
                subSet.add(subentity);
            }
        }
        Log.e("TAG", "getPrevoisList: " + subSet.size());

        return subSet;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * Builds the JSON body for the document status update. Id, FileId and CreatedDate are copied
     * from the model, and the saved profile id fills both UploadedBy and UpdatedBy. UpdatedDate is
     * the current time in a 12-hour format with an AM/PM marker in the US locale. An exception
     * part-way leaves the keys added so far, and the partial object is still returned.
     */
    public String getParamerterForUplaodDoc(ProfileUploadDocModel model) {
        String title = "", comment = "", profileId = "", profileId1 = "";
        boolean isactive = false;
        JSONObject jsonObject = new JSONObject();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa", Locale.US);

        try {

            title = model.getDocumentName();
            comment = model.getDescription();
            profileId = df.format(new Date());
            profileId1 = new User_settings().loadSavedPreferences_string(new User_settings().userProfileId, mContext);
            // Boolean.parseBoolean is true only for "true" in any case, so "true" becomes false
            // and anything else, including null, becomes true.
            isactive = !Boolean.parseBoolean(model.getIsActive());

            jsonObject.put("Id", model.getId());
            jsonObject.put("DocumentName", title);
            jsonObject.put("Description", comment);
            jsonObject.put("FileId", model.getFileId());
            jsonObject.put("CreatedDate", model.getCreatedDate());
            jsonObject.put("UploadedBy", profileId1);
            jsonObject.put("UpdatedDate", profileId);
            jsonObject.put("UpdatedBy", profileId1);
            jsonObject.put("IsActive", isactive);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refetches on every start, so returning from the insurance edit screen shows the changes;
        // on first display this adds a second request after the one made in onCreateView.
        if (type == 0) {
            callPatInsuranceList();
        }
    }

    /**
     * Edit patient insurance fields
     */
    private View.OnClickListener insuranceListClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The tapped row's model is passed as a Serializable extra under "model" to the
            // insurance edit activity.
            PatInsuranceModel.Data vitalsModel = (PatInsuranceModel.Data) v.getTag();

            Intent intentEditProfile = new Intent(mContext, PatProfileInsuranceAddActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("model", vitalsModel);
            intentEditProfile.putExtras(bundle);
            startActivity(intentEditProfile);

        }
    };

    /**
     * Get Insurance list
     */
    private void callPatInsuranceList() {
        // Posts the profile-id parameters to the insurance list endpoint and parses the reply with
        // Gson. The adapter and the static PatProfile.INSURANCE_LIST_COUNT change only for a
        // non-empty list, so an empty or failing response leaves the previous adapter and count in
        // place.
        CommanApiAsync commanApiAsync = new CommanApiAsync(mContext, new AsyncResponse() {
            @Override
            public void processFinish(String result) {

                Log.e("TAG", "processFinish: " + result);
                try {
                    PatInsuranceModel patInsuranceModel = new Gson().fromJson(result, PatInsuranceModel.class);

                    patInsuranceModelList = patInsuranceModel.getData();
                    if (patInsuranceModelList != null && patInsuranceModelList.size() > 0) {

                        patInsuranceAdapter = new PatInsuranceAdapter(patInsuranceModelList, mContext, insuranceListClickListener);
                        recycle_profile_list.setAdapter(patInsuranceAdapter);
                        PatProfile.INSURANCE_LIST_COUNT = patInsuranceModelList.size();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, getInsuranceListParams(), AppConstants.OrthoApi + AppConstants.GetPatientInsuranceList);
        commanApiAsync.execute();
    }


    /**
     * Get Insurance list
     * Get params
     */
    private String getInsuranceListParams() {

        // The body holds only UserProfileId, read from saved preferences.
        JSONObject data = new JSONObject();
        try {
            User_settings user_settings = new User_settings();
            String userProfileId =user_settings.loadSavedPreferences_string(user_settings.userProfileId, mContext);
            data.put("UserProfileId", userProfileId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("getInsuranceListParams", data.toString());
        return data.toString();
    }

    /**
     * Background Async Task to download file
     */
    private class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is bound to the activity, shows a determinate 0 to 100 bar and cannot be
            // cancelled, so it stays up until onPostExecute dismisses it.
            pDialog = new ProgressDialog(getActivity(), R.style.DownlaodDialogTheme);
            pDialog.getWindow();

            pDialog.setTitle(getString(R.string.app_name));
            pDialog.setMessage("Downloading file. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setMax(100);
            pDialog.setTitle(getString(R.string.app_name));
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                // The content length comes from this connection, while the bytes are read from a
                // second stream opened by url.openStream.
                connection.connect();
                // this will be useful so that you can show a tipical 0-100%
                // progress bar
                int lenghtOfFile = connection.getContentLength();
                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream
                File targetDir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                // Falls back to internal app storage when the external downloads directory is
                // unavailable.
                if (targetDir == null) {
                    targetDir = mContext.getFilesDir();
                }
                // The name is fixed, so each download overwrites the previous file.
                String targetFileName = new File(targetDir, "downloadedfile.jpg").getPath();
                OutputStream output = new FileOutputStream(targetFileName);

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    // total is a long, so total * 100 does not overflow an int. Example: 3072 of
                    // 10240 bytes gives 30.
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

                // A non-null result marks success; any exception leads to the null return, and
                // onPostExecute reports that as an error.
                return "success";

            } catch (Exception e) {
                Log.e("Error: ", String.valueOf(e.getMessage()));
            }

            return null;
        }

        /**
         * Updating progress bar
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(String result) {
            // Dismisses the dialog first, then chooses the toast text by whether the result is
            // null.
            pDialog.dismiss();

            Utility.showToast(mContext, result != null ? "File downloaded successfully" : "Error in file downloading");
        }

    }
}
