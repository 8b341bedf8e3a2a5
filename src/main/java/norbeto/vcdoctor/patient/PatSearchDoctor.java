/*
 * Lets a patient search doctors by speciality, name, city, state, zip and a time window, and shows
 * the matches in a paged list. From that list the patient can add or remove a doctor from the care
 * team, or ask a doctor a question with up to three attached images. On create, the speciality
 * result arrives in processDocSpeciality, which fills the speciality spinner, starts the state
 * list request and then runs GetDoctorListHandler for page 1; scrolling to the end of the list
 * fetches later pages, gated by pageindex and loading. Images go through show_dialog, getpopup and
 * the permission and activity-result callbacks into imagepath1 to imagepath3, and
 * AddDoctorToCareTeam uploads them with the question tag once GetAvailableQuestion, and
 * CheckWalletBalance when no free questions remain, have shown the question dialog.
 */
package norbeto.vcdoctor.patient;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.swipe.util.Attributes;

import norbeto.vcdoctor.AsyncTaskN.DoctorSpeciality;
import norbeto.vcdoctor.AsyncTaskN.StateListAsyncTask;
import norbeto.vcdoctor.BaseActivityApp;
import norbeto.vcdoctor.R;
import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.DividerItemDecoration;
import norbeto.vcdoctor.Utils.ProgressWheel;
import norbeto.vcdoctor.Utils.Progressdialog;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.Utils.custom_calender.SlideDateTimeListener;
import norbeto.vcdoctor.Utils.custom_calender.SlideDateTimePicker;
import norbeto.vcdoctor.adapter.SearchDoctorAdapter;
import norbeto.vcdoctor.adapter.SpecialityAdapter;
import norbeto.vcdoctor.entity.SearchDoctorEntity;
import norbeto.vcdoctor.entity.TimeZoneEntity;
import norbeto.vcdoctor.interfaceN.AsyncResDocSpeciality;
import norbeto.vcdoctor.interfaceN.AsyncResState;
import norbeto.vcdoctor.parser.JSONParser;
import norbeto.vcdoctor.parser.SearchDoctorParser;
import norbeto.vcdoctor.parser.SpecialityDoctorParser;
import norbeto.vcdoctor.parser.StateListParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AsyncResDocSpeciality so that passing this activity to DoctorSpeciality lets the
 * speciality result come back through processDocSpeciality. Implements OnClickListener so that one
 * onClick handles the search button and both time fields.
 */
public class PatSearchDoctor extends BaseActivityApp implements View.OnClickListener, AsyncResDocSpeciality {

    /**
     * Both spinners are read by position in getDoctorListParameters, so their adapters must list
     * entries in the same order as specialityList and stateList.
     */
    Spinner sp_doctor_speciality, sp_state;
    EditText txt_doc_name, txt_city, txt_zip_code;
    RecyclerView recycle_doctor_list;
    /**
     * Each list holds a placeholder at index 0 followed by the parsed entries. stateList stays
     * null until the state request succeeds, and that request only starts after specialities load.
     */
    ArrayList<TimeZoneEntity> specialityList, stateList;
    /**
     * Static and public, so code outside this activity can read the current results. onCreate
     * starts each activity with a new empty list. A page-1 result replaces the reference, later
     * pages append to it, and the care-team and question requests look doctors up in it by the
     * position they are given.
     */
    public static ArrayList<SearchDoctorEntity> doctor_list = new ArrayList<>();
    /**
     * Set only when a page-1 result arrives; later pages add rows to doctor_list and call
     * notifyDataSetChanged on this adapter.
     */
    public static SearchDoctorAdapter mAdapter;
    LinearLayoutManager mLayoutManager;
    Activity mcontext;
    //for date time
    private SimpleDateFormat mFormatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa", Locale.US);
    TextView txt_start_time, txt_end_time;
    /**
     * Source of the saved profile id, device id, zip, time zone and question charge that go into
     * the request bodies.
     */
    User_settings user_settings = new User_settings();
    /**
     * One-based page number sent as pageIndex. The search button and a successful add or remove
     * reset it to 1, and the scroll listener raises it by one. GetDoctorListHandler reads it
     * twice, once to build the request and again in onPostExecute to choose between replacing and
     * appending rows.
     */
    int pageindex = 1;
    /**
     * Allows the scroll listener to request another page only while true. A page-1 result or a
     * non-empty later page sets it back to true.
     */
    private boolean loading = true;
    /**
     * Filled on each downward scroll from the layout manager; kept as fields but only used inside
     * the scroll listener.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pat_search_doctor);
        load_menu_bar(this, this, "Search Doctor");
        mcontext = this;
        // The field is static, so without this reset a new instance would start with the rows of
        // an earlier search.
        doctor_list = new ArrayList<>();
        txt_doc_name = (EditText) findViewById(R.id.txt_doc_name);
        txt_city = (EditText) findViewById(R.id.txt_city);
        txt_zip_code = (EditText) findViewById(R.id.txt_zip_code);
        txt_start_time = (TextView) findViewById(R.id.txt_start_time);
        txt_end_time = (TextView) findViewById(R.id.txt_end_time);
        sp_state = (Spinner) findViewById(R.id.sp_state);
        sp_doctor_speciality = (Spinner) findViewById(R.id.sp_doctor_speciality);
        recycle_doctor_list = (RecyclerView) findViewById(R.id.recycle_doctor_list);
        // The scroll listener reads child count, item count and first visible position from this
        // same manager.
        mLayoutManager = new LinearLayoutManager(mcontext);
        recycle_doctor_list.setLayoutManager(mLayoutManager);
        recycle_doctor_list.addItemDecoration(new DividerItemDecoration(mcontext, LinearLayoutManager.VERTICAL));
        Button btn_doc_search = (Button) findViewById(R.id.btn_doc_search);
        btn_doc_search.setOnClickListener(this);
        // With no connection the speciality request is skipped, and the automatic first search
        // never runs, because processDocSpeciality is what starts it.
        if (Utility.isConnectingToInternet(mcontext)) {
            ((ProgressWheel) findViewById(R.id.progress_wheel)).setVisibility(View.GONE);
            // Passing this activity as the listener routes the speciality response into
            // processDocSpeciality.
            new DoctorSpeciality(mcontext, PatSearchDoctor.this).execute();
        } else
            Utility.showToast(mcontext, AppConstants.net_error);

        // The manager was set a few lines above, so this branch is taken whenever onCreate runs.
        if (recycle_doctor_list.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recycle_doctor_list.getLayoutManager();


            recycle_doctor_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Only a downward scroll can ask for the next page. Any scroll that reaches
                    // the end of the list while loading is true bumps pageindex and starts one
                    // more fetch. loading is cleared while that fetch runs and set again only when
                    // it brings rows, so no second request starts meanwhile or after the last page.
                    if (dy > 0) //check for scroll down
                    {
                        // Example: 10 rows on screen, the first visible at position 5 and 15 in
                        // all gives 10 + 5 >= 15, so the end has been reached and the next page is
                        // requested.
                        visibleItemCount = mLayoutManager.getChildCount();
                        totalItemCount = mLayoutManager.getItemCount();
                        pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                        if (loading) {
                            // The >= also covers layouts where the counts overshoot, so a short
                            // list that fits on screen still triggers on a downward scroll.
                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                if (Utility.isConnectingToInternet(mcontext)) {
                                    // Cleared before the task starts so further scroll events
                                    // during the fetch cannot start duplicate requests for the
                                    // same or the next page.
                                    loading = false;
                                    pageindex = pageindex + 1;
                                    ((ProgressWheel) findViewById(R.id.progress_wheel)).setVisibility(View.VISIBLE);
                                    new GetDoctorListHandler().execute();
                                } else
                                    Utility.showToast(mcontext, AppConstants.net_error);

                            }
                        }
                    }
                }
            });
        }
        // Both time fields act as buttons that open a date-time picker through onClick.
        txt_start_time.setOnClickListener(this);
        txt_end_time.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {

        // Dispatches by view id among the search button and the two time fields; clicks from other
        // views do nothing.
        switch (view.getId()) {

            case R.id.btn_doc_search:
                // Page 1 makes onPostExecute replace the list and adapter and set loading again,
                // so a new search also restarts paging after the last page was reached.
                pageindex = 1;
                if (Utility.isConnectingToInternet(mcontext)) {
                    new GetDoctorListHandler().execute();
                } else
                    Utility.showToast(mcontext, AppConstants.net_error);
                break;
            case R.id.txt_start_time:
                // The picker opens at the current date and time and writes its choice back through
                // the listener.
                new SlideDateTimePicker.Builder(getSupportFragmentManager())
                        .setListener(new SlideDateTimeListener() {
                            @Override
                            public void onDateTimeSet(Date date) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTimeInMillis(date.getTime());
                                // Seconds are zeroed so the formatted text always ends in ":00".
                                calendar.set(Calendar.SECOND, 0);
                                txt_start_time.setText(mFormatter.format(calendar.getTime()));
                            }
                        })
                        .setInitialDate(new Date())
                        .build()
                        .show();
                break;
            case R.id.txt_end_time:
                // The end picker needs the start value to set its earliest selectable date.
                final String start_time = txt_start_time.getText().toString();
                if(!TextUtils.isEmpty(start_time)) {
                    new SlideDateTimePicker.Builder(getSupportFragmentManager())
                            .setListener(new SlideDateTimeListener() {
                                @Override
                                public void onDateTimeSet(Date date) {
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTimeInMillis(date.getTime());
                                    calendar.set(Calendar.SECOND, 0);
                                    txt_end_time.setText(mFormatter.format(calendar.getTime()));
                                }
                            })
                            .setInitialDate(new Date())
                            .setMinDate(new Date(start_time))
                            .build()
                            .show();
                }else Utility.showToast(this, "First select start date time");
                break;

        }
    }

    @Override
    public void processDocSpeciality(String result) {
        // A null result skips parsing but still reaches the doctor search at the end of this
        // method.
        if (result != null) {
            try {
                System.out.println("Response = " + result);
                // Status "1" marks success; any other status leaves the spinner empty and skips
                // the state request.
                if (new Utility().GetStatus(mcontext, result).equalsIgnoreCase("1")) {
                    specialityList = new SpecialityDoctorParser().parseJson(result);
                    // An empty or null parse result also skips the placeholder, the adapter and
                    // the state request.
                    if (specialityList != null && specialityList.size() > 0) {
                        // The placeholder at index 0 carries an empty abbreviation, so the parsed
                        // specialities sit at positions 1 and above. getDoctorListParameters sends
                        // an empty Speciality when the selected item id is 0 or less and otherwise
                        // reads specialityList at the selected position.
                        TimeZoneEntity timeZoneEntity1 = new TimeZoneEntity();
                        timeZoneEntity1.setId("");
                        timeZoneEntity1.setName(AppConstants.select_Speciality);
                        timeZoneEntity1.setAbbreviation("");
                        specialityList.add(0, timeZoneEntity1);
                        Spinner sp_spciality = (Spinner) findViewById(R.id.sp_doctor_speciality);
                        sp_spciality.setAdapter(new SpecialityAdapter(mcontext, R.layout.spinner_item_search, specialityList, "edit"));

                        if (Utility.isConnectingToInternet(PatSearchDoctor.this)) {
                            // The state list is requested only after specialities loaded, so
                            // stateList and the state spinner stay unset whenever this branch is
                            // not reached.
                            new StateListAsyncTask(PatSearchDoctor.this, asyncResStateListener).execute();
                        } else
                            Utility.showToast(PatSearchDoctor.this, AppConstants.net_error);


                    }

                }

            } catch (Exception e) {
                // A parse failure is only logged; the doctor search below still runs.
                e.printStackTrace();
            }
        }
        // Runs outside the try, after success, failure or an exception, with pageindex still at 1,
        // so the first page of unfiltered results loads on create.
        new GetDoctorListHandler().execute();

    }

    /**
     * Fetches one page of search results for the current pageindex and either replaces the list
     * (page 1) or appends to it (later pages).
     */
    class GetDoctorListHandler extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The blocking loader appears only for the first page; later pages rely on the
            // progress wheel shown by the scroll listener.
            if (pageindex <= 1)
                new Progressdialog().loader(mcontext, AppConstants.load_msg);
        }

        @Override
        protected String doInBackground(String... strings) {

            // Stays null when the request throws, which onPostExecute treats as no result.
            String response = null;

            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // The request body is built when the task runs, so it reflects the fields and
                // spinners at that moment, not when the scroll or click happened.
                nameValuePairs.add(new BasicNameValuePair("json", getDoctorListParameters().toString()));
                response = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.PatientApi + AppConstants.GetDoctorList, AppConstants.Method_type, nameValuePairs, mcontext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("doctor list ", "result:" + response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // Both hide calls run for every page, so whichever indicator was shown for this page
            // is cleared.
            new Progressdialog().unloader(mcontext);
            ((ProgressWheel) findViewById(R.id.progress_wheel)).setVisibility(View.GONE);
            // A null result changes nothing. For a later page loading stays false, so scrolling
            // requests no more pages until a page-1 load succeeds.
            if (result != null) {
                try {
                    System.out.println("Response = " + result);
                    // A status other than "1" is handled like a null result.
                    if (new Utility().GetStatus(mcontext, result).equalsIgnoreCase("1")) {
                        ArrayList<SearchDoctorEntity> temp_doctor_list;
                        temp_doctor_list = new SearchDoctorParser().parseJson(result);
                        // pageindex is read again here, after the request, so a reset to 1 by the
                        // search button makes the result replace the list.
                        if (pageindex == 1) {
                            doctor_list = new ArrayList<>();
                            doctor_list = temp_doctor_list;
                            mAdapter = new SearchDoctorAdapter(doctor_list, mcontext);
                            // The swipe library's single mode keeps at most one row swiped open at
                            // a time.
                            mAdapter.setMode(Attributes.Mode.Single);
                            recycle_doctor_list.setAdapter(mAdapter);
                            // Page 1 re-enables paging even when a previous search had run out of
                            // pages.
                            loading = true;
                        } else {
                            // An empty or null later page changes nothing and leaves loading off,
                            // so scrolling asks for no further pages until a new search.
                            if (temp_doctor_list != null && temp_doctor_list.size() > 0) {

                                loading = true;
                                // The new rows are appended to the list the current adapter was
                                // created with, then the adapter is told its data changed.
                                doctor_list.addAll(temp_doctor_list);
                                mAdapter.setMode(Attributes.Mode.Single);
                                mAdapter.notifyDataSetChanged();
                            }
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Closes the shared loader dialog that the tasks in this class open; it is not called in this
     * class.
     */
    void dismiss_diaog() {
        new Progressdialog().unloader(mcontext);
    }

    /**
     * Builds the search body from the filter fields, saved preferences, the paging state and the
     * time window. A JSONException is logged and the partly filled object is still returned.
     */
    public JSONObject getDoctorListParameters() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Position 0 is the placeholder added in processDocSpeciality, so 0 or less means no
            // speciality was chosen and an empty value is sent.
            if (sp_doctor_speciality.getSelectedItemId() <= 0) {
                jsonObject.put("Speciality", "");

            } else {
                // The abbreviation, not the display name, is sent; this relies on specialityList
                // and the spinner sharing positions.
                jsonObject.put("Speciality", specialityList.get(sp_doctor_speciality.getSelectedItemPosition()).getAbbreviation());
            }
            // Identity fields come from saved preferences, not from the form.
            jsonObject.put("PatientId", user_settings.loadSavedPreferences_string(user_settings.userProfileId, mcontext));
            // pageSize and pageCount both send 10; the next page is selected only by pageIndex.
            jsonObject.put("pageSize", 10);
            jsonObject.put("DeviceId", user_settings.loadSavedPreferences_string(user_settings.device_id, mcontext));
            jsonObject.put("DoctorName", txt_doc_name.getText().toString());
            jsonObject.put("pageCount", 10);
            jsonObject.put("pageIndex", pageindex);
            jsonObject.put("City", txt_city.getText().toString());
            // Same placeholder rule as the speciality: position 0 is the "State" entry added in
            // the state listener.
            if (sp_state.getSelectedItemId() <= 0) {
                jsonObject.put("State", "");

            } else {
                jsonObject.put("State", stateList.get(sp_state.getSelectedItemPosition()).getAbbreviation());
            }

            // An empty zip field falls back to the zip saved in preferences, so the search is
            // narrowed by zip even when the user leaves it blank.
            String zipcode_value = txt_zip_code.getText().toString();
            String zipcode = "";
            if (TextUtils.isEmpty(zipcode_value)) {
                zipcode = new User_settings().loadSavedPreferences_string(new User_settings().zipcode, this);
            } else zipcode = zipcode_value;

            jsonObject.put("Zip", zipcode);


            String start_time = txt_start_time.getText().toString();
            String end_time = txt_end_time.getText().toString();

            // The default end lands 60 days from today.
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            c.add(Calendar.DATE, 60);
            // The date computed above is only logged here in this form; the request uses the
            // mFormatter form below.
            String output = c.getTime().toString();
            Log.e("TAG", "getDoctorListParameters: " + output);

            // Empty time fields fall back to now and to the date 60 days ahead above. Both are
            // formatted with mFormatter, the same pattern the pickers write into the fields, so the
            // server always gets one format.
            jsonObject.put("startDateTime", (TextUtils.isEmpty(start_time)) ? mFormatter.format(new Date()) : start_time);
            jsonObject.put("endDateTime", (TextUtils.isEmpty(end_time)) ? mFormatter.format(c.getTime()) : end_time);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("doctor list json", jsonObject.toString());
        return jsonObject;
    }


    /**
     * Receives the state list response started from processDocSpeciality and fills the state
     * spinner with a "State" placeholder first.
     */
    AsyncResState asyncResStateListener = new AsyncResState() {
        @Override
        public void processFinishState(String result) {
            // Hides the shared loader before parsing; any failure, including a null result, is
            // caught and only logged.
            new Progressdialog().unloader(PatSearchDoctor.this);
            try {
                if (new Utility().GetStatus(PatSearchDoctor.this, result).equalsIgnoreCase("1")) {
                    stateList = new StateListParser().parseJson(result);
                    TimeZoneEntity timeZoneEntity = new TimeZoneEntity();
                    // This placeholder uses id "0" and an empty abbreviation, so choosing it sends
                    // an empty State.
                    timeZoneEntity.setId("0");
                    timeZoneEntity.setName("State");
                    timeZoneEntity.setAbbreviation("");
                    stateList.add(0, timeZoneEntity);
                    if (stateList.size() > 0) {
                        sp_state.setAdapter(new SpecialityAdapter(PatSearchDoctor.this, R.layout.spinner_item_search, stateList, "edit"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Fields from here down serve the question-with-images flow, separate from the search above.
     */
    LinearLayout container;
    /**
     * dialog is the image source chooser created in getpopup; dialog1 is the question dialog
     * handed in by show_availableQuestion and shown once asking is allowed.
     */
    Dialog dialog, dialog1;
    Button btn_removeimg, btn_removeimg1, btn_removeimg2;
    TextView txt_image;
    Button btn_selectimage1;
    User_settings us = new User_settings();
    TextView textOut2, textOu3;
    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result.
     */
    int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    /**
     * Holds the camera or gallery result while a storage permission request is pending, so
     * onRequestPermissionsResult can finish handling it after the grant.
     */
    private Intent returnIntentData;

    /**
     * Paths of the three attachment slots; an empty string means the slot is unused. The question
     * upload sends each non-empty path as a file, and a successful question clears all three.
     */
    String imagepath1 = "";
    String imagepath2 = "";
    String imagepath3 = "";
    /**
     * "one", "two" or "three", naming the slot the next picked image fills. The image handlers
     * move it on to the next slot after each pick.
     */
    String typeImage = "";
    /**
     * Sent as IsPaid with a question. Only CheckWalletBalance sets it, to "true", when the wallet
     * covers the question charge.
     */
    String flag = "false";

    /**
     * Entry point for the first image slot: stores its label, row container, slot name and remove
     * button so the result handlers can update them, then opens the chooser.
     */
    public void show_dialog(TextView txt_image, LinearLayout container, String type, Button btn) {
        this.txt_image = txt_image;
        this.container = container;
        this.typeImage = type;
        this.btn_removeimg = btn;
        getpopup();
    }

    /**
     * Builds a new chooser dialog on each call and stores it in dialog, which the camera and
     * gallery handlers dismiss after a pick.
     */
    public void getpopup() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_edit_profilepic);
        LinearLayout LL_take_photo = (LinearLayout) dialog.findViewById(R.id.LL_take_photo);
        LL_take_photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the check returns true the camera opens at once; otherwise
                // onRequestPermissionsResult opens it if the CAMERA grant arrives under
                // runtimePermissionCode.
                if (new Utility().checkAndGrantPermission(PatSearchDoctor.this, AppConstants.permissionsCamera, AppConstants.runtimePermissionCode, "Camera permission is required to take picture"))
                    showCameraCaptureDialog();
            }
        });

        LinearLayout LL_img_upload = (LinearLayout) dialog.findViewById(R.id.LL_img_upload);
        LL_img_upload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Same pattern for the gallery, which opens from onRequestPermissionsResult
                    // after a WRITE_EXTERNAL_STORAGE grant.
                    if (new Utility().checkAndGrantPermission(PatSearchDoctor.this, AppConstants.permissionGalleryForWriting, AppConstants.runtimePermissionCode, "Gallery permission is required to upload picture"))
                        showGallerySelectionDialog();
                } catch (ActivityNotFoundException e) {
                }

            }
        });
        // The remove entry only closes the chooser; it does not clear any slot.
        TextView textView = (TextView) dialog.findViewById(R.id.txt_remove);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void showCameraCaptureDialog() {
        // Builds a capture intent with crop and size extras.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 0);
        intent.putExtra("aspectY", 0);
        intent.putExtra("outputX", 50);
        intent.putExtra("outputY", 50);

        try {
            // The intent launched has no output location, so the camera app returns a small bitmap
            // in the "data" extra, which onCaptureImageResult reads.
            Intent i1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(i1, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    private void showGallerySelectionDialog() {
        try {

            // Picks from the external image store, wrapped in a chooser; the result comes back
            // with SELECT_FILE.
            Intent intent = new Intent(
                    Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(
                    Intent.createChooser(intent, "Select File"),
                    SELECT_FILE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted permission request can deliver empty arrays; returning early keeps the
        // index reads below in range.
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        // Only the first permission and first grant are checked. Under this code the result
        // decides whether the camera or the gallery opens.
        if (requestCode == AppConstants.runtimePermissionCode) {
            if (permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showCameraCaptureDialog();
            } else if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showGallerySelectionDialog();
            } else {
                Toast.makeText(this, "Permission not granted", Toast.LENGTH_SHORT).show();
            }
        }
        // A grant here resumes handling the camera result stored by onActivityResult.
        if (requestCode == AppConstants.runtimePermissionCodeAfterCamera) {
            if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (returnIntentData != null)
                    onCaptureImageResult(returnIntentData);
                else Toast.makeText(this, "Error Occured, Try Again", Toast.LENGTH_SHORT).show();
            } else {
                // A refusal drops the stored result, so a later grant under this code cannot reuse
                // it.
                returnIntentData = null;
                Toast.makeText(this, "Permission not granted", Toast.LENGTH_SHORT).show();
            }
        }
        // Same as above, for a gallery result waiting on the storage grant.
        if (requestCode == AppConstants.runtimePermissionCodeAfterGallery) {
            if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (returnIntentData != null)
                    onSelectFromGalleryResult(returnIntentData);
                else Toast.makeText(this, "Error Occured, Try Again", Toast.LENGTH_SHORT).show();
            } else {
                returnIntentData = null;
                Toast.makeText(this, "Permission not granted", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("Hello11", "hello");
        // Cancelled or failed picks are ignored and the slot keeps its previous state.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_FILE) {
                // Stored before the permission check so the result survives a permission request
                // and is handled in onRequestPermissionsResult.
                returnIntentData = data;
                if (new Utility().checkAndGrantPermission(PatSearchDoctor.this, AppConstants.permissionGalleryForWriting, AppConstants.runtimePermissionCodeAfterGallery, "Gallery permission is required to uploading picture")) {
                    onSelectFromGalleryResult(data);
                }
            } else if (requestCode == REQUEST_CAMERA) {
                // The camera result also needs the storage grant, because the thumbnail is written
                // to a file before use.
                returnIntentData = data;
                if (new Utility().checkAndGrantPermission(PatSearchDoctor.this, AppConstants.permissionGalleryForWriting, AppConstants.runtimePermissionCodeAfterCamera, "Gallery permission is required to uploading picture")) {
                    onCaptureImageResult(data);
                }
            }
        }
    }


    private void onCaptureImageResult(Intent data) {
        // Reads the thumbnail bitmap that a capture without an output location returns in the
        // "data" extra.
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        // The returned string is used as the file path: it becomes the slot's upload path and its
        // last segment is shown as the file name.
        String profile_image = new Utility().createSmallSizeTempImageWithReturnPath(cntxt, thumbnail, us);

        // typeImage decides which slot takes the path and which label and remove button are
        // updated.
        if (typeImage.equals("one")) {
            imagepath1 = profile_image;
            if (imagepath1.length() != 0) {
                String document1 = imagepath1;
                // The text after the last "/" is shown; for example "/storage/pics/img1.jpg" shows
                // "img1.jpg".
                String u[] = document1.split("/");
                txt_image.setText(u[u.length - 1]);
                btn_removeimg.setVisibility(View.VISIBLE);
            } else {
                txt_image.setText("No File Chosen");

            }
        } else if (typeImage.equals("two")) {
            imagepath2 = profile_image;
            if (imagepath2.length() != 0) {
                String document1 = imagepath2;
                String u[] = document1.split("/");
                textOut2.setText(u[u.length - 1]);
                if (imagepath2.length() > 0) {
                    btn_removeimg1.setVisibility(View.VISIBLE);
                } else {
                    btn_removeimg1.setVisibility(View.GONE);
                }
            } else {
                textOut2.setText("No File Chosen");
            }


        } else if (typeImage.equals("three")) {
            imagepath3 = profile_image;
            if (imagepath3.length() != 0) {
                String document1 = imagepath3;
                String u[] = document1.split("/");
                textOu3.setText(u[u.length - 1]);
                if (imagepath3.length() > 0) {
                    btn_removeimg2.setVisibility(View.VISIBLE);
                } else {
                    btn_removeimg2.setVisibility(View.GONE);
                }
            } else {
                textOu3.setText("No File Chosen");
            }
        }
        // The chooser closes before the next row is added.
        dialog.dismiss();
        // The number of rows already in the container, not the slot just filled, decides what
        // comes next: with no rows, row two is added and typeImage becomes "two"; with one row,
        // row three is added and typeImage becomes "three"; with two rows nothing is added, so
        // there are at most three slots.
        int childCount = container.getChildCount();
        if (childCount == 0) {
            typeImage = "two";
            showTwoImage();
            // btn_selectimage1 now refers to the button in the row just added, so its label shows
            // which image it picks.
            btn_selectimage1.setText("IMAGE2");
        }
        if (childCount == 1) {
            typeImage = "three";
            showThreeImage();
            btn_selectimage1.setText("IMAGE3");
        }
    }

    private void onSelectFromGalleryResult(Intent data) {
        // Gallery results come back as a content URI that has to be mapped to a file path before
        // upload.
        Uri selectedImageUri = data.getData();

        String[] projection = {MediaColumns.DATA};
        // Asks the media store for the DATA column of the picked item, which holds its file path.
        Cursor cursor = managedQuery(selectedImageUri, projection, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaColumns.DATA);
        cursor.moveToFirst();
        String selectedImagePath = cursor.getString(column_index);
        // Items without a file path stop here with a toast; the chooser stays open and no slot
        // changes.
        if (selectedImagePath == null) {
            Toast.makeText(this, "Error Occured, Try Again", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.e("TAG", "onSelectFromGalleryResult: " + selectedImagePath + " == false");
        boolean isImageResized = false;

        // Read only the bounds first to pick a sample size
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(selectedImagePath, options);


        // Example: a 1600x1200 image gives scale 2 (800 and 600 both reach 200), then 4 (400 and
        // 300), then stops because 1200 / 4 / 2 = 150 is below 200. inSampleSize 4 decodes it at
        // 400x300. An image smaller than 400 on either side keeps scale 1 and is not resized.
        final int REQUIRED_SIZE = 200;
        int scale = 1;
        while (options.outWidth / scale / 2 >= REQUIRED_SIZE
                && options.outHeight / scale / 2 >= REQUIRED_SIZE) {
            scale *= 2;
            isImageResized = true;
        }
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        // Decodes the image again, this time with the sample size.
        bitmap = BitmapFactory.decodeFile(selectedImagePath, options);
        // Only a resized image is written to a new file. Otherwise the original gallery path is
        // uploaded as it is.
        if (isImageResized) {
            String imageFilePath = new Utility().createSmallSizeTempImageWithReturnPath(cntxt, bitmap, us);
            selectedImagePath = imageFilePath;
        }
        Log.e("TAG", "onSelectFromGalleryResult: " + selectedImagePath + " == " + isImageResized);
        // Same slot handling as the camera path: the path is stored and its last segment shown.
        if (typeImage.equals("one")) {
            imagepath1 = selectedImagePath;
            if (imagepath1.length() != 0) {


                String u[] = imagepath1.split("/");


                Log.e("TAG", "onSelectFromGalleryResult: Arrays: " + Arrays.toString(u));


                txt_image.setText(u[u.length - 1]);
                btn_removeimg.setVisibility(View.VISIBLE);
            } else {
                txt_image.setText("No File Chosen");
            }
            Log.i("IMAGEURL", selectedImagePath);

        } else if (typeImage.equals("two")) {
            imagepath2 = selectedImagePath;
            if (imagepath2.length() != 0) {

                String u[] = imagepath2.split("/");


                textOut2.setText(u[u.length - 1]);


                if (imagepath2.length() > 0) {
                    btn_removeimg1.setVisibility(View.VISIBLE);
                } else {
                    btn_removeimg1.setVisibility(View.GONE);
                }
            } else {
                textOut2.setText("No File Chosen");
            }


        } else if (typeImage.equals("three")) {
            imagepath3 = selectedImagePath;
            if (imagepath3.length() != 0) {
                String u[] = imagepath3.split("/");
                textOu3.setText(u[u.length - 1]);

                if (imagepath3.length() > 0) {
                    btn_removeimg2.setVisibility(View.VISIBLE);
                } else {
                    btn_removeimg2.setVisibility(View.GONE);
                }
            } else {
                textOu3.setText("No File Chosen");
            }
        }
        // Same row progression as in onCaptureImageResult, based on how many rows the container
        // holds.
        dialog.dismiss();
        int childCount = container.getChildCount();
        if (childCount == 0) {
            typeImage = "two";
            showTwoImage();
            btn_selectimage1.setText("IMAGE2");
        }
        if (childCount == 1) {
            typeImage = "three";
            showThreeImage();
            btn_selectimage1.setText("IMAGE3");
        }

    }


    /**
     * Adds the third attachment row from the row layout and points textOu3, btn_removeimg2 and
     * btn_selectimage1 at its views.
     */
    private void showThreeImage() {
        LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View addView = inflater.inflate(R.layout.row, null);
        textOu3 = (TextView) addView.findViewById(R.id.txt_imagePath1);
        btn_removeimg2 = (Button) addView.findViewById(R.id.btn_removeimg1);
        btn_selectimage1 = (Button) addView.findViewById(R.id.btn_selectimage1);
        // The pick button reopens the chooser; the slot filled is whatever typeImage holds at that
        // time, "three" right after this row is added.
        btn_selectimage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getpopup();
            }
        });

        btn_removeimg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing image three clears its path and removes only this row; slot two is
                // untouched.
                textOu3.setText("No File Choosen");
                imagepath3 = "";
                btn_removeimg2.setVisibility(View.GONE);
                container.removeView(addView);

            }
        });


        container.addView(addView);


    }

    /**
     * Adds the second attachment row and points textOut2, btn_removeimg1 and btn_selectimage1 at
     * its views.
     */
    private void showTwoImage() {
        LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View addView = inflater.inflate(R.layout.row, null);
        textOut2 = (TextView) addView.findViewById(R.id.txt_imagePath1);
        btn_selectimage1 = (Button) addView.findViewById(R.id.btn_selectimage1);
        btn_removeimg1 = (Button) addView.findViewById(R.id.btn_removeimg1);
        btn_selectimage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getpopup();
            }
        });

        btn_removeimg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textOut2.setText("No File Choosen");
                imagepath2 = "";
                btn_removeimg1.setVisibility(View.GONE);
                // Removing image two clears the whole container, which also drops any third row.
                // imagepath3 is reset here too.
                imagepath3 = "";
                container.removeAllViews();
            }
        });


        // After this the container holds one row, which onCaptureImageResult and
        // onSelectFromGalleryResult read as "add row three next".
        container.addView(addView);


    }

    /**
     * Clears slot one's path and label; the slot's remove button keeps its visibility.
     */
    public void removeImage() {
        txt_image.setText("No file choosen");
        imagepath1 = "";

    }

    /**
     * Position is the doctor's index in doctor_list, as a string. The dialog and text view are
     * stored so GetAvailableQuestion can show the dialog with the server message.
     */
    public void show_availableQuestion(String position, TextView textView, Dialog dialog) {
        this.dialog1 = dialog;
        this.txt_image = textView;
        new GetAvailableQuestion().execute(position);
    }

    /**
     * Asks how many free questions remain for the patient with this doctor, then shows the
     * question dialog or moves on to the wallet check.
     */
    class GetAvailableQuestion extends AsyncTask<String, String, String> {
        String position = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            new Progressdialog().loader(mcontext, AppConstants.load_msg);
        }

        @Override
        protected String doInBackground(String... params) {
            String response = null;
            position = params[0];
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // The body carries the saved profile id and the doctor's profile id looked up by
                // position in doctor_list.
                nameValuePairs.add(new BasicNameValuePair("json", getDoctorListParameters1(params[0]).toString()));
                response = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.patientapi + AppConstants.Availablequestion, AppConstants.Method_type, nameValuePairs, mcontext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("update", "result:" + response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            new Progressdialog().unloader(mcontext);
            if (result != null) {
                try {
                    if (new Utility().GetStatus(mcontext, result).equalsIgnoreCase("1")) {
                        System.out.println("Response = " + result);
                        JSONObject jsonObject = new JSONObject(result);
                        // A missing Message, Data or FreeQuestion, or a FreeQuestion that is not
                        // an integer, ends in the catch below and shows an error toast.
                        String message = jsonObject.getString("Message");
                        String jsonObject1 = jsonObject.getJSONObject("Data").getString("FreeQuestion");
                        int freeQuestion = Integer.parseInt(jsonObject1);
                        // Zero or fewer free questions sends the patient to the wallet check;
                        // CheckWalletBalance then shows the dialog or opens the fund screen.
                        if (freeQuestion <= 0) {
                            if (Utility.isConnectingToInternet(mcontext))
                                new CheckWalletBalance().execute();
                            else Utility.showToast(mcontext, AppConstants.net_error);
                        } else {
                            // With free questions left, the server message goes into the given
                            // text view and the question dialog opens with flag left as it is.
                            txt_image.setText(message);
                            dialog1.show();
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(PatSearchDoctor.this, "Error Occured, Try Again", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The type picks the request: "add" and "remove" change the care team, and "question" uploads
     * the question with any attached images. Any other type sends nothing and ends in the error
     * toast.
     */
    public void add_removeteam(final String position, final String type, String question, String subject) {
        new AddDoctorToCareTeam().execute(position, type, question, subject);
    }

    /**
     * Runs the care-team or question request named by params[1]; params[0] is the doctor position,
     * params[2] the question and params[3] the subject.
     */
    class AddDoctorToCareTeam extends AsyncTask<String, String, String> {

        /**
         * Kept from doInBackground so onPostExecute knows which request ran and which position it
         * concerned.
         */
        String tag = "";
        String position = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            new Progressdialog().loader(mcontext, AppConstants.load_msg);
        }

        @Override
        protected String doInBackground(String... params) {
            String response = null;
            tag = params[1];
            position = params[0];
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("json", getDoctorListParameters(params[0], params[1], params[2], params[3]).toString()));
                if (params[1].equals("add")) {
                    response = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.PatientApi + AppConstants.AddCareTeam, AppConstants.Method_type, nameValuePairs, mcontext);
                } else if (params[1].equals("remove")) {
                    response = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.PatientApi + AppConstants.RemoveCareTeam, AppConstants.Method_type, nameValuePairs, mcontext);
                } else if (params[1].equals("question")) {
                    // The question is sent as a multipart form: a UTF-8 "json" part plus one file
                    // part for each non-empty slot, named BrowseImage1 to BrowseImage3.
                    MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                    entity.addPart("json", new StringBody(getDoctorListParameters(params[0], params[1], params[2], params[3]).toString(), Charset.forName("UTF-8")));
                    Log.e("ENTITY", "" + new StringBody(getDoctorListParameters(params[0], params[1], params[2], params[3]).toString()));

                    if (imagepath1 != null && imagepath1.length() > 0) {
                        entity.addPart("BrowseImage1", new FileBody(new File(imagepath1)));
                    }

                    if (imagepath2 != null && imagepath2.length() > 0) {
                        entity.addPart("BrowseImage2", new FileBody(new File(imagepath2)));
                    }

                    if (imagepath3 != null && imagepath3.length() > 0) {
                        entity.addPart("BrowseImage3", new FileBody(new File(imagepath3)));
                    }

                    // Uses the multipart request helper instead of the form-field request used by
                    // add and remove.
                    response = JSONParser.HttpRequestImage(AppConstants.BASE_URL + AppConstants.PatientApi + AppConstants.Askquestion, AppConstants.Method_type, entity, mcontext);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("update", "result:" + response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            new Progressdialog().unloader(mcontext);
            if (result != null) {
                try {

                    System.out.println("Response = " + result);
                    if (new Utility().GetStatus(mcontext, result).equalsIgnoreCase("1")) {
                        if (tag.equals("remove")) {


                            // Integer.parseInt returns an int, so the remove(int) overload removes
                            // the row at that index rather than searching for an equal object.
                            doctor_list.remove(Integer.parseInt(position));
                            Log.e("SIZE", "" + doctor_list.size());
                            // The list is shown again at once without the removed row, before the
                            // page-1 reload below replaces it.
                            SearchDoctorAdapter mAdapter = new SearchDoctorAdapter(doctor_list, mcontext);
                            mAdapter.setMode(Attributes.Mode.Single);
                            recycle_doctor_list.setAdapter(mAdapter);


                        }

                        // After add or remove, page 1 is fetched again, which replaces the list
                        // and re-enables paging.
                        if (tag.equalsIgnoreCase("add")) {
                            pageindex = 1;
                            new GetDoctorListHandler().execute();

                        } else if (tag.equalsIgnoreCase("remove")) {
                            pageindex = 1;
                            new GetDoctorListHandler().execute();
                        }

                        // A successful question clears all three attachment paths and removes rows
                        // two and three so the next question starts empty.
                        if (tag.equalsIgnoreCase("question")) {

                            imagepath1 = "";
                            imagepath2 = "";
                            imagepath3 = "";
                            txt_image.setText("No File Chosen");
                            // The inner try keeps a failure in these view updates, for example
                            // when show_dialog never set them, from reaching the outer handler;
                            // the paths are already cleared by then.
                            try {
                                btn_removeimg.setVisibility(View.GONE);
                                if (container.getChildCount() > 0) {
                                    container.removeAllViews();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A null result covers a failed request and an unknown type, since both leave the
                // response null.
                Toast.makeText(PatSearchDoctor.this, "Error Occured, Try Again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the body for add, remove or question. Add and remove send the doctor's profile id
     * under different key names. The question sends the doctor's id and the saved user id instead
     * of profile ids, with IsPaid taken from flag. Any other tag yields only DeviceId.
     */
    public JSONObject getDoctorListParameters(String pos, String tag, String question, String subject) {
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("DeviceId", us.loadSavedPreferences_string(us.device_id, mcontext));
            if (tag.equals("add")) {
                // pos is a string index into doctor_list; a non-numeric or out-of-range value
                // throws out of this method into the task's catch, leaving the response null.
                jsonObject.put("DoctorUserProfileId", doctor_list.get(Integer.parseInt(pos)).getProfileId());
                jsonObject.put("PatientUserProfileId", us.loadSavedPreferences_string(us.userProfileId, mcontext));
                jsonObject.put("Status", "true");
            } else if (tag.equals("remove")) {
                jsonObject.put("DoctorUserId", doctor_list.get(Integer.parseInt(pos)).getProfileId());
                jsonObject.put("PatientUserId", us.loadSavedPreferences_string(us.userProfileId, mcontext));
                jsonObject.put("Status", "true");
            }
            if (tag.equals("question")) {
                jsonObject.put("DoctorId", doctor_list.get(Integer.parseInt(pos)).getId());
                jsonObject.put("PatientId", us.loadSavedPreferences_string(us.userId, mcontext));
                jsonObject.put("Id", "0");
                jsonObject.put("IsPaid", flag);
                jsonObject.put("AskQuestion", question);
                jsonObject.put("subject", subject);
                jsonObject.put("isPublic", "true");
                jsonObject.put("Status", "Sent");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("doctor list json", jsonObject.toString());
        return jsonObject;
    }

    /**
     * Body for the free-question check: the saved profile id and the doctor's profile id at the
     * given position in doctor_list.
     */
    public JSONObject getDoctorListParameters1(String pos) {
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("Id", "0");
            jsonObject.put("PatientUserId", user_settings.loadSavedPreferences_string(user_settings.userProfileId, mcontext));
            jsonObject.put("DoctorUserId", doctor_list.get(Integer.parseInt(pos)).getProfileId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("doctor list json", jsonObject.toString());
        return jsonObject;
    }

    /**
     * Runs when no free questions remain. It compares the wallet balance with the saved question
     * charge and either opens the fund screen with the shortfall or marks the question as paid and
     * shows the question dialog.
     */
    class CheckWalletBalance extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            String response = null;

            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("json", getCheckWalletDoctorListParameters().toString()));
                response = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.PatientApi + AppConstants.PatientWalletBalance, AppConstants.Method_type, nameValuePairs, mcontext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("doctor list ", "result:" + response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {

                try {
                    System.out.println("Response = " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject jsonObject1 = jsonObject.getJSONObject("Data");
                    String walletAmount = jsonObject1.getString("walletAmount");

                    // Both values are parsed as floats; a missing or non-numeric value lands in
                    // the catch and nothing is shown.
                    if (Float.parseFloat(walletAmount) < Float.parseFloat(user_settings.loadSavedPreferences_string(user_settings.QuestionCharges, mcontext))) {

                        // Example: a charge of 5 and a wallet of 3.5 give a shortfall of 1.5,
                        // passed to PatFund as the string "1.5".
                        float minAmount = Float.parseFloat(user_settings.loadSavedPreferences_string(user_settings.QuestionCharges, mcontext)) - Float.parseFloat(walletAmount);
                        Intent intent = new Intent(PatSearchDoctor.this, PatFund.class);
                        intent.putExtra("minAmount", String.valueOf(minAmount));
                        startActivity(intent);
                    } else {
                        // The paid flag stays set for later questions from this activity, since no
                        // code here sets it back.
                        flag = "true";
                        dialog1.show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Body for the wallet balance request: saved device id, profile id and time zone.
     */
    public JSONObject getCheckWalletDoctorListParameters() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("DeviceId", user_settings.loadSavedPreferences_string(user_settings.device_id, mcontext));
            jsonObject.put("UserProfileId", user_settings.loadSavedPreferences_string(user_settings.userProfileId, mcontext));
            jsonObject.put("cstZone", user_settings.loadSavedPreferences_string(user_settings.timeZone, mcontext));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("wallet amount json", jsonObject.toString());
        return jsonObject;
    }

}
