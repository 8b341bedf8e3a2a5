/*
 * Shows a doctor's video call history in a paged list, filtered by an optional patient name, an
 * optional from/to date range and, when the launching intent carries one, a patient profile id. A
 * search copies the typed filters into fields, validates them, resets the page cursor and starts
 * GetDoctorVideoHistoryHandler. That task posts the filters as JSON and either replaces or extends
 * the list with the parsed entries. Scrolling down to the last row sends the same stored filters
 * again, with the last entry's id as the page index, and the loading flag, pageindex and filter
 * fields are shared by the scroll listener, the search button and the task.
 */
package norbeto.vcdoctor.doctor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import norbeto.vcdoctor.BaseActivityApp;
import norbeto.vcdoctor.R;
import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.DividerItemDecoration;
import norbeto.vcdoctor.Utils.ProgressWheel;
import norbeto.vcdoctor.Utils.Progressdialog;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.adapter.VideoCallAdapter;
import norbeto.vcdoctor.entity.VideoCallEntity;
import norbeto.vcdoctor.parser.JSONParser;
import norbeto.vcdoctor.parser.VideoCallHistoryParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DocVideoCallHistory extends BaseActivityApp implements View.OnFocusChangeListener, View.OnClickListener {
    /**
     * Id of the managed date picker dialog passed to showDialog and matched in onCreateDialog.
     */
    static final int DATE_DIALOG_ID = 0;
    RecyclerView recycle_call_list;
    VideoCallAdapter videoCallAdapter;
    LinearLayoutManager mLayoutManager;
    private boolean loading = true;
    EditText txt_from_date, txt_to_date, txt_pat_name;
    Button btn_search;
    /**
     * date_type picks the field a chosen date goes to: 0 for from, 1 for to. pageindex is 0 for a
     * fresh search and otherwise holds an entry id sent as the page index.
     */
    int pYear, pMonth, pDay, date_type = 0, pageindex = 0;
    Activity mcontext;
    ArrayList<VideoCallEntity> mEntries;
    User_settings user_settings = new User_settings();
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    /**
     * Filter values copied from the inputs by getData. PatientProfileId stays "0" unless the
     * intent supplies one.
     */
    String fromDate = "", PatientProfileId = "0", toDate = "", name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_doc_video_call_history);
        super.load_menu_bar(this, this, "Video Call History");
        mcontext = this;
        mEntries = new ArrayList<VideoCallEntity>();
        txt_pat_name = (EditText) findViewById(R.id.txt_pat_name);
        txt_pat_name.requestFocus();
        txt_from_date = (EditText) findViewById(R.id.txt_from_date);
        txt_to_date = (EditText) findViewById(R.id.txt_to_date);
        // The date fields cannot take focus, so a tap reaches onClick and opens the picker instead
        // of a keyboard.
        txt_to_date.setFocusable(false);
        txt_to_date.setClickable(true);
        txt_from_date.setFocusable(false);
        txt_from_date.setClickable(true);

        videoCallAdapter = new VideoCallAdapter(mEntries, this,true);
        recycle_call_list = (RecyclerView) findViewById(R.id.recycle_call_list);
        mLayoutManager = new LinearLayoutManager(mcontext);
        recycle_call_list.setLayoutManager(mLayoutManager);
        recycle_call_list.addItemDecoration(new DividerItemDecoration(mcontext, LinearLayoutManager.VERTICAL));
        recycle_call_list.setAdapter(videoCallAdapter);
        // These are the same views as txt_from_date and txt_to_date, now also given the focus
        // listener.
        EditText fromDate = (EditText) findViewById(R.id.txt_from_date);
        fromDate.setOnFocusChangeListener(this);
        EditText toDate = (EditText) findViewById(R.id.txt_to_date);
        toDate.setOnFocusChangeListener(this);

        btn_search = (Button) findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
        txt_to_date.setOnClickListener(this);
        txt_from_date.setOnClickListener(this);
        try {
            Bundle mBundle = getIntent().getExtras();
            if (mBundle != null) {
                PatientProfileId = mBundle.getString("PatientProfileId");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs a search with all inputs empty, so validation passes and the first page loads with
        // no name or date filter.
        onClick(btn_search);
//call scroll listner
        if (recycle_call_list.getLayoutManager() instanceof LinearLayoutManager) {

            recycle_call_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0) //check for scroll down
                    {
                        visibleItemCount = mLayoutManager.getChildCount();
                        totalItemCount = mLayoutManager.getItemCount();
                        pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                        // loading is cleared while a page request runs, so downward scrolls at
                        // the bottom start no further request until it finishes.
                        if (loading) {
                            // True once the last row is on screen: for example, 5 visible rows
                            // starting at position 5 of 10 gives 5 + 5 >= 10.
                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                // The last loaded entry's id becomes the page index, so
                                // onPostExecute appends instead of replacing, and onPreExecute
                                // skips the full-screen loader unless the id is 0 or 1.
                                pageindex = Integer.parseInt(mEntries.get(mEntries.size() - 1).getId());
                                if (Utility.isConnectingToInternet(mcontext)) {
                                    ((ProgressWheel) findViewById(R.id.progress_wheel)).setVisibility(View.VISIBLE);
                                    //Do pagination.. i.e. fetch new data
                                    loading = false;
                                    new GetDoctorVideoHistoryHandler().execute();
                                } else {
                                    // No request starts and loading stays true, so a later
                                    // downward scroll tries again.
                                    Utility.showToast(mcontext, AppConstants.net_error);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    //start call Calender
    public void selectdob() {
        // Get Current Date
        final Calendar c = Calendar.getInstance();
        pYear = c.get(Calendar.YEAR);
        pMonth = c.get(Calendar.MONTH);
        pDay = c.get(Calendar.DAY_OF_MONTH);

        // Activity.showDialog calls onCreateDialog only the first time for an id and reuses that
        // dialog after it, so these values seed only the first picker.
        showDialog(DATE_DIALOG_ID);

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                DatePickerDialog dp = new DatePickerDialog(this, myDateListener, pYear, pMonth, pDay);
                // Ten seconds past now lets today be picked but not any later day.
                dp.getDatePicker().setMaxDate(System.currentTimeMillis() + 10000);
                return dp;
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener myDateListener
            = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int month, int day) {
            pYear = year;
            // DatePicker months start at 0, so the third month arrives as 2 and is stored as 3
            // before GetDateMDY formats it.
            pMonth = month + 1;
            pDay = day;

            updateDisplay();
        }
    };

    /*Start Set Date */
    private void updateDisplay() {
        // date_type was set by onClick or onFocusChange just before the picker opened.
        if (date_type == 0) {
            txt_from_date.setText(
                    new StringBuilder().append(new Utility().GetDateMDY(pMonth, pDay, pYear)));
        }
        if ((date_type == 1)) {
            txt_to_date.setText(new StringBuilder()
                    .append(new Utility().GetDateMDY(pMonth, pDay, pYear)));
        }
        txt_pat_name.requestFocus();
    }

    //Override OnFocus Change Listner
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.txt_from_date) {
            if (hasFocus) {
                date_type = 0;
            }
            // The picker opens on focus loss too, but date_type changes only when focus is gained.
            selectdob();
        }
        if (v.getId() == R.id.txt_to_date) {
            if (hasFocus) {
                date_type = 1;
            }
            selectdob();
        }
    }

    /**
     * Runs on the background thread in doInBackground and reads the filter fields set by getData
     * and the current pageindex.
     */
    public JSONObject GetDoctorVideoHistoryParameter() {
        JSONObject objParam = new JSONObject();

        try {
            objParam.put("DoctorProfileId", user_settings.loadSavedPreferences_string(user_settings.userProfileId, mcontext));
            objParam.put("PatientProfileId", PatientProfileId);
            objParam.put("DeviceId", user_settings.loadSavedPreferences_string(user_settings.device_id, mcontext));
            objParam.put("pageSize", 10);
            if (name.length() > 0) {
                objParam.put("Name", name);
            }
            // Dates are sent only as a pair, and validation has already rejected a one-sided
            // range.
            if (fromDate.length() > 0 && toDate.length() > 0) {
                objParam.put("FromDate", fromDate);
                objParam.put("ToDate", toDate);
            }

            objParam.put("pageIndex", pageindex);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("VideoHistory json", objParam.toString());
        return objParam;
    }

    //start call video history Api
    class GetDoctorVideoHistoryHandler extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only a new search shows the blocking loader, while scroll pages show the progress
            // wheel set by the scroll listener.
            if (pageindex <= 1) {
                new Progressdialog().loader(mcontext, AppConstants.load_msg);
            }
        }

        protected String doInBackground(String... args) {
            String jsonresponse = null;
            try {
                List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
                // The whole request body goes as one form field named "json".
                BasicNameValuePair basicNameValuePair = new BasicNameValuePair("json", GetDoctorVideoHistoryParameter().toString());
                valuePairs.add(basicNameValuePair);
                String Url = AppConstants.BASE_URL + AppConstants.HistoryApi + AppConstants.GetVideoHistoryByDoctor;

                jsonresponse = JSONParser.HttpRequestString(Url, AppConstants.Method_type, valuePairs, mcontext);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any failure leaves this null, so onPostExecute only hides the indicators.
            return jsonresponse;
        }


        protected void onPostExecute(String result) {
            // The loader is dismissed and loading reset on every outcome, including a null
            // response or a non-"1" status, so scrolling can request again.
            new Progressdialog().unloader(mcontext);
            loading = true;
            try {
                ((ProgressWheel) findViewById(R.id.progress_wheel)).setVisibility(View.GONE);
                // The name filter is kept after every response, so later pages are fetched
                // with it.

                if (result != null && result.length() > 0) {
                    System.out.println("Response = " + result);
                    String status = new Utility().GetStatus(mcontext, result);
                    if (status.equalsIgnoreCase("1")) {
                        // A page index of 0 marks a new search, whose results replace the old
                        // list.
                        if (pageindex == 0) {
                            mEntries.clear();
                            mEntries = new VideoCallHistoryParser().parsePatientVideoCallHistoryJson(result, mcontext);
                            if (mEntries != null && mEntries.size() > 0)
                                pageindex = Integer.parseInt(mEntries.get(0).getId());
                            // A new adapter is needed because mEntries now points to a new list
                            // that the old adapter does not hold.
                            videoCallAdapter = new VideoCallAdapter(mEntries, DocVideoCallHistory.this,true);
                            recycle_call_list.setAdapter(videoCallAdapter);
                        } else {
                            ArrayList<VideoCallEntity> arrayList = new VideoCallHistoryParser().parsePatientVideoCallHistoryJson(result, mcontext);
                            mEntries.addAll(arrayList);
                            if (arrayList != null && arrayList.size() > 0)
                                pageindex = Integer.parseInt(arrayList.get(0).getId());
                            // The existing adapter already holds mEntries, so notifying it shows
                            // the appended rows.
                            videoCallAdapter.notifyDataSetChanged();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_to_date:
                date_type = 1;
                selectdob();
                break;
            case R.id.txt_from_date:
                date_type = 0;
                selectdob();
                break;
            case R.id.btn_search:
                // Filters are copied into fields first, because validation reads them and not the
                // inputs.
                getData();
                if (validation()) {
                    pageindex = 0;
                    new GetDoctorVideoHistoryHandler().execute();

                    // The inputs are cleared only after the task starts. The copied fromDate,
                    // toDate and name keep their values, so this request and every later scroll
                    // page still use these filters.
                    txt_from_date.setText("");
                    txt_to_date.setText("");
                    txt_pat_name.setText("");
                }
                break;

            default:
                break;
        }
    }

    public void getData() {
        fromDate = txt_from_date.getText().toString();
        toDate = txt_to_date.getText().toString();
        // Only the name is trimmed, so a name of only spaces sends no Name filter.
        name = txt_pat_name.getText().toString().trim();
    }

    //validation
    public boolean validation() {
        boolean valid = true;
        // A range must have both ends or neither, and each one-sided case shows its own message.
        if (!fromDate.isEmpty() && toDate.isEmpty()) {
            Toast.makeText(this, "Select To Date", Toast.LENGTH_SHORT).show();
            valid = false;
        } else {
            if (!toDate.isEmpty() && fromDate.isEmpty()) {
                Toast.makeText(this, "Select From Date", Toast.LENGTH_SHORT).show();
                valid = false;
            } else if (!fromDate.isEmpty() && !toDate.isEmpty()) {
                // Parsed with the Date(String) constructor from the text GetDateMDY wrote. Equal
                // dates pass, because after() is strict.
                Date d1 = new Date(fromDate);
                Date d2 = new Date(toDate);
                if (d1.after(d2)) {
                    Utility.showToast(DocVideoCallHistory.this, "Select Correct Date");
                    valid = false;

                }
            }
        }
        return valid;
    }
}
