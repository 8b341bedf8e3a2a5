/*
 * Collects a new patient's details, checks them field by field, and posts them as JSON to the
 * patient registration endpoint. While the screen opens, a time zone list is fetched in the
 * background and returned to processFinishTimeZOne, which fills the spinner and preselects the
 * device's own zone. The sign-up button runs validate, then SignUpPatientAsyncTask, whose success
 * message opens DialogMsg in MESSAGE mode and from there leads to the sign-in screen. A separate
 * signature dialog (showDigitalSignScreen, saveFile, ClearDrawing) shares drawingView,
 * drawview_img, dialog and image_path with these handlers, and shares the static
 * DrawingView.draw_status flag with DrawingView.
 */
package norbeto.vcdoctor.patient;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import norbeto.vcdoctor.AsyncTaskN.TimeZoneAsyncTask;
import norbeto.vcdoctor.BaseActivityLogin;
import norbeto.vcdoctor.R;
import norbeto.vcdoctor.SignIn;
import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.DrawingView;
import norbeto.vcdoctor.Utils.Progressdialog;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.adapter.TimeZoneAdapter;
import norbeto.vcdoctor.entity.TimeZoneEntity;
import norbeto.vcdoctor.interfaceN.AsyncResTimeZone;
import norbeto.vcdoctor.parser.JSONParser;
import norbeto.vcdoctor.parser.TimeZoneParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, key and time zone callback listener, so the fields below are written by
 * several callbacks and read by others.
 */
public class PatSignUp extends BaseActivityLogin implements View.OnClickListener, AsyncResTimeZone, View.OnKeyListener {

    EditText txt_email, txt_first_name, txt_last_name, txt_phone, txt_password, txt_re_password;
    DrawingView drawingView;
    /**
     * Path of the saved signature image; an empty string means no signature has been saved yet.
     */
    String image_path = "";
    Activity mactivity;
    /**
     * Mode keys for DialogMsg: TERMS shows the bundled terms page, while MESSAGE shows server text
     * and leaves the screen on OK.
     */
    String TERMS = "TERMS", MESSAGE = "MESSAGE";
    Dialog dialog;
    ArrayList<TimeZoneEntity> timeZoneList;
    TimeZoneAdapter timeZoneAdapter;
    Spinner sp_timezone;
    ImageView drawview_img;
    Context mContext;
    TextInputLayout lyr_email, lyr_first_name, lyr_last_name, lyr_phone,
            lyr_password, lyr_re_password;
    /**
     * Set to "" when the intent has no extras; DialogMsg compares it to "newHome" to decide
     * whether to open the sign-in screen.
     */
    String from;
    int listPos = 0;
    String speciality = "";
    String docName = "", docprofileid = "", slotePosition = "", selectedTime = "", docfees;
    /**
     * Short name of the device's time zone, used to preselect a matching spinner entry.
     */
    String localTime;
    private static String TAG = "PatSignUp";

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pat_sign_up);
        super.load_menu_bar(this, this, "Patient Sign Up");
        mactivity = this;
        mContext = this;
        // The caller's extras are copied into the fields above.
        Bundle localBundle = getIntent().getExtras();
        if (localBundle != null) {
            from = localBundle.getString("from");
            speciality = localBundle.getString("speciality");
            listPos = localBundle.getInt("listpos");
            docName = localBundle.getString("docName");
            docprofileid = localBundle.getString("docprofileid");
            slotePosition = localBundle.getString("slotePosition");
            selectedTime = localBundle.getString("selectedTime");
            docfees = localBundle.getString("docfees");
        } else {
            from = "";
        }

        // The Calendar uses GMT, but the formatter keeps the default zone, so pattern "z" gives
        // the device's local zone short name (for example "IST"), not "GMT".
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        Date currentLocalTime1 = calendar.getTime();
        SimpleDateFormat date = new SimpleDateFormat("z", Locale.getDefault());
        localTime = date.format(currentLocalTime1);

        Log.i(TAG, "onCreate: " + localTime);

        initVar();
    }

    /**
     * Binds the form views and listeners, then starts the time zone download, so it must run after
     * setContentView.
     */
    void initVar() {

        txt_email = (EditText) findViewById(R.id.txt_email);
        txt_first_name = (EditText) findViewById(R.id.txt_first_name);
        txt_last_name = (EditText) findViewById(R.id.txt_last_name);
        txt_phone = (EditText) findViewById(R.id.txt_phone);
        txt_password = (EditText) findViewById(R.id.txt_password);
        txt_re_password = (EditText) findViewById(R.id.txt_re_password);


        lyr_email = (TextInputLayout) findViewById(R.id.lyr_email);
        lyr_first_name = (TextInputLayout) findViewById(R.id.lyr_first_name);
        lyr_last_name = (TextInputLayout) findViewById(R.id.lyr_last_name);
        lyr_phone = (TextInputLayout) findViewById(R.id.lyr_phone);
        lyr_password = (TextInputLayout) findViewById(R.id.lyr_password);
        lyr_re_password = (TextInputLayout) findViewById(R.id.lyr_re_password);
        sp_timezone = (Spinner) findViewById(R.id.sp_timezone);


        txt_phone.setOnKeyListener(this);
        // Formats digits into the locale's phone layout as the user types; the key listener above
        // hands key events to Utility.onKey as well.
        txt_phone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        Button btn_sign_up = (Button) findViewById(R.id.btn_sign_up);
        btn_sign_up.setOnClickListener(this);


        TextView txt_terms = (TextView) findViewById(R.id.txt_terms);
        txt_terms.setOnClickListener(this);

        if (Utility.isConnectingToInternet(mactivity)) {

            // Passes this activity as the callback, so the result arrives in
            // processFinishTimeZOne.
            new TimeZoneAsyncTask(mContext, this).execute();

        } else {
            // Without a connection no list is loaded, the spinner stays empty, and validate later
            // rejects sign-up with the time zone toast.
            Utility.showToast(mContext, AppConstants.net_error);
        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Checks the fields in screen order and stops at the first failure, so only one error is shown
     * at a time.
     */
    @SuppressLint("NewApi")
    private boolean validate() {

        // Errors from the previous attempt are cleared first, because each check below only marks
        // its own field.
        lyr_email.setErrorEnabled(false);
        lyr_first_name.setErrorEnabled(false);
        lyr_last_name.setErrorEnabled(false);
        lyr_phone.setErrorEnabled(false);
        lyr_password.setErrorEnabled(false);
        lyr_re_password.setErrorEnabled(false);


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
        if (!Utility.hasText(txt_phone, lyr_phone)) {
            return false;
        }

        if (!Utility.isPhoneNumber(txt_phone, lyr_phone, true)) {
            return false;
        }

        if (!Utility.hasText(txt_password, lyr_password)) {
            return false;
        }
        if (!Utility.isPassword(txt_password, lyr_password, true)) {
            return false;
        }
        // Passwords go through three checks (present, format, password text rule) before the two
        // entries are compared.
        if (!Utility.hasPasswordText(txt_password, lyr_password)) {
            return false;
        }


        if (!Utility.hasText(txt_re_password, lyr_re_password)) {
            return false;
        }

        if (!Utility.isPassword(txt_re_password, lyr_re_password, true)) {
            return false;
        }
        if (!Utility.hasPasswordText(txt_re_password, lyr_re_password)) {
            return false;
        }
        if (!Utility.conpaireText(txt_password, txt_re_password, lyr_password, lyr_re_password)) {
            return false;
        }

        Spinner sp_timezone = (Spinner) findViewById(R.id.sp_timezone);
        // A negative id means there is no selection, for example because no adapter was set after
        // the list failed to load.
        final long id = sp_timezone.getSelectedItemId();
        if (id < 0) {
            Utility.showToast(mContext, AppConstants.timezone_error);
            return false;
        }
        // Id 0 is treated as the blank first row that processFinishTimeZOne inserts, so the user
        // must pick a real zone.
        if (id == 0) {
            ((TextView) sp_timezone.getSelectedView()).setError(AppConstants.timezone_error);
            sp_timezone.requestFocus();
            return false;
        }


        CheckBox chk_terms = (CheckBox) findViewById(R.id.chk_terms);
        boolean terms_status = chk_terms.isChecked();
        // The terms box must be ticked; its error is shown on the same checkbox view.
        if (!terms_status) {
            CheckBox chk_terms_req = (CheckBox) findViewById(R.id.chk_terms);
            chk_terms_req.setError("Accept terms & condition.");
            return false;
        }


        return true;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Validation runs before the network check, so field errors appear even when offline.
            case R.id.btn_sign_up:

                boolean valid = validate();
                if (valid) {

                    if (Utility.isConnectingToInternet(mactivity)) {

                        new SignUpPatientAsyncTask().execute();
                    } else {
                        Utility.showToast(mContext, AppConstants.net_error);
                    }
                }

                break;

            // Opens the terms dialog; the message argument is ignored in TERMS mode.
            case R.id.txt_terms: {
                DialogMsg("", TERMS);
            }
            break;
            default:
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first permission and result are checked; when read storage access is granted,
        // the signature dialog opens.
        if (requestCode == AppConstants.runtimePermissionCode) {
            if (permissions.length > 0 && grantResults.length > 0
                    && permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showDigitalSignScreen();
            } else {
                Utility.showToast(this, "Permission not granted");
            }
        }
    }

    /**
     * Runs the registration request: a loader shows before the call, the post runs off the UI
     * thread, and the result is handled back on the UI thread.
     */
    class SignUpPatientAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            new Progressdialog().loader(mContext, AppConstants.signup_msg);

        }

        @Override
        protected String doInBackground(String... params) {

            String result = null;
            try {
                // All fields are packed into one JSON object and sent as a single form field named
                // "json".
                JSONObject jobject = getParameters();
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("json", jobject.toString()));
                result = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.AccountApi + AppConstants.PatientRegistration, AppConstants.Method_type, nameValuePairs, mContext);


            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("sign up", "result:" + result);
            return result;

        }

        @Override
        protected void onPostExecute(String result) {

            // The loader is removed before the response is read, so it closes on failure too.
            dismiss_diaog();
            try {

                String status = new Utility().GetStatus(mContext, result);
                // Only status "1" with a "Message" key shows the dialog; any other response just
                // closes the loader.
                if (status.equalsIgnoreCase("1")) {
                    JSONObject json = new JSONObject(result);
                    if (json.has("Message")) {

                        DialogMsg(json.getString("Message"), MESSAGE);

                    }
                }


                dismiss_diaog();

            } catch (JSONException e) {
                dismiss_diaog();
                e.printStackTrace();
            }

        }

    }

    void dismiss_diaog() {
        new Progressdialog().unloader(mContext);
    }


    /**
     * Builds the request body from the trimmed field values, a fixed role, the selected zone and
     * the stored device id.
     */
    private JSONObject getParameters() {
        JSONObject jobject = new JSONObject();


        try {
            jobject.put("firstname", txt_first_name.getText().toString().trim());
            jobject.put("lastname", txt_last_name.getText().toString().trim());
            jobject.put("username", txt_email.getText().toString().trim());
            jobject.put("phoneno", txt_phone.getText().toString().trim());
            jobject.put("password", txt_password.getText().toString().trim());
            // Role "1" marks a patient; the same value is passed as "role" to SignIn after
            // success.
            jobject.put("roleID", "1");
            // The spinner position indexes timeZoneList directly, which works because the list and
            // adapter share the same order with the blank row at 0.
            jobject.put("TimeZone", timeZoneList.get(sp_timezone.getSelectedItemPosition()).getName());
            jobject.put("DeviceId", new User_settings().loadSavedPreferences_string(new User_settings().device_id, mContext));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobject;
    }


    /**
     * Fills the time zone spinner from the server response; a null result or a non-"1" status
     * leaves the spinner unset.
     */
    @Override
    public void processFinishTimeZOne(String result) {
        if (result != null) {
            try {
                System.out.println("Response = " + result);
                String status = new Utility().GetStatus(mContext, result);
                if (status.equalsIgnoreCase("1")) {
                    TimeZoneParser timeZoneParser = new TimeZoneParser();
                    timeZoneList = timeZoneParser.parseJson(result);
                    if (timeZoneList != null) {
                        if (timeZoneList.size() > 0) {
//                            Add an empty selection
//                            at the first position
                            TimeZoneEntity timeZoneEntity = new TimeZoneEntity();
                            timeZoneEntity.setId("");
                            timeZoneEntity.setName("");
                            timeZoneEntity.setAbbreviation(AppConstants.select_TimeZone);
                            timeZoneList.add(0, timeZoneEntity);
                            timeZoneAdapter = new TimeZoneAdapter(mContext, R.layout.spinner_item, timeZoneList, "signup");
                            int pos = 0;
                            // The loop has no break, so the last entry whose abbreviation contains
                            // localTime wins; if localTime is "IST" and entries 3 and 7 match, pos
                            // ends as 7, and with no match it stays 0 (the prompt).
                            for (int i = 0; i < timeZoneList.size(); i++) {
                                String abbreviation = timeZoneList.get(i).getAbbreviation();
                                if (abbreviation.contains(localTime)) {
                                    pos = i;
                                    Log.i(TAG, "processFinishTimeZOne: found: " + pos);
                                }
                                Log.i(TAG, "processFinishTimeZOne: " + abbreviation);
                            }
                            // If the parsed list is empty, no adapter is set and validate later
                            // sees a negative selected id.
                            sp_timezone.setAdapter(timeZoneAdapter);
                            sp_timezone.setSelection(pos);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // Key handling for the phone field is left entirely to Utility.onKey.
        return new Utility().onKey(v, keyCode, event, txt_phone);
    }

    /**
     * Resets the signature: forgets the saved path, clears both previews, shows the blank canvas
     * again and marks nothing as drawn.
     */
    public void ClearDrawing(View v) {
        try {
            image_path = "";
            ImageView sign_imgview = (ImageView) findViewById(R.id.sign_imgview);
            sign_imgview.setImageBitmap(null);

            // These views exist only after showDigitalSignScreen has built the dialog; before that
            // the call fails and the exception is only logged.
            drawview_img.setImageBitmap(null);
            drawview_img.setVisibility(View.GONE);
            drawingView.setVisibility(View.VISIBLE);
            DrawingView.draw_status = false;
            drawingView.Clear();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the signature and closes the dialog, or shows an error toast when nothing has been
     * drawn.
     */
    public void saveFile(View v) {

        try {
            if (DrawingView.draw_status) {
                // An existing path means a saved signature is already shown, so it is only loaded
                // into the preview again.
                if (image_path.length() > 0 && image_path != null) {
                    ImageView sign_imgview = (ImageView) findViewById(R.id.sign_imgview);
                    Bitmap bmp = BitmapFactory.decodeFile(image_path);
                    sign_imgview.setImageBitmap(bmp);
                    dialog.dismiss();
                } else {

                    // A new drawing is written by createFile, and its path is then read back from
                    // the sign_filepath preference, so that preference must hold the new file by
                    // this point.
                    drawingView.createFile(PatSignUp.this);
                    dialog.dismiss();
                    image_path = new User_settings().loadSavedPreferences_string(new User_settings().sign_filepath, mContext);
                    ImageView sign_imgview = (ImageView) findViewById(R.id.sign_imgview);
                    Bitmap bmp = BitmapFactory.decodeFile(image_path);
                    sign_imgview.setImageBitmap(bmp);
                }

            } else {
                Utility.showToast(mContext, AppConstants.digital_sign_error);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a new signature dialog each time and stores it in dialog for saveFile to dismiss.
     */
    public void showDigitalSignScreen() {
        // Reset first so that an empty canvas counts as not drawn until DrawingView sets the flag.
        DrawingView.draw_status = false;
        dialog = new Dialog(PatSignUp.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_digitalsign);

        drawingView = (DrawingView) dialog.findViewById(R.id.drawview);
        drawview_img = (ImageView) dialog.findViewById(R.id.drawview_img);

        // With a saved signature, the image replaces the canvas and the flag is set, so saveFile
        // takes its reuse branch without drawing again.
        if (image_path.length() > 0 && image_path != null) {
            DrawingView.draw_status = true;
            Bitmap bmp = BitmapFactory.decodeFile(image_path);
            drawview_img.setImageBitmap(bmp);
            drawview_img.setVisibility(View.VISIBLE);
            drawingView.setVisibility(View.GONE);
        }

        dialog.show();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    void DialogMsg(String msg, final String type) {
        final Dialog dialog1 = new Dialog(PatSignUp.this);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog1.setContentView(R.layout.dialog_msg);

        Button btn_ok = (Button) dialog1.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                // In MESSAGE mode OK also closes this screen, and opens sign-in as a patient
                // unless the caller passed "newHome".
                if (type.equalsIgnoreCase(MESSAGE)) {
                    if (!from.equals("newHome")) {
                        startActivity(new Intent(PatSignUp.this, SignIn.class).
                                putExtra("role", "1"));
                    }
                    finish();
                }
            }
        });
        if (type.equalsIgnoreCase(MESSAGE)) {
            WebView web_terms_condition = (WebView) dialog1.findViewById(R.id.web_terms_condition);
            web_terms_condition.setVisibility(View.GONE);
            TextView txt_msg = (TextView) dialog1.findViewById(R.id.txt_msg);
            txt_msg.setVisibility(View.VISIBLE);
            txt_msg.setText(msg);

        } else {
            WebView web_terms_condition = (WebView) dialog1.findViewById(R.id.web_terms_condition);
            TextView txt_msg = (TextView) dialog1.findViewById(R.id.txt_msg);
            txt_msg.setVisibility(View.GONE);
            web_terms_condition.setVisibility(View.VISIBLE);
            // Long presses are consumed so the terms page offers no text selection menu.
            web_terms_condition.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            web_terms_condition.setLongClickable(false);

            web_terms_condition.clearView();
            // The terms come from the app's assets, so they show even without a network
            // connection.
            web_terms_condition.loadUrl("file:///android_asset/terms_conditions.html");

        }
        // The transparent window background lets the dialog layout's own background show.
        dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog1.getWindow().getAttributes());
        // The width is the screen width minus 50 pixels, for example 1080 gives 1030, leaving a
        // small margin on each side.
        lp.width = wm.getDefaultDisplay().getWidth() - 50;
        dialog1.getWindow().setAttributes(lp);
        // The animation style is set on the window's current attributes after setAttributes, just
        // before show.
        dialog1.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialog1.show();
    }
}
