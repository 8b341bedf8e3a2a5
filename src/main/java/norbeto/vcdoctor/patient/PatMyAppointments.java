/*
 * Shows the patient's appointments, filtered by status, date range and a name, loaded page by page
 * from the appointment API into a RecyclerView. onCreate wires the views, preselects the status
 * from the intent's "status" extra and starts the first GetAppointmentList; scrolling to the end
 * of the list starts later ones. Tapping the search icon copies the date fields, validates them
 * and restarts from the first page. Focusing a date field opens a date picker whose result goes
 * into the field chosen by date_type. pageindex and lastindex hold the shared paging state: the
 * cursor sent to the server and the last cursor already requested.
 */
package norbeto.vcdoctor.patient;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import norbeto.vcdoctor.BaseActivityApp;
import norbeto.vcdoctor.R;
import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.DividerItemDecoration;
import norbeto.vcdoctor.Utils.ProgressWheel;
import norbeto.vcdoctor.Utils.Progressdialog;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.adapter.MyAppointmentsAdapter;
import norbeto.vcdoctor.entity.MyAppointmentsEntity;
import norbeto.vcdoctor.parser.JSONParser;
import norbeto.vcdoctor.parser.SearchDoctorAppointment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PatMyAppointments extends BaseActivityApp implements View.OnFocusChangeListener, View.OnClickListener {

    /**
     * Starts unattached: it is only set on the RecyclerView when a successful response arrives
     * while pageindex is 0, and it is then replaced with a new adapter over a new list.
     */
    MyAppointmentsAdapter mAdapter;
    LinearLayoutManager mLayoutManager;
    static final int DATE_DIALOG_ID = 0;
    /**
     * date_type is 0 while the from-date field is being picked and 1 for the to-date field;
     * updateDisplay uses it to pick the target field.
     */
    int pYear = 0, pMonth = 0, pDay = 0, date_type = 0;
    User_settings user_settings = new User_settings();
    RecyclerView recycle_my_appoint_list;
    Activity mcontext;
    ArrayList<MyAppointmentsEntity> mEntries;
    ImageView img_search_doctor;
    /**
     * pageindex is not a page number: after each non-empty response it becomes the id of the last
     * appointment received. lastindex is the cursor the scroll listener last requested, so each
     * cursor is fetched at most once.
     */
    int pageindex = 0, lastindex = 0;
    TextView txt_from_date, txt_to_date;
    Spinner sp_doctor;
    List<String> appoint_status_list;
    private boolean loading = true;
    /**
     * Copies of the date fields taken by getData when search is tapped; getDoctorListParameters
     * only checks whether they are non-empty.
     */
    String fromDate = "", toDate = "", status = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pat_my_appointments);
        super.load_menu_bar(this, this, "My Appointments");
        mcontext = this;

        txt_from_date = (EditText) findViewById(R.id.txt_from_date);
        txt_to_date = (EditText) findViewById(R.id.txt_to_date);
        mEntries = new ArrayList<>();
        img_search_doctor = (ImageView) findViewById(R.id.img_search_doctor);
        img_search_doctor.setOnClickListener(this);
        recycle_my_appoint_list = (RecyclerView) findViewById(R.id.recycle_my_appoint_list);
        mLayoutManager = new LinearLayoutManager(mcontext);
        recycle_my_appoint_list.setLayoutManager(mLayoutManager);
        recycle_my_appoint_list.addItemDecoration(new DividerItemDecoration(mcontext, 1));
        mAdapter = new MyAppointmentsAdapter(mEntries, mcontext);

        // The spinner position is used as an index into this array, so its entries must be in the
        // same order as the spinner's items.
        appoint_status_list = new ArrayList<>(Arrays.asList(cntxt.getResources().getStringArray(R.array.appointment_status_list_key)));

        ((EditText) findViewById(R.id.txt_from_date)).setOnFocusChangeListener(this);

        ((EditText) findViewById(R.id.txt_to_date)).setOnFocusChangeListener(this);

        sp_doctor = (Spinner) findViewById(R.id.sp_doctor);
        // "Accept" selects spinner item 5, and an empty status or "ALL" selects item 0. Any other
        // value leaves the spinner at its default.
        if (getIntent().getStringExtra("status").equalsIgnoreCase("Accept")) {
            sp_doctor.setSelection(5);
        } else if (getIntent().getStringExtra("status").equalsIgnoreCase("")) {
            sp_doctor.setSelection(0);
        } else if (getIntent().getStringExtra("status").equalsIgnoreCase("ALL")) {
            sp_doctor.setSelection(0);
        }

        // The first load runs with pageindex 0, so onPostExecute builds a fresh list and attaches
        // the adapter.
        if (Utility.isConnectingToInternet(mcontext)) {
            new GetAppointmentList().execute();
        } else {
            Utility.showToast(mcontext, AppConstants.net_error);
        }
        if (recycle_my_appoint_list.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recycle_my_appoint_list.getLayoutManager();
            recycle_my_appoint_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Only downward scrolls are checked, so scrolling back up never triggers a
                    // fetch.
                    if (dy > 0) //check for scroll down
                    {
                        visibleItemCount = mLayoutManager.getChildCount();
                        totalItemCount = mLayoutManager.getItemCount();
                        pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                        if (loading) {
                            // Fires once the last visible row reaches the end of the loaded data.
                            // For example, 6 visible rows starting at position 4 of 10 items gives
                            // 6 + 4 >= 10.
                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                // After a page sets pageindex to 57, lastindex differs, so one
                                // request goes out and lastindex becomes 57. If that request
                                // returns no rows, pageindex stays 57, and further scrolling sends
                                // nothing. The end of the list is reached this way.
                                if (lastindex != pageindex) {
                                    if (Utility.isConnectingToInternet(mcontext)) {
                                        lastindex = pageindex;
                                        ((ProgressWheel) findViewById(R.id.progress_wheel)).setVisibility(View.VISIBLE);
                                        new GetAppointmentList().execute();
                                    } else {
                                        Utility.showToast(mcontext, AppConstants.net_error);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }


    @SuppressWarnings("deprecation")
    public void selectdob() {
        final Calendar c = Calendar.getInstance();
        pYear = c.get(Calendar.YEAR);
        pMonth = c.get(Calendar.MONTH);
        pDay = c.get(Calendar.DAY_OF_MONTH);
        // showDialog calls onCreateDialog only the first time for this id and then reuses the same
        // dialog, so the today values only reach the first picker built.
        showDialog(DATE_DIALOG_ID);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                DatePickerDialog dialog = new DatePickerDialog(this, myDateListener, pYear, pMonth, pDay);
                // The extra 10 seconds keep the current day selectable while blocking any later
                // day.
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis() + 10000);
                return dialog;
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker picker, int year, int month, int day) {
            pYear = year;
            // DatePicker months count from 0, so choosing the third month gives 2, which is stored
            // as 3 for GetDateMDY.
            pMonth = month + 1;
            pDay = day;
            updateDisplay();
        }
    };

    /**
     * Writes the picked date into the field named by date_type. Focus then moves to the name
     * field, so the date field loses focus and can fire onFocusChange again when it is next
     * focused.
     */
    private void updateDisplay() {
        if (date_type == 0) {
            ((EditText) findViewById(R.id.txt_from_date)).setText(new Utility().GetDateMDY(pMonth, pDay, pYear));
        }

        if (date_type == 1) {
            ((EditText) findViewById(R.id.txt_to_date)).setText(new Utility().GetDateMDY(pMonth, pDay, pYear));
        }

        ((EditText) findViewById(R.id.txt_doc_name)).requestFocus();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view.getId() == R.id.txt_from_date) {
            // date_type changes and the picker opens only on focus gain.
            if (hasFocus) {
                date_type = 0;
                selectdob();
            }
        }

        if (view.getId() == R.id.txt_to_date) {
            if (hasFocus) {
                date_type = 1;
                selectdob();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Search resets both cursors to 0 so the response replaces the current list instead of
        // appending to it, and a fresh set of scroll-triggered pages can follow.
        if (view.getId() == R.id.img_search_doctor) {
            getData();
            if (validation()) {
                pageindex = 0;
                lastindex = 0;
                if (Utility.isConnectingToInternet(mcontext)) {
                    new GetAppointmentList().execute();
                } else {
                    Utility.showToast(mcontext, AppConstants.net_error);
                }
            }
        }
    }

    public void getData() {
        fromDate = txt_from_date.getText().toString();
        toDate = txt_to_date.getText().toString();
    }

    /**
     * Accepts both dates empty or both set in order. One date without the other, or a start after
     * the end, shows a toast and blocks the search.
     */
    public boolean validation() {
        if (!fromDate.isEmpty() && toDate.isEmpty()) {
            Utility.showToast(this, "Select To Date");
            return false;
        } else if (!toDate.isEmpty() && fromDate.isEmpty()) {
            Utility.showToast(this, "Select From Date");
            return false;
        } else if (!fromDate.isEmpty() && !toDate.isEmpty()) {
            // Dates are parsed with the deprecated Date(String) constructor; field text it cannot
            // parse is refused like an inverted range.
            Date sdate;
            Date edate;
            try {
                sdate = new Date(fromDate);
                edate = new Date(toDate);
            } catch (IllegalArgumentException e) {
                Utility.showToast(this, "Select Correct Date");
                return false;
            }
            if (sdate.after(edate)) {
                Utility.showToast(this, "Select Correct Date");
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the request body from the current filters and the saved device, time zone and profile
     * settings. If a put fails, the object built so far is still returned.
     */
    public JSONObject getDoctorListParameters() {
        JSONObject jObjectData = new JSONObject();
        try {
            jObjectData.put("status", appoint_status_list.get(((Spinner) findViewById(R.id.sp_doctor)).getSelectedItemPosition()));

            // The range is sent only when both copied dates are non-empty, but the text is read
            // again from the fields at request time.
            if (fromDate.length() > 0 && toDate.length() > 0) {
                jObjectData.put("start", ((EditText) findViewById(R.id.txt_from_date)).getText().toString());
                jObjectData.put("end", ((EditText) findViewById(R.id.txt_to_date)).getText().toString());
            }
            jObjectData.put("DeviceId", user_settings.loadSavedPreferences_string(user_settings.device_id, mcontext));
            jObjectData.put("Name", ((EditText) findViewById(R.id.txt_doc_name)).getText().toString());
            jObjectData.put("pageSize", 10);
            // Sends the last-id cursor; 0 asks for the first page of 10.
            jObjectData.put("pageIndex", pageindex);
            jObjectData.put("TimeZone", user_settings.loadSavedPreferences_string(user_settings.timeZone, mcontext));
            jObjectData.put("UserProfileId", user_settings.loadSavedPreferences_string(user_settings.userProfileId, mcontext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("doctor list json", jObjectData.toString());
        return jObjectData;
    }

    /**
     * Fetches one page on a background thread and merges it into mEntries on the UI thread.
     */
    class GetAppointmentList extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (pageindex <= 1) {
                new Progressdialog().loader(mcontext, AppConstants.load_msg);
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            String result = null;
            try {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("json", getDoctorListParameters().toString()));
                String url = AppConstants.BASE_URL + AppConstants.AppointmentApi + AppConstants.GetAppointmentList;
                // Any failure leaves result null, which onPostExecute treats as no data.
                result = JSONParser.HttpRequestString(url, AppConstants.Method_type, params, mcontext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("doctor list ", "result:" + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Both progress indicators are hidden, whichever one was shown for this request.
            new Progressdialog().unloader(mcontext);
            ((ProgressWheel) findViewById(R.id.progress_wheel)).setVisibility(View.GONE);
            try {
                if (result != null) {
                    System.out.println("Response = " + result);
                    String responseCode = new Utility().GetStatus(mcontext, result);
                    // Only a status of "1" changes the list. Any other status keeps the current
                    // entries and cursors.
                    if (responseCode.equalsIgnoreCase("1")) {
                        // pageindex 0 marks a first or restarted search. The old list is dropped
                        // even if this response turns out to be empty.
                        if (pageindex == 0) {
                            mEntries = new ArrayList<>();
                            pageindex = 0;
                            mAdapter = new MyAppointmentsAdapter(mEntries, mcontext);
                            recycle_my_appoint_list.setAdapter(mAdapter);
                        }
                        ArrayList<MyAppointmentsEntity> orderlist = new SearchDoctorAppointment().parseJson(result);
                        if (orderlist != null && orderlist.size() > 0) {
                            // Advances the cursor to the last row's id. A non-numeric id throws
                            // before addAll, so that page is dropped and the outer catch absorbs
                            // the error.
                            pageindex = Integer.parseInt(orderlist.get(orderlist.size() - 1).getId());
                            mEntries.addAll(orderlist);
                            mAdapter.notifyData(mcontext, mEntries);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Scroll measurements set in onScrolled and read only within that call.
     */
    int totalItemCount, visibleItemCount, pastVisiblesItems;
}
