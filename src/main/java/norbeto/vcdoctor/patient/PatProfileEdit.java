/*
 * Lets a patient edit the stored profile, change the profile picture and change the password.
 * onCreate fills the form from saved preferences and, when online, starts a chain of three list
 * loads: time zones, then states, then blood groups. Each callback starts the next load whatever
 * its own outcome, and each selects the saved value in its spinner. The Done action runs validate,
 * posts the form as one JSON string and, on a success reply with a message, copies the form into
 * preferences and closes. Picture changes go through runtime permission checks, a camera or
 * gallery result, a circular preview and an upload task.
 */
package norbeto.vcdoctor.patient;

import android.Manifest.permission;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import norbeto.vcdoctor.AsyncTaskN.StateListAsyncTask;
import norbeto.vcdoctor.AsyncTaskN.TimeZoneAsyncTask;
import norbeto.vcdoctor.AsyncTaskN.UpdateImageAsyncTask;
import norbeto.vcdoctor.AsyncTaskN.UpdatePasswordAsyncTask;
import norbeto.vcdoctor.BaseActivityApp;
import norbeto.vcdoctor.R;
import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.CircleTransform;
import norbeto.vcdoctor.Utils.ImageLoadedCallback;
import norbeto.vcdoctor.Utils.Progressdialog;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.adapter.BloodGroupAdapter;
import norbeto.vcdoctor.adapter.SpecialityAdapter;
import norbeto.vcdoctor.adapter.TimeZoneAdapter;
import norbeto.vcdoctor.entity.TimeZoneEntity;
import norbeto.vcdoctor.interfaceN.AsyncResState;
import norbeto.vcdoctor.interfaceN.AsyncResTimeZone;
import norbeto.vcdoctor.parallaxscroll.ParallaxScrollView;
import norbeto.vcdoctor.parser.BloogGroupParser;
import norbeto.vcdoctor.parser.JSONParser;
import norbeto.vcdoctor.parser.StateListParser;
import norbeto.vcdoctor.parser.TimeZoneParser;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a listener it handles radio and picture clicks, focus on the birth date field and keys on the
 * mobile field; the two result interfaces receive the time zone and state list replies.
 */
public class PatProfileEdit extends BaseActivityApp implements View.OnClickListener, View.OnFocusChangeListener, AsyncResState, AsyncResTimeZone, View.OnKeyListener {
    private ActionBar mActionBar;
    Activity mactivity;
    /**
     * All three lists hold TimeZoneEntity rows and back the matching spinners. Submit code indexes
     * them by the spinner's selected position, so each must be the same list its adapter was built
     * with.
     */
    ArrayList<TimeZoneEntity> stateList, bloodgroupList, timeZoneList;
    Context mContext;
    TimeZoneAdapter timeZoneAdapter;
    Dialog dialog;
    EditText txt_first_name, txt_last_name, txt_mobile, txt_phone, txt_dob, txt_email, txt_address, txt_zip_code;
    TextInputLayout lyr_first_name, lyr_last_name, lyr_mobile, lyr_phone, lyr_dob, lyr_email, lyr_address, lyr_zip_code;
    Spinner sp_state, sp_bloodgroup, sp_timezone;
    ImageView profile_img, profile_edit;
    /**
     * gender holds "M" or "F" once a radio button is clicked; until then it keeps whatever string
     * was loaded from preferences.
     */
    String gender = "", male = "M", female = "F";
    User_settings us;
    TextInputLayout lyr_city;
    EditText txt_city;
    Bitmap userPic;
    /**
     * image_path holds the last picked or captured picture's file path; current and newpass feed
     * the password request body.
     */
    String image_path = "", current, newpass, confpass;
    /**
     * REQUEST_CAMERA and SELECT_FILE tell picker results apart in onActivityResult; DATE_DIALOG_ID
     * also has the value 0 but belongs to the separate managed dialog ids.
     */
    int REQUEST_CAMERA = 0, SELECT_FILE = 1, DATE_DIALOG_ID = 0;
    RadioButton rd_male, rd_female;
    /**
     * Keeps a picker result while the write permission request is pending, so
     * onRequestPermissionsResult can still process it after the grant; it is cleared on denial.
     */
    Intent returnIntentData = null;
    /**
     * Birth date picker state. Before the picker opens the month is zero-based as Calendar gives
     * it; after a pick it is one-based for display.
     */
    int pYear, pMonth, pDay;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pat_profile_edit);
        load_menu_bar(PatProfileEdit.this, PatProfileEdit.this, "Edit Profile");

        mactivity = PatProfileEdit.this;
        mContext = PatProfileEdit.this;
        // Only this call starts the list loads; offline, no spinner gets an adapter and validate
        // later refuses to submit.
        if (Utility.isConnectingToInternet(mactivity)) {
            new TimeZoneAsyncTask(mContext, this).execute();
        } else {
            Utility.showToast(mContext, AppConstants.net_error);
        }
        initVar();
        // The drawable starts fully transparent and the scroll listener fades it in, so the action
        // bar colour appears only after scrolling.
        ColorDrawable cd = new ColorDrawable(Color.parseColor("#0064AB"));
        mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(cd);

        mActionBar.setDisplayShowTitleEnabled(false);
        cd.setAlpha(0);
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setHomeButtonEnabled(true);

        ParallaxScrollView scrollview = findViewById(R.id.scroll_view);
        scrollview.setOnScrollViewListener(new ParallaxScrollView.OnScrollViewListener() {
            /* actionbar ui change while scrolling */
            private int getAlphaforActionBar(int scrollY) {
                int val = 0;
                if (scrollY > 300) {
                    mActionBar.setDisplayShowTitleEnabled(true);
                    mActionBar.setTitle("Edit Profile");
                    val = 255;
                } else if (scrollY < 0) {
                    val = 0;
                } else {
                    // Under the threshold the title is blanked rather than hidden, since title
                    // display stays enabled once it has been shown.
                    mActionBar.setTitle("");
                    int alpha = (int) (255.0 / 300 * scrollY);
                    val = alpha;
                }
                return val;
            }

            // Alpha follows the absolute scroll offset read from the view, not the deltas passed
            // in.
            public void onScrollChanged(ParallaxScrollView v, int l, int t, int oldl, int oldt) {
                int mAlpha = 0;
                mAlpha = getAlphaforActionBar(v.getScrollY());
                cd.setAlpha(mAlpha);
            }
        });

    }

    /**
     * Binds views, wires listeners and fills the form from saved preferences; the spinners are not
     * filled here but by the list callbacks.
     */
    void initVar() {
        us = new User_settings();

        txt_email = findViewById(R.id.txt_email);
        txt_first_name = findViewById(R.id.txt_first_name);
        txt_last_name = findViewById(R.id.txt_last_name);
        txt_mobile = findViewById(R.id.txt_mobile);
        txt_phone = findViewById(R.id.txt_phone);
        txt_dob = findViewById(R.id.txt_dob);
        txt_address = findViewById(R.id.txt_address);
        txt_zip_code = findViewById(R.id.txt_zip_code);
        txt_city = findViewById(R.id.txt_city);


        lyr_email = findViewById(R.id.lyr_email);
        lyr_first_name = findViewById(R.id.lyr_first_name);
        lyr_last_name = findViewById(R.id.lyr_last_name);
        lyr_mobile = findViewById(R.id.lyr_mobile);
        lyr_phone = findViewById(R.id.lyr_phone);
        lyr_dob = findViewById(R.id.lyr_dob);
        lyr_address = findViewById(R.id.lyr_address);
        lyr_zip_code = findViewById(R.id.lyr_zip_code);
        lyr_city = findViewById(R.id.lyr_city);

        rd_male = findViewById(R.id.rd_male);
        rd_female = findViewById(R.id.rd_female);

        sp_timezone = findViewById(R.id.sp_timezone);
        sp_state = findViewById(R.id.sp_state);
        sp_bloodgroup = findViewById(R.id.sp_bloodgroup);

        profile_img = findViewById(R.id.profile_img);
        profile_edit = findViewById(R.id.profile_edit);

        rd_male.setOnClickListener(PatProfileEdit.this);
        rd_female.setOnClickListener(PatProfileEdit.this);

        profile_edit.setOnClickListener(PatProfileEdit.this);
        // Focus, not click, opens the date picker, so onFocusChange handles txt_dob.
        txt_dob.setOnFocusChangeListener(this);

        txt_email.setText(us.loadSavedPreferences_string(us.email, mContext));
        txt_first_name.setText(us.loadSavedPreferences_string(us.first_name, mContext));
        txt_last_name.setText(us.loadSavedPreferences_string(us.last_name, mContext));
        txt_mobile.setText(us.loadSavedPreferences_string(us.mobile, mContext));
        txt_phone.setText(us.loadSavedPreferences_string(us.phone, mContext));
        txt_dob.setText(us.loadSavedPreferences_string(us.dob, mContext));
        txt_address.setText(us.loadSavedPreferences_string(us.address, mContext));
        txt_zip_code.setText(us.loadSavedPreferences_string(us.zipcode, mContext));
        txt_city.setText(us.loadSavedPreferences_string(us.city, mContext));
        txt_mobile.setOnKeyListener(this);
        gender = us.loadSavedPreferences_string(us.gender, mContext);
        // Only a stored value equal to "M", ignoring case, checks male; any other value, including
        // empty, checks female.
        if (gender.equalsIgnoreCase(male)) {
            rd_male.setChecked(true);
            rd_female.setChecked(false);
        } else {
            rd_male.setChecked(false);
            rd_female.setChecked(true);
        }


        // Loads the saved thumbnail from the server base URL, crops it round and resizes it. On
        // failure the avatar drawable shows instead, and both callbacks hide the progress bar.
        Picasso.with(getApplicationContext())
                .load(AppConstants.SU_BASE_URL + us.loadSavedPreferences_string(us.tumbImagePath, mContext))
                .transform(new CircleTransform())
                .resize(AppConstants.profile_image_size, AppConstants.profile_image_size)
                .error(R.drawable.avtar_nav)
                .into(profile_img, new ImageLoadedCallback((ProgressBar) findViewById(R.id.progressBar)) {
                    @Override
                    public void onSuccess() {
                        ((ProgressBar) PatProfileEdit.this.findViewById(R.id.progressBar)).setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        ((ProgressBar) PatProfileEdit.this.findViewById(R.id.progressBar)).setVisibility(View.GONE);
                    }

                });
        profile_img.invalidate();
    }


    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Checks the fields in screen order and stops at the first failure, so only one error shows at
     * a time. The email must be non-empty and well-formed. Every text field must be non-empty. The
     * state and blood group must both be chosen. The time zone is checked only for a loaded list.
     */
    private boolean validate() {

        // Clears errors left on these layouts by an earlier attempt before checking again.
        lyr_email.setErrorEnabled(false);
        lyr_first_name.setErrorEnabled(false);
        lyr_last_name.setErrorEnabled(false);
        lyr_phone.setErrorEnabled(false);

        if (!Utility.hasText(txt_email, lyr_email)) {
            return false;
        }
        if (!Utility.isEmailAddress(txt_email, lyr_email, true)) {
            return false;
        }
        if (!Utility.hasText(txt_first_name, lyr_first_name)) {
            return false;
        }
        if (!Utility.hasText(txt_last_name, lyr_last_name)) {
            return false;
        }
        if (!Utility.hasText(txt_mobile, lyr_mobile)) {
            return false;
        }
        if (!Utility.hasText(txt_phone, lyr_phone)) {
            return false;
        }
        if (!Utility.hasText(txt_dob, lyr_dob)) {
            return false;
        }
        if (!Utility.hasText(txt_address, lyr_address)) {
            return false;
        }
        if (!Utility.hasText(txt_zip_code, lyr_zip_code)) {
            return false;
        }
        if (!Utility.hasText(txt_city, lyr_city)) {
            return false;
        }

        // A list that failed to load leaves its spinner without an adapter.
        if (sp_state.getAdapter() == null) {
            Utility.showToast(mContext, "Select State");
            return false;
        }
        if (sp_bloodgroup.getAdapter() == null) {
            Utility.showToast(mContext, "Select Bloodgroup");
            return false;
        }
        // The time zone list has no placeholder row, so having an adapter is its whole check.
        if (sp_timezone.getAdapter() == null) {
            Utility.showToast(mContext, AppConstants.timezone_error);
            return false;
        }
        // An item id of 0 counts as no choice. processFinishState and the blood group task put a
        // placeholder row with id "0" at position 0.
        long sp_state_id = ((Spinner) findViewById(R.id.sp_state)).getSelectedItemId();
        if (sp_state_id == 0) {
            ((TextView) sp_state.getSelectedView()).setError("Select State");
            sp_state.requestFocus();
            return false;
        }

        long sp_bloodgroup_id = ((Spinner) findViewById(R.id.sp_bloodgroup)).getSelectedItemId();
        if (sp_bloodgroup_id == 0) {
            ((TextView) sp_bloodgroup.getSelectedView()).setError("Select Bloodgroup");
            sp_bloodgroup.requestFocus();
            return false;
        }
        return true;

    }


    /**
     * Inflates the menu holding the Done and change password actions handled in
     * onOptionsItemSelected.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_done_password, menu);
        menu.findItem(R.id.action_done);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Every item, handled or not, is reported as consumed by returning true.
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_password:
                dialog_change_password();
                break;
            case R.id.action_done:
                // Submits only after all checks pass and the device is online. getParameters reads
                // all three lists, and validate's adapter checks ensure they are loaded.
                if (validate()) {
                    if (Utility.isConnectingToInternet(mactivity)) {
                        new UpdateAsyncTask().execute();
                    } else {
                        Utility.showToast(mContext, AppConstants.net_error);
                    }
                }
                break;
        }
        return true;
    }




    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            case R.id.rd_male:
                // Each click clears the other button by hand and records the gender code.
                if (rd_male.isChecked()) {
                    rd_female.setChecked(false);
                    gender = male;

                }
                break;
            case R.id.rd_female:
                if (rd_female.isChecked()) {
                    rd_male.setChecked(false);
                    gender = female;
                }
                break;
            case R.id.profile_edit:
                getpopup();
                break;

        }
    }




    @Override
    public void processFinishState(String data) {
        try {
            String status = new Utility().GetStatus(mContext, data);
            if (status.equalsIgnoreCase("1")) {
                stateList = new StateListParser().parseJson(data);
                TimeZoneEntity dataModel = new TimeZoneEntity();
                dataModel.setId("0");
                dataModel.setName("Select State");
                dataModel.setAbbreviation("");
                stateList.add(0, dataModel);
                if (stateList != null && stateList.size() > 0) {
                    sp_state.setAdapter(new SpecialityAdapter(mContext, R.layout.spinner_item_search, stateList, "edit"));


                    String state_tmp = "";
                    state_tmp = us.loadSavedPreferences_string(us.stateId, mContext);
                    for (int s = 0; s < stateList.size(); s++) {
                        if (stateList.get(s).getAbbreviation().equalsIgnoreCase(state_tmp)) {
                            sp_state.setSelection(s);
                            break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after any outcome, including a failed parse, so blood groups load once states have
        // replied.
        new BloodgroupTypeAsyncTask().execute();
    }

    @Override
    public void processFinishTimeZOne(String status) {
        if (status != null) {
            try {
                System.out.println("Response = " + status);
                String statuscode = new Utility().GetStatus(mContext, status);
                if (statuscode.equalsIgnoreCase("1")) {
                    timeZoneList = new TimeZoneParser().parseJson(status);
                    if (timeZoneList != null && timeZoneList.size() > 0) {
                        timeZoneAdapter = new TimeZoneAdapter(mContext, R.layout.spinner_item_search, timeZoneList, "edit");
                        sp_timezone.setAdapter(timeZoneAdapter);
                        String time_tmp = "";
                        time_tmp = us.loadSavedPreferences_string(us.timeZone, mContext);
                        for (int z = 0; z < timeZoneList.size(); z++) {
                            if (timeZoneList.get(z).getName().equalsIgnoreCase(time_tmp)) {
                                sp_timezone.setSelection(z);
                                break;
                            }

                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The state list load starts whether or not the time zones loaded.
        new StateListAsyncTask(mContext, this).execute();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Key handling for the mobile field is left entirely to Utility.onKey.
        return new Utility().onKey(v, keyCode, event, txt_mobile);
    }

    /**
     * Posts the edited profile. The whole JSON object from getParameters goes as one form field
     * named "json" to the patient update endpoint; a network or build failure leaves the result
     * null.
     */
    class UpdateAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            new Progressdialog().loader(mContext, AppConstants.Update_msg);
        }

        @Override
        protected String doInBackground(String... params) {
            String results = null;
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                JSONObject param = getParameters();
                nameValuePairs.add(new BasicNameValuePair("json", param.toString()));
                Log.e("update", param.toString());
                results = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.PatientApi + AppConstants.UpdatePatientProfile, AppConstants.Method_type, nameValuePairs, mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("update", "result:" + results);
            return results;
        }

        @Override
        protected void onPostExecute(String result) {
            // The loader from onPreExecute is removed first so it closes on every outcome.
            dismiss_diaog();
            if (result != null) {

                try {
                    System.out.println("Response = " + result);
                    String status = new Utility().GetStatus(mContext, result);
                    // Only a status of "1" together with a Message key counts as saved: the
                    // message is shown, preferences are updated and the screen closes. In every
                    // other case the form stays open and nothing is stored locally.
                    if (status.equalsIgnoreCase("1")) {
                        JSONObject jobmain = new JSONObject(result);
                        if (jobmain.has("Message")) {
                            Utility.showToast(cntxt, jobmain.getString("Message"));
                            update_localdata();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Copies the submitted values into preferences so later screens see them without a reload,
     * then closes the screen. Text fields are trimmed the same way as in getParameters.
     */
    void update_localdata() {
        User_settings us = new User_settings();
        us.savePreferences(us.first_name, txt_first_name.getText().toString().trim(), mContext);
        us.savePreferences(us.last_name, txt_last_name.getText().toString().trim(), mContext);
        us.savePreferences(us.email, txt_email.getText().toString().trim(), mContext);
        us.savePreferences(us.mobile, txt_mobile.getText().toString().trim(), mContext);
        us.savePreferences(us.gender, gender, mContext);
        us.savePreferences(us.address, txt_address.getText().toString().trim(), mContext);
        us.savePreferences(us.phone, txt_phone.getText().toString().trim(), mContext);
        us.savePreferences(us.zipcode, txt_zip_code.getText().toString().trim(), mContext);
        us.savePreferences(us.dob, txt_dob.getText().toString().trim(), mContext);
        us.savePreferences(us.city, txt_city.getText().toString().trim(), mContext);

        // The state is stored both as its name and, under stateId, as its abbreviation, which is
        // what processFinishState matches on next time.
        us.savePreferences(us.state, stateList.get(sp_state.getSelectedItemPosition()).getName(), mContext);
        us.savePreferences(us.stateId, stateList.get(sp_state.getSelectedItemPosition()).getAbbreviation(), mContext);

        us.savePreferences(us.bloodGroupType, bloodgroupList.get(sp_bloodgroup.getSelectedItemPosition()).getAbbreviation(), mContext);
        // Only the time zone name is stored here; processFinishTimeZOne matches the saved name
        // when the list next loads.
        us.savePreferences(us.timeZone, timeZoneList.get(sp_timezone.getSelectedItemPosition()).getName(), mContext);

        finish();

    }

    /**
     * Third link of the load chain, started by processFinishState. It posts with no parameters to
     * the blood group endpoint and shows its own loader while waiting.
     */
    class BloodgroupTypeAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            new Progressdialog().loader(mContext, "Loading Bloodgroup List... Please wait.....");
        }

        @Override
        protected String doInBackground(String... params) {
            String results = null;
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                results = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.MasterApi + AppConstants.GetBloodGroup, AppConstants.Method_type, nameValuePairs, mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("bloodgroup list", "result:" + results);
            return results;
        }

        @Override
        protected void onPostExecute(String result) {
            dismiss_diaog();
            if (result != null) {

                try {
                    System.out.println("Response = " + result);
                    String status = new Utility().GetStatus(mContext, result);
                    if (status.equalsIgnoreCase("1")) {
                        // Follows the state list pattern: a placeholder row with id "0" at
                        // position 0, then the adapter, then the saved type found by abbreviation,
                        // ignoring case. With no match the placeholder remains selected.
                        bloodgroupList = new BloogGroupParser().parseJson(result);
                        TimeZoneEntity dataModel = new TimeZoneEntity();
                        dataModel.setId("0");
                        dataModel.setName("Select Bloodgroup Type");
                        dataModel.setAbbreviation("");
                        bloodgroupList.add(0, dataModel);
                        if (bloodgroupList != null && bloodgroupList.size() > 0) {

                            for (int i = 0; i < bloodgroupList.size(); i++) {
                                TimeZoneEntity dataModel1 = bloodgroupList.get(i);
                                System.out.println("dataModel.getName(" + i + ")" + dataModel1.getName());
                            }

                            sp_bloodgroup.setAdapter(new BloodGroupAdapter(mContext, R.layout.spinner_item_search, bloodgroupList, "edit"));
                            String bloodtype_tmp = "";
                            bloodtype_tmp = us.loadSavedPreferences_string(us.bloodGroupType, mContext);
                            Log.e("bloodtype_tmp",bloodtype_tmp);
                            for (int b = 0; b < bloodgroupList.size(); b++) {

                                if (bloodgroupList.get(b).getAbbreviation().equalsIgnoreCase(bloodtype_tmp)) {
                                    sp_bloodgroup.setSelection(b);
                                    break;
                                }
                            }
                        }
                    }
                    dismiss_diaog();
                } catch (Exception e) {
                    dismiss_diaog();
                    e.printStackTrace();
                }

            }

        }
    }


    /**
     * Closes the loader opened through Progressdialog.loader; both tasks in this class call it
     * from onPostExecute.
     */
    void dismiss_diaog() {
        new Progressdialog().unloader(mContext);
    }


    /**
     * Builds the update request body from the trimmed fields, the gender code and the rows at each
     * spinner's position. PatientId comes from the saved userId, while the picture upload uses
     * userProfileId. State and TimeZone send names; StateId, MasterCode and BloodGroupType send
     * abbreviations. A JSONException is only logged, and the partly filled object is still
     * returned.
     */
    private JSONObject getParameters() {
        JSONObject params = new JSONObject();
        try {
            params.put("PatientId", us.loadSavedPreferences_string(us.userId, mContext));
            params.put("FirstName", txt_first_name.getText().toString().trim());
            params.put("LastName", txt_last_name.getText().toString().trim());
            params.put("Email", txt_email.getText().toString().trim());
            params.put("MobileNumber", txt_mobile.getText().toString().trim());
            params.put("Gender", gender);
            params.put("Phone", txt_phone.getText().toString().trim());
            params.put("Address", txt_address.getText().toString().trim());
            params.put("ZipCode", txt_zip_code.getText().toString().trim());
            params.put("DOB", txt_dob.getText().toString().trim());
            params.put("City", txt_city.getText().toString().trim());
            params.put("State", stateList.get(sp_state.getSelectedItemPosition()).getName());
            params.put("StateId", stateList.get(sp_state.getSelectedItemPosition()).getAbbreviation());
            params.put("TimeZone", timeZoneList.get(sp_timezone.getSelectedItemPosition()).getName());
            params.put("MasterCode", timeZoneList.get(sp_timezone.getSelectedItemPosition()).getAbbreviation());
            params.put("BloodGroupType", bloodgroupList.get(sp_bloodgroup.getSelectedItemPosition()).getAbbreviation());
            params.put("DeviceId", us.loadSavedPreferences_string(us.device_id, mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }


    /**
     * Shows the picture popup with three actions. Its Dialog is kept in the dialog field because
     * the camera and gallery handlers dismiss it once a picture is processed, so they rely on this
     * popup having been shown.
     */
    public void getpopup() {
        dialog = new Dialog(PatProfileEdit.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_edit_profilepic);
        LinearLayout LL_take_photo = dialog.findViewById(R.id.LL_take_photo);
        LL_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the check returns true the camera opens at once; otherwise
                // onRequestPermissionsResult opens it after the grant.
                if (new Utility().checkAndGrantPermission(PatProfileEdit.this, AppConstants.permissionsCamera, AppConstants.runtimePermissionCode, "Camera permission is required to take your profile picture")) {
                    showCameraCaptureDialog();
                }
            }
        });
        LinearLayout LL_img_upload = dialog.findViewById(R.id.LL_img_upload);
        LL_img_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (new Utility().checkAndGrantPermission(PatProfileEdit.this, AppConstants.permissionGalleryForReading, AppConstants.runtimePermissionCode, "Gallery permission is required to upload your profile picture")) {
                        showGallerySelectionDialog();
                    }
                } catch (ActivityNotFoundException e) {

                }
            }


        });
        final TextView txt_remove = dialog.findViewById(R.id.txt_remove);
        txt_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing only clears the preview; nothing is sent to the server or saved.
                profile_img.setImageBitmap(null);
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        if (requestCode == AppConstants.runtimePermissionCode) {
            // Which picker opens depends on the permission name that was requested, since both
            // share one request code.
            if (permissions[0].equals(permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showCameraCaptureDialog();
            } else if (permissions[0].equals(permission.READ_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showGallerySelectionDialog();
            } else {
                Toast.makeText(this, "Permission not granted", Toast.LENGTH_SHORT).show();
            }
        }
        // On denial the kept result is dropped, so a later grant cannot process an old picture.
        if (requestCode == AppConstants.runtimePermissionCodeAfterCamera) {
            if (permissions[0].equals(permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (null != returnIntentData) {
                    onCaptureImageResult(returnIntentData);
                } else {
                    Toast.makeText(this, "Error Occured, Try Again", Toast.LENGTH_SHORT).show();
                }
            } else {
                returnIntentData = null;
                Toast.makeText(this, "Permission not granted", Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == AppConstants.runtimePermissionCodeAfterGallery) {
            if (permissions[0].equals(permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (null != returnIntentData) {
                    onSelectFromGalleryResult(returnIntentData);
                } else {
                    Toast.makeText(this, "Error Occured, Try Again", Toast.LENGTH_SHORT).show();
                }

            } else {
                returnIntentData = null;
                Toast.makeText(this, "Permission not granted", Toast.LENGTH_SHORT).show();
            }
        }
        Log.e("TAG", "onRequestPermissionsResult: " + permissions[0] + " == Code: " + requestCode);
    }

    /**
     * The result returns to onActivityResult under REQUEST_CAMERA, where the thumbnail is taken
     * from the "data" extra.
     */
    public void showCameraCaptureDialog() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 0);
        intent.putExtra("aspectY", 0);
        intent.putExtra("outputX", 50);
        intent.putExtra("outputY", 50);
        try {
            Intent i = new Intent(
                    android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

            startActivityForResult(i, REQUEST_CAMERA);

        } catch (ActivityNotFoundException e) {
            // Do nothing for now
        }
    }

    /**
     * Opens a chooser over images in external storage; the pick comes back under SELECT_FILE.
     */
    private void showGallerySelectionDialog() {
        try {
            Intent i = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "Select File"),
                    SELECT_FILE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_FILE) {
                returnIntentData = data;
                if (new Utility().checkAndGrantPermission(this, AppConstants.permissionGalleryForWriting, AppConstants.runtimePermissionCodeAfterGallery, "Gallery permission is required to uploading picture")) {
                    onSelectFromGalleryResult(data);
                }
            } else if (requestCode == REQUEST_CAMERA) {
                returnIntentData = data;
                if (new Utility().checkAndGrantPermission(this, AppConstants.permissionGalleryForWriting, AppConstants.runtimePermissionCodeAfterCamera, "Gallery permission is required to uploading picture")) {
                    onCaptureImageResult(data);
                }
            }
        }
    }

    /**
     * Takes the small bitmap the camera returns in the "data" extra and shows it round. It writes
     * the bitmap to a small temp file through Utility, uploads that file with getImgParameters,
     * then dismisses the popup from getpopup.
     */
    private void onCaptureImageResult(Intent data) {
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        userPic = thumbnail;
        profile_img.setImageBitmap(getcircle(userPic));
        profile_img.setVisibility(View.VISIBLE);
        // image_path is set to the temp file, and that file is what gets uploaded.
        image_path = new Utility().createSmallSizeTempImageWithReturnPath(cntxt, thumbnail, us);

        new UpdateImageAsyncTask(mContext, getImgParameters(), image_path).execute();
        dialog.dismiss();
    }

    private void onSelectFromGalleryResult(Intent data) {
        Bitmap bm = null;
        // Resolves the content URI to a file path through the DATA column. A missing path or an
        // undecodable file shows an error and stops before any upload.
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = managedQuery(data.getData(), projection, null, null,
                null);
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        cursor.moveToFirst();
        image_path = cursor.getString(columnIndex);
        bm = image_path == null ? null : BitmapFactory.decodeFile(image_path);
        if (bm == null) {
            Utility.showToast(PatProfileEdit.this, "Error Occured, Try Again");
            return;
        }
        Log.e("TAG", "onSelectFromGalleryResult: w&h " + bm.getWidth() + " == " + bm.getHeight());
        BitmapFactory.Options options_new = new BitmapFactory.Options();
        options_new.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image_path, options_new);
        int width_tmp_new = options_new.outWidth, height_tmp_new = options_new.outHeight;
        int scale_new = 1;
        boolean isScaleSet = false;
        // Finds the largest power-of-two sample size that keeps both halved sides at least 200
        // pixels, using integer division. For 1600x1200: scale 1 gives 800 and 600, so it doubles
        // to 2; scale 2 gives 400 and 300, so it doubles to 4; scale 4 gives 200 and 150, so it
        // stops and decodes 400x300. A 300x300 image stays at scale 1.
        while (true) {
            if (width_tmp_new / scale_new / 2 < 200
                    || height_tmp_new / scale_new / 2 < 200) {
                break;
            }
            scale_new *= 2;
            isScaleSet = true;
        }
        BitmapFactory.Options options_new1 = new BitmapFactory.Options();
        options_new1.inSampleSize = scale_new;
        options_new1.inJustDecodeBounds = false;
        Bitmap bitmap_new1 = BitmapFactory.decodeFile(image_path,
                options_new1);
        userPic = bitmap_new1;

        String imgPath = image_path;
        // A reduced image is written to a temp file for upload; at scale 1 the original file is
        // uploaded as it is.
        if (isScaleSet) {
            imgPath = new Utility().createSmallSizeTempImageWithReturnPath(cntxt, bitmap_new1, us);
        }

        profile_img.setImageBitmap(getcircle(userPic));
        profile_img.setVisibility(View.VISIBLE);

        new UpdateImageAsyncTask(mContext, getImgParameters(), imgPath).execute();
        dialog.dismiss();
    }


    /**
     * Draws a circle of radius width/2 at the centre, then SRC_IN keeps only the bitmap pixels
     * inside it, leaving the rest transparent. A 400x300 input gives radius 200 around (200,150),
     * so the top and bottom edges cut the circle. The output has the input's size.
     */
    public static Bitmap getcircle(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                bitmap.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Builds the upload body from the saved userProfileId as UserId, a fixed RoleId of "1" and the
     * device id.
     */
    private JSONObject getImgParameters() {
        JSONObject params = new JSONObject();
        try {
            params.put("UserId", us.loadSavedPreferences_string(us.userProfileId, mContext));
            params.put("RoleId", "1");
            params.put("DeviceId", us.loadSavedPreferences_string(us.device_id, mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Starts the picker at today's date. showDialog builds the dialog through onCreateDialog for
     * this id.
     */
    public void selectdob() {
        Calendar c = Calendar.getInstance();
        pYear = c.get(Calendar.YEAR);
        pMonth = c.get(Calendar.MONTH);
        pDay = c.get(Calendar.DAY_OF_MONTH);
        showDialog(DATE_DIALOG_ID);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DATE_DIALOG_ID) {
            DatePickerDialog dialog = new DatePickerDialog(this, myDateListener, pYear, pMonth, pDay);
            // Dates up to ten seconds past now are allowed, so today stays selectable but no later
            // day is.
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis() + 10000);
            return dialog;
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener myDateListener = new
            DatePickerDialog.OnDateSetListener() {
                // DatePicker months are zero-based, so one is added for display; picking 5 March
                // 1990 gives month 2 and the text "3/5/1990 ".
                public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                    pYear = year;
                    pMonth = month + 1;
                    pDay = dayOfMonth;
                    updateDisplay();
                }
            };

    private void updateDisplay() {
        txt_dob.setText(
                new StringBuilder().append(pMonth).append("/")
                        .append(pDay).append("/").append(pYear).append(" "));
        // Moving focus away lets the next focus on txt_dob fire onFocusChange again and reopen the
        // picker.
        rd_male.requestFocus();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int vid = v.getId();
        switch (vid) {
            case R.id.txt_dob:

                // Only gaining focus opens the picker; losing it does nothing.
                if (hasFocus) {
                    selectdob();
                }
                break;

        }

    }


    /**
     * Uses current and newpass, which the OK handler sets just before calling this.
     */
    private JSONObject getChangePassParameters() {
        JSONObject params = new JSONObject();
        try {
            params.put("UserProfileId", us.loadSavedPreferences_string(us.userProfileId, mContext));
            params.put("OldPassword", current);
            params.put("NewPassword", newpass);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }


    /**
     * Shows the change password dialog. OK checks the three fields in order and stops at the first
     * failure, then checks that the new and confirm values match. Only when online does it store
     * the trimmed values, send the request and close; offline the dialog stays open and a toast
     * shows.
     */
    void dialog_change_password() {
        final Dialog dialog = new Dialog(PatProfileEdit.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_change_password);

        TextView btn_cancel = dialog.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView btn_ok = dialog.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextInputLayout Lyr_current_pass = (TextInputLayout) dialog.findViewById(R.id.lyr_curr_pass);
                TextInputLayout Lyr_new_pass = (TextInputLayout) dialog.findViewById(R.id.lyr_new_pass);
                TextInputLayout Lyr_confirm_pass = (TextInputLayout) dialog.findViewById(R.id.lyr_conf_pass);
                EditText Txt_current_pass = (EditText) dialog.findViewById(R.id.txt_curr_pass);
                EditText Txt_new_pass = (EditText) dialog.findViewById(R.id.txt_new_pass);
                EditText Txt_confirm_pass = (EditText) dialog.findViewById(R.id.txt_conf_pass);

                if (!Utility.hasText(Txt_current_pass, Lyr_current_pass)) {
                    return;
                }


                if (!Utility.isPassword(Txt_current_pass, Lyr_current_pass, true)) {
                    return;
                }

                if (!Utility.hasText(Txt_new_pass, Lyr_new_pass)) {
                    return;
                }


                if (!Utility.isPassword(Txt_new_pass, Lyr_new_pass, true)) {
                    return;
                }
                if (!Utility.hasText(Txt_confirm_pass, Lyr_confirm_pass)) {
                    return;
                }


                if (!Utility.isPassword(Txt_confirm_pass, Lyr_confirm_pass, true)) {
                    return;
                }

                if (!Utility.conpaireText(Txt_new_pass, Txt_confirm_pass, Lyr_new_pass, Lyr_confirm_pass)) {
                    return;
                }

                if (Utility.isConnectingToInternet(mactivity)) {
                    // Values are read only after every check has passed and the device is online,
                    // right before the request body is built.
                    current = Txt_current_pass.getText().toString().trim();
                    newpass = Txt_new_pass.getText().toString().trim();
                    confpass = Txt_confirm_pass.getText().toString().trim();

                    new UpdatePasswordAsyncTask(mContext, getChangePassParameters()).execute();
                    dialog.dismiss();
                } else {
                    Utility.showToast(mContext, AppConstants.net_error);
                }
            }
        });


        // The transparent window background lets the layout's own shape show. The width is set to
        // the screen width minus 50 pixels, and the dialog opens with dialog_animation.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        WindowManager mWindowManager = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);
        WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.copyFrom(dialog.getWindow().getAttributes());
        mLayoutParams.width = mWindowManager.getDefaultDisplay().getWidth() - 50;
        dialog.getWindow().setAttributes(mLayoutParams);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialog.show();
    }

}
