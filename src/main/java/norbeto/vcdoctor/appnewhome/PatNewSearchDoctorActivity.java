/*
 * Runs a patient's doctor search screen that filters by speciality, state, city, zip code and
 * doctor name, and pages results into a RecyclerView ten at a time. On start it requests the
 * speciality list when online; processDocSpeciality fills the speciality spinner and starts the
 * state-list request, and every call of it starts the first page fetch. GetDoctorListHandler
 * builds its request from the current widget values through getDoctorListParameters and writes
 * results into the static doctor_list, whose row indexes the schedule, care team and question
 * flows use. pageindex and loading are shared between the scroll listener and
 * GetDoctorListHandler: page 1 replaces the list and adapter, and later pages append to it.
 * Leaving by the back button or the toolbar home reopens the landing screen with the list position
 * it was given.
 */
package norbeto.vcdoctor.appnewhome;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.daimajia.swipe.util.Attributes;

import norbeto.vcdoctor.AsyncTaskN.DoctorSpeciality;
import norbeto.vcdoctor.AsyncTaskN.StateListAsyncTask;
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
import norbeto.vcdoctor.patient.PatFund;

import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PatNewSearchDoctorActivity extends AppCompatActivity implements View.OnClickListener, AsyncResDocSpeciality
{
    /**
     * Static, so every instance and any other class share one list; onCreate replaces it with an
     * empty list, and each page-1 result replaces it again. Row positions taken from view tags and
     * string positions index into it.
     */
    public static ArrayList<SearchDoctorEntity> doctor_list = new ArrayList<>();
    EditText txt_zip_code, txt_city, txt_doc_name;
    RecyclerView recycle_doctor_list;
    Spinner sp_doctor_speciality, sp_state;
    ArrayList<TimeZoneEntity> specialityList, stateList;

    /**
     * US locale, 12-hour clock with an AM/PM marker. The start and end time texts are written in
     * this pattern, and the end picker parses the start text back into a Date.
     */
    private SimpleDateFormat mFormatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa", Locale.US);
    LinearLayoutManager mLayoutManager;
    User_settings user_settings = new User_settings();
    /**
     * pageindex is 1-based and is the page requested next; the other three are scratch values that
     * only the scroll listener fills.
     */
    int pageindex = 1, visibleItemCount, totalItemCount, pastVisiblesItems;
    private boolean loading = true;
    User_settings us = new User_settings();
    /**
     * Request codes passed to startActivityForResult by the camera and gallery launchers.
     */
    int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    /**
     * The image paths count as attachments only when they are non-empty. flag goes out as IsPaid
     * on questions and becomes "true" once CheckWalletBalance finds enough funds.
     * mSepcialityIntent starts as the incoming speciality abbreviation and is overwritten with the
     * spinner choice on each list request.
     */
    String imagepath1 = "", imagepath2 = "", imagepath3 = "", typeImage = "", flag = "false", mSepcialityIntent = "";
    Dialog dialog, dialog1;
    TextView textOu3, textOut2, txt_image, txt_start_time, txt_end_time;
    public NewSearchDoctorAdapter mAdapter;
    Button btn_selectimage1, btn_removeimg1, btn_removeimg2, btn_removeimg;
    LinearLayout container;
    /**
     * Set to this activity in onCreate; used as the Context for every request, dialog and toast
     * below.
     */
    Activity mcontext;

    /**
     * Received from the caller and passed on unchanged to the schedule screen and back to the
     * landing screen.
     */
    int listPostion = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_doctor_new);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Search Doctor");
        toolbar.setBackgroundColor(Color.parseColor("#0064AB"));
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        mcontext = this;

        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            mSepcialityIntent = extras.getString("speciality");
            // getInt returns 0 when the extra is absent, so listPostion then stays 0.
            listPostion = extras.getInt("listpos");
        }

        // Clears whatever an earlier instance left in the static list before this screen loads its
        // own results.
        doctor_list = new ArrayList<>();
        txt_doc_name = findViewById(R.id.txt_doc_name);
        txt_city = findViewById(R.id.txt_city);
        txt_zip_code = findViewById(R.id.txt_zip_code);
        txt_start_time = findViewById(R.id.txt_start_time);
        txt_end_time = findViewById(R.id.txt_end_time);
        // Both time pickers are bound below, but the fields start hidden.
        txt_start_time.setVisibility(View.GONE);
        txt_end_time.setVisibility(View.GONE);

        sp_state = findViewById(R.id.sp_state);
        sp_doctor_speciality = findViewById(R.id.sp_doctor_speciality);
        recycle_doctor_list = findViewById(R.id.recycle_doctor_list);

        mLayoutManager = new LinearLayoutManager(mcontext);
        recycle_doctor_list.setLayoutManager(mLayoutManager);
        recycle_doctor_list.addItemDecoration(new DividerItemDecoration(mcontext, 1));

        Button btn_doc_search = findViewById(R.id.btn_doc_search);
        btn_doc_search.setOnClickListener(this);


        // The initial page is fetched only through processDocSpeciality, so when offline here
        // nothing is listed until the search button is pressed.
        if (Utility.isConnectingToInternet(mcontext))
        {
            ProgressWheel progressWheel = findViewById(R.id.progress_wheel);
            // Page 1 uses the blocking progress dialog instead, so the inline wheel stays hidden
            // at start.
            progressWheel.setVisibility(View.GONE);
            // The activity itself is passed as the AsyncResDocSpeciality listener;
            // processDocSpeciality below handles the response.
            new DoctorSpeciality(mcontext, this).execute();
        } else {
            Utility.showToast(mcontext, AppConstants.net_error);
        }

        if (recycle_doctor_list.getLayoutManager() instanceof LinearLayoutManager) {
            recycle_doctor_list.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0) //check for scroll down
                    {
                        visibleItemCount = mLayoutManager.getChildCount();
                        totalItemCount = mLayoutManager.getItemCount();
                        pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                        // Another page is requested once the last loaded row is on screen.
                        // Example: 3 rows visible, first visible row 7, 10 rows loaded gives 3 + 7
                        // >= 10. The `loading` flag is cleared while a page is in flight, so
                        // further scrolls do not start duplicate requests.
                        if (loading && (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // pageindex moves forward only when a request is sent.
                            if (Utility.isConnectingToInternet(mcontext)) {
                                pageindex += 1;
                                loading = false;
                                // Later pages show this inline wheel, because GetDoctorListHandler
                                // opens the blocking dialog only for page 1; onPostExecute hides
                                // it again.
                                ProgressWheel progressWheel = findViewById(R.id.progress_wheel);
                                progressWheel.setVisibility(View.VISIBLE);

                                new GetDoctorListHandler().execute();
                            } else {
                                Utility.showToast(mcontext, AppConstants.net_error);
                            }
                        }
                    }
                }
            });
        }


        txt_start_time.setOnClickListener(this);
        txt_end_time.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_doc_search:
                // A new search starts from page 1, so the result replaces the list and adapter
                // instead of being appended.
                pageindex = 1;
                if (Utility.isConnectingToInternet(mcontext))
                {
                    new GetDoctorListHandler().execute();
                } else {
                    Utility.showToast(mcontext, AppConstants.net_error);
                }
                break;

            case R.id.lyr_schedule:
            case R.id.txt_schedule:
                // The row's view tag holds its int position in doctor_list; it must be set as an
                // Integer, or the cast throws.
                int pos = (int) v.getTag();

                Intent intent = new Intent(mcontext, SchedulesAppointmentActivity.class);
                intent.putExtra("docprofileid", doctor_list.get(pos).getProfileId());
                intent.putExtra("docName", doctor_list.get(pos).getName());
                // Carries the speciality last sent in a list request, so the next screen can
                // reopen the search with the same filter.
                intent.putExtra("speciality", mSepcialityIntent);
                intent.putExtra("listpos", listPostion);
                intent.putExtra("docfees", doctor_list.get(pos).getHourlyRate());
                Log.e("TAG", "onClick: "+listPostion);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so returning from scheduling
                // does not land here.
                finish();
                break;
            case R.id.txt_start_time:
                new SlideDateTimePicker.Builder(getSupportFragmentManager())
                        .setListener(new SlideDateTimeListener() {
                            @Override
                            public void onDateTimeSet(Date date)
                            {

                                Calendar calendar1 = Calendar.getInstance();
                                calendar1.setTimeInMillis(date.getTime());
                                // Seconds are zeroed so the text written below always ends in
                                // ":00".
                                calendar1.set(Calendar.SECOND, 0);
                                txt_start_time.setText(mFormatter.format(calendar1.getTime()));
                            }
                        })
                        .setInitialDate(new Date())
                        .build()
                        .show();
                break;
            case R.id.txt_end_time:
                String startTime=txt_start_time.getText().toString();
                // The end picker needs a start value, because the start text sets its minimum
                // date; an empty start shows a toast instead.
                if(!TextUtils.isEmpty(startTime)) {

                    // The minimum date comes from parsing the start text with the Date(String)
                    // constructor, which depends on the text mFormatter wrote.
                    new SlideDateTimePicker.Builder(getSupportFragmentManager())
                            .setListener(new SlideDateTimeListener() {
                                @Override
                                public void onDateTimeSet(Date date)
                                {

                                    Calendar calendar1 = Calendar.getInstance();
                                    calendar1.setTimeInMillis(date.getTime());
                                    calendar1.set(Calendar.SECOND, 0);
                                    txt_end_time.setText(mFormatter.format(calendar1.getTime()));
                                }
                            })
                            .setInitialDate(new Date())
                            .setMinDate(new Date(startTime))
                            .build()
                            .show();
                }else
                {
                    Utility.showToast(this,"First select start date time");
                }

                break;

        }
    }


    @Override
    public void processDocSpeciality(String response)
    {
        if (null != response)
        {
            try
            {
                System.out.println("Response = " + response);

                // A status of "1" is treated as success; any other status leaves the speciality
                // spinner without an adapter.
                String status = new Utility().GetStatus(mcontext, response);
                if (status.equalsIgnoreCase("1"))
                {
                    specialityList = new SpecialityDoctorParser().parseJson(response);

                    if (specialityList != null && specialityList.size() > 0)
                        {

                        // Placeholder with an empty id and abbreviation is put at index 0, so
                        // spinner positions line up with specialityList indexes and position 0
                        // means no filter.
                        TimeZoneEntity entity = new TimeZoneEntity();
                        entity.setId("");
                        entity.setName(AppConstants.select_Speciality);
                        entity.setAbbreviation("");
                        specialityList.add(0, entity);

                        sp_doctor_speciality.setAdapter(new SpecialityAdapter(mcontext, R.layout.spinner_item_search, specialityList, "edit"));


                        if (Utility.isConnectingToInternet(this))
                        {
                            // The state list is requested only after specialities succeed; its
                            // response goes to asyncResStateListener.
                            new StateListAsyncTask(this, asyncResStateListener).execute();
                        } else
                            {
                            Utility.showToast(this, AppConstants.net_error);
                        }

                        int pos = 0;
                        if (mSepcialityIntent != null && mSepcialityIntent.length() > 0) {
                            // Every entry is tested; with no match pos stays 0, the placeholder.
                            for (int i = 0; i < specialityList.size(); i++)
                            {
                                // Matching is by abbreviation; for example, if the incoming
                                // speciality equals the abbreviation at index 3, the spinner opens
                                // on that entry and the first request filters by it.
                                if (specialityList.get(i).getAbbreviation().equals(mSepcialityIntent))
                                {
                                    pos = i;
                                    break;
                                }
                            }
                        }

                        sp_doctor_speciality.setSelection(pos);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs after any outcome above, including a parse failure caught by the catch, so the
        // first page is requested with whatever filters the spinners hold at that point.
        new GetDoctorListHandler().execute();
    }

    void dismiss_diaog() {

        new Progressdialog().unloader(mcontext);
    }

    @SuppressWarnings("unchecked")
    public JSONObject getDoctorListParameters() {
        JSONObject object = new JSONObject();
        try {
            // A selected item id other than 0 is read as a real speciality and looked up by
            // position in specialityList; id 0 sends an empty Speciality.
            if (sp_doctor_speciality.getSelectedItemId() != 0) {
                mSepcialityIntent = specialityList.get(sp_doctor_speciality.getSelectedItemPosition()).getAbbreviation();
            } else {
                mSepcialityIntent = "";
            }
            object.put("Speciality", mSepcialityIntent);
            // pageSize and pageCount are both 10, matching the ten rows per page that the scroll
            // check expects.
            object.put("pageSize", 10);
            object.put("DeviceId", new User_settings().loadSavedPreferences_string(new User_settings().device_id, mcontext));
            object.put("DoctorName", txt_doc_name.getText().toString());
            object.put("pageCount", 10);
            object.put("pageIndex", pageindex);
            object.put("City", txt_city.getText().toString());

            // Index 0 of stateList is the "State" placeholder added in processFinishState, so
            // selecting it sends an empty State, as does a state list that has not arrived yet.
            if (sp_state.getSelectedItemId() <= 0) {
                object.put("State", "");
            } else {
                object.put("State", stateList.get(sp_state.getSelectedItemPosition()).getAbbreviation());
            }

            String zip_code = txt_zip_code.getText().toString();
            if (TextUtils.isEmpty(zip_code)) {
                // An empty zip field falls back to the zip code saved in User_settings, so the
                // search is still narrowed by location.
                zip_code = new User_settings().loadSavedPreferences_string(new User_settings().zipcode, PatNewSearchDoctorActivity.this);
            }
            object.put("Zip", zip_code);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("doctor list json", object.toString());
        return object;
    }

    /**
     * Stores the text view, image container, image type and remove button given by the caller in
     * fields. AddDoctorToCareTeam resets those same views after a question is sent, then opens the
     * picker popup.
     */
    public void show_dialog(TextView textView, LinearLayout linearLayout, String type, final Button btn)
    {
        txt_image = textView;
        container = linearLayout;
        typeImage = type;
        btn_removeimg = btn;
        getpopup();
    }

    public void getpopup()
    {
        // A new Dialog is built on each call and kept in the dialog field, which the cancel
        // handler dismisses.
        dialog = new Dialog(PatNewSearchDoctorActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.popup_edit_profilepic);

        LinearLayout option_camera = dialog.findViewById(R.id.LL_take_photo);
        option_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility utils = new Utility();
                // The camera opens only when checkAndGrantPermission returns true; otherwise the
                // dialog stays as it is.
                if (utils.checkAndGrantPermission(PatNewSearchDoctorActivity.this, AppConstants.permissionsCamera, AppConstants.runtimePermissionCode, "Camera permission is required to take picture"))
                {

                    showCameraCaptureDialog();
                }
            }
        });

        LinearLayout choose_library = dialog.findViewById(R.id.LL_img_upload);
        choose_library.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Utility utils = new Utility();
                    if (utils.checkAndGrantPermission(PatNewSearchDoctorActivity.this, AppConstants.permissionGalleryForWriting, AppConstants.runtimePermissionCode, "Gallery permission is required to upload picture"))
                    {
                        showGallerySelectionDialog();
                    }
                } catch (ActivityNotFoundException e) {

                }
            }
        });

        TextView remove = dialog.findViewById(R.id.txt_remove);
        remove.setOnClickListener(new View.OnClickListener() { // cancel button action here
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // goBackToLanding finishes this screen, and the super call still runs afterwards.
        if (id == android.R.id.home) {
            goBackToLanding();
        }
        return super.onOptionsItemSelected(item);
    }

    public void showCameraCaptureDialog()
    {
        Intent cameraIntent;
        cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        cameraIntent.putExtra("crop", "true");
        cameraIntent.putExtra("aspectX", 0);
        cameraIntent.putExtra("aspectY", 0);
        cameraIntent.putExtra("outputX", 50);
        cameraIntent.putExtra("outputY", 50);


        try {
            // The launched intent is a plain image capture; its result comes back under request
            // code REQUEST_CAMERA (0). A missing camera app is caught and only logged.
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void showGallerySelectionDialog()
    {
        try {
            // Picks from external image storage through a chooser; the result comes back under
            // SELECT_FILE (1).
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    public JSONObject getDoctorListParameters(String position, String tag, String question, String subject)
    {
        JSONObject object = new JSONObject();
        try {
            object.put("DeviceId", us.loadSavedPreferences_string(us.device_id, mcontext));

            if (tag.equals("add")) {

                object.put("DoctorUserProfileId", doctor_list.get(Integer.parseInt(position)).getProfileId());
                object.put("PatientUserProfileId", us.loadSavedPreferences_string(us.userProfileId, mcontext));
                object.put("Status", "true");
            } else if (tag.equals("remove")) {
                // The remove payload uses different key names from add, but fills them with the
                // same profile ids.
                object.put("DoctorUserId", doctor_list.get(Integer.parseInt(position)).getProfileId());
                object.put("PatientUserId", us.loadSavedPreferences_string(us.userProfileId, mcontext));
                object.put("Status", "true");
            }
            // This is a separate if, but the tags cannot match more than one branch, so at most
            // one set of fields is added.
            if (tag.equals("question")) {
                // Questions use the doctor's id and the saved user id, not the profile ids used
                // for the care team.
                object.put("DoctorId", doctor_list.get(Integer.parseInt(position)).getId());
                object.put("PatientId", us.loadSavedPreferences_string(us.userId, mcontext));
                object.put("Id", "0");
                object.put("IsPaid", flag);
                object.put("AskQuestion", question);
                object.put("subject", subject);
                object.put("isPublic", "true");
                object.put("Status", "Sent");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("doctor list json", object.toString());
        return object;
    }

    @SuppressWarnings("unchecked")
    public JSONObject getDoctorListParameters1(String position)
    {
        JSONObject object = new JSONObject();
        try {
            object.put("Id", "0");
            object.put("PatientUserId", user_settings.loadSavedPreferences_string(user_settings.userProfileId, mcontext));
            object.put("DoctorUserId", doctor_list.get(Integer.parseInt(position)).getProfileId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("doctor list json", object.toString());
        return object;
    }

    @SuppressWarnings("unchecked")
    public JSONObject getCheckWalletDoctorListParameters() {
        JSONObject object = new JSONObject();
        try {
            object.put("DeviceId",user_settings.loadSavedPreferences_string(user_settings.device_id, mcontext));
            object.put("UserProfileId",user_settings.loadSavedPreferences_string(user_settings.userProfileId, mcontext));
            object.put("cstZone",user_settings.loadSavedPreferences_string(user_settings.timeZone, mcontext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("wallet amount json", object.toString());
        return object;
    }

    /**
     * Handles the state-list response; it closes any open loader first, even before checking the
     * status.
     */
    AsyncResState asyncResStateListener = new AsyncResState() {
        @Override
        public void processFinishState(String response)
        {
            new Progressdialog().unloader(PatNewSearchDoctorActivity.this);
            try
            {
                String status = new Utility().GetStatus(PatNewSearchDoctorActivity.this, response);

                if (status.equalsIgnoreCase("1"))
                {
                    stateList = new StateListParser().parseJson(response);

                    TimeZoneEntity entity = new TimeZoneEntity();
                    // Placeholder with id "0" is put at index 0 so spinner positions match
                    // stateList indexes; getDoctorListParameters sends an empty State for it.
                    entity.setId("0");
                    entity.setName("State");
                    entity.setAbbreviation("");
                    stateList.add(0, entity);

                    if (stateList.size() > 0)
                    {
                        sp_state.setAdapter(new SpecialityAdapter(PatNewSearchDoctorActivity.this, R.layout.spinner_item_search, stateList, "edit"));
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sends a care team add, a care team remove or a question. The params are position, tag,
     * question and subject, in that order, and all four are needed, because every branch builds
     * the payload from params[2] and params[3]; a shorter array throws inside the try and leads to
     * the error toast.
     */
    class AddDoctorToCareTeam extends AsyncTask<String, String, String>
    {
        String tag = "", position = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            new Progressdialog().loader(mcontext, AppConstants.load_msg);
        }

        @Override
        protected String doInBackground(String... params)
        {
            String result = null;
            // Kept in fields because onPostExecute needs the tag and row position to update the
            // list.
            tag = params[1];
            position = params[0];
            MultipartEntity entity = null;
            try {
                // Call.
                List nameValuePairs = new ArrayList();
                nameValuePairs.add(new BasicNameValuePair("json", getDoctorListParameters(params[0], params[1], params[2], params[3]).toString()));

                if (params[1].equals("add")) {
                    result = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.PatientApi + AppConstants.AddCareTeam, AppConstants.Method_type, nameValuePairs, mcontext);

                } else if (params[1].equals("remove")) {

                    result = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.PatientApi + AppConstants.RemoveCareTeam, AppConstants.Method_type, nameValuePairs, mcontext);
                } else if (params[1].equals("question"))
                {
                    // Questions go as a multipart body so images can travel with the JSON part;
                    // BROWSER_COMPATIBLE mode is used and the JSON part is encoded as UTF-8.
                    entity = new MultipartEntity(
                            HttpMultipartMode.BROWSER_COMPATIBLE);
                    entity.addPart("json", new StringBody(getDoctorListParameters(params[0], params[1], params[2], params[3]).toString(), Charset.forName("UTF-8")));
                    Log.e("ENTITY", "" + new StringBody(getDoctorListParameters(params[0], params[1], params[2], params[3]).toString()));
                    // Each of the three image slots is attached only when its path is non-empty,
                    // so a question can carry zero to three files.
                    if (imagepath1 != null && imagepath1.length() > 0) {
                        entity.addPart("BrowseImage1", new FileBody(new File(imagepath1)));
                    }
                    if (imagepath2 != null && imagepath2.length() > 0) {
                        entity.addPart("BrowseImage2", new FileBody(new File(imagepath2)));
                    }
                    if (imagepath3 != null && imagepath3.length() > 0) {
                        entity.addPart("BrowseImage3", new FileBody(new File(imagepath3)));
                    }


                    result = JSONParser.HttpRequestImage(AppConstants.BASE_URL + AppConstants.PatientApi + AppConstants.Askquestion, AppConstants.Method_type, entity, mcontext);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("update", "result:" + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Result.
            new Progressdialog().unloader(mcontext);
            if (null != result) {
                try {
                    System.out.println("Response = " + result);
                    String getstatus = new Utility().GetStatus(mcontext, result);

                    // Only status "1" changes the screen; a non-null response with any other
                    // status does nothing visible here.
                    if (getstatus.equalsIgnoreCase("1"))
                    {
                        if (tag.equals("remove")) {
                            // The position string is parsed again to remove that row at once; the
                            // refetch below then replaces the whole list.
                            doctor_list.remove(Integer.parseInt(position));
                            Log.e("SIZE", "" + doctor_list.size());
                                SearchDoctorAdapter mAdapter = new SearchDoctorAdapter(doctor_list, mcontext);
                                mAdapter.setMode(Attributes.Mode.Single);
                                recycle_doctor_list.setAdapter(mAdapter);
                        }

                        // After either care team change the list is reloaded from page 1, which
                        // replaces this adapter with a NewSearchDoctorAdapter.
                        if (tag.equalsIgnoreCase("add") || tag.equalsIgnoreCase("remove")) {
                            pageindex = 1;
                            new GetDoctorListHandler().execute();
                        }

                        if (tag.equalsIgnoreCase("question")) {

                            // Resets the attachment views that show_dialog stored, so the next
                            // question starts with no file chosen.
                            txt_image.setText("No File Chosen");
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
                Utility.showToast(mcontext, "Error Occured, Try Again");
            }

        }
    }

    /**
     * Fetches one page of doctors for the current pageindex. Page 1 replaces doctor_list and the
     * adapter; later pages append to the existing adapter's list.
     */
    private class GetDoctorListHandler extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only page 1 blocks the screen; later pages use the inline wheel that the scroll
            // listener shows.
            if (pageindex <= 1) {
                new Progressdialog().loader(mcontext, AppConstants.load_msg);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;

            try {
                // Call.
                List nameValuePairs = new ArrayList();
                // The filters are read when the task runs, so changes made after the button press
                // but before this point are included.
                nameValuePairs.add(new BasicNameValuePair("json", getDoctorListParameters().toString()));

                result = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.PatientApi + AppConstants.GetDoctorListForGuest, AppConstants.Method_type, nameValuePairs, mcontext);

            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("doctor list ", "result:" + result);
            return result;
        }


        @Override
        protected void onPostExecute(String result) {
            // Result.
            new Progressdialog().unloader(mcontext);
            // Set back to true whether or not the request succeeded, so the scroll listener can
            // ask for another page; pageindex is not rolled back on failure.
            loading = true;
            ProgressWheel progressWheel = findViewById(R.id.progress_wheel);
            progressWheel.setVisibility(View.GONE);
            if (null != result) {
                try {
                    System.out.println("Response = " + result);
                    String getstatus = new Utility().GetStatus(mcontext, result);

                    if (getstatus.equalsIgnoreCase("1")) {


                        ArrayList<SearchDoctorEntity> mlist = new SearchDoctorParser().parseJson(result);

                        // Page 1 points doctor_list at the parsed list and builds a new adapter on
                        // it, so later appends through doctor_list reach that adapter's rows.
                        if (pageindex == 1) {
                            doctor_list = new ArrayList<>();
                            doctor_list=mlist;
                            mAdapter = new NewSearchDoctorAdapter(doctor_list, mcontext,PatNewSearchDoctorActivity.this);
                            mAdapter.setMode(Attributes.Mode.Single);
                            recycle_doctor_list.setAdapter(mAdapter);
                        } else
                        {
                            // An empty or null later page adds nothing and leaves the adapter
                            // untouched.
                            if(mlist!=null) {
                                if (mlist.size() > 0) {
                                    doctor_list.addAll(mlist);
                                    mAdapter.setMode(Attributes.Mode.Single);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }//GetDoctorListHandler

    @Override
    public void onBackPressed()
    {
        // goBackToLanding starts the landing screen and finishes this one before the default back
        // handling runs.
        goBackToLanding();
        super.onBackPressed();
    }

    /**
     * Asks the server how many free questions the patient has with the doctor at the given
     * position, then either shows the question dialog or moves on to the wallet check.
     */
    private class GetAvailableQuestion extends AsyncTask<String, String, String>
    {
        String position = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            new Progressdialog().loader(mcontext, AppConstants.load_msg);
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            position = params[0];
            try {
                // Call.
                List nameValuePairs = new ArrayList();
                nameValuePairs.add(new BasicNameValuePair("json", getDoctorListParameters1(params[0]).toString()));

                // This endpoint is built with AppConstants.patientapi, a different constant from
                // the PatientApi used by the other requests here.
                result = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.patientapi + AppConstants.Availablequestion, AppConstants.Method_type, nameValuePairs, mcontext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("update", "result:" + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Result.
            new Progressdialog().unloader(mcontext);
            if (null != result) {
                try {
                    String getstatus = new Utility().GetStatus(mcontext, result);

                    if (getstatus.equalsIgnoreCase("1"))
                    {
                        System.out.println("Response = " + result);

                        JSONObject jsonobj = new JSONObject(result);
                        String dd = jsonobj.getString("Message");

                        // FreeQuestion arrives as a string and is parsed as an int; zero or fewer
                        // free questions leads to the wallet check, and a non-numeric value falls
                        // into the catch and shows the error toast.
                        if (Integer.parseInt(jsonobj.getJSONObject("Data").getString("FreeQuestion")) <= 0)
                        {
                            if (Utility.isConnectingToInternet(mcontext)) {
                                new CheckWalletBalance().execute();
                            } else {
                                Utility.showToast(mcontext, AppConstants.net_error);
                            }

                        } else {

                            // With free questions left, the server Message is shown in txt_image
                            // and the question dialog opens with flag unchanged.
                            txt_image.setText(dd);

                            dialog1.show();


                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utility.showToast(mcontext, "Error Occured, Try Again");
                }
            }

        }
    }

    //==================================================================================================
    private class CheckWalletBalance extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;

            try {
                // Call.
                List nameValuePairs = new ArrayList();
                nameValuePairs.add(new BasicNameValuePair("json", getCheckWalletDoctorListParameters().toString()));

                result = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.PatientApi + AppConstants.PatientWalletBalance, AppConstants.Method_type, nameValuePairs, mcontext);

            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("doctor list ", "result:" + result);
            return result;
        }


        /**
         * Decides whether the wallet covers one paid question; this task shows no loader and reads
         * the balance without checking a status value.
         */
        @Override
        protected void onPostExecute(String result) {
            // Result.
            if (null != result) {
                try {
                    System.out.println("Response = " + result);
                    JSONObject mobject = new JSONObject(result);
                    String wallet_amt = mobject.getJSONObject("Data").getString("walletAmount");

                    float float_wallet = Float.parseFloat(wallet_amt);
                    // The question price comes from User_settings as a string; a missing or
                    // non-numeric value throws here and is only logged.
                    float float_quesamt = Float.parseFloat(user_settings.loadSavedPreferences_string(user_settings.QuestionCharges, mcontext));
                    if (float_wallet < float_quesamt) {

                        // The shortfall is sent to the funding screen; for example, a charge of
                        // 5.0 with a wallet of 3.5 passes minAmount "1.5".
                        float mamount = Float.parseFloat(user_settings.loadSavedPreferences_string(user_settings.QuestionCharges, mcontext)) - Float.parseFloat(wallet_amt);

                        Intent intent = new Intent(PatNewSearchDoctorActivity.this, PatFund.class);
                        intent.putExtra("minAmount", String.valueOf(mamount));
                        startActivity(intent);
                    } else {
                        // Marks the next question as paid by sending IsPaid "true" in
                        // getDoctorListParameters, then opens the question dialog.
                        flag = "true";
                        dialog1.show();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    private void goBackToLanding()
    {
        // The landing screen gets back the list position this screen was opened with, and
        // finishing keeps this screen out of the back stack.
        Intent intent = new Intent(mcontext, PatientLandingNewActivity.class);
        Log.e("TAG", "goBackToLanding: "+listPostion );
        intent.putExtra("listpos",listPostion);
        startActivity(intent);
        finish();
    }
}
