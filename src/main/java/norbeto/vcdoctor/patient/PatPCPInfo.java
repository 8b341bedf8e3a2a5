/*
 * Shows a read-only summary of the signed-in patient's profile, treatment advice and health
 * records, and lets the user email it. Profile fields, medication, allergy and vitals lists and
 * the previous-health JSON all come from saved preferences. The treatment advice and its id come
 * from the "treatment" intent extra. onCreate binds the views and fills the profile and treatment
 * at once, then posts the list sections to run later on the main thread while a loader dialog is
 * shown. treatmentId is written by setTreatmentInfo and read by getSendEmailParameter when the
 * email button sends the request.
 */
package norbeto.vcdoctor.patient;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import norbeto.vcdoctor.AsyncTaskN.SendPCPEmailAsync;
import norbeto.vcdoctor.R;
import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.CircleTransform;
import norbeto.vcdoctor.Utils.ConfirmDialog;
import norbeto.vcdoctor.Utils.Progressdialog;
import norbeto.vcdoctor.Utils.SharedPreference;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.adapter.PCPAllergyAdapter;
import norbeto.vcdoctor.adapter.PCPMedicationAdapter;
import norbeto.vcdoctor.adapter.PCPPreviousHealtAdapter;
import norbeto.vcdoctor.adapter.PCPVitalsAdapter;
import norbeto.vcdoctor.entity.PatAllergiesEntity;
import norbeto.vcdoctor.entity.PatVitalsEntity;
import norbeto.vcdoctor.entity.PreviousHealthModel;
import norbeto.vcdoctor.entity.TreatmentEntity;
import norbeto.vcdoctor.entity.VideoCallEntity;
import norbeto.vcdoctor.interfaceN.AsyncResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as the click listener for its own two buttons: cancel closes the screen and email sends
 * the summary request.
 */
public class PatPCPInfo extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds this activity, assigned in onCreate before initViews, because the layout managers,
     * adapters, dialogs and toasts all use it as their context.
     */
    Activity mcontext;
    TextView tv_full_name, tv_dob, tv_gender, tv_email, tv_mobile, tv_bloodtype, tv_address, tv_city, tv_state, tv_zip,
            tv_title_treatment, diag_tv, instruction_tv, medicaton_tv, recomnd_tv, title_madication, title_vital_list,
            title_allrgy_list, title_ph, title_lab_test, title_habbit, title_family_hstry, title_doc_pharmcy;
    ImageView profile_img;
    /**
     * Source of the medication, allergy and vitals lists read by the three set*Data methods.
     */
    SharedPreference sharedPreference = new SharedPreference();
    /**
     * progressBar covers only the profile image load and is hidden by the Picasso callbacks;
     * progressBarMain covers the whole data load and is hidden in onPostExecute.
     */
    ProgressBar progressBar, progressBarMain;
    RecyclerView rv_medication_list, rv_allrgy_list, rv_vitals_list, rv_ph_list, rv_lab_list, rv_habbit_list, rv_family_list, rv_doc_list;
    /**
     * Stays "-1" unless the intent carries a treatment entity, so an email sent without one
     * carries treatment=-1.
     */
    private String treatmentId = "-1";
    LinearLayout ly_treamtment_advice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pat_pcp_info);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Clears the toolbar title before it becomes the action bar, so the activity label is not
        // shown there.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Must come before initViews, because the RecyclerView layout managers built there are
        // given mcontext and would otherwise receive null.
        mcontext = PatPCPInfo.this;
        initViews();
    }

    private void initViews() {
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_email).setOnClickListener(this);
        tv_full_name = (TextView) findViewById(R.id.tv_full_name);
        tv_dob = (TextView) findViewById(R.id.tv_dob);
        tv_gender = (TextView) findViewById(R.id.tv_gender);
        tv_email = (TextView) findViewById(R.id.tv_email);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        tv_bloodtype = (TextView) findViewById(R.id.tv_bloodtype);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_zip = (TextView) findViewById(R.id.tv_zip);
        profile_img = (ImageView) findViewById(R.id.profile_img);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBarMain = (ProgressBar) findViewById(R.id.progressBarMain);

        tv_title_treatment = (TextView) findViewById(R.id.tv_title_treatment);
        title_doc_pharmcy = (TextView) findViewById(R.id.title_doc_pharmcy);
        title_family_hstry = (TextView) findViewById(R.id.title_family_hstry);
        title_habbit = (TextView) findViewById(R.id.title_habbit);
        title_lab_test = (TextView) findViewById(R.id.title_lab_test);
        title_ph = (TextView) findViewById(R.id.title_ph);
        title_vital_list = (TextView) findViewById(R.id.title_vital_list);
        title_allrgy_list = (TextView) findViewById(R.id.title_allrgy_list);
        title_madication = (TextView) findViewById(R.id.title_madication);
        diag_tv = (TextView) findViewById(R.id.diag_tv);
        instruction_tv = (TextView) findViewById(R.id.instruction_tv);
        medicaton_tv = (TextView) findViewById(R.id.medicaton_tv);
        recomnd_tv = (TextView) findViewById(R.id.recomnd_tv);

        ly_treamtment_advice = (LinearLayout) findViewById(R.id.ly_treamtment_advice);

        rv_medication_list = (RecyclerView) findViewById(R.id.rv_medication_list);
        // Each list gets its own vertical LinearLayoutManager; a RecyclerView shows no rows
        // without one, even after an adapter is set.
        rv_medication_list.setLayoutManager(new LinearLayoutManager(mcontext));

        rv_allrgy_list = (RecyclerView) findViewById(R.id.rv_allrgy_list);
        rv_allrgy_list.setLayoutManager(new LinearLayoutManager(mcontext));

        rv_vitals_list = (RecyclerView) findViewById(R.id.rv_vitals_list);
        rv_vitals_list.setLayoutManager(new LinearLayoutManager(mcontext));

        rv_ph_list = (RecyclerView) findViewById(R.id.rv_ph_list);
        rv_ph_list.setLayoutManager(new LinearLayoutManager(mcontext));

        rv_lab_list = (RecyclerView) findViewById(R.id.rv_lab_list);
        rv_lab_list.setLayoutManager(new LinearLayoutManager(mcontext));

        rv_habbit_list = (RecyclerView) findViewById(R.id.rv_habbit_list);
        rv_habbit_list.setLayoutManager(new LinearLayoutManager(mcontext));

        rv_family_list = (RecyclerView) findViewById(R.id.rv_family_list);
        rv_family_list.setLayoutManager(new LinearLayoutManager(mcontext));

        rv_doc_list = (RecyclerView) findViewById(R.id.rv_doc_list);
        rv_doc_list.setLayoutManager(new LinearLayoutManager(mcontext));

        // The profile and treatment fill synchronously below, while the list sections are
        // deferred, so the spinner and loader dialog are shown first.
        progressBarMain.setVisibility(View.VISIBLE);
        Progressdialog progressDialog = new Progressdialog();
        progressDialog.loader(PatPCPInfo.this, "");
        setUseInfoData();
        setTreatmentInfo();
        // The Handler is created on the main thread, so this runnable runs on the UI thread about
        // 50 ms after initViews returns, once onCreate has completed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setMedicationData();
                setAllergyData();
                setVitalsData();
                // doInBackground runs on a worker thread and does no work there except post
                // setOtherHealthInfo back to the UI thread, because that method sets adapters and
                // visibility on views.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        PatPCPInfo.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setOtherHealthInfo();
                            }
                        });
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        progressBarMain.setVisibility(View.GONE);
                        // The loader dialog is dismissed 1500 ms after onPostExecute, through a
                        // new Progressdialog instance calling unloader on this activity.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Progressdialog progressDialog = new Progressdialog();
                                progressDialog.unloader(PatPCPInfo.this);
                            }
                        }, 1500);
                    }
                }.execute();
            }
        }, 50);
    }

    /**
     * Reads the "treatment" extra as a VideoCallEntity, keeps its id for the email request and
     * fills the four advice fields from the first advice entry only. With no extras, no entity or
     * an empty advice list, the advice text views keep whatever the layout gives them.
     */
    private void setTreatmentInfo() {
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            VideoCallEntity videoCallEntity = (VideoCallEntity) extra.getSerializable("treatment");
            if (videoCallEntity != null) {
                treatmentId = videoCallEntity.getId();
                if (videoCallEntity.getAdvice().size() > 0) {
                    TreatmentEntity treatmentEntity = videoCallEntity.getAdvice().get(0);
                    diag_tv.setText(treatmentEntity.getDiagnosis());
                    instruction_tv.setText(treatmentEntity.getInstructions());
                    medicaton_tv.setText(treatmentEntity.getMedications());
                    recomnd_tv.setText(treatmentEntity.getRecommendations());
                }
            }
        }
    }

    private void setUseInfoData() {
        User_settings user_settings = new User_settings();
        // Joins the two names with one space, so "Ana" and "Ruiz" give "Ana Ruiz".
        String name = getPrefsValue(user_settings.first_name) + " " + getPrefsValue(user_settings.last_name);
        tv_full_name.setText(name);

        tv_dob.setText(getPrefsValue(user_settings.dob));
        tv_gender.setText(getPrefsValue(user_settings.gender));
        tv_email.setText(getPrefsValue(user_settings.email));
        tv_mobile.setText(getPrefsValue(user_settings.mobile));
        tv_bloodtype.setText(getPrefsValue(user_settings.bloodGroupType));
        tv_address.setText(getPrefsValue(user_settings.address));
        tv_city.setText(getPrefsValue(user_settings.city));
        tv_state.setText(getPrefsValue(user_settings.state));
        tv_zip.setText(getPrefsValue(user_settings.zipcode));

        // Loads the saved thumbnail path appended to AppConstants.SU_BASE_URL, cropped to a
        // circle, with avtar_nav shown when loading fails.
        Picasso.with(getApplicationContext()).
                load(AppConstants.SU_BASE_URL + getPrefsValue(new User_settings().tumbImagePath))
                .transform(new CircleTransform())
                .error(R.drawable.avtar_nav)
                .into(profile_img, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Hiding the spinner in both callbacks means it is removed whether the
                        // image loads or falls back to the error drawable.
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Reads one saved string by key through a fresh User_settings; every profile field in
     * setUseInfoData goes through here.
     */
    private String getPrefsValue(String key) {
        User_settings user_settings = new User_settings();
        String value = user_settings.loadSavedPreferences_string(key, this);
        return value;
    }

    /**
     * Shows the saved medication list, or hides both its heading and its list when the list is
     * null or empty.
     */
    private void setMedicationData() {
        ArrayList medicationEntities = sharedPreference.getPMedication(mcontext);
        if (medicationEntities != null && medicationEntities.size() > 0) {
            Log.e("TAG", "setMedicationData: " + medicationEntities.size());
            PCPMedicationAdapter pcpMedicationAdapter = new PCPMedicationAdapter(medicationEntities, mcontext);
            rv_medication_list.setAdapter(pcpMedicationAdapter);
        } else {
            title_madication.setVisibility(View.GONE);
            rv_medication_list.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as setMedicationData for allergies; the initial empty list is replaced by the
     * saved one, which may be null and is checked below.
     */
    private void setAllergyData() {
        ArrayList<PatAllergiesEntity> allergiesEntities = new ArrayList<>();
        allergiesEntities = sharedPreference.getPAllergies(mcontext);
        if (allergiesEntities != null && allergiesEntities.size() > 0) {
            PCPAllergyAdapter pcpAllergyAdapter = new PCPAllergyAdapter(allergiesEntities, mcontext);
            rv_allrgy_list.setAdapter(pcpAllergyAdapter);
        } else {
            title_allrgy_list.setVisibility(View.GONE);
            rv_allrgy_list.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern for vitals: adapter when the saved list has entries, otherwise heading and list
     * are hidden.
     */
    private void setVitalsData() {
        ArrayList<PatVitalsEntity> patVitalsEntities = new ArrayList<>();
        patVitalsEntities = sharedPreference.getPVitals(mcontext);
        if (patVitalsEntities != null && patVitalsEntities.size() > 0) {
            PCPVitalsAdapter pcpVitalsAdapter = new PCPVitalsAdapter(patVitalsEntities, mcontext);
            rv_vitals_list.setAdapter(pcpVitalsAdapter);
        } else {
            title_vital_list.setVisibility(View.GONE);
            rv_vitals_list.setVisibility(View.GONE);
        }
    }

    /**
     * Parses the JSON saved under "previousHealt" into PreviousHealthModel records and splits them
     * into five sections. When the saved JSON is absent or an empty array, the list is null or
     * empty and none of the five sections is filled or hidden.
     */
    private void setOtherHealthInfo() {
        Gson gson = new Gson();
        String res = new User_settings().loadSavedPreferences_string("previousHealt",mcontext);
        ArrayList<PreviousHealthModel> previousHealthModels = gson.fromJson(res, new TypeToken<List<PreviousHealthModel>>() {
        }.getType());

        if(previousHealthModels != null && previousHealthModels.size() > 0){
            ArrayList<PreviousHealthModel> phList = new ArrayList<>();
            ArrayList<PreviousHealthModel> labList = new ArrayList<>();
            ArrayList<PreviousHealthModel> healthList = new ArrayList<>();
            ArrayList<PreviousHealthModel> familyList = new ArrayList<>();
            ArrayList<PreviousHealthModel> docList = new ArrayList<>();

            // Group the active records by their record type
            for (PreviousHealthModel prhModel : previousHealthModels){
                // The comparison is exact and case-sensitive, so only records whose active flag is
                // the string "true" are shown.
                if(prhModel.getIsActive().equals("true")){
                    // Record types "1" to "5" map to previous health, lab tests, habits, family
                    // history and doctor/pharmacy. Any other type is dropped. For example, three
                    // active records of types "2", "2" and "7" put two rows in the lab list and
                    // none anywhere else, so the other four sections are hidden below.
                    switch (prhModel.getRecordType()){
                        case "1":
                            phList.add(prhModel);
                            break;
                        case "2":
                            labList.add(prhModel);
                            break;
                        case "3":
                            healthList.add(prhModel);
                            break;
                        case "4":
                            familyList.add(prhModel);
                            break;
                        case "5":
                            docList.add(prhModel);
                            break;
                    }
                }
            }

            // Each of the five sections follows one rule: an adapter when its list has rows,
            // otherwise its heading and list are hidden.
            if(phList.size() > 0){
                PCPPreviousHealtAdapter ph_adpter = new PCPPreviousHealtAdapter(phList,mcontext);
                rv_ph_list.setAdapter(ph_adpter);
            }else {
                title_ph.setVisibility(View.GONE);
                rv_ph_list.setVisibility(View.GONE);
            }

            if(labList.size() > 0){
                PCPPreviousHealtAdapter lab_adpter = new PCPPreviousHealtAdapter(labList,mcontext);
                rv_lab_list.setAdapter(lab_adpter);
            }else {
                title_lab_test.setVisibility(View.GONE);
                rv_lab_list.setVisibility(View.GONE);
            }

            if(healthList.size() > 0){
                PCPPreviousHealtAdapter health_adpter = new PCPPreviousHealtAdapter(healthList,mcontext);
                rv_habbit_list.setAdapter(health_adpter);
            }else {
                title_habbit.setVisibility(View.GONE);
                rv_habbit_list.setVisibility(View.GONE);
            }

            if(familyList.size() > 0){
                PCPPreviousHealtAdapter family_adpter = new PCPPreviousHealtAdapter(familyList,mcontext);
                rv_family_list.setAdapter(family_adpter);
            }else {
                title_family_hstry.setVisibility(View.GONE);
                rv_family_list.setVisibility(View.GONE);
            }

            if(docList.size() > 0){
                PCPPreviousHealtAdapter doc_adpter = new PCPPreviousHealtAdapter(docList,mcontext);
                rv_doc_list.setAdapter(doc_adpter);
            }else {
                title_doc_pharmcy.setVisibility(View.GONE);
                rv_doc_list.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_email:
                // Builds the request from the query string made by getSendEmailParameter at click
                // time, so it carries the treatmentId set when the screen loaded.
                SendPCPEmailAsync sendPCPEmailAsync = new SendPCPEmailAsync(mcontext, getSendEmailParameter(), new AsyncResponse() {
                    @Override
                    public void processFinish(String output) {
                        try {
                            Log.e("TAG", "processFinish: " + output);
                            Utility utility = new Utility();
                            // Utility.GetStatus reads the status from the raw response. Only "1"
                            // leads to the dialog; any other status returns with no message shown
                            // here.
                            String status = utility.GetStatus(mcontext, output);
                            if (status.equalsIgnoreCase("1")) {
                                JSONObject jsonObject = new JSONObject(output);
                                // getString throws when "Message" is missing; the catch below logs
                                // it and shows the same error toast as a failed request.
                                String Message = jsonObject.getString("Message");
                                // The dialog's callback ignores the choice; the dialog only
                                // displays the server's Message text.
                                ConfirmDialog confirmDialog = new ConfirmDialog(mcontext, new ConfirmDialog.DialogResponse() {
                                    @Override
                                    public void response(boolean cancel) {
                                    }
                                }, Message);
                                confirmDialog.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Utility.showToast(mcontext, AppConstants.net_error);
                        }
                    }
                });
                sendPCPEmailAsync.execute();
                break;
        }
    }

    /**
     * Builds a query string from treatmentId and three saved preference values in a fixed order.
     * For example, treatment 42, profile 7, patient 15 and zone "UTC" give
     * "treatment=42&userProfileId=7&patientId=15&timeZone=UTC".
     */
    private String getSendEmailParameter() {
        User_settings user_settings = new User_settings();
        // The extra User_settings instances are used only to read the key names; the values are
        // loaded through user_settings.
        String userProfileId = user_settings.loadSavedPreferences_string(new User_settings().userProfileId, PatPCPInfo.this);
        String patientId = user_settings.loadSavedPreferences_string(new User_settings().userId, PatPCPInfo.this);
        String timeZone = user_settings.loadSavedPreferences_string(new User_settings().timeZone, PatPCPInfo.this);
        String param = "treatment=" + treatmentId + "&userProfileId=" + userProfileId + "&patientId=" + patientId + "&timeZone=" + timeZone;
        return param;
    }
}
