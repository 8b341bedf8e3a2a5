/*
 * Slot-booking screen for one doctor, reached with the doctor's profile id, name, fee and the
 * search context in extras. Startup first asks the server for its time-zone list and picks the
 * name whose abbreviation matches the device's zone. The calendar is then set up, and the current
 * month's open slots are fetched for guest users in a background task. The month's response is
 * kept in arrayListStots: choosing a day filters it into the grid, and changing month fetches
 * again. Picking a slot hands all booking context to the sign-in screen, while back and up return
 * to the doctor search with the original speciality and position.
 */
package norbeto.vcdoctor.appnewhome;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import norbeto.vcdoctor.R;
import norbeto.vcdoctor.SignIn;
import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.CalenderView;
import norbeto.vcdoctor.Utils.Progressdialog;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.adapter.PatAppointmentAdapter;
import norbeto.vcdoctor.api.ApiListner;
import norbeto.vcdoctor.api.CallApi;
import norbeto.vcdoctor.api.ResponseModel;
import norbeto.vcdoctor.entity.DocSideAppointmentEntity;
import norbeto.vcdoctor.entity.TimeZoneEntity;
import norbeto.vcdoctor.parser.JSONParser;
import norbeto.vcdoctor.parser.PatSideAppointmentScheduleParser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SchedulesAppointmentActivity extends AppCompatActivity {

    Activity mcontext;
    CalenderView calendarView;
    PatAppointmentAdapter slotsAdapter;
    /**
     * Slot data for every day of the fetched month, one entity per day.
     */
    ArrayList<DocSideAppointmentEntity> arrayListStots;
    /**
     * Slots of the day currently shown in the grid.
     */
    ArrayList<DocSideAppointmentEntity.AppointmentModel> arrayListStots_Sub;
    GridView slot_grid;
    User_settings user_settings = new User_settings();
    /**
     * Server-side name of the device's time zone, set by setTimeZone; stays null if no entry
     * matches or the request fails.
     */
    String localTime;
    /**
     * True while the date reported by the calendar equals today's date. It decides whether a fetch
     * shows today's slots or the slots of the calendar's date.
     */
    boolean isCurrentMonthSlots = true;
    /**
     * Carousel position from the landing flow, passed through unchanged so the search screen can
     * restore it.
     */
    int listPosition = 0;
    String speciality = "", docprofileid,docfees;
    int position;
    /**
     * Milliseconds of the day being shown; forwarded to sign-in with the chosen slot.
     */
    long selectedTime;
    String docName = "";
    /**
     * Used to parse the time-zone response in setTimeZone.
     */
    Gson gson = new GsonBuilder()
            .serializeNulls()
            .create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schdule_appointment_new);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor("#0064AB"));
        try {
            toolbar.setSubtitle("Book Appointment");
            toolbar.setSubtitleTextColor(Color.parseColor("#FF8DCEFC"));
            docName = getIntent().getStringExtra("docName");
            toolbar.setTitle(docName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mcontext = SchedulesAppointmentActivity.this;

        // Without extras, the doctor id and fee stay null while the speciality falls back to
        // empty.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            listPosition = b.getInt("listpos");
            speciality = b.getString("speciality");
            docprofileid = b.getString("docprofileid");
            docfees = b.getString("docfees");
        } else {
            listPosition = 0;
            speciality = "";

        }
        Log.e("TAG", "onCreate: " + listPosition);

        // The calendar and the first slot load happen inside this call's callbacks. On failure a
        // network error is shown as well, and localTime stays null.
        setTimeZone();
        arrayListStots = new ArrayList<>();
        arrayListStots_Sub = new ArrayList<>();
        slot_grid = (GridView) findViewById(R.id.slot_grid_doc);


        // Any slot tap leads to sign-in. The choice is identified only by its grid position and
        // selectedTime, both sent as strings.
        slot_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
            {
                    Intent i = new Intent(SchedulesAppointmentActivity.this, SignIn.class);
                    i.putExtra("from", "newHome");
                    i.putExtra("listpos", listPosition);
                    i.putExtra("speciality", speciality);
                    i.putExtra("docprofileid", docprofileid);
                    i.putExtra("slotePosition", String.valueOf(pos));
                    i.putExtra("docName", docName);
                    i.putExtra("selectedTime", String.valueOf(selectedTime));
                    i.putExtra("docfees", docfees);
                    Log.e("TAG", "onItemClick: " + docprofileid);
                    startActivity(i);
                    // Finished so that back from sign-in does not come here.
                    finish();

            }
        });

    }


    /**
     * Fetches the server's time zones and maps the device zone onto one of them. Both success and
     * failure then set up the calendar and, when online, load the current month's slots, so the
     * screen still works without a match, just with no TimeZone in the request.
     */
    private void setTimeZone() {
         String url= AppConstants.BASE_URL+AppConstants.MasterApi+ AppConstants.TimeZoneApi;
        new CallApi(this).call(url, new ApiListner() {
            @Override
            public void onSuccess(ProgressDialog pd, String json) {
                ResponseModel<List<TimeZoneEntity>> register_response = gson.fromJson(json,
                        new TypeToken<ResponseModel<List<TimeZoneEntity>>>() {
                        }.getType());

                List<TimeZoneEntity> register_class = register_response.getData();
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
                Date currentLocalTime = cal.getTime();
                // The "z" pattern formats in the formatter's own zone, the device default, so the
                // GMT calendar does not change the result; a device set to Indian time yields a
                // short abbreviation such as "IST".
                DateFormat date = new SimpleDateFormat("z", Locale.getDefault());
                String localTime = date.format(currentLocalTime);
                // The loop does not stop at a match, so when several abbreviations contain the
                // text, the last entry's name wins.
                for (int i = 0; i < register_class.size(); i++) {
                    TimeZoneEntity t = register_class.get(i);
                    if (t.getAbbreviation().contains(localTime)) {
                        SchedulesAppointmentActivity.this.localTime = t.getName();
                    }
                }

                initCalendar();
                // Loads the month holding today with a fresh calendar; isCurrentMonthSlots starts
                // true, so today's slots are shown.
                if (Utility.isConnectingToInternet(mcontext)) {
                    new GetAvailableSlotsHandler(Calendar.getInstance()).execute();
                } else {
                    Utility.showToast(mcontext, AppConstants.net_error);
                }
            }

            @Override
            public void onFailure(ProgressDialog pd, Exception e) {
                initCalendar();
                Utility.showToast(mcontext, AppConstants.net_error);
                if (Utility.isConnectingToInternet(mcontext)) {
                    new GetAvailableSlotsHandler(Calendar.getInstance()).execute();
                }
            }
        });
    }


    /**
     * Resets the selection to now, highlights today's date in the calendar, then registers
     * handlers for day taps and month changes.
     */
    private void initCalendar() {
        selectedTime = Calendar.getInstance().getTimeInMillis();
        HashSet<Date> highlightSet = new HashSet<Date>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(selectedTime);
        highlightSet.add(calendar.getTime());


        calendarView = (CalenderView) findViewById(R.id.calendar_view);
        calendarView.updateCalendar(highlightSet);
        /** Handling custom calendar events */
        calendarView.setEventHandler(new CalenderView.EventHandler() {
            @Override
            public void onDateClick(Date date) {
                // Same M/d/yyyy pattern that getSelectedDaySlotsTimeList compares slot dates with,
                // without leading zeros; for example, the seventh of March becomes 3/7 followed by
                // the year.
                SimpleDateFormat dd = new SimpleDateFormat("M/d/yyyy");
                String dt = dd.format(date);

                // Stored before filtering so a later slot tap carries the tapped day.
                selectedTime = date.getTime();
                getSelectedDaySlotsTimeList(dt);
            }

            @Override
            public void onMonthChange(Calendar calendar) {
                SimpleDateFormat dd = new SimpleDateFormat("M/d/yyyy");
                String currentDate = dd.format(new Date());
                String selectedDate = dd.format(calendar.getTime());
                Log.i("current ", currentDate + " ==  " + selectedDate);

                // Equality of the whole date, not just month and year, decides
                // isCurrentMonthSlots.
                if (currentDate.equals(selectedDate)) {
                    isCurrentMonthSlots = true;
                } else {
                    isCurrentMonthSlots = false;
                }

                if (Utility.isConnectingToInternet(mcontext)) {
                    // The calendar object is handed to the task, whose parameter building moves it
                    // to the month's last day.
                    new GetAvailableSlotsHandler(calendar).execute();
                } else {
                    Utility.showToast(mcontext, AppConstants.net_error);
                }

            }

        });

    }


    /**
     * Builds the request body from the time zone name, the doctor profile id and the first and
     * last dates of the calendar's month. If localTime is null, org.json's put removes the key, so
     * TimeZone is left out rather than sent as null.
     */
    public JSONObject getAvailableSlotsParameters(Calendar calendar) {
        JSONObject json = new JSONObject();

        try {
            json.put("TimeZone", localTime);
            // Each call to getFirstAndLastDateOfCurrentMonth mutates the calendar and leaves it on
            // the month's last day; calling it twice yields the same pair.
            json.put("end", getFirstAndLastDateOfCurrentMonth(calendar)[1]);
            json.put("DeviceId", "225b0219f0f81ff6");
            json.put("UserProfileId", docprofileid);

            json.put("start", getFirstAndLastDateOfCurrentMonth(calendar)[0]);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("AvailableSlots json", json.toString());
        return json;
    }

    /**
     * Moves the given calendar to the first, then the last, day of its month and returns both,
     * formatted, as [first, last]. The caller's calendar is changed and left on the last day.
     * getActualMaximum follows the real month length, so February gives 28 or 29.
     */
    public String[] getFirstAndLastDateOfCurrentMonth(Calendar calendar) {
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        Date currentMonthFirstDate = calendar.getTime();

        // Medium date style in the device locale, so the text sent to the server varies with
        // locale.
        String FirstDate = SimpleDateFormat.getDateInstance().format(currentMonthFirstDate);

        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date currentMonthLastDate = calendar.getTime();
        String LastDate = SimpleDateFormat.getDateInstance().format(currentMonthLastDate);
        return new String[]{FirstDate, LastDate};
    }


    /**
     * Expects the M/d/yyyy text built by the callers and shows the first day in arrayListStots
     * whose date matches; that day's slot list becomes both arrayListStots_Sub and the grid's
     * data.
     */
    public void getSelectedDaySlotsTimeList(String selectedDate) {
        Log.e("Date", selectedDate);
        try {
            if (arrayListStots != null && arrayListStots.size() > 0) {
                for (int i = 0; i < arrayListStots.size(); i++) {
                    // Only the text before the first space is compared. The first matching day
                    // sets the grid. With no match, the grid is emptied.
                    String date = arrayListStots.get(i).getDate().split(" ")[0].trim();
                    if (selectedDate.equals(date)) {
                        arrayListStots_Sub = arrayListStots.get(i).getAppointmentModel();
                        slotsAdapter = new PatAppointmentAdapter(this, arrayListStots.get(i).getAppointmentModel());
                        slot_grid.setAdapter(slotsAdapter);
                        return;

                    }
                }
            }
            // With no data or no matching day, the grid gets a fresh empty adapter, clearing slots
            // left from a previous day.
            arrayListStots_Sub = new ArrayList<>();
            slotsAdapter = new PatAppointmentAdapter(this, arrayListStots_Sub);
            slot_grid.setAdapter(slotsAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads one month of guest-visible slots for the given calendar. A loader shows before the
     * request, the HTTP call runs off the main thread, and the result is parsed and shown back on
     * it.
     */
    private class GetAvailableSlotsHandler extends AsyncTask<Void, Void, String> {
        Calendar calendar;

        GetAvailableSlotsHandler(Calendar calendar) {
            this.calendar = calendar;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            new Progressdialog().loader(SchedulesAppointmentActivity.this, AppConstants.load_msg);
        }

        @Override
        protected String doInBackground(Void... params) {

            String result = null;
            try {
                // API of slots available for guest users
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                // The whole parameter object is sent as one form field named "json".
                nameValuePairs.add(new BasicNameValuePair("json", getAvailableSlotsParameters(calendar).toString()));
                result = JSONParser.HttpRequestString(
                        AppConstants.BASE_URL + AppConstants.AppointmentApi + AppConstants.SlotAvailableForGuest,
                        AppConstants.Method_type, nameValuePairs, mcontext);

            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("patient list ", "result:" + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The loader is dismissed before any check, so it also closes on a null or failed
            // response.
            new Progressdialog().unloader(SchedulesAppointmentActivity.this);
            Log.i("AvailableSlotsreponse", result + "");

            if (result != null) {
                try {

                    // Only status "1" replaces the month data; any other status, or a null result,
                    // leaves the previous month's slots and grid as they were.
                    if (new Utility().GetStatus(mcontext, result).equalsIgnoreCase("1")) {
                        arrayListStots.clear();
                        arrayListStots = new PatSideAppointmentScheduleParser().parseJson(result);
                        if (arrayListStots != null && arrayListStots.size() > 0) {
                            SimpleDateFormat dd = new SimpleDateFormat("M/d/yyyy");
                            // For the current month the grid shows today's slots. Otherwise it
                            // shows the calendar's date, which by now is the last day of that
                            // month. selectedTime follows the day shown.
                            if (isCurrentMonthSlots) {
                                String currentDate = dd.format(new Date());
                                selectedTime = Calendar.getInstance().getTimeInMillis();
                                getSelectedDaySlotsTimeList(currentDate);
                            } else {
                                String currentDate = dd.format(calendar.getTime());
                                selectedTime = calendar.getTimeInMillis();
                                getSelectedDaySlotsTimeList(currentDate);
                            }
                            // Recolours the calendar days from the new month's slot data.
                            calendarView.updateSlotsColor(arrayListStots);
                        }


                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            goBackToLanding();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns to the doctor search with the carousel position and speciality received, then
     * finishes this screen.
     */
    private void goBackToLanding() {
        Log.e("TAG", "goBackToLanding: " + listPosition);
        Intent i = new Intent(mcontext, PatNewSearchDoctorActivity.class);
        i.putExtra("listpos", listPosition);
        i.putExtra("speciality", speciality);
        startActivity(i);
        finish();

    }

    /**
     * goBackToLanding already starts the search screen and finishes this one before the default
     * back handling runs.
     */
    @Override
    public void onBackPressed() {
        goBackToLanding();
        super.onBackPressed();
    }
}
