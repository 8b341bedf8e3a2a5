/*
 * Runs the doctor registration screen: it loads a speciality list and then a time-zone list into
 * two spinners, collects the form fields, two scanned document images and a drawn signature,
 * validates them in a fixed order and posts everything as one multipart request. The shared mode
 * field records which button started an image or signature flow, so the camera, gallery and
 * permission callbacks know whether a result belongs to the NPI scan, the licence scan or the
 * signature. The three image paths are kept in string fields, where an empty string means nothing
 * has been chosen yet. When a permission prompt interrupts a flow, onRequestPermissionsResult
 * resumes the step that the click or activity result would have run. On a success status the
 * server's message is shown, and its OK button opens SignIn with role 2.
 */
package norbeto.vcdoctor.doctor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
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

import norbeto.vcdoctor.AsyncTaskN.DoctorSpeciality;
import norbeto.vcdoctor.AsyncTaskN.TimeZoneAsyncTask;
import norbeto.vcdoctor.BaseActivityLogin;
import norbeto.vcdoctor.R;
import norbeto.vcdoctor.SignIn;
import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.DrawingView;
import norbeto.vcdoctor.Utils.Progressdialog;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.adapter.SpecialityAdapter;
import norbeto.vcdoctor.adapter.TimeZoneAdapter;
import norbeto.vcdoctor.entity.TimeZoneEntity;
import norbeto.vcdoctor.interfaceN.AsyncResDocSpeciality;
import norbeto.vcdoctor.interfaceN.AsyncResTimeZone;
import norbeto.vcdoctor.parser.JSONParser;
import norbeto.vcdoctor.parser.SpecialityDoctorParser;
import norbeto.vcdoctor.parser.TimeZoneParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click, key and two async-result interfaces itself, so the speciality and
 * time-zone tasks call back into this activity when their requests finish.
 */
public class DocSignUp extends BaseActivityLogin implements View.OnClickListener, AsyncResDocSpeciality,AsyncResTimeZone,View.OnKeyListener
{
    EditText txt_email, txt_password,txt_re_password;
    EditText txt_first_name, txt_last_name, txt_phone, txt_npi_number, txt_licence_number;
            EditText txt_fees;
    TextInputLayout lyr_email, lyr_password,lyr_re_password;
    TextInputLayout lyr_first_name, lyr_last_name, lyr_phone, lyr_npi_number, lyr_licence_number;
            TextInputLayout lyr_fees;

    TextView txt_filechoose;
    TextView txt_filechoose1;

    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell a camera
     * capture (0) from a gallery pick (1).
     */
    int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    Spinner sp_speciality, sp_timezone;
    Context mContext;
    Activity mactivity;
    Dialog dialog;
    DrawingView drawingView;
    ImageView drawview_img;

    TimeZoneAdapter timeZoneAdapter;
    /**
     * Time-zone rows with a prompt row at index 0; getParameters sends the name of the row at the
     * spinner's selected position.
     */
    ArrayList<TimeZoneEntity> timeZoneList;
    /**
     * Speciality rows stored in the same entity type used for time zones, with a prompt row at
     * index 0; getParameters sends the abbreviation of the selected row.
     */
    ArrayList<TimeZoneEntity> specialityList;

    /**
     * Local file paths of the signature, NPI scan and licence scan; an empty string means none
     * chosen, which validate rejects, and the upload turns each path into a file part.
     */
    String image_path_sign = "";
    String image_path_npi = "";
    String image_path_lice = "";
    /**
     * Set by onClick to NPI, LICENCE or SIGN before any picker or permission prompt and read
     * afterwards to route the result; MESSAGE and TERMS only choose the DialogMsg layout.
     */
    String mode="";
    String NPI="NPI";
    String LICENCE="LICENCE";
    String TERMS="TERMS";
    String MESSAGE="MESSAGE";
    String SIGN="SIGN";
    /**
     * Holds the camera or gallery result while a storage-write permission prompt is pending, so
     * onRequestPermissionsResult can finish processing it; it is cleared when that permission is
     * refused.
     */
    Intent returnIntentData = null;

    ImageView img_npinumber,img_licen_num;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_sign_up);
        super.load_menu_bar(this, this, "Doctor Sign Up");
        mactivity = this;
        mContext = this;
        // initVar has to run before the speciality fetch, because the fetch callback sets its
        // adapter on sp_speciality.
        initVar();

        if (Utility.isConnectingToInternet(mactivity))
        {
            // Only the speciality list is fetched here; processDocSpeciality starts the time-zone
            // fetch when it finishes, so the two requests run one after the other. Without a
            // connection neither spinner gets an adapter, and validate stops at the speciality
            // check with a toast.
            new DoctorSpeciality(this, this).execute();
        }
        else
        {
            Utility.showToast(mContext, AppConstants.net_error);
        }

    }

    void initVar()
    {
        img_npinumber=(ImageView)findViewById(R.id.img_npinumber);
        img_licen_num=(ImageView)findViewById(R.id.img_licen_num);

        txt_filechoose = (TextView) findViewById(R.id.txt_filechoose);
        txt_filechoose1 = (TextView) findViewById(R.id.txt_filechoose1);

        txt_email = (EditText) findViewById(R.id.txt_email);
        txt_password = (EditText) findViewById(R.id.txt_password);
        txt_re_password = (EditText) findViewById(R.id.txt_re_password);
        txt_first_name = (EditText) findViewById(R.id.txt_first_name);
        txt_last_name = (EditText) findViewById(R.id.txt_last_name);
        txt_phone = (EditText) findViewById(R.id.txt_phone);
        txt_npi_number = (EditText) findViewById(R.id.txt_npi_number);
        txt_licence_number = (EditText) findViewById(R.id.txt_licence_number);
        txt_fees = (EditText) findViewById(R.id.txt_fees);


        lyr_email = (TextInputLayout) findViewById(R.id.lyr_email);
        lyr_password = (TextInputLayout) findViewById(R.id.lyr_password);
        lyr_re_password = (TextInputLayout) findViewById(R.id.lyr_re_password);
        lyr_first_name = (TextInputLayout) findViewById(R.id.lyr_first_name);
        lyr_last_name = (TextInputLayout) findViewById(R.id.lyr_last_name);
        lyr_phone = (TextInputLayout) findViewById(R.id.lyr_phone);
        lyr_npi_number = (TextInputLayout) findViewById(R.id.lyr_npi_number);
        lyr_licence_number = (TextInputLayout) findViewById(R.id.lyr_licence_number);
        lyr_fees = (TextInputLayout) findViewById(R.id.lyr_fees);


        sp_speciality=(Spinner)findViewById(R.id.sp_speciality);
        sp_timezone=(Spinner)findViewById(R.id.sp_timezone);

        txt_phone.setOnKeyListener(this);

        findViewById(R.id.btn_sign_up).setOnClickListener(this);
        findViewById(R.id.btn_browse_npi_num).setOnClickListener(this);
        findViewById(R.id.btn_browse_licen_num).setOnClickListener(this);
        findViewById(R.id.btn_digit_sign).setOnClickListener(this);
        findViewById(R.id.txt_terms).setOnClickListener(this);

        // Clears the field whenever its whole text is exactly "0", so a zero fee cannot be
        // entered: typing 0 first empties the box, and deleting the 5 from "50" empties it too.
        // The setText call re-enters onTextChanged with an empty string, which does not match, so
        // it does not loop.
        txt_fees.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                if(charSequence.toString().equals("0"))
                {
                    txt_fees.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
        });
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view)
    {
        // The ids are tested with separate ifs; a clicked view matches at most one of them.
        if (view.getId() == R.id.btn_sign_up)
        {
            // Validation runs before the connectivity check, so field errors show even when
            // offline.
            if (validate())
            {
                if (Utility.isConnectingToInternet(mactivity))
                {
                    new SignUpDoctorAsyncTask().execute();
                }
                else
                {
                    Utility.showToast(mContext, AppConstants.net_error);
                }
            }

        }

        if(view.getId()==R.id.btn_browse_npi_num)
        {
             // mode is set before select_image so that the later camera or gallery result is
             // stored as the NPI image.
             mode=NPI;
             select_image();
        }
        if(view.getId()==R.id.btn_browse_licen_num)
        {
            mode=LICENCE;
            select_image();
        }

        if (view.getId() == R.id.btn_digit_sign)
        {
            // mode is set to SIGN before the permission check because, if a prompt is shown,
            // onRequestPermissionsResult reads mode to open the signature dialog instead of the
            // gallery picker.
            mode=SIGN;
            if(new Utility().checkAndGrantPermission(DocSignUp.this,
                    AppConstants.permissionGalleryForReading,
                    AppConstants.runtimePermissionCode,
                    "Gallery permission is required to upload digital sign"))
            {
                showDigitalSignScreen();
            }
        }
        if(view.getId()==R.id.txt_terms)
        {
                // The TERMS type loads the bundled terms page; its OK button only closes the
                // dialog.
                DialogMsg("",TERMS);
        }
    }

    private boolean validate()
    {
        // Errors left from an earlier attempt are cleared first. Each check below returns at the
        // first failure, so one error shows at a time, in the order email, passwords, names, fee,
        // speciality, phone, NPI, licence, time zone, signature, terms.
        lyr_email.setErrorEnabled(false);
        lyr_password.setErrorEnabled(false);
        lyr_re_password.setErrorEnabled(false);
        lyr_first_name.setErrorEnabled(false);
        lyr_last_name.setErrorEnabled(false);
        lyr_phone.setErrorEnabled(false);
        lyr_npi_number.setErrorEnabled(false);
        lyr_licence_number.setErrorEnabled(false);
        lyr_fees.setErrorEnabled(false);


        if (!Utility.hasText(txt_email, lyr_email))
        {
            return false;
        }

        if (!Utility.isEmailAddress(txt_email, lyr_email, true))
        {
            return false;
        }

        if (!Utility.hasText(txt_password, lyr_password))
        {
            return false;
        }

        if (!Utility.isPassword(txt_password, lyr_password, true))
        {
            return false;
        }

        if(!Utility.hasPasswordText(txt_password, lyr_password))
        {
            return false;
        }

        if (!Utility.hasText(txt_re_password, lyr_re_password))
        {
            return false;
        }

        if (!Utility.isPassword(txt_re_password, lyr_re_password, true))
        {
            return false;
        }

        if(!Utility.hasPasswordText(txt_re_password, lyr_re_password))
        {
            return false;
        }

        // The two password fields are compared only after each has passed its own checks.
        if(!Utility.conpaireText(txt_password,txt_re_password,lyr_password,lyr_re_password))
        {
            return false;
        }


        if (!Utility.hasText(txt_first_name, lyr_first_name))
        {
            return false;
        }

        if (!Utility.hasText(txt_last_name, lyr_last_name))
        {
            return false;
        }

        if(!Utility.hasText(txt_fees, lyr_fees))
        {
            return false;
        }

        Spinner spinner_role = (Spinner) findViewById(R.id.sp_speciality);
        // No adapter means the speciality list never loaded (no network, or a status other than
        // "1"), so a toast is shown instead of a field error.
        if (spinner_role.getAdapter() == null)
        {
            Utility.showToast(mContext, AppConstants.speciality_error);
            return false;
        }
        // A selected item id of 0 is rejected; the prompt row sits at position 0 of the list.
        if (spinner_role.getSelectedItemId() == 0)
        {
            // The error is placed on the spinner's selected row view, cast to TextView.
            TextView errorText = (TextView) sp_speciality.getSelectedView();
            errorText.setError(AppConstants.speciality_error);
            sp_speciality.requestFocus();
            return false;
        }

        if (!Utility.hasText(txt_phone, lyr_phone))
        {
            return false;
        }

        if (!Utility.isPhoneNumber(txt_phone, lyr_phone, true))
        {
            return false;
        }

        if (!Utility.hasText(txt_npi_number, lyr_npi_number))
        {
            return false;
        }

        // A typed NPI number is not enough: a scanned NPI image must also be chosen, and the error
        // goes on the browse button.
        if (image_path_npi.length() <= 0)
        {
            TextView btn_browse_npi_num=(TextView)findViewById(R.id.btn_browse_npi_num);
            btn_browse_npi_num.setError("NPI Number is required.");
            return false;
        }

        if (!Utility.hasText(txt_licence_number, lyr_licence_number))
        {
            return false;
        }

        if (image_path_lice.length() <= 0)
        {
            TextView btn_browse_licen_num=(TextView)findViewById(R.id.btn_browse_licen_num);
            btn_browse_licen_num.setError("Licence Number is required.");
            return false;
        }

        // The comparison ignores case, so an NPI "ab12" and a licence "AB12" are rejected as the
        // same number.
        if(txt_npi_number.getText().toString().equalsIgnoreCase(txt_licence_number.getText().toString()))
        {
            lyr_npi_number.setError("NPI Number & Licence Number should not same.");
            txt_npi_number.requestFocus();
            return false;
        }

        Spinner timezone = (Spinner) findViewById(R.id.sp_timezone);
        if (timezone.getAdapter() == null)
        {
            Utility.showToast(mContext, AppConstants.timezone_error);
            return false;
        }
        if (timezone.getSelectedItemId() == 0)
        {
            TextView errorText = (TextView) sp_timezone.getSelectedView();
            errorText.setError(AppConstants.timezone_error);
            sp_timezone.requestFocus();
            return false;
        }

        // image_path_sign is set only by saveFile, so the signature dialog must have been saved,
        // not just drawn.
        if (image_path_sign.length() <= 0)
        {
            TextView btn_digit_sign=(TextView)findViewById(R.id.btn_digit_sign);
            btn_digit_sign.setError("Digital signature is required.");

            return false;
        }

        CheckBox chk_terms=(CheckBox)findViewById(R.id.chk_terms);
        if(!chk_terms.isChecked())
        {
            chk_terms.setError("Accept terms & condition.");
            return false;
        }
        return true;
    }

    @Override
    public void processFinishTimeZOne(String result)
    {
        if (result != null)
        {
            try
            {
                System.out.println("Response = " + result);

                String json = result;
                // Only a status of "1" with a non-empty list fills the spinner; any other status,
                // a null result or a parse error leaves sp_timezone without an adapter, which
                // validate reports.
                String status = new Utility().GetStatus(mContext, json);
                if (status.equalsIgnoreCase("1"))
                {
                    TimeZoneParser parser = new TimeZoneParser();
                    timeZoneList = parser.parseJson(json);
                    if (timeZoneList != null && timeZoneList.size() > 0)
                    {
                        // The prompt row has an empty id and name and shows the select text
                        // through its abbreviation; validate rejects it when selected.
                        TimeZoneEntity timeZoneEntity = new TimeZoneEntity();
                        timeZoneEntity.setId("");
                        timeZoneEntity.setName("");
                        timeZoneEntity.setAbbreviation(AppConstants.select_TimeZone);
                        timeZoneList.add(0, timeZoneEntity);
                        timeZoneAdapter = new TimeZoneAdapter(mContext, R.layout.spinner_item, timeZoneList,"signup");
                        sp_timezone.setAdapter(timeZoneAdapter);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }


    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent)
    {
        // Key handling for the phone field is delegated to Utility.onKey, with txt_phone passed
        // in.
        return new Utility().onKey(view, keyCode, keyEvent, txt_phone);
    }

    void dismiss_diaog()
    {
        // Closes the loader that SignUpDoctorAsyncTask.onPreExecute opened through
        // Progressdialog.loader.
        Progressdialog progressdialog = new Progressdialog();
        progressdialog.unloader(mContext);
    }

    private JSONObject getParameters()
    {
        // Builds the registration JSON from the trimmed form fields; the fee is sent untrimmed,
        // and roleID is fixed at "2", the same value DialogMsg passes to SignIn as the role.
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject = new JSONObject();
            jsonObject.put("firstname", txt_first_name.getText().toString().trim());
            jsonObject.put("lastname", txt_last_name.getText().toString().trim());
            jsonObject.put("username", txt_email.getText().toString().trim());
            jsonObject.put("phoneno", txt_phone.getText().toString().trim());
            jsonObject.put("password",txt_password.getText().toString().trim());
            jsonObject.put("NPINo", txt_npi_number.getText().toString().trim());
            jsonObject.put("License", txt_licence_number.getText().toString().trim());
            jsonObject.put("PhysicianFee",txt_fees.getText().toString());
            jsonObject.put("roleID","2");
            // Both lookups use the spinner position as a list index, which lines up because each
            // adapter was built from this same list, prompt row included.
            jsonObject.put("TimeZone", timeZoneList.get(sp_timezone.getSelectedItemPosition()).getName());
            jsonObject.put("Speciality", specialityList.get(sp_speciality.getSelectedItemPosition()).getAbbreviation());
            // DeviceId is read from saved preferences under the device_id key.
            jsonObject.put("DeviceId", new User_settings().loadSavedPreferences_string(new User_settings().device_id,mContext));

        }
        catch (JSONException e)
        {
            // On a JSONException the object is returned with whatever fields were put before the
            // failure.
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public void processDocSpeciality(String result)
    {

        try
        {
            String json = result;
            // A status of "1" with a non-empty list fills the speciality spinner; otherwise the
            // spinner keeps no adapter.
            String status = new Utility().GetStatus(mContext, json);
            if (status.equalsIgnoreCase("1"))
            {
                SpecialityDoctorParser parser = new SpecialityDoctorParser();
                specialityList = parser.parseJson(json);
                if (specialityList != null && specialityList.size() > 0)
                {
                    // The prompt row shows the select text through its name and has an empty
                    // abbreviation, the field that getParameters sends; validate rejects it when
                    // selected.
                    TimeZoneEntity timeZoneEntity = new TimeZoneEntity();
                    timeZoneEntity.setId("");
                    timeZoneEntity.setName(AppConstants.select_Speciality);
                    timeZoneEntity.setAbbreviation("");
                    specialityList.add(0, timeZoneEntity);
                    SpecialityAdapter specialityAdapter = new SpecialityAdapter(mContext, R.layout.spinner_item_search, specialityList, "signup");
                    sp_speciality.setAdapter(specialityAdapter);
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // The time-zone fetch starts here once the speciality result has been handled, whether or
        // not the JSON parsed; this is the only place it is started.
        TimeZoneAsyncTask timeZoneAsyncTask = new TimeZoneAsyncTask(mContext, DocSignUp.this);
        timeZoneAsyncTask.execute();
    }


    /**
     * Posts the form off the main thread: a loader is shown first, the body is built and sent in
     * doInBackground, and onPostExecute closes the loader and handles the status.
     */
    class SignUpDoctorAsyncTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            Progressdialog progressdialog = new Progressdialog();
            progressdialog.loader(mContext, AppConstants.signup_msg);

        }

        @Override
        protected String doInBackground(String... params)
        {
            String result = null;

            try
            {
                // getParameters builds a new object on each call, and it is called below for the
                // request body.
                System.out.println("res = sending sign up request");

                // BROWSER_COMPATIBLE mode; the JSON goes in a text part named "json" encoded as
                // UTF-8, followed by the file parts Signature, ScanedLicence and scanedNPI built
                // from the three stored paths.
                MultipartEntity multipartEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
                multipartEntity.addPart("json", new StringBody(
                getParameters().toString(), Charset.forName("UTF-8")));
                multipartEntity.addPart("Signature",new FileBody(new File(image_path_sign)));
                multipartEntity.addPart("ScanedLicence",new FileBody(new File(image_path_lice)));
                multipartEntity.addPart("scanedNPI",new FileBody(new File(image_path_npi)));

                // The URL is BASE_URL + AccountApi + PatientRegistration with the configured
                // method type; any exception leaves result null, which is still logged and
                // returned.
                result = JSONParser.HttpRequestImage(AppConstants.BASE_URL + AppConstants.AccountApi + AppConstants.PatientRegistration, AppConstants.Method_type,multipartEntity,mContext);

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            Log.e("sign up","result:"+result);
            return result;
        }

        @Override
        protected void onPostExecute(String result)
        {
            dismiss_diaog();

            try
            {

                // The temp images are removed only after a successful response, so a retry can
                // still upload them.
                String json = result;
                String status = new Utility().GetStatus(mContext, json);
                // On status "1", a Message field in the reply is shown in a MESSAGE dialog whose
                // OK opens SignIn; on any other status nothing beyond closing the loader happens
                // here.
                if (status.equalsIgnoreCase("1"))
                {
                    new Utility().deleteSmallSizeTempImage(mContext);
                    JSONObject jsonObject=new JSONObject(json);
                    if(jsonObject.has("Message"))
                    {
                        String message=jsonObject.getString("Message");
                        DialogMsg(message,MESSAGE);
                    }

                }
                dismiss_diaog();
            }
            catch (Exception e)
            {

                // A null result or a malformed reply ends here, with the loader closed.
                dismiss_diaog();
                e.printStackTrace();
            }
        }
    }

//----------------------------------------------BROWSER IMAGE

    void select_image() {
        // Offers camera, gallery or cancel; the choice is matched by its label text, so the
        // strings in items and in the checks below must stay identical.
        final CharSequence[] items = {"Take Photo", "Choose from Library",
                "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {

                // If the camera permission is already held the camera starts now; otherwise
                // onRequestPermissionsResult starts it after the grant.
                if(new Utility().checkAndGrantPermission(
                        DocSignUp.this,
                        AppConstants.permissionsCamera,
                        AppConstants.runtimePermissionCode,
                        "Camera permission is required to take picture"))
                {
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // The capture intent carries no output location, so the result holds only the
                    // small bitmap in the "data" extra that onCaptureImageResult reads.
                    startActivityForResult(intent, REQUEST_CAMERA);
                }
                } else if (items[item].equals("Choose from Library"))
                {
                if(new Utility().checkAndGrantPermission(
                        DocSignUp.this,
                        AppConstants.permissionGalleryForReading,
                        AppConstants.runtimePermissionCode,
                        "Gallery permission is required to upload  picture"))
                {
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(
                            Intent.createChooser(intent, "Select File"),
                            SELECT_FILE);
                    }
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers are ignored, leaving the earlier path for that mode unchanged.
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == SELECT_FILE)
            {
                // The intent is saved first so that, if the write-permission prompt appears,
                // onRequestPermissionsResult can process it under the AfterGallery request code.
                returnIntentData = data;
                if(new Utility().checkAndGrantPermission(
                        DocSignUp.this,
                        AppConstants.permissionGalleryForWriting,
                        AppConstants.runtimePermissionCodeAfterGallery,
                        "Gallery permission is required to uploading picture"))
                {
                    onSelectFromGalleryResult(data);
                }

            }
            else if (requestCode == REQUEST_CAMERA)
            {
                // Saved for the same reason, resumed under the AfterCamera request code.
                returnIntentData = data;
                if(new Utility().checkAndGrantPermission(
                        DocSignUp.this,
                        AppConstants.permissionGalleryForWriting,
                        AppConstants.runtimePermissionCodeAfterCamera,
                        "Gallery permission is required to uploading picture"))
                {
                    onCaptureImageResult(data);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the prompt is cancelled, is ignored.
        if(permissions.length==0 || grantResults.length==0)
        {
            return;
        }
        // One request code serves camera, gallery reading and the signature button, so the branch
        // is chosen by the name of the first permission and, for the signature, by mode. Only the
        // first entry of each array is read.
        if(requestCode== AppConstants.runtimePermissionCode)
        {
            if(permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0]==PackageManager.PERMISSION_GRANTED)
            {
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, REQUEST_CAMERA);
            }
            else if(mode.equalsIgnoreCase(SIGN) && permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[0]==PackageManager.PERMISSION_GRANTED)
            {
                showDigitalSignScreen();
            }
            else if(permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[0]==PackageManager.PERMISSION_GRANTED)
            {
                Intent intent = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(
                        Intent.createChooser(intent, "Select File"),
                        SELECT_FILE);
            }
            else
            {
                Utility.showToast(this,"Permission not granted");
            }
        }

        // Resumes the camera result saved in onActivityResult once the write permission is
        // granted.
        if(requestCode==AppConstants.runtimePermissionCodeAfterCamera)
        {
            if(permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0]==PackageManager.PERMISSION_GRANTED)
            {
                if(returnIntentData!=null)
                {
                    onCaptureImageResult(returnIntentData);
                }
                else
                {
                    Utility.showToast(this,"Error occured");
                }
            }
            else
            {
                returnIntentData = null;
                Utility.showToast(this,"Permission not granted");
            }
        }

        // Resumes the gallery result the same way.
        if(requestCode==AppConstants.runtimePermissionCodeAfterGallery)
        {
            if(permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0]==PackageManager.PERMISSION_GRANTED)
            {
                if(returnIntentData!=null)
                {
                    onSelectFromGalleryResult(returnIntentData);
                }
                else
                {
                    Utility.showToast(this,"Error occured");
                }
            }
            else
            {
                returnIntentData = null;
                Utility.showToast(this,"Permission not granted");
            }
        }
        Log.e("TAG", "onRequestPermissionsResult: "+permissions[0]+" == Code: "+requestCode);
    }

    private void onCaptureImageResult(Intent data) {
        // Reads the thumbnail bitmap from the "data" extra of the capture result.
        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);


        // The camera bitmap is written to a temp file because the upload needs a file path.
        // onPostExecute removes these temp images after a successful request.
        String destination_tmp_path=new Utility().createSmallSizeTempImageWithReturnPath(this,bitmap,new User_settings());


        // Only NPI or LICENCE mode stores the temp path and preview; each shows the file name and
        // the bitmap next to its field.
        if(mode.equalsIgnoreCase(NPI))
        {
            image_path_npi=destination_tmp_path;
            // The last segment after "/" becomes the shown file name, e.g. "/a/b/IMG_1.jpg" gives
            // "IMG_1.jpg".
            String array[]=image_path_npi.split("/");
            txt_filechoose.setText(array[array.length-1]);

            BitmapDrawable bitmapDrawable=new BitmapDrawable(getResources(),bitmap);
            img_npinumber.setBackgroundDrawable(bitmapDrawable);
            img_npinumber.setVisibility(View.VISIBLE);

        }
        if(mode.equalsIgnoreCase(LICENCE))
        {
            image_path_lice=destination_tmp_path;
            String array[]=image_path_lice.split("/");
            txt_filechoose1.setText(array[array.length-1]);

            BitmapDrawable bitmapDrawable=new BitmapDrawable(getResources(),bitmap);
            img_licen_num.setBackgroundDrawable(bitmapDrawable);
            img_licen_num.setVisibility(View.VISIBLE);

        }

       }

    @SuppressWarnings("deprecation")
    private void onSelectFromGalleryResult(Intent data)
    {
        String[] projection = {MediaStore.Images.Media.DATA};
        // Resolves the picked content URI to a file path through the DATA column; a null path
        // shows an error and keeps the earlier selection.
        Cursor cursor = managedQuery(data.getData(), projection, null,null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String selectedImagePath = cursor.getString(column_index);
        if(selectedImagePath==null)
        {
            Utility.showToast(this,"Error occured");
            return;
        }

        BitmapFactory.Options options;
        options = new BitmapFactory.Options();
        // The first decode reads only the bounds, so outWidth and outHeight are known without
        // loading pixels.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(selectedImagePath,
                options);
        final int REQUIRED_SIZE = 200;
        int scale = 1;
        // Doubles the sample size while halving still leaves both sides at least 200 px: a
        // 1600x1200 image stops at scale 4 and a 400x300 preview, since halving again would give a
        // height of 150.
        while (options.outWidth / scale / 2 >= REQUIRED_SIZE
                && options.outHeight / scale / 2 >= REQUIRED_SIZE)
            scale *= 2;
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(selectedImagePath, options);
        // Unlike the camera path, the original gallery file path is stored and uploaded; only the
        // preview bitmap is downscaled.
        String destination_tmp_path = selectedImagePath;
        if(mode.equalsIgnoreCase(NPI))
        {
            image_path_npi=destination_tmp_path;
            String array[]=image_path_npi.split("/");
            txt_filechoose.setText(array[array.length-1]);

            BitmapDrawable bitmapDrawable=new BitmapDrawable(getResources(),bitmap);
            img_npinumber.setBackgroundDrawable(bitmapDrawable);
            img_npinumber.setVisibility(View.VISIBLE);

        }
        if(mode.equalsIgnoreCase(LICENCE))
        {
            image_path_lice=destination_tmp_path;
            String array[]=image_path_lice.split("/");
            txt_filechoose1.setText(array[array.length-1]);

            BitmapDrawable bitmapDrawable=new BitmapDrawable(getResources(),bitmap);
            img_licen_num.setBackgroundDrawable(bitmapDrawable);
            img_licen_num.setVisibility(View.VISIBLE);

        }

    }


//-----------------------------------DIGITAL SIGN
public void ClearDrawing(View view)
{
    // Empties the saved signature path so the next save writes a new file, hides the earlier
    // image, shows the drawing surface again and resets draw_status so an empty canvas cannot be
    // saved.
    try
    {
        //Clear Drawing
        image_path_sign = "";
        final ImageView imageView=(ImageView)findViewById(R.id.sign_imgview);
        imageView.setImageBitmap(null);
        drawview_img.setImageBitmap(null);
        drawview_img.setVisibility(View.GONE);
        drawingView.setVisibility(View.VISIBLE);

        drawingView.Clear();
        DrawingView.draw_status=false;
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }
}

public void saveFile(View view)
{
    try
    {

        //Save the drawn signature and show it

        if(DrawingView.draw_status)
        {
            // An existing path means the dialog opened showing that saved image, so it is shown
            // again without writing a new file.
            if (image_path_sign.length() > 0 && image_path_sign != null)
            {
                Bitmap original_bitmap = BitmapFactory.decodeFile(image_path_sign);
                ImageView imageView=(ImageView)findViewById(R.id.sign_imgview);
                imageView.setImageBitmap(original_bitmap);

                dialog.dismiss();
            }
            else
            {
                // createFile runs first; its result is not used, and the new path is taken
                // afterwards from the sign_filepath preference.
                drawingView.createFile(this);

                dialog.dismiss();

                image_path_sign = new User_settings().loadSavedPreferences_string(new User_settings().sign_filepath, mContext);
                Bitmap original_bitmap = BitmapFactory.decodeFile(image_path_sign);
                ImageView imageView=(ImageView)findViewById(R.id.sign_imgview);
                imageView.setImageBitmap(original_bitmap);
            }
        }
        else
        {

            // draw_status false means nothing has been drawn, so a toast asks for a signature and
            // the dialog stays open.
            Utility.showToast(mContext, AppConstants.digital_sign_error);
        }
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }
}


    public void showDigitalSignScreen()
    {
        // Resets draw_status so saving needs fresh drawing, unless a saved signature exists; then
        // the flag is set true, the saved image replaces the drawing surface, and saveFile accepts
        // it as it is.
        DrawingView.draw_status=false;
        // The new dialog replaces the field that saveFile dismisses, and drawingView and
        // drawview_img point into this dialog's views.
        dialog=new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_digitalsign);
        drawingView=(DrawingView)dialog.findViewById(R.id.drawview);
        drawview_img=(ImageView)dialog.findViewById(R.id.drawview_img);

        if(image_path_sign.length()>0 && image_path_sign!=null)
        {

            DrawingView.draw_status=true;

            Bitmap original_bitmap = BitmapFactory.decodeFile(image_path_sign);
            drawview_img.setImageBitmap(original_bitmap);
            drawview_img.setVisibility(View.VISIBLE);
            drawingView.setVisibility(View.GONE);
        }

        dialog.show();
    }


//--------------------------------Message Dialog
    void DialogMsg(String message ,final String type)
    {
        // This local dialog shadows the field, so the signature dialog stays referenced by the
        // field.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_msg);

        Button btn_ok=(Button)dialog.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();

               // Only the MESSAGE type leaves the screen: it opens SignIn with role "2" and
               // finishes this activity.
               if(type.equalsIgnoreCase(MESSAGE))
               {
                   startActivity(new Intent(DocSignUp.this, SignIn.class).putExtra("role", "2"));
                   DocSignUp.this.finish();
               }
            }
        });

        // MESSAGE shows plain text and hides the WebView; any other type hides the text and loads
        // the bundled terms page.
        if(type.equalsIgnoreCase(MESSAGE))
        {
            WebView wb=(WebView)dialog.findViewById(R.id.web_terms_condition);
            wb.setVisibility(View.GONE);
            TextView textView=(TextView)dialog.findViewById(R.id.txt_msg);
            textView.setVisibility(View.VISIBLE);
            textView.setText(message);
        }
        else
        {
            final WebView wb=(WebView)dialog.findViewById(R.id.web_terms_condition);
            TextView textView=(TextView)dialog.findViewById(R.id.txt_msg);
            textView.setVisibility(View.GONE);
            wb.setVisibility(View.VISIBLE);

            // Consuming long clicks keeps the WebView from starting text selection.
            wb.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View view) {
                    return true;
                }
            });
            wb.setLongClickable(false);
            wb.clearView();
            wb.loadUrl("file:///android_asset/terms_conditions.html");

        }


        dialog.getWindow().setBackgroundDrawable(
        new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The absolute width of the available display size in pixels.
        params.copyFrom(dialog.getWindow().getAttributes());
        // The dialog is made 50 pixels narrower than the display width.
        params.width = windowManager.getDefaultDisplay().getWidth()-50;

        dialog.getWindow().setAttributes(params);
        // The animation style is set on the window's current attributes after setAttributes and
        // before show.
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialog.show();
    }

}
