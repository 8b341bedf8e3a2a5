/*
 * Runs the doctor's calendar screen: it loads a month of appointment slots from the server, shows
 * the chosen day's slots in a grid, and lets the doctor create new slots. Each month the calendar
 * reports starts a GetAvailableSlotsHandler, whose parsed result is kept in arrayListStots and
 * reused by getSelectedDaySlotsTimeList on every day tap without another request. Creating slots
 * runs from showAddSlotsDialog through the date pickers that fill SelectedStartDateText and
 * SelectedEndDateText, then addSlotsValidation and timeValidation, and ends in CreateSlotsHandler,
 * which recreates the activity on success so the month reloads. Dialog widgets, picker state and
 * the selected texts are shared instance fields, so the dialog must be built before its listeners
 * read them.
 */
package norbeto.vcdoctor.doctor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import norbeto.vcdoctor.BaseActivityApp;
import norbeto.vcdoctor.R;
import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.CalenderView;
import norbeto.vcdoctor.Utils.Progressdialog;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.adapter.DocAppointmentAdapter;
import norbeto.vcdoctor.entity.DocSideAppointmentEntity;
import norbeto.vcdoctor.parser.JSONParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocAppointment extends BaseActivityApp {

    // Create object .
    User_settings user_settings = new User_settings();
    /**
     * Set to this activity in onCreate; used as the context for preferences, toasts, network
     * checks and status parsing, so it must be assigned before any request starts.
     */
    Activity mcontext;

    // Create all UI .
    CalenderView calendarView;
    FloatingActionButton add_slot_fltingbtn;
    GridView slot_grid;
    /**
     * True only when the date last reported by the calendar formats to today's date;
     * GetAvailableSlotsHandler then shows today's slots instead of the reported date's slots.
     */
    boolean isCurrentMonthSlots = true;
    DocAppointmentAdapter slotsAdapter;

    /**
     * Whole-month result of the last successful fetch, one entry per server day; replaced, not
     * merged, on each fetch and searched by getSelectedDaySlotsTimeList.
     */
    ArrayList<DocSideAppointmentEntity> arrayListStots;
    /**
     * Holds the appointment list of the day last matched in getSelectedDaySlotsTimeList; it points
     * at the same list the grid adapter was given.
     */
    ArrayList<DocSideAppointmentEntity.AppointmentModel> arrayListStots_Sub;


    // dialog add_slot_dialog UI
    Dialog addSlotDialog;
    /**
     * Date fields of the add-slot dialog; they are reassigned every time showAddSlotsDialog builds
     * a new dialog, and myDateListener writes into whichever dialog was built last.
     */
    TextView startDateTv, endDateTv;
    Spinner start_timehour_spnr, start_timeminute_spnr, start_ampm_spnr, end_timehour_spnr, end_timeminute_spnr, end_ampm_spnr;



    /**
     * Lower bound for the start-date picker; captured in onCreate and reset to the current moment
     * after each end-date choice.
     */
    Calendar calendarCurrent;
    /**
     * Scratch date parts shared by showDatePikerDialog and myDateListener; inside the listener
     * pMonth is 1-based, while when the picker opens it is 0-based.
     */
    int pYear, pMonth, pDay;


    /**
     * Tells showDatePikerDialog and myDateListener which field is being picked: 0 for the start
     * date, 1 for the end date.
     */
    int decideDateText = 0;
    /**
     * The chosen start date, null until one is picked; it gates the end-date picker and is that
     * picker's minimum, so an end date cannot precede the start.
     */
    Calendar calendarPreivous = null;

    // Time stings
    String SelectedStartTimeText = "", SelectedEndTimeText = "", SelectedStartDateText = "", SelectedEndDateText = "";

    //Slots date
    Date selectedDate = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class must be set up before load_menu_bar and findViewById calls below use the
        // layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_appointment);
        //****** Set header Title .
        super.load_menu_bar(this, this, "Calendar");

        // Assigned before initCalendar and the first fetch, because both paths read mcontext.
        mcontext = this;

        // get current date
        calendarCurrent = Calendar.getInstance();

        // get UI(Views) by findViewById
        add_slot_fltingbtn = findViewById(R.id.add_slot_fltingbtn);

        // callback initCalendar method .
        initCalendar();

        // Both lists must exist before the first fetch finishes, since onPostExecute calls clear()
        // on arrayListStots before replacing it.
        arrayListStots = new ArrayList<>();
        arrayListStots_Sub = new ArrayList<>();

        slot_grid = findViewById(R.id.slot_grid);

        //****** current month Slots.... from start_date to end_date

        if (Utility.isConnectingToInternet(mcontext)) {
            // Loads the slots of the month containing today; without a connection only a toast is
            // shown and the grid and calendar colors stay empty.
            new GetAvailableSlotsHandler(Calendar.getInstance()).execute();
        } else {
            Utility.showToast(mcontext, AppConstants.net_error);
        }

        // The floating button shares the dialog's listener class; its case opens the dialog
        // pre-filled with selectedDate.
        add_slot_fltingbtn.setOnClickListener(new SlotDialogClickListener());
    }

    private void initCalendar() {

        // Seeds the calendar with a single event, today's date, so today is marked before any slot
        // data arrives.
        HashSet<Date> events = new HashSet<>();
        events.add(new Date());

        calendarView = (CalenderView) findViewById(R.id.calendar_view);

        // mark today's date on the calendar
        calendarView.updateCalendar(events);

        // assign event handler
        calendarView.setEventHandler(new CalenderView.EventHandler() {

            @Override
            public void onDateClick(Date date) {

                // Stores the tapped date in the field (the local String below shadows its name) so
                // the floating button opens the dialog for this day.
                DocAppointment.this.selectedDate = date;

                // The M/d/yyyy pattern has no zero padding, which must match the first token of
                // each server Date for getSelectedDaySlotsTimeList to find the day.
                SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy");
                String selectedDate = sdf.format(date);

                //for show slots list.
                getSelectedDaySlotsTimeList(selectedDate);

            }

            @Override
            public void onMonthChange(Calendar calendar) {

                // The month's reported date becomes the date the floating button will use when no
                // day is tapped afterwards.
                DocAppointment.this.selectedDate = calendar.getTime();

                SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy");
                String currenMonthDate = sdf.format(new Date());
                String selectdMonthDate = sdf.format(calendar.getTime());

                // Full M/d/yyyy strings are compared, so this is true only when the reported date
                // is today itself, not merely a date in the current month.
                if (currenMonthDate.equals(selectdMonthDate)) {
                    isCurrentMonthSlots = true;
                    add_slot_fltingbtn.setVisibility(View.VISIBLE);
                } else {

                    // For other dates the add button stays visible only when the reported time
                    // lies after the current moment; otherwise it is hidden.
                    if(new Date().before(calendar.getTime())){
                        add_slot_fltingbtn.setVisibility(View.VISIBLE);
                    } else {
                        add_slot_fltingbtn.setVisibility(View.INVISIBLE);
                    }
                    isCurrentMonthSlots = false;
                }

                Log.i("onMonthChange", "" + isCurrentMonthSlots);

                //callback AppointSlots(Available) for get slot list
                if (Utility.isConnectingToInternet(mcontext)) {
                    // Each month change refetches, so arrayListStots only ever holds the month
                    // last loaded.
                    new GetAvailableSlotsHandler(calendar).execute();
                } else {
                    Utility.showToast(mcontext, AppConstants.net_error);
                }

            }
        });

    }


    //******* Bind Available slots list with Request Params  **********//
    public JSONObject getAvailableSlotsParameters(Calendar calendar) {

        JSONObject appoint = new JSONObject();

        try {
            // TimeZone, DeviceId and UserProfileId come from saved preferences; start and end are
            // the first and last day of the calendar's month.
            appoint.put("TimeZone", user_settings.loadSavedPreferences_string(user_settings.timeZone, mcontext));
            // Each call to getFirstAndLastDateOfCurrentMonth moves the passed calendar to the
            // month's last day, but since both calls set day 1 and then the last day, they return
            // the same pair.
            appoint.put("end", getFirstAndLastDateOfCurrentMonth(calendar)[1]);
            appoint.put("DeviceId", user_settings.loadSavedPreferences_string(user_settings.device_id, mcontext));
            appoint.put("UserProfileId", user_settings.loadSavedPreferences_string(user_settings.userProfileId, mcontext));
            appoint.put("start", getFirstAndLastDateOfCurrentMonth(calendar)[0]);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("AvailableSlots json", appoint.toString());
        return appoint;
    }

    //******* Parse available slots response **********//
    private ArrayList<DocSideAppointmentEntity> parseAvailableSlotsJson(String str) throws Exception {

        ArrayList<DocSideAppointmentEntity> arrayList = null;

        // Null input skips all parsing and returns null, which GetAvailableSlotsHandler treats as
        // nothing to show.
        if (str != null) {
            arrayList = new ArrayList<>();
            JSONObject food = new JSONObject(str);
            JSONArray data = food.getJSONArray("Data");

            if (data.length() > 0) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject jsonObject = data.getJSONObject(i);
                    DocSideAppointmentEntity entity = new DocSideAppointmentEntity();
                    // optString gives an empty string when Date is absent, so such a day never
                    // matches a tapped date later.
                    entity.setDate(jsonObject.optString("Date"));

                    // Unlike Date, every appointment field is read with getString, so one missing
                    // key aborts the whole parse with an exception.
                    JSONArray array2 = jsonObject.getJSONArray("AppointmentsModel");
                    ArrayList<DocSideAppointmentEntity.AppointmentModel> arrayList_sub = new ArrayList<>();
                    if (array2.length() > 0) {
                        arrayList_sub.clear();
                        for (int j = 0; j < array2.length(); j++) {
                            JSONObject jsonObject2 = array2.getJSONObject(j);
                            DocSideAppointmentEntity.AppointmentModel subModel = new DocSideAppointmentEntity.AppointmentModel();
                            subModel.setDuration(jsonObject2.getString("Duration"));
                            subModel.setPatientName(jsonObject2.getString("Name"));
                            subModel.setAppointmentStart(jsonObject2.getString("DateFrom"));
                            subModel.setAppointmentEnd(jsonObject2.getString("DateTo"));
                            subModel.setAppointmentId(jsonObject2.getString("appointmentid"));
                            subModel.setPatientImage(jsonObject2.getString("patientimage"));
                            subModel.setDescription(jsonObject2.getString("description"));

                            //for Booked Passed State
                            Date currentDate = new Date(subModel.getAppointmentEnd());
                            Date nowDate = new Date();

                            Log.i("status DocAppointment", currentDate.toString() + " == " + jsonObject2.getString("status") + " == " + nowDate.toString());
                            // Appointments whose end time, passed through getZeroTimeDate, comes
                            // before the same treatment of now are marked Passed, overriding the
                            // server status; all others keep the server's status string.
                            if (getZeroTimeDate(currentDate).before(getZeroTimeDate(nowDate))) {
                                subModel.setStatus("Passed");
                            } else {
                                subModel.setStatus(jsonObject2.getString("status"));
                            }

                            arrayList_sub.add(subModel);
                        }
                    }
                    // Days with an empty AppointmentsModel array still get an entity, with an
                    // empty list.
                    entity.setAppointmentModel(arrayList_sub);
                    arrayList.add(entity);
                }
            }
        }
        return arrayList;
    }

    //*********** For get first date and Last date ***********//
    public String[] getFirstAndLastDateOfCurrentMonth(Calendar calendar) {

        // getActualMinimum and getActualMaximum follow the month's real length, so for a 30-day
        // month the pair covers day 1 to day 30, and for a 28-day February day 1 to day 28.
        calendar.set(Calendar.DATE, calendar.getActualMinimum(Calendar.DAY_OF_MONTH)); // get first date of a month

        Date firstDate = calendar.getTime();
        // getDateInstance uses the default locale and style, so the text sent to the server varies
        // with device settings.
        String startDate = SimpleDateFormat.getDateInstance().format(firstDate);

        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)); // get last date of a month
        Date lastDate = calendar.getTime();
        String endDate = SimpleDateFormat.getDateInstance().format(lastDate);

        String[] strings = {startDate, endDate};
        return strings;
    }


    //***** Get slots list which day Selected .....
    public void getSelectedDaySlotsTimeList(String calDate) {

        try {
            // Clearing the grid first means a day with no matching entry shows an empty grid
            // rather than the previous day's slots.
            slot_grid.setAdapter(null);
            if (arrayListStots != null) {
                if (arrayListStots.size() > 0) {

                    for (int i = 0; i < arrayListStots.size(); i++) {
                        // Only the part before the first space is compared, so a server value like
                        // date plus time matches on the date alone; a zero-padded month such as 03
                        // would not equal the 3 produced by M/d/yyyy.
                        String sDate = arrayListStots.get(i).getDate().split(" ")[0].trim();

                        if (calDate.equals(sDate)) {
                            arrayListStots_Sub = arrayListStots.get(i).getAppointmentModel();
                            slotsAdapter = new DocAppointmentAdapter(this, arrayListStots.get(i).getAppointmentModel());
                            slot_grid.setAdapter(slotsAdapter);
                            break;
                        }
                    }

                }
            }

        } catch (Exception any) {
            // Any failure, such as an entity with a null Date, is swallowed here and leaves the
            // grid empty.
            any.printStackTrace();
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_add_help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_add:
                // The menu's add entry clears both date texts and opens the dialog with both date
                // pickers enabled, unlike the floating button path.
                SelectedStartDateText = "";
                SelectedEndDateText = "";
                showAddSlotsDialog(null);
                break;
            case R.id.action_help:
                showHelpDialog();
                break;
        }

        return true;
    }


    /**
     * Builds a fresh add-slot dialog and rebinds the shared spinner and date fields to it; a
     * non-null date fixes both start and end to that one day.
     */
    public void showAddSlotsDialog(Date date) {

        addSlotDialog = new Dialog(this);
        // hide the dialog title bar
        addSlotDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // set content file
        addSlotDialog.setContentView(R.layout.dialog_add_slots);

        // get views through this dialog
        Button ok = addSlotDialog.findViewById(R.id.btn_ok);
        Button cancel = addSlotDialog.findViewById(R.id.cancel_btn);
        startDateTv = addSlotDialog.findViewById(R.id.startDate_tv);
        endDateTv = addSlotDialog.findViewById(R.id.endDate_tv);

        startDateTv.setOnClickListener(new SlotDialogClickListener());
        endDateTv.setOnClickListener(new SlotDialogClickListener());

        // With a given date, the end field is hidden and the start field stops responding to taps,
        // so the slot covers that single day.
        if (date != null) {

            SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy");
            String selectedDate = sdf.format(date);

            startDateTv.setText(selectedDate);
            SelectedStartDateText = startDateTv.getText().toString();
            // Start and end texts are set directly here, since myDateListener never runs for a
            // pre-filled date.
            SelectedEndDateText = SelectedStartDateText;

            startDateTv.setGravity(Gravity.CENTER);
            startDateTv.setTextSize(20);
            endDateTv.setVisibility(View.GONE);
            startDateTv.setOnClickListener(null);
        }


        start_timehour_spnr = addSlotDialog.findViewById(R.id.start_timehour_spnr);
        start_timeminute_spnr = addSlotDialog.findViewById(R.id.start_timeminute_spnr);
        start_ampm_spnr = addSlotDialog.findViewById(R.id.start_ampm_spnr);

        end_timehour_spnr = addSlotDialog.findViewById(R.id.end_timehour_spnr);
        end_timeminute_spnr = addSlotDialog.findViewById(R.id.end_timeminute_spnr);
        end_ampm_spnr = addSlotDialog.findViewById(R.id.end_ampm_spnr);


        //*************** Start time hour spinner ******//
        List<String> timehourList = new ArrayList<String>();
        // Index 0 holds the HH placeholder that spinnerValidation rejects, followed by hours 01 to
        // 12 zero-padded by the %02d format.
        timehourList.add("HH");
        for (int i = 1; i <= 12; i++) {
            timehourList.add(String.format("%02d", i));
        }
        ArrayAdapter<String> adp = new ArrayAdapter<String>(this, R.layout.spinner_item_search, timehourList);
        adp.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);

        start_timehour_spnr.setAdapter(adp);
        // Start and end hour spinners share one adapter, so both offer the same list.
        end_timehour_spnr.setAdapter(adp);


        //*************** Start time minute spineer *********************//
        List<String> timeminuteList = new ArrayList<String>();
        timeminuteList.add("MM");
        // Minutes are limited to the placeholder, 00 and 30, so slots start and end on half hours.
        timeminuteList.add("00");
        timeminuteList.add("30");
        ArrayAdapter<String> adp2 = new ArrayAdapter<String>(this, R.layout.spinner_item_search, timeminuteList);
        adp2.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);

        start_timeminute_spnr.setAdapter(adp2);
        end_timeminute_spnr.setAdapter(adp2);


        //*************** Start time AM/PM spinner *********************//
        List<String> ampmList = new ArrayList<String>();
        // AM/PM has no placeholder, so the first entry, AM, is selected unless changed and is
        // never rejected.
        ampmList.add("AM");
        ampmList.add("PM");
        ArrayAdapter<String> adp3 = new ArrayAdapter<String>(this, R.layout.spinner_item_search, ampmList);
        adp3.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);

        start_ampm_spnr.setAdapter(adp3);
        end_ampm_spnr.setAdapter(adp3);


        // OK and Cancel share the listener class with the date fields; the view id picks the
        // action.
        ok.setOnClickListener(new SlotDialogClickListener());
        cancel.setOnClickListener(new SlotDialogClickListener());


        //****** full width dialog with custom animation ******//
        Window window = addSlotDialog.getWindow();
        // Window attributes are changed before show so the dialog opens full width with the custom
        // animation.
        WindowManager.LayoutParams lwp = window.getAttributes();
        lwp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lwp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lwp.windowAnimations = R.style.dialog_animation;
        window.setAttributes(lwp);
        addSlotDialog.show();

        //**************** Dialog code End ************//

    }

    public void showDatePikerDialog() {
        // The picker always opens on today's date, while only its minimum depends on which field
        // is being chosen.
        Calendar calendar = Calendar.getInstance();
        pYear = calendar.get(Calendar.YEAR);
        pMonth = calendar.get(Calendar.MONTH);
        pDay = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, myDateListener, pYear, pMonth, pDay);

        Calendar minDate;
        // A start date may not be before calendarCurrent; an end date may not be before the chosen
        // start date held in calendarPreivous.
        if (decideDateText == 0) {
            minDate = calendarCurrent;
        } else {
            minDate = calendarPreivous;
        }
        datePickerDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
        datePickerDialog.show();
    }


    /**
     * Receives the picked date and writes it into the start or end field selected by
     * decideDateText.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            pYear = year;
            // DatePicker months are 0-based, so a picked month of 2 is stored and shown as 3; the
            // Calendar set below subtracts 1 again.
            pMonth = month + 1;
            pDay = day;
            if (decideDateText == 0) {
                Calendar calendar2 = Calendar.getInstance();
                calendar2.set(Calendar.YEAR, pYear);
                calendar2.set(Calendar.MONTH, pMonth - 1);
                calendar2.set(Calendar.DAY_OF_MONTH, pDay);
                // Saving the start date here is what later allows the end-date picker to open, and
                // it becomes that picker's minimum.
                calendarPreivous = calendar2;

                SelectedStartDateText = pMonth + "/" + pDay + "/" + pYear;
                startDateTv.setText(SelectedStartDateText);
                // A new start date clears the end field so that an earlier end date is not kept.
                // SelectedEndDateText is cleared as well.
                SelectedEndDateText = "";
                endDateTv.setText("");
            } else if (decideDateText == 1) {
                // After an end date is chosen, the start picker's minimum moves to the current
                // moment.
                calendarCurrent = Calendar.getInstance();

                SelectedEndDateText = pMonth + "/" + pDay + "/" + pYear;
                endDateTv.setText(SelectedEndDateText);
            }
        }
    };


    /**
     * Checks that both date texts are filled and then that every time spinner has a real value,
     * showing a toast for the first failure; true only when all pass.
     */
    public boolean addSlotsValidation() {
        boolean result = false;
        if (SelectedStartDateText.length() == 0) {
            Utility.showToast(this, "Please Select Start Date");
        } else if (SelectedEndDateText.length() == 0) {
            Utility.showToast(this, "Please Select End Date");
        } else if (spinnerValidation()) {
            // spinnerValidation also fills SelectedStartTimeText and SelectedEndTimeText, so this
            // check must run before getCreateSlotsParameters reads them.
            return true;
        }
        return result;
    }

    public boolean spinnerValidation() {

        boolean result = false;

        // getSelectedItem is always non-null here because each spinner's adapter holds at least
        // one entry.
        String s_timehour_item = start_timehour_spnr.getSelectedItem().toString();
        String s_timeminute_item = start_timeminute_spnr.getSelectedItem().toString();
        String s_ampm_item = start_ampm_spnr.getSelectedItem().toString();

        String e_timehour_item = end_timehour_spnr.getSelectedItem().toString();
        String e_timeminute_item = end_timeminute_spnr.getSelectedItem().toString();
        String e_ampm_item = end_ampm_spnr.getSelectedItem().toString();


        // Checks run in a fixed order and stop at the first placeholder, so only one toast appears
        // per tap.
        if (s_timehour_item.equals("HH")) {
            Utility.showToast(this, "Select Start Time Hour");
        } else if (s_timeminute_item.equals("MM")) {
            Utility.showToast(this, "Select Start Time Minute");
        } else if (e_timehour_item.equals("HH")) {
            Utility.showToast(this, "Select End Time Hour");
        } else if (e_timeminute_item.equals("MM")) {
            Utility.showToast(this, "Select End Time Minute");
        } else {
            // Builds time texts such as 09:30 PM from the padded hour, the minute and the AM/PM
            // entry.
            SelectedStartTimeText = s_timehour_item + ":" + s_timeminute_item + " " + s_ampm_item;
            SelectedEndTimeText = e_timehour_item + ":" + e_timeminute_item + " " + e_ampm_item;
            result = true;
        }

        return result;
    }

    /**
     * Compares start and end time of day only, ignoring the chosen dates; true only when the end
     * is strictly after the start, otherwise a toast is shown.
     */
    public boolean timeValidation() {
        boolean result = false;

        int start_hour, start_minute, end_hour, end_minute;

        String s_ampm_item = start_ampm_spnr.getSelectedItem().toString();
        String e_ampm_item = end_ampm_spnr.getSelectedItem().toString();

        // Parsing is safe only after spinnerValidation, which rules out the HH and MM
        // placeholders.
        start_hour = Integer.parseInt(start_timehour_spnr.getSelectedItem().toString());
        start_minute = Integer.parseInt(start_timeminute_spnr.getSelectedItem().toString());

        end_hour = Integer.parseInt(end_timehour_spnr.getSelectedItem().toString());
        end_minute = Integer.parseInt(end_timeminute_spnr.getSelectedItem().toString());

        // convert 12-hour values to 0-23 (12 AM is 0, 12 PM is 12)
        start_hour = s_ampm_item.equals("PM") ? (start_hour % 12) + 12 : start_hour % 12;
        // Example: 12 AM gives 12 % 12 = 0, 12 PM gives 0 + 12 = 12, and 01 PM gives 1 + 12 = 13.
        end_hour = e_ampm_item.equals("PM") ? (end_hour % 12) + 12 : end_hour % 12;

        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();

        // Both calendars start from the same current instant, so apart from the hour, minute and
        // zeroed second they match and their millisecond values can be compared.
        calendar1.set(Calendar.HOUR, start_hour);
        calendar1.set(Calendar.MINUTE, start_minute);
        calendar1.set(Calendar.SECOND, 0);

        calendar2.set(Calendar.HOUR, end_hour);
        calendar2.set(Calendar.MINUTE, end_minute);
        calendar2.set(Calendar.SECOND, 0);


        long start_time = calendar1.getTimeInMillis();
        long end_time = calendar2.getTimeInMillis();

        // Equal times fall through to the last branch and are rejected like reversed ones.
        if (start_time > end_time) {
            Utility.showToast(this, "Select Correct Time");
            Log.i("time is", calendar1.getTime().toString() + " == " + calendar2.getTime().toString());
        } else if (end_time > start_time) {
            result = true;
            Log.i("time is", calendar1.getTime().toString() + " == " + calendar2.getTime().toString());
        } else if (end_time == start_time) {
            Utility.showToast(this, "Select Correct Time");
            Log.i("time is", calendar1.getTime().toString() + " == " + calendar2.getTime().toString());
        }

        return result;
    }


    //******* JsonObject for addSlotsParameters ********//

    public JSONObject getCreateSlotsParameters() {
        JSONObject data = new JSONObject();
        try {
            data.put("TimeZone", user_settings.loadSavedPreferences_string(user_settings.timeZone, mcontext));
            // Date texts are in M/d/yyyy form from the picker or the pre-filled day, with no zero
            // padding.
            data.put("Enddate", SelectedEndDateText);
            data.put("Startdate", SelectedStartDateText);
            data.put("DeviceId", user_settings.loadSavedPreferences_string(user_settings.device_id, mcontext));
            data.put("UserProfileId", user_settings.loadSavedPreferences_string(user_settings.userProfileId, mcontext));
            // The start and end times are each joined to their own date, giving values like the
            // start date text, a space, then 09:00 AM.
            data.put("morningstarttime", SelectedStartDateText + " " + SelectedStartTimeText);
            data.put("morningEndtime", SelectedEndDateText + " " + SelectedEndTimeText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("createSlots json", data.toString());
        return data;
    }


    //******* Sends the new slot request to the server ********//

    class CreateSlotsHandler extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loader opened here is closed in onPostExecute, which runs whether or not the
            // request succeeded.
            new Progressdialog().loader(DocAppointment.this, AppConstants.slot_msg);
        }

        @Override
        protected String doInBackground(Void... voids) {
            String result = null;
            try {
                List<NameValuePair> value = new ArrayList<NameValuePair>();
                // The whole request body is sent as one form field named json, built on the
                // background thread from the shared selection fields.
                value.add(new BasicNameValuePair("json", getCreateSlotsParameters().toString()));
                result = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.AppointmentApi +
                        AppConstants.CreateSlots, AppConstants.Method_type, value, cntxt);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            //***** Close ProgressDialog ******//
            new Progressdialog().unloader(DocAppointment.this);
            // A null result, such as a failed request, closes the loader with no message.
            if (s != null) {
                try {
                    Log.i("CreateSlots Response", s);
                    JSONObject js = new JSONObject(s);
                    // The server message is shown whatever the status; a response without Message
                    // throws and is swallowed, so nothing is shown.
                    String Messager = js.getString("Message");

                    //Toast For Show Message....
                    Utility.showToast(DocAppointment.this, Messager);
                    String mStatus = new Utility().GetStatus(mcontext, s);
                    if (mStatus.equalsIgnoreCase("1")) {
                        // recreate exists only from Honeycomb on; on older versions a successful
                        // create leaves the screen as it was.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            DocAppointment.this.recreate();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    // fetch the month's slots from the server
    class GetAvailableSlotsHandler extends AsyncTask<Void, Void, String> {

        /**
         * The calendar is moved to its month's last day during the request, so the date it first
         * reported is saved separately.
         */
        Calendar calendar = null;
        Date reportedDate = null;

        GetAvailableSlotsHandler(Calendar calendar) {
            super();
            this.calendar = calendar;
            // reportedDate is captured here, before doInBackground runs
            // getFirstAndLastDateOfCurrentMonth on the same calendar.
            this.reportedDate = calendar.getTime();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //***** Call ProgressDialog ******//
            new Progressdialog().loader(DocAppointment.this, AppConstants.load_msg);
        }

        @Override
        protected String doInBackground(Void... voids) {
            String result = null;
            try {
                List<NameValuePair> value = new ArrayList<NameValuePair>();
                // Built on the background thread from the calendar and saved preferences; the
                // response is returned raw for onPostExecute to parse.
                value.add(new BasicNameValuePair("json", getAvailableSlotsParameters(calendar).toString()));
                result = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.AppointmentApi +
                        AppConstants.GetCalender, AppConstants.Method_type, value, cntxt);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.e("patient list ", "result:" + result);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            //***** Close ProgressDialog ******//
            new Progressdialog().unloader(DocAppointment.this);
            Log.i("AvailableSlotsreponse", "" + s);
            // Non-null responses are checked for status 1 before parsing; any other status leaves
            // the previous month's list and grid in place.
            if (s != null) {
                try {

                    //Extract The Status
                    String mStatus = new Utility().GetStatus(mcontext, s);
                    if (mStatus.equalsIgnoreCase("1")) {

                        // The old list is cleared before being replaced, and the adapter holding
                        // one of its day lists is reset by getSelectedDaySlotsTimeList below.
                        arrayListStots.clear();
                        arrayListStots = parseAvailableSlotsJson(s);

                        if (arrayListStots != null) {
                            if (arrayListStots.size() > 0) {
                                SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy");

                                // Today's slots are shown when the reported date is today;
                                // otherwise the reported date's slots are shown.
                                if (isCurrentMonthSlots) {
                                    String currenMonthDate = sdf.format(new Date());
                                    getSelectedDaySlotsTimeList(currenMonthDate);
                                } else {
                                    // calendar has been moved to the month's last day by then, so
                                    // the date it reported is taken from reportedDate.
                                    String selectdMonthDate = sdf.format(reportedDate);
                                    getSelectedDaySlotsTimeList(selectdMonthDate);
                                }

                                // Colors are refreshed only when the month has at least one day,
                                // so an empty month keeps the previous coloring.
                                calendarView.updateSlotsColor(arrayListStots);
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    //***** Slots Dialog Click Listener ...
    class SlotDialogClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.add_slot_fltingbtn:
                    // With no day tapped and no month change yet, the dialog defaults to today.
                    if (selectedDate == null){
                        selectedDate = new Date();
                    }

                    SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy");
                    String currentDate = sdf.format(new Date());
                    String selectedDateText = sdf.format(selectedDate);

                    Log.i("Com", currentDate + " == " +selectedDateText);
                    // Today is always allowed; any other date must lie after the current moment,
                    // so a past day gets a toast and no dialog.
                    if (!currentDate.equals(selectedDateText)) {

                       if(selectedDate.getTime() <= System.currentTimeMillis()){
                           Utility.showToast(DocAppointment.this, "Please select Correct Date");
                           return;
                       }

                    }
                    showAddSlotsDialog(selectedDate);
                    break;
                case R.id.btn_ok:
                    // Date and spinner checks run first because timeValidation parses the spinner
                    // values and would fail on the placeholders.
                    if (addSlotsValidation()) {
                        if (timeValidation()) {
                            // The dialog closes before the request starts; a failed create still
                            // leaves it closed.
                            addSlotDialog.dismiss();
                            // for Call CreateSlot callback
                            new CreateSlotsHandler().execute();
                        }
                    }
                    break;
                case R.id.cancel_btn:
                    addSlotDialog.dismiss();
                    break;
                case R.id.startDate_tv:
                    // The flag must be set before the picker opens, because myDateListener reads
                    // it when a date is chosen.
                    decideDateText = 0;
                    showDatePikerDialog();
                    break;
                case R.id.endDate_tv:
                    // The end picker needs a start date first, since its minimum comes from
                    // calendarPreivous.
                    if (calendarPreivous != null) {
                        decideDateText = 1;
                        showDatePikerDialog();
                    } else {
                        Utility.showToast(DocAppointment.this, "First Select Start Date");
                    }
                    break;

            }
        }
    }

    /**
     * Shows a legend dialog whose five swatches get the colors matching the slot states used on
     * the calendar.
     */
    public void showHelpDialog() {
        final Dialog dialog_help = new Dialog(this);
        dialog_help.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_help.setContentView(R.layout.dialog_help_doctor);

        TextView bookingSlav = (TextView) dialog_help.findViewById(R.id.available_tv);
        TextView confirmSlav = (TextView) dialog_help.findViewById(R.id.confirmed_tv);
        TextView Declined = (TextView) dialog_help.findViewById(R.id.declined_tv);
        TextView notavilabel_tv = (TextView) dialog_help.findViewById(R.id.notavailable_tv);
        TextView passed_tv = (TextView) dialog_help.findViewById(R.id.passed_tv);
        // Each swatch background must be a GradientDrawable in the layout, or these casts throw.
        GradientDrawable drawable_bookingSlav = (GradientDrawable) bookingSlav.getBackground();
        GradientDrawable drawable_confirmSlav = (GradientDrawable) confirmSlav.getBackground();
        GradientDrawable drawable_Declined = (GradientDrawable) Declined.getBackground();
        GradientDrawable drawable_notavilabel_tv = (GradientDrawable) notavilabel_tv.getBackground();
        GradientDrawable drawable_passed_tv = (GradientDrawable) passed_tv.getBackground();

        drawable_bookingSlav.setColor(Color.parseColor("#008000"));// available
        drawable_confirmSlav.setColor(Color.parseColor("#0000ff"));// booked
        drawable_Declined.setColor(Color.parseColor("#ff0000")); // decline
        drawable_notavilabel_tv.setColor(Color.parseColor("#808080")); // Not available
        drawable_passed_tv.setColor(Color.parseColor("#b8860b")); // passed


        Window window = dialog_help.getWindow();
        WindowManager.LayoutParams lwp = window.getAttributes();
        lwp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lwp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lwp.windowAnimations = R.style.dialog_animation;
        window.setAttributes(lwp);
        dialog_help.show();

    }

    /**
     * Returns a new Date read back from a Calendar set to fecha; parseAvailableSlotsJson passes
     * both the appointment end and now through it before comparing them.
     */
    public static Date getZeroTimeDate(Date fecha){
        Calendar cal = Calendar.getInstance();
        cal.setTime(fecha);

        return cal.getTime();
    }
}
