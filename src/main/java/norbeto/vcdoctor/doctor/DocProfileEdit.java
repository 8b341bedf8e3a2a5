/*
 * Lets a signed-in doctor edit their profile, change their password and replace their profile
 * picture. On start the form is filled from values saved in User_settings, the avatar is loaded
 * with Picasso, and a state list request runs whose callback then starts the time zone request, so
 * the two spinners fill one after the other. Saving validates the form, posts it as one JSON field
 * to the UpdatePhysician endpoint, and on a status of "1" writes the same values back to
 * preferences and closes the screen. Spinner positions index straight into stateList and
 * timeZoneList, and returnIntentData carries a camera or gallery result across a runtime
 * permission request.
 */
package norbeto.vcdoctor.doctor;

import android.Manifest;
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
import norbeto.vcdoctor.adapter.SpecialityAdapter;
import norbeto.vcdoctor.adapter.TimeZoneAdapter;
import norbeto.vcdoctor.entity.TimeZoneEntity;
import norbeto.vcdoctor.interfaceN.AsyncResState;
import norbeto.vcdoctor.interfaceN.AsyncResTimeZone;
import norbeto.vcdoctor.parallaxscroll.ParallaxScrollView;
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
 * Implements AsyncResState and AsyncResTimeZone so the state and time zone tasks can hand their
 * raw responses back through processFinishState and processFinishTimeZOne. It also listens for
 * clicks, DOB focus changes and keys on the mobile field.
 */
public class DocProfileEdit extends BaseActivityApp implements View.OnClickListener, View.OnFocusChangeListener, AsyncResState,
        AsyncResTimeZone, View.OnKeyListener {

    Context mContext;
    Activity mactivity;
    RadioButton rd_male, rd_female;
    ImageView profile_img, profile_edit;
    TextInputLayout lyr_email, lyr_first_name, lyr_last_name,
            lyr_mobile, lyr_dob, lyr_address, lyr_zip_code,
            lyr_city, lyr_npi_number;
    EditText txt_email, txt_first_name, txt_last_name, txt_mobile, txt_dob, txt_address,
            txt_zip_code, txt_city, txt_npi_number;
    Spinner sp_timezone, sp_state;
    /**
     * gender is first taken from preferences in initVar and later set to "M" or "F" by the radio
     * clicks. It is sent as PhyGender and saved back after a successful update.
     */
    String gender = "", male = "M", female = "F";
    User_settings us;
    /**
     * stateList gains a "Select State" entry at index 0 once loaded, and timeZoneList does not.
     * Both stay null until their request succeeds, and the spinner's selected position is used
     * directly as an index into them.
     */
    ArrayList<TimeZoneEntity> timeZoneList, stateList;
    TimeZoneAdapter timeZoneAdapter;
    //Building image dialog
    Dialog dialog;
    /**
     * Holds the last gallery file path chosen, or the path of the temp image made from a camera
     * shot.
     */
    String image_path = "";
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * a camera shot from a gallery pick.
     */
    int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    Bitmap userPic;

    //Building dialog for change password
    String current, newpass, confpass;

    private ActionBar mActionBar;
    /**
     * The result Intent of the last camera or gallery activity, kept while write permission is
     * requested. onRequestPermissionsResult uses it to resume processing, and clears it when the
     * permission is refused.
     */
    private Intent returnIntentData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_profile_edit);
        super.load_menu_bar(DocProfileEdit.this, this, "Edit Profile");
        mactivity = this;
        mContext = this;

        /*Get state list, then timezone list*/
        if (Utility.isConnectingToInternet(mactivity)) {
            // Only the state list is requested here, because processFinishState starts the time
            // zone request. When offline neither list loads, both spinners keep no adapter, and
            // validate() then refuses to save.
            new StateListAsyncTask(mContext, DocProfileEdit.this).execute();
        } else {
            Utility.showToast(mContext, AppConstants.net_error);
        }
        // Binds the views that processFinishState and processFinishTimeZOne later fill with
        // adapters.
        initVar();

        final ColorDrawable cd = new ColorDrawable(Color.parseColor("#0064AB"));
        mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(cd);
        mActionBar.setDisplayShowTitleEnabled(false);
        // Starts fully transparent over the header. The scroll listener below raises the alpha as
        // the content moves up.
        cd.setAlpha(0);

        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setHomeButtonEnabled(true);

        ParallaxScrollView mScrollView = (ParallaxScrollView) findViewById(R.id.scroll_view);
        mScrollView.setOnScrollViewListener(new ParallaxScrollView.OnScrollViewListener() {
            @Override
            public void onScrollChanged(ParallaxScrollView v, int l, int t, int oldl, int oldt) {
                cd.setAlpha(getAlphaforActionBar(v.getScrollY()));
            }

            // Maps the scroll offset linearly to 0–255 over the first 300 px. For example, scrollY
            // 150 gives (255/300)*150 = 127.5, which truncates to 127. Past 300 px it returns 255
            // and shows the title. Inside the range it clears the title, so the title appears only
            // once the bar is fully opaque.
            private int getAlphaforActionBar(int scrollY) {
                int minDist = 0, maxDist = 300;
                if (scrollY > maxDist) {
                    mActionBar.setDisplayShowTitleEnabled(true);
                    mActionBar.setTitle("Edit Profile");
                    return 255;
                } else if (scrollY < minDist) {
                    return 0;
                } else {
                    mActionBar.setTitle("");
                    int alpha = 0;
                    alpha = (int) ((255.0 / maxDist) * scrollY);
                    return alpha;
                }
            }
        });
    }

    /**
     * Binds every field, registers the listeners, and copies the saved profile values into the
     * form. It must run after setContentView, because every findViewById here depends on that
     * layout.
     */
    void initVar() {
        us = new User_settings();

        txt_email = (EditText) findViewById(R.id.txt_email);
        txt_first_name = (EditText) findViewById(R.id.txt_first_name);
        txt_last_name = (EditText) findViewById(R.id.txt_last_name);
        txt_mobile = (EditText) findViewById(R.id.txt_mobile);
        txt_dob = (EditText) findViewById(R.id.txt_dob);
        txt_address = (EditText) findViewById(R.id.txt_address);
        txt_zip_code = (EditText) findViewById(R.id.txt_zip_code);
        txt_city = (EditText) findViewById(R.id.txt_city);
        txt_npi_number = (EditText) findViewById(R.id.txt_npi_number);

        lyr_email = (TextInputLayout) findViewById(R.id.lyr_email);
        lyr_first_name = (TextInputLayout) findViewById(R.id.lyr_first_name);
        lyr_last_name = (TextInputLayout) findViewById(R.id.lyr_last_name);
        lyr_mobile = (TextInputLayout) findViewById(R.id.lyr_mobile);
        lyr_dob = (TextInputLayout) findViewById(R.id.lyr_dob);
        lyr_address = (TextInputLayout) findViewById(R.id.lyr_address);
        lyr_zip_code = (TextInputLayout) findViewById(R.id.lyr_zip_code);
        lyr_city = (TextInputLayout) findViewById(R.id.lyr_city);
        lyr_npi_number = (TextInputLayout) findViewById(R.id.lyr_npi_number);

        rd_male = (RadioButton) findViewById(R.id.rd_male);
        rd_female = (RadioButton) findViewById(R.id.rd_female);
        sp_timezone = (Spinner) findViewById(R.id.sp_timezone);

        sp_state = (Spinner) findViewById(R.id.sp_state);

        profile_img = (ImageView) findViewById(R.id.profile_img);
        profile_edit = (ImageView) findViewById(R.id.profile_edit);

        rd_male.setOnClickListener(this);
        rd_female.setOnClickListener(this);
        profile_edit.setOnClickListener(this);
        txt_dob.setOnFocusChangeListener(this);

        //set values
        txt_email.setText(us.loadSavedPreferences_string(us.email, mContext));
        txt_first_name.setText(us.loadSavedPreferences_string(us.first_name, mContext));
        txt_last_name.setText(us.loadSavedPreferences_string(us.last_name, mContext));
        txt_mobile.setText(us.loadSavedPreferences_string(us.mobile, mContext));
        txt_dob.setText(us.loadSavedPreferences_string(us.dob, mContext));
        txt_address.setText(us.loadSavedPreferences_string(us.address, mContext));
        txt_zip_code.setText(us.loadSavedPreferences_string(us.zipcode, mContext));
        txt_city.setText(us.loadSavedPreferences_string(us.city, mContext));
        txt_npi_number.setText(us.loadSavedPreferences_string(us.npi_number, mContext));

        txt_dob.setOnFocusChangeListener(this);
        txt_mobile.setOnKeyListener(this);

        // Any saved value other than "M" (case-insensitive), including an empty one, checks the
        // female button. The gender string keeps the saved value as it is until a radio button is
        // tapped.
        gender = us.loadSavedPreferences_string(us.gender, mContext);
        if (gender.equalsIgnoreCase(male)) {
            rd_male.setChecked(true);
            rd_female.setChecked(false);
        } else {
            rd_male.setChecked(false);
            rd_female.setChecked(true);
        }

        // Loads the saved thumbnail path relative to SU_BASE_URL, crops it to a circle, and
        // resizes it to a square of profile_image_size. If the load fails it shows the avtar_nav
        // drawable. Both callbacks hide the progress bar, so the spinner stops whichever way the
        // load ends.
        Picasso.with(getApplicationContext())
                .load(AppConstants.SU_BASE_URL + us.loadSavedPreferences_string(us.tumbImagePath, mContext))
                .transform(new CircleTransform())
                .resize(AppConstants.profile_image_size, AppConstants.profile_image_size)
                .error(R.drawable.avtar_nav)
                .into(profile_img, new ImageLoadedCallback((ProgressBar) findViewById(R.id.progressBar)) {
                            @Override
                            public void onSuccess() {

                                ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
                                progressBar.setVisibility(View.GONE);
                            }

                        }
                );
        profile_img.invalidate();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Checks the fields in screen order and stops at the first failure, leaving that field's error
     * shown. Only the email and name layouts have their previous error cleared here. The spinner
     * checks must come before getParameters, which indexes stateList and timeZoneList by spinner
     * position and would fail on a list that never loaded.
     */
    private boolean validate() {

        lyr_email.setErrorEnabled(false);
        lyr_first_name.setErrorEnabled(false);
        lyr_last_name.setErrorEnabled(false);

        if (!Utility.hasText(txt_email, lyr_email))
            return false;
        if (!Utility.isEmailAddress(txt_email, lyr_email, true))
            return false;
        if (!Utility.hasText(txt_first_name, lyr_first_name))
            return false;
        if (!Utility.hasText(txt_last_name, lyr_last_name))
            return false;
        if (!Utility.hasText(txt_mobile, lyr_mobile))
            return false;
        if (!Utility.hasText(txt_dob, lyr_dob))
            return false;
        if (!Utility.hasText(txt_address, lyr_address))
            return false;
        if (!Utility.hasText(txt_zip_code, lyr_zip_code))
            return false;
        if (!Utility.hasText(txt_city, lyr_city))
            return false;
        // A list that failed to load leaves its spinner without an adapter.
        if (sp_state.getAdapter() == null) {
            Utility.showToast(mContext, "Select State");
            return false;
        }
        if (sp_timezone.getAdapter() == null) {
            Utility.showToast(mContext, AppConstants.timezone_error);
            return false;
        }
        // The id comes from SpecialityAdapter, and 0 is taken to mean no real state was picked, as
        // with the "Select State" entry placed at index 0. There is no matching check for the time
        // zone, so its first entry is accepted.
        if (sp_state.getSelectedItemId() == 0) {
            ((TextView) sp_state.getSelectedView()).setError("Select State");
            sp_state.requestFocus();
            return false;
        }

        if (!Utility.hasText(txt_npi_number, lyr_npi_number))
            return false;
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu supplies the done and change-password items handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.action_done_password, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (item.getItemId()) {
            case R.id.action_done:
                // The update is sent only when validation passes and a connection is present.
                // Otherwise the user sees the field errors or the network toast and stays on the
                // form.
                if (validate()) {
                    if (Utility.isConnectingToInternet(mactivity)) {
                        new UpdateAsyncTask().execute();
                    } else {
                        Utility.showToast(mContext, AppConstants.net_error);
                    }
                }
                break;
            // The up/home item closes the screen without saving anything typed.
            case android.R.id.home:
                finish();
                break;
            case R.id.action_password:
                dialog_change_password();
                break;
        }
        // Returns true for every item, so this activity consumes all menu selections, including
        // ids not matched above.
        return true;
    }

    /**
     * Each radio button unchecks the other by hand and records "M" or "F" in gender. A tap on a
     * button that ends up unchecked changes nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rd_male) {
            if (rd_male.isChecked()) {
                rd_female.setChecked(false);
                gender = male;
            }
        }
        if (id == R.id.rd_female) {
            if (rd_female.isChecked()) {
                rd_male.setChecked(false);
                gender = female;
            }
        }
        if (id == R.id.profile_edit) {
            getpopup();
        }
    }

    /**
     * Sends the profile update. A loader is shown before the request and hidden when it finishes.
     * The request body is one form field named "json" that holds the string form of
     * getParameters(). Any exception in the request leaves the response null.
     */
    class UpdateAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            new Progressdialog().loader(mContext, AppConstants.Update_msg);
        }

        @Override
        protected String doInBackground(String... params) {
            String response = null;
            try {
                List<NameValuePair> parmDetails = new ArrayList<NameValuePair>();
                System.out.println("parms = " + getParameters().toString());
                parmDetails.add(new BasicNameValuePair("json", getParameters().toString()));
                // The URL is BASE_URL + PhysicianApi + "UpdatePhysician", sent with the method
                // type configured in AppConstants.
                response = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.PhysicianApi + "UpdatePhysician",
                        AppConstants.Method_type, parmDetails, mContext);

            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("update", "result:" + response);
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            // The loader is dismissed first, so it goes away on every outcome, including a null
            // response.
            dismiss_diaog();
            String response = s;
            if (response != null) {
                try {
                    System.out.println("Response = " + response);
                    // Local data is saved and the screen closed only when the status is "1" and
                    // the response carries a "Message". Any other response leaves the form open
                    // for another try.
                    if (new Utility().GetStatus(mContext, response).equalsIgnoreCase("1")) {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("Message")) {
                            Utility.showToast(cntxt, jsonObject.getString("Message"));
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
     * Builds the update payload from the current field values, trimmed, plus the stored doctor and
     * device ids. If a put throws, the object built so far is still returned. It must only be
     * called once both lists have loaded, which validate() checks through the spinner adapters.
     */
    private JSONObject getParameters() {
        JSONObject jsonObject_main = new JSONObject();
        try {
            jsonObject_main.put("DoctorId", us.loadSavedPreferences_string(us.userId, mContext));
            jsonObject_main.put("FirstName", txt_first_name.getText().toString().trim());
            jsonObject_main.put("LastName", txt_last_name.getText().toString().trim());
            jsonObject_main.put("Email", txt_email.getText().toString().trim());
            jsonObject_main.put("ContactNumber", txt_mobile.getText().toString().trim());
            jsonObject_main.put("PhyGender", gender);
            jsonObject_main.put("Address1", txt_address.getText().toString().trim());
            jsonObject_main.put("ZipCode", txt_zip_code.getText().toString().trim());
            jsonObject_main.put("DateofBirth", txt_dob.getText().toString().trim());
            jsonObject_main.put("City", txt_city.getText().toString().trim());

            // Name and abbreviation come from the entry at the spinner position. For example,
            // position 3 sends stateList.get(3).getName() as State and getAbbreviation() as
            // StateId. The time zone lines do the same with timeZoneList, sending the abbreviation
            // as MasterCode.
            jsonObject_main.put("State", stateList.get(sp_state.getSelectedItemPosition()).getName());
            jsonObject_main.put("StateId", stateList.get(sp_state.getSelectedItemPosition()).getAbbreviation());
            jsonObject_main.put("TimeZone", timeZoneList.get(sp_timezone.getSelectedItemPosition()).getName());
            jsonObject_main.put("MasterCode", timeZoneList.get(sp_timezone.getSelectedItemPosition()).getAbbreviation());
            jsonObject_main.put("DeviceId", us.loadSavedPreferences_string(us.device_id, mContext));
            jsonObject_main.put("NPI", txt_npi_number.getText().toString().trim());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject_main;
    }

    /**
     * Mirrors the payload just accepted by the server into preferences, so the next screen sees
     * the new values without a fresh fetch. The time zone abbreviation sent as MasterCode is not
     * stored. finish() then returns to the calling screen.
     */
    void update_localdata() {
        User_settings us = new User_settings();
        us.savePreferences(us.first_name, txt_first_name.getText().toString().trim(), mContext);
        us.savePreferences(us.last_name, txt_last_name.getText().toString().trim(), mContext);
        us.savePreferences(us.email, txt_email.getText().toString().trim(), mContext);
        us.savePreferences(us.mobile, txt_mobile.getText().toString().trim(), mContext);
        us.savePreferences(us.gender, gender, mContext);
        us.savePreferences(us.address, txt_address.getText().toString().trim(), mContext);
        us.savePreferences(us.zipcode, txt_zip_code.getText().toString().trim(), mContext);
        us.savePreferences(us.dob, txt_dob.getText().toString().trim(), mContext);
        us.savePreferences(us.city, txt_city.getText().toString().trim(), mContext);
        us.savePreferences(us.state, stateList.get(sp_state.getSelectedItemPosition()).getName(), mContext);
        us.savePreferences(us.stateId, stateList.get(sp_state.getSelectedItemPosition()).getAbbreviation(), mContext);

        us.savePreferences(us.timeZone, timeZoneList.get(sp_timezone.getSelectedItemPosition()).getName(), mContext);
        us.savePreferences(us.npi_number, txt_npi_number.getText().toString().trim(), mContext);

        finish();
    }

    /**
     * Pairs with the loader shown in UpdateAsyncTask.onPreExecute.
     */
    void dismiss_diaog() {
        new Progressdialog().unloader(mContext);
    }

    /**
     * Parses the state response and puts a "Select State" entry with id "0" and an empty
     * abbreviation at index 0. It then preselects the state whose abbreviation matches the saved
     * stateId, ignoring case. With no match the spinner stays on index 0, the placeholder.
     */
    @Override
    public void processFinishState(String output) {
        try {
            if (new Utility().GetStatus(mContext, output).equalsIgnoreCase("1")) {
                stateList = new StateListParser().parseJson(output);
                TimeZoneEntity timeZoneEntity = new TimeZoneEntity();
                timeZoneEntity.setId("0");
                timeZoneEntity.setName("Select State");
                timeZoneEntity.setAbbreviation("");
                stateList.add(0, timeZoneEntity);
                if (stateList != null && stateList.size() > 0) {

                    SpecialityAdapter stateListAdapter = new SpecialityAdapter(mContext, R.layout.spinner_item_search, stateList, "edit");
                    sp_state.setAdapter(stateListAdapter);

                    String stateId = us.loadSavedPreferences_string(us.stateId, mContext);
                    for (int i = 0; i < stateList.size(); i++) {
                        if (stateList.get(i).getAbbreviation().equalsIgnoreCase(stateId)) {
                            sp_state.setSelection(i);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the try/catch, so the time zone request starts whether the state list loaded,
        // failed or threw.
        new TimeZoneAsyncTask(mContext, DocProfileEdit.this).execute();
    }

    /**
     * Fills the time zone spinner and preselects the entry whose name matches the saved time zone,
     * ignoring case. A null or failed response leaves the spinner without an adapter, which
     * validate() reports as timezone_error.
     */
    @Override
    public void processFinishTimeZOne(String output) {
        if (output != null) {
            try {
                System.out.println("Response = " + output);
                if (new Utility().GetStatus(mContext, output).equalsIgnoreCase("1")) {
                    timeZoneList = new TimeZoneParser().parseJson(output);
                    if (timeZoneList != null && timeZoneList.size() > 0) {
                        timeZoneAdapter = new TimeZoneAdapter(mContext, R.layout.spinner_item_search, timeZoneList,"edit");
                        sp_timezone.setAdapter(timeZoneAdapter);

                        String timeZone_str = us.loadSavedPreferences_string(us.timeZone, mContext);
                        for (int i = 0; i < timeZoneList.size(); i++) {
                            if (timeZoneList.get(i).getName().equalsIgnoreCase(timeZone_str)) {
                                sp_timezone.setSelection(i);
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Key handling for the mobile field is delegated to Utility.onKey. Its result tells Android
     * whether the key event was consumed.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return new Utility().onKey(v, keyCode, event, txt_mobile);
    }

    /**
     * Shows the picture options popup and keeps it in the dialog field. The image handlers dismiss
     * it after an upload starts. The take-photo and upload options check runtime permission first.
     * When the permission is already held the camera or gallery opens at once; otherwise
     * onRequestPermissionsResult continues the flow. Remove only clears the ImageView on screen
     * and sends nothing to the server.
     */
    public void getpopup() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_edit_profilepic);
        ((LinearLayout) dialog.findViewById(R.id.LL_take_photo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean ans = new Utility().checkAndGrantPermission(DocProfileEdit.this, AppConstants.permissionsCamera, AppConstants.runtimePermissionCode,
                        "Camera permission is required to take your profile picture");
                if (ans) {
                    showCameraCaptureDialog();
                }
            }
        });

        ((LinearLayout) dialog.findViewById(R.id.LL_img_upload)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    boolean ans = new Utility().checkAndGrantPermission(DocProfileEdit.this, AppConstants.permissionGalleryForReading, AppConstants.runtimePermissionCode,
                            "Gallery permission is required to upload your profile picture");
                    if (ans) {
                        showGallerySelectionDialog();
                    }
                } catch (ActivityNotFoundException exception) {
                }
            }
        });
        ((TextView) dialog.findViewById(R.id.txt_remove)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profile_img.setImageBitmap(null);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Only the first permission and its result are read. Empty arrays, as when the request is
     * cancelled, return early. The first code resumes opening the camera or gallery. The two
     * "After" codes resume handling the stored returnIntentData once write access is granted. A
     * refusal clears that data and shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        if (requestCode == AppConstants.runtimePermissionCode) {
            if (permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showCameraCaptureDialog();
            } else if (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showGallerySelectionDialog();
            } else {
                Utility.showToast(DocProfileEdit.this, "Permission not granted");
            }
        }
        if (requestCode == AppConstants.runtimePermissionCodeAfterCamera) {
            if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (returnIntentData != null) {
                    onCaptureImageResult(returnIntentData);
                } else {
                    Utility.showToast(DocProfileEdit.this, "Error Occured, Try Again");
                }
            } else {
                returnIntentData = null;
                Utility.showToast(DocProfileEdit.this, "Permission not granted");
            }
        }
        if (requestCode == AppConstants.runtimePermissionCodeAfterGallery) {
            if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (returnIntentData != null) {
                    onSelectFromGalleryResult(returnIntentData);
                } else {
                    Utility.showToast(DocProfileEdit.this, "Error Occured, Try Again");
                }
            } else {
                returnIntentData = null;
                Utility.showToast(DocProfileEdit.this, "Permission not granted");
            }
        }
        Log.e("TAG", "onRequestPermissionsResult: " + permissions[0] + " == Code: " + requestCode);
    }

    /**
     * The Intent actually launched is the plain capture Intent i. With no output URI the camera
     * app returns a small bitmap in the "data" extra, which onCaptureImageResult reads. If no
     * camera app exists, the exception is swallowed and nothing happens.
     */
    public void showCameraCaptureDialog() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 0);
        intent.putExtra("aspectY", 0);
        intent.putExtra("outputX", 50);
        intent.putExtra("outputY", 50);
        try {
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(i, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Opens a chooser over images in external storage. The picked content URI comes back under
     * SELECT_FILE.
     */
    private void showGallerySelectionDialog() {
        try {
            Intent intent = new Intent(
                    Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Select File"),
                    SELECT_FILE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled pick or shot is ignored. The Intent is
     * stored before write permission is checked. If the permission is already held it is processed
     * right away; otherwise processing waits for onRequestPermissionsResult.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_FILE) {
                returnIntentData = data;
                boolean ans = new Utility().checkAndGrantPermission(DocProfileEdit.this, AppConstants.permissionGalleryForWriting, AppConstants.runtimePermissionCodeAfterGallery,
                        "Gallery permission is required to uploading picture");
                if (ans) {
                    onSelectFromGalleryResult(data);
                }
            } else if (requestCode == REQUEST_CAMERA) {
                returnIntentData = data;
                boolean ans = new Utility().checkAndGrantPermission(DocProfileEdit.this, AppConstants.permissionGalleryForWriting, AppConstants.runtimePermissionCodeAfterCamera,
                        "Gallery permission is required to uploading picture");
                if (ans) {
                    onCaptureImageResult(data);
                }
            }
        }
    }

    /**
     * Shows the camera thumbnail as a circle. It writes a reduced temp copy through Utility and
     * uploads that file with the image parameters. It dismisses the popup created by getpopup, so
     * it relies on that popup having been opened first.
     */
    private void onCaptureImageResult(Intent data) {
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        Bitmap newpic = thumbnail;
        userPic = newpic;
        Bitmap newpic1 = getcircle(newpic);

        profile_img.setImageBitmap(newpic1);
        profile_img.setVisibility(View.VISIBLE);
        image_path = new Utility().createSmallSizeTempImageWithReturnPath(cntxt, newpic, us);
        new UpdateImageAsyncTask(mContext, getImgParameters(), image_path).execute();
        dialog.dismiss();
    }

    /**
     * Resolves the picked URI to a file path through the MediaStore DATA column. It decodes the
     * file once in full to confirm it is readable. A null path or an undecodable file shows a
     * toast and returns, leaving the popup open.
     */
    private void onSelectFromGalleryResult(Intent data) {
        boolean issmall = false;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(data.getData(), projection, null, null,
                null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        final String selectedImagePath = cursor.getString(column_index);
        image_path = selectedImagePath;

        Bitmap original = selectedImagePath == null ? null : BitmapFactory.decodeFile(selectedImagePath);
        if (original == null) {
            Utility.showToast(DocProfileEdit.this, "Error Occured, Try Again");
            return;
        }
        Log.e("TAG", "onSelectFromGalleryResult: w&h " + original.getWidth() + " == " + original.getHeight());

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(selectedImagePath, options);
        int scale = 1;
        // Doubles the sample size while both halved dimensions stay at least 200 px. For example,
        // 1000x800 goes to scale 2 (500x400, both ≥200), then scale 4 (250x200), then stops
        // because 125 < 200, so about 250x200 is decoded. A 300x300 image stays at scale 1 and
        // issmall stays false.
        while (options.outWidth / scale / 2 >= 200 && options.outHeight / scale / 2 >= 200) {
            scale *= 2;
            // Need to do resize image...
            issmall = true;
        }

        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        Bitmap newpic = BitmapFactory.decodeFile(selectedImagePath, options);

        userPic = newpic;
        Bitmap newpic1 = getcircle(newpic);

        profile_img.setImageBitmap(newpic1);
        profile_img.setVisibility(View.VISIBLE);

        // Upload a reduced copy when the image was downsampled, otherwise the original file
        String finalPath = issmall
                ? new Utility().createSmallSizeTempImageWithReturnPath(cntxt, newpic, us)
                : selectedImagePath;
        new UpdateImageAsyncTask(mContext, getImgParameters(), finalPath).execute();
        dialog.dismiss();
    }

    /**
     * Returns a bitmap of the same size as the input. A circle centred on the image, with radius
     * width / 2, is drawn, and then the bitmap is drawn into it with SRC_IN, so only the part
     * inside the circle shows.
     */
    public static Bitmap getcircle(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(),
                bitmap.getHeight());
        paint.setAntiAlias(true);
        // Clears the output to transparent, so everything outside the circle keeps alpha 0 in the
        // ARGB_8888 bitmap.
        canvas.drawARGB(0, 0, 0, 0);
        // The radius is half the width. For a 100x60 bitmap the circle is centred at (50,30) with
        // radius 50, so its top and bottom are cut off by the bitmap edges.
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }


    /**
     * The image upload identifies the user by userProfileId, not the userId used as DoctorId in
     * getParameters. RoleId is the fixed string "2".
     */
    private JSONObject getImgParameters() {
        JSONObject jsonObject_main = new JSONObject();
        try {
            jsonObject_main.put("UserId", us.loadSavedPreferences_string(us.userProfileId, mContext));
            jsonObject_main.put("RoleId", "2");
            jsonObject_main.put("DeviceId", us.loadSavedPreferences_string(us.device_id, mContext));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject_main;
    }

    /**
     * Reads current and newpass, so it must be called after the dialog's OK handler has assigned
     * them. The confirmation value is not sent.
     */
    private JSONObject getChangePassParameters() {
        JSONObject jsonObject_main = new JSONObject();
        try {
            jsonObject_main.put("UserProfileId", us.loadSavedPreferences_string(us.userProfileId, mContext));
            jsonObject_main.put("OldPassword", current);
            jsonObject_main.put("NewPassword", newpass);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject_main;
    }

    /**
     * Builds the change-password dialog in a local variable that shadows the image popup field.
     * Cancel just dismisses it.
     */
    void dialog_change_password() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_change_password);
        ((TextView) dialog.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((TextView) dialog.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextInputLayout lyr_curr_pass = (TextInputLayout) dialog.findViewById(R.id.lyr_curr_pass);
                TextInputLayout lyr_new_pass = (TextInputLayout) dialog.findViewById(R.id.lyr_new_pass);
                TextInputLayout lyr_conf_pass = (TextInputLayout) dialog.findViewById(R.id.lyr_conf_pass);
                EditText txt_curr_pass = (EditText) dialog.findViewById(R.id.txt_curr_pass);
                EditText txt_new_pass = (EditText) dialog.findViewById(R.id.txt_new_pass);
                EditText txt_conf_pass = (EditText) dialog.findViewById(R.id.txt_conf_pass);

                // Each check must pass in turn: current, new and confirmation all present and
                // passing isPassword, then the new and confirmation values matching. The first
                // failure stops the chain with its field error showing and the dialog open.
                if (Utility.hasText(txt_curr_pass, lyr_curr_pass))
                    if (Utility.isPassword(txt_curr_pass, lyr_curr_pass, true))
                        if (Utility.hasText(txt_new_pass, lyr_new_pass))
                            if (Utility.isPassword(txt_new_pass, lyr_new_pass, true))
                                if (Utility.hasText(txt_conf_pass, lyr_conf_pass))
                                    if (Utility.isPassword(txt_conf_pass, lyr_conf_pass, true))
                                        if (Utility.conpaireText(txt_new_pass, txt_conf_pass, lyr_new_pass, lyr_conf_pass)) {
                                            // When offline, a toast is shown and the dialog stays
                                            // open with the input kept. When online, the values
                                            // are stored in the fields and the request starts
                                            // before the dialog closes.
                                            if (Utility.isConnectingToInternet(mactivity)) {
                                                current = txt_curr_pass.getText().toString().trim();
                                                newpass = txt_new_pass.getText().toString().trim();
                                                confpass = txt_conf_pass.getText().toString().trim();
                                                new UpdatePasswordAsyncTask(mContext, getChangePassParameters()).execute();
                                                dialog.dismiss();

                                            } else {
                                                Utility.showToast(mContext, AppConstants.net_error);
                                            }


                                        }
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        lp.copyFrom(dialog.getWindow().getAttributes());
        // The dialog is made 50 px narrower than the display. For example, a 1080 px wide screen
        // gives 1030.
        int width = wm.getDefaultDisplay().getWidth() - 50;
        lp.width = width;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialog.show();
    }

    /**
     * pYear, pMonth and pDay seed the date picker and hold the picked date. DATE_DIALOG_ID is the
     * id used with showDialog and onCreateDialog.
     */
    int pYear, pMonth, pDay, DATE_DIALOG_ID = 0;

    /**
     * Seeds the fields with today's date, then shows the managed dialog. Activity creates a
     * managed dialog only on its first showDialog for an id and reuses it after that, so only the
     * first show opens at today.
     */
    public void selectdob() {
        final Calendar c = Calendar.getInstance();
        pYear = c.get(Calendar.YEAR);
        pMonth = c.get(Calendar.MONTH);
        pDay = c.get(Calendar.DAY_OF_MONTH);
        showDialog(DATE_DIALOG_ID);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DATE_DIALOG_ID) {
            DatePickerDialog dialog = new
                    DatePickerDialog(this, myDateListener, pYear, pMonth, pDay);
            // The maximum date is now plus 10 seconds, so future dates cannot be picked while
            // today stays selectable.
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis() + 10000);
            return dialog;
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener myDateListener = new
            DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    pYear = year;
                    pMonth = monthOfYear + 1;
                    pDay = dayOfMonth;
                    updateDisplay();
                }
            };

    /**
     * Writes the date as month/day/year with no zero padding and a trailing space, for example
     * "3/7/1985 ". getParameters and update_localdata trim that space. Moving focus to rd_male
     * takes it off txt_dob, so a later tap on the field gains focus again and reopens the picker.
     */
    private void updateDisplay() {
        txt_dob.setText(
                new StringBuilder()
                        .append(pMonth).append("/")
                        .append(pDay).append("/")
                        .append(pYear).append(" "));
        rd_male.requestFocus();
    }

    /**
     * Opens the date picker only when the DOB field gains focus. Losing focus does nothing.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.txt_dob) {
            if (hasFocus)
                selectdob();
        }
    }
}
