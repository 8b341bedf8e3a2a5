/*
 * Shows a patient's video call history in a paged list, filtered by an optional doctor name and an
 * optional from/to date range. The search button copies the three fields into fromDate, toDate and
 * name, checks the range, resets pageindex and starts GetPatientVideoHistoryHandler. That task
 * posts GetPatientVideoHistoryParameter as a "json" form value and parses the reply into mEntries.
 * Scrolling to the last row fetches the next page while the loading flag is set; the flag is
 * cleared before each page request and set again only when a full page of 10 arrives. Both date
 * fields share one date picker, and date_type chooses which field gets the result.
 */
package norbeto.vcdoctor.patient;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import norbeto.vcdoctor.adapter.TreatmentsPatientAdapter;
import norbeto.vcdoctor.adapter.VideoCallAdapter;
import norbeto.vcdoctor.entity.TreatmentEntity;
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

public class PatVideoCallHistory extends BaseActivityApp implements View.OnFocusChangeListener, View.OnClickListener {

    Activity mcontext;
    EditText txt_from_date, txt_doc_name, txt_to_date;
    Button btn_search;
    int pDay, pMonth, pYear;
    int date_type = 0; // 0 = from date, 1 = to date
    /**
     * Sent as pageIndex. A value of 0 marks a fresh search that replaces the list, and any other
     * value appends to it. After each reply it takes the id of the first returned entry.
     */
    int pageindex = 0;
    /**
     * Backing list of videoCallAdapter. A fresh search swaps in a new list and a new adapter, so
     * keep the two in step when changing either.
     */
    ArrayList<VideoCallEntity> mEntries;
    User_settings user_settings = new User_settings();
    RecyclerView recycle_call_list;
    /**
     * True while another page may be requested. It starts true, is cleared just before each
     * scroll-triggered request, and is cleared on an empty or unsuccessful reply.
     */
    private boolean loading = true;

    //--------Pagination-----------------//
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    LinearLayoutManager mLayoutManager;
    VideoCallAdapter videoCallAdapter;

    //-----------------------------------//

    static final int DATE_DIALOG_ID = 0;

    /**
     * Filter values copied from the fields by getData. The request is built from these strings,
     * not from the fields themselves.
     */
    String fromDate = "", toDate = "", name = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pat_video_call_history);
        super.load_menu_bar(PatVideoCallHistory.this, this, "Video Call History");

        mcontext = this;
        mEntries = new ArrayList<>();

        //--------------------Doctor Name Edittext---------//
        txt_doc_name = (EditText) findViewById(R.id.txt_doc_name);
        txt_doc_name.requestFocus();

        //-----------------from Date Edittext-----------------//
        txt_from_date = (EditText) findViewById(R.id.txt_from_date);
        //---------------------To Date Edittext---------------- //
        txt_to_date = (EditText) findViewById(R.id.txt_to_date);

        // The date fields cannot take focus or typing; a click opens the picker instead.
        txt_to_date.setFocusable(false);
        txt_to_date.setClickable(true);
        txt_from_date.setFocusable(false);
        txt_from_date.setClickable(true);

        videoCallAdapter = new VideoCallAdapter(mEntries, this, false);

        //---------------Recycleview--------------------//
        recycle_call_list = (RecyclerView) findViewById(R.id.recycle_call_list);
        mLayoutManager = new LinearLayoutManager(mcontext);
        recycle_call_list.setLayoutManager(mLayoutManager);
        recycle_call_list.addItemDecoration(new DividerItemDecoration(mcontext, 1));
        recycle_call_list.setAdapter(videoCallAdapter);
        ((EditText) findViewById(R.id.txt_from_date)).setOnFocusChangeListener(this);
        ((EditText) findViewById(R.id.txt_to_date)).setOnFocusChangeListener(this);

        btn_search = (Button) findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
        txt_to_date.setOnClickListener(this);
        txt_from_date.setOnClickListener(this);

        // Runs the first search. With all fields empty, validation passes and page 0 is requested
        // with no name or date filters.
        onClick(btn_search);
        //---------------------- for Pagination ---------------------------------------------//
        if (recycle_call_list.getLayoutManager() instanceof LinearLayoutManager) {

            recycle_call_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0)//check for scroll down
                    {
                        // Example: with 10 rows loaded, 4 on screen and the first visible row at
                        // position 6, 4 + 6 >= 10, so the next page is requested.
                        visibleItemCount = mLayoutManager.getChildCount();
                        totalItemCount = mLayoutManager.getItemCount();
                        pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                        if (loading) {
                            // The last item is on screen. loading is cleared before a request
                            // starts, so only one page request is in flight at a time.
                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                if (Utility.isConnectingToInternet(mcontext)) {
                                    // Incremented before the request; the reply then overwrites it
                                    // with the first returned entry's id.
                                    pageindex++;
                                    ((ProgressWheel) findViewById(R.id.progress_wheel))
                                            .setVisibility(View.VISIBLE);
                                    loading = false;
                                    new GetPatientVideoHistoryHandler().execute();
                                } else {
                                    Utility.showToast(mcontext, AppConstants.net_error);
                                }
                            }

                        }
                    }
                }
            });
        }

        //--------------------- for Pagination Ends -------------------------------------------//
    }

    // Opens the date picker set to today's date
    public void selectdob() {
        // Seeds the picker with today. pMonth here is the 0-based Calendar month, which
        // DatePickerDialog expects.
        Calendar cal = Calendar.getInstance();
        pYear = cal.get(Calendar.YEAR);
        pMonth = cal.get(Calendar.MONTH);
        pDay = cal.get(Calendar.DAY_OF_MONTH);
        // Activity calls onCreateDialog only the first time this id is shown and reuses that
        // dialog on later calls.
        showDialog(DATE_DIALOG_ID);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:

                DatePickerDialog DatePickeDialog = new DatePickerDialog(this, myDateListener, pYear, pMonth, pDay);
                // do not allow future dates
                DatePickeDialog.getDatePicker().setMaxDate(System.currentTimeMillis() + 10000);
                return DatePickeDialog;
        }
        return null;
    }

    // Date Picker Dialog
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker arg0, int year, int monthOfYear,
                              int dayOfMonth) {
            pYear = year;
            // DatePicker months are 0-based, so adding 1 gives the 1 to 12 month passed to
            // GetDateMDY. For example, March arrives as 2 and is stored as 3.
            pMonth = monthOfYear + 1;
            pDay = dayOfMonth;
            updateDisplay();
        }
    };

    // show the picked date in the selected date field
    private void updateDisplay() {
        // date_type, set by onClick or onFocusChange before the picker opened, decides which field
        // gets the formatted date.
        if (date_type == 0) {
            txt_from_date.setText(new Utility().GetDateMDY(pMonth, pDay, pYear));
        }

        if (date_type == 1) {
            txt_to_date.setText(new Utility().GetDateMDY(pMonth, pDay, pYear));
        }
        txt_doc_name.requestFocus();

    }

    /**
     * React to user / focus change
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.txt_from_date) {
            if (hasFocus) {
                date_type = 0;
            }
            // selectdob runs whether focus is gained or lost, while date_type changes only when
            // focus is gained.
            selectdob(); // Date Show
        }

        if (v.getId() == R.id.txt_to_date) {
            if (hasFocus) {
                date_type = 1;
            }
            selectdob(); // Date Show
        }
    }


    public JSONObject GetPatientVideoHistoryParameter() {

        // Built on the background thread in doInBackground. It reads pageindex, name, fromDate and
        // toDate as they stand at that moment.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("DoctorId", 0);
            jsonObject.put("PatientId",
                    user_settings.loadSavedPreferences_string(user_settings.userProfileId, mcontext));
            jsonObject.put("DeviceId",
                    user_settings.loadSavedPreferences_string(user_settings.device_id, mcontext));
            // The page size of 10 is the same count onPostExecute uses to decide whether more
            // pages may follow.
            jsonObject.put("pageSize", 10);
            if (name.length() > 0)
                jsonObject.put("Name", name);
            // Dates are sent only as a pair; if just one is filled in, neither is sent.
            if (fromDate.length() > 0 && toDate.length() > 0) {
                jsonObject.put("FromDate", fromDate);
                jsonObject.put("ToDate", toDate);
            }
            jsonObject.put("pageIndex", pageindex);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i("VideoHistory json", jsonObject.toString());

        return jsonObject;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                // Copies the field values first, so validation and the request both see what the
                // user entered.
                getData();
                if (validation()){
                    // pageindex 0 makes onPostExecute replace the list rather than append to it.
                    pageindex = 0;
                    new GetPatientVideoHistoryHandler().execute();
                    // Clearing the fields does not change the running request, because getData
                    // already copied their values.
                    txt_from_date.setText("");
                    txt_to_date.setText("");
                    txt_doc_name.setText("");
                }
                break;

            case R.id.txt_to_date:
                date_type = 1;
                selectdob(); // Date Show
                break;

            case R.id.txt_from_date:
                date_type = 0;
                selectdob(); // Date Show
                break;
        }
    }

    public void getData() {
        fromDate = txt_from_date.getText().toString();
        toDate = txt_to_date.getText().toString();
        name = txt_doc_name.getText().toString().trim();
    }

    public boolean validation() {
        boolean value = true;

        // A one-sided range only shows a toast and leaves value true. The search then runs with
        // neither date, as GetPatientVideoHistoryParameter requires both.
        if (!fromDate.isEmpty() && toDate.isEmpty())
            Toast.makeText(this, "Select To Date", Toast.LENGTH_SHORT).show();
        else if (!toDate.isEmpty() && fromDate.isEmpty())
            Toast.makeText(this, "Select From Date", Toast.LENGTH_SHORT).show();
        if(!fromDate.isEmpty() && !toDate.isEmpty()) {
            // Both strings are parsed with the Date(String) constructor. A from date later than
            // the to date blocks the search.
            Date d1 = new Date(fromDate);
            Date d2 = new Date(toDate);
            if (d1.after(d2)) {//If start date is after the end date
                Utility.showToast(this, "Select Correct Date");
                value = false;
            }
        }

        return value;
    }

    class GetPatientVideoHistoryHandler extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The full-screen loader appears only for pageindex 0 or 1. Later pages rely on the
            // progress wheel that the scroll listener shows.
            if (pageindex <= 1) {
                new Progressdialog().loader(mcontext, AppConstants.load_msg);
            }
        }

        @Override
        protected String doInBackground(String... param) {
            // Stays null if the request throws, which onPostExecute treats as an empty reply.
            String strData = null;
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("json", GetPatientVideoHistoryParameter().toString()));

                // The endpoint is the base URL plus the history API path plus the patient video
                // history path, called with the configured method type.
                strData = JSONParser.HttpRequestString(AppConstants.BASE_URL
                        + AppConstants.HistoryApi
                        + AppConstants.GetPatientVideoHistory, AppConstants.Method_type, nameValuePairs, mcontext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return strData;
        }

        @Override
        protected void onPostExecute(String result) {
            // Both progress indicators are hidden, whichever path started the request.
            new Progressdialog().unloader(mcontext);
            ((ProgressWheel) findViewById(R.id.progress_wheel))
                    .setVisibility(View.GONE);

            try {
                // An empty or missing reply stops paging until a new search sets loading again
                // from its page 0 result.
                if (result == null || result.length() <= 0) {
                    loading = false;
                    return;
                }
                System.out.println("Response = " + result);
                String status = new Utility().GetStatus(mcontext, result);
                // Only a status equal to "1", ignoring case, updates the list; any other status
                // stops paging.
                if (status.equalsIgnoreCase("1")) {
                    if (pageindex == 0) {
                        mEntries.clear();
                        videoCallAdapter.notifyDataSetChanged();
                        // mEntries is reassigned to the newly parsed list, so a new adapter is
                        // built and attached instead of notifying the old one.
                        mEntries = new VideoCallHistoryParser().parsePatientVideoCallHistoryJson(result, mcontext);
                        // pageindex takes the numeric id of the first returned entry. After the
                        // scroll listener increments it, that value is sent as pageIndex.
                        pageindex = Integer.parseInt(mEntries.get(0).getId());
                        videoCallAdapter = new VideoCallAdapter(mEntries, PatVideoCallHistory.this, false);
                        recycle_call_list.setAdapter(videoCallAdapter);
                        // Exactly 10 rows, the page size, means another page may exist; a reply of
                        // 7 rows ends paging.
                        loading = mEntries.size() == 10;

                    } else {
                        ArrayList<VideoCallEntity> newmEntries = new VideoCallHistoryParser()
                                .parsePatientVideoCallHistoryJson(result, mcontext);
                        // Later pages append to the same list the current adapter holds, so a
                        // notify is enough to show them.
                        mEntries.addAll(newmEntries);
                        if(newmEntries.size() > 0) {
                            pageindex = Integer.parseInt(newmEntries.get(0).getId());
                        }
                        // The same full-page rule as the first page: fewer than 10 new rows,
                        // including none, stops further requests.
                        loading = newmEntries.size() == 10;
                        videoCallAdapter.notifyDataSetChanged();
                    }

                } else {
                    loading = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a dialog with no title that lists the given treatments, closed by its OK button. It
     * is shown only when the list has entries; otherwise only a toast appears. Being static, it
     * takes the context it should run in.
     */
    public static void treatmentDialog(Context mContext, ArrayList<TreatmentEntity> treatmentEntity) {

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_treatment);

        Log.i("arraylist", "" + treatmentEntity.size());
        RecyclerView dialog_treatment_recycle = (RecyclerView) dialog.findViewById(R.id.recycleview_treats);
        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Makes the window span the full width, grow to fit its content, and use the dialog
        // animation style.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.windowAnimations = R.style.dialog_animation;
        window.setAttributes(wlp);

        // The adapter and layout manager are attached only for a non-empty list, just before
        // showing the dialog.
        if (treatmentEntity.size() > 0) {
            TreatmentsPatientAdapter treatmentsAdapter = new TreatmentsPatientAdapter(treatmentEntity, mContext);
            dialog_treatment_recycle.setLayoutManager(new LinearLayoutManager(mContext));
            dialog_treatment_recycle.addItemDecoration(new DividerItemDecoration(mContext, 1));
            dialog_treatment_recycle.setAdapter(treatmentsAdapter);
            dialog.show();
        } else {
            Toast.makeText(mContext, "No Treatments Advice", Toast.LENGTH_SHORT).show();
        }
    }
}
