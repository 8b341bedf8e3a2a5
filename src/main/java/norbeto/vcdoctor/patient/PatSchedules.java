/*
 * Lets a patient pick a day and a time slot on a doctor's calendar, checks their deposit against
 * the doctor's fee, and books the slot. onResume fetches the month's slots with
 * GetAvailableSlotsHandler, which fills arrayListStots, colours the calendar and shows one day's
 * slots in the grid through getSelectedDaySlotsTimeList. Tapping a slot, or a slot index passed in
 * by the caller, starts CheckWalletBalance. That task shows either an add-funds dialog leading to
 * PatFund or a booking dialog whose submit runs BookNewAppointment. The shared fields position and
 * arrayListStots_Sub must refer to the day shown in the grid when a booking request is built.
 */
package norbeto.vcdoctor.patient;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import norbeto.vcdoctor.BaseActivityApp;
import norbeto.vcdoctor.R;
import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.CalenderView;
import norbeto.vcdoctor.Utils.Progressdialog;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.adapter.PatAppointmentAdapter;
import norbeto.vcdoctor.entity.DocSideAppointmentEntity;
import norbeto.vcdoctor.parser.JSONParser;
import norbeto.vcdoctor.parser.PatSideAppointmentScheduleParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PatSchedules extends BaseActivityApp {

    Activity mcontext;
    CalenderView calendarView;
    GridView slot_grid;
    /**
     * Every day returned for the fetched month, each with its own list of slots; replaced on each
     * successful fetch.
     */
    ArrayList<DocSideAppointmentEntity> arrayListStots;
    /**
     * Slots of the day shown in the grid; position indexes this list when a slot is shown or
     * booked.
     */
    ArrayList<DocSideAppointmentEntity.AppointmentModel> arrayListStots_Sub;
    PatAppointmentAdapter slotsAdapter;
    /**
     * Consultation fee compared with the wallet amount; 0 when the extra is missing or not a
     * number.
     */
    float docfees;
    User_settings user_settings = new User_settings();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pat_schedule);
        super.load_menu_bar(this, PatSchedules.this, "BOOK APPOINTMENT");
        mcontext = this;

        try {
            // A missing extra throws inside parseFloat and lands in the catch, so a fee of 0 lets
            // any wallet amount of at least 0 pass the check.
            docfees = Float.parseFloat(getIntent().getStringExtra("docfees"));
        } catch (Exception c) {
            docfees = 0;
        }

        initCalendar();
        arrayListStots = new ArrayList<>();
        arrayListStots_Sub = new ArrayList<>();
        slot_grid = (GridView) findViewById(R.id.slot_grid_doc);

        // Optional preselected slot and day passed in by the caller; consumed once
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            slotePosition = bundle.getString("slotePosition");
            selectedTime = bundle.getString("selectedTime");

            Log.e("TAG", "slotePosition: " + slotePosition);
            Log.e("TAG", "selectedTime: " + selectedTime);
            // Empty strings become null so that later code only has to test for null.
            if (TextUtils.isEmpty(slotePosition) == true)
                slotePosition = null;
            if (TextUtils.isEmpty(selectedTime) == true)
                selectedTime = null;
        }
        Log.e("TAG", "slotePosition: " + slotePosition);
        // The extras are removed after being read, so getIntent no longer carries the preselection
        // once it has been taken.
        getIntent().removeExtra("slotePosition");
        getIntent().removeExtra("selectedTime");

        slot_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (Utility.isConnectingToInternet(PatSchedules.this)) {
                    // The tapped grid index is stored before the wallet check, because the booking
                    // request later reads arrayListStots_Sub at this index.
                    PatSchedules.this.position = position;
                    if (Utility.isConnectingToInternet(mcontext)) {
                        new CheckWalletBalance().execute();

                    } else {
                        Utility.showToast(mcontext, AppConstants.net_error);
                    }

                } else {
                    Utility.showToast(mcontext, AppConstants.net_error);
                }

            }
        });
    }


    boolean isCurrentMonthSlots = true;

    private void initCalendar() {
        // Today is the only date passed as an event when the calendar is first drawn.
        HashSet<Date> events = new HashSet<>();
        events.add(new Date());
        calendarView = (CalenderView) findViewById(R.id.calendar_view);
        calendarView.updateCalendar(events);
        calendarView.setEventHandler(new CalenderView.EventHandler() {
            @Override
            public void onDateClick(Date day) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("M/d/yyyy");
                String date = simpleDateFormat.format(day);
                // The date is formatted as "M/d/yyyy" to match the date part of each entry in
                // arrayListStots.
                getSelectedDaySlotsTimeList(date);
            }

            @Override
            public void onMonthChange(Calendar calendar) {
                SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy");

                String currentMonth = sdf.format(new Date());
                String selectedMonth = sdf.format(calendar.getTime());

                Log.i("current ", currentMonth + " ==  " + selectedMonth);
                // The whole date is compared, not only the month, so the flag is true only when
                // the calendar's time falls on today's date. For example, "3/5/2024" against
                // "3/1/2024" gives false.
                if (currentMonth.equals(selectedMonth)) {
                    isCurrentMonthSlots = true;
                } else {
                    isCurrentMonthSlots = false;
                }
                if (Utility.isConnectingToInternet(mcontext)) {
                    // Each month change fetches that month's slots again; the result replaces
                    // arrayListStots.
                    new GetAvailableSlotsHandler(calendar).execute();
                } else {
                    Utility.showToast(mcontext, AppConstants.net_error);
                }
            }
        });
    }

    /**
     * Fetches the available slots for the month of the given calendar and refreshes the grid and
     * the calendar colours. While the request is built, the calendar is moved to the last day of
     * its month.
     */
    class GetAvailableSlotsHandler extends AsyncTask<Void, Void, String> {
        Calendar calendar;

        GetAvailableSlotsHandler(Calendar calendar) {
            this.calendar = calendar;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            new Progressdialog().loader(PatSchedules.this, AppConstants.load_msg);
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("json", getAvailableSlotsParameters(calendar).toString()));
                // Any exception leaves result null, and onPostExecute then skips everything except
                // hiding the loader.
                result = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.AppointmentApi + AppConstants.SlotAvailable, AppConstants.Method_type, nameValuePairs, mcontext);

            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("patient list ", "result:" + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            new Progressdialog().unloader(PatSchedules.this);
            Log.i("AvailableSlotsreponse", String.valueOf(result));
            if (result != null) {
                try {
                    String status = new Utility().GetStatus(mcontext, result);
                    // Only a status of "1" updates the lists; any other status leaves the previous
                    // slots in place.
                    if (status.equalsIgnoreCase("1")) {

                        arrayListStots.clear();

                        arrayListStots = new PatSideAppointmentScheduleParser().parseJson(result);


                        if (arrayListStots != null && arrayListStots.size() > 0) {


                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("M/d/yyyy");

                            // When the flag is false, calendar has already been moved to its
                            // month's last day by getAvailableSlotsParameters, so that day's slots
                            // are shown.
                            if (isCurrentMonthSlots) {
                                String todaysDate = simpleDateFormat.format(new Date());

                                getSelectedDaySlotsTimeList(todaysDate);
                            } else {
                                String todaysDate = simpleDateFormat.format(calendar.getTime());

                                getSelectedDaySlotsTimeList(todaysDate);
                            }


                            // The calendar is coloured only after a non-empty parse.
                            calendarView.updateSlotsColor(arrayListStots);

                            // Show the slots of the preselected day, if one was passed in
                            Calendar cal = Calendar.getInstance();

                            // selectedTime holds milliseconds since the epoch. If parsing fails,
                            // cal stays at now and today's slots are shown. This call runs after
                            // the default day is shown, so the preselected day wins.
                            if (selectedTime != null) {
                                try {

                                    cal.setTimeInMillis(Long.parseLong(selectedTime));
                                } catch (Exception c) {
                                    c.printStackTrace();
                                }
                                SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy");

                                getSelectedDaySlotsTimeList(sdf.format(cal.getTime()));
                            }

                            // The wallet check starts only after the preselected day has filled
                            // arrayListStots_Sub, because the booking dialog reads the slot at
                            // slotePosition from that list.
                            if (slotePosition != null) {
                                try {

                                    if (Utility.isConnectingToInternet(mcontext)) {
                                        new CheckWalletBalance().execute();

                                    } else {
                                        Utility.showToast(mcontext, AppConstants.net_error);
                                    }


                                } catch (Exception c) {
                                    c.printStackTrace();
                                }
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
     * Builds the slot request body with the saved time zone and device id, the doctor's profile id
     * taken from the intent, and the month's first and last dates.
     */
    public JSONObject getAvailableSlotsParameters(Calendar calendar) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("TimeZone", user_settings.loadSavedPreferences_string(user_settings.timeZone, mcontext));
            // Each call first sets the day to the month's first day and then to its last day, so
            // both calls return the same pair. The calendar is left on the last day of its month.
            obj.put("end", getFirstAndLastDateOfCurrentMonth(calendar)[1]);
            obj.put("DeviceId", user_settings.loadSavedPreferences_string(user_settings.device_id, mcontext));
            // The doctor's profile id comes from the "docprofileid" intent extra.
            obj.put("UserProfileId", getIntent().getStringExtra("docprofileid"));
            obj.put("start", getFirstAndLastDateOfCurrentMonth(calendar)[0]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("AvailableSlots json", obj.toString());
        return obj;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Utility.isConnectingToInternet(mcontext)) {
            Calendar cal = Calendar.getInstance();

            // The fetched month follows the preselected time when there is one. If parsing fails,
            // cal keeps the current time. The fetch runs on every resume, including the return
            // from PatFund.
            if (selectedTime != null) {
                try {

                    cal.setTimeInMillis(Long.parseLong(selectedTime));
                } catch (Exception c) {
                    c.printStackTrace();
                }
            }

            new GetAvailableSlotsHandler(cal).execute();
        } else {
            Utility.showToast(mcontext, AppConstants.net_error);
        }
    }

    /**
     * Returns the first and last dates of the calendar's month, formatted with the default
     * locale's medium date style (for example "Mar 1, 2024" and "Mar 31, 2024" in a US locale). It
     * changes the calendar it is given, leaving it on the month's last day.
     */
    public String[] getFirstAndLastDateOfCurrentMonth(Calendar calendar) {

        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));

        Date firstDateOfCurrentMonth = calendar.getTime();
        String fdate = SimpleDateFormat.getDateInstance().format(firstDateOfCurrentMonth);

        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

        return new String[]{fdate, SimpleDateFormat.getDateInstance().format(calendar.getTime())};
    }


    /**
     * Shows the slots of the first entry whose date, before the first space, equals selectedDate
     * exactly. Both sides must use "M/d/yyyy", so "3/5/2024" does not match "03/05/2024". If no
     * entry matches, the grid and the sub-list are left empty.
     */
    public void getSelectedDaySlotsTimeList(String selectedDate) {

        Log.e("Date", selectedDate);

        try {

            // The grid is reset to an empty list first, so a day with no matching entry shows
            // nothing instead of the previous day's slots.
            this.arrayListStots_Sub = new ArrayList<>();
            this.slotsAdapter = new PatAppointmentAdapter(PatSchedules.this, this.arrayListStots_Sub);
            this.slot_grid.setAdapter(slotsAdapter);

            if (this.arrayListStots != null && this.arrayListStots.size() > 0) {

                for (int i = 0; i < arrayListStots.size(); i++) {

                    // The date part is everything before the first space; for example, a getDate
                    // of "3/5/2024 12:00:00 AM" gives "3/5/2024".
                    if (selectedDate.equals(arrayListStots.get(i).getDate().split(" ")[0].trim())) {

                        // The sub-list is the entry's own list, the same one the adapter shows, so
                        // a grid index maps directly into arrayListStots_Sub.
                        this.arrayListStots_Sub = arrayListStots.get(i).getAppointmentModel();
                        this.slotsAdapter = new PatAppointmentAdapter(PatSchedules.this, arrayListStots.get(i).getAppointmentModel());
                        this.slot_grid.setAdapter(slotsAdapter);
                        break;
                    }
                }
            }
        } catch (Exception c) {
            c.printStackTrace();
        }
    }

    /**
     * Builds one of two request bodies depending on description. "chkwallet" gives the wallet
     * query, any other non-empty text gives the booking request, and an empty description gives an
     * empty object. The position argument is not read; the booking uses the field position.
     */
    public JSONObject getDoctorListParameters(String position, String description) {
        JSONObject obj = new JSONObject();
        try {
            if (description.equals("chkwallet")) {
                obj.put("DeviceId", user_settings.loadSavedPreferences_string(user_settings.device_id, mcontext));
                obj.put("UserProfileId", user_settings.loadSavedPreferences_string(user_settings.userProfileId, mcontext));
                obj.put("cstZone", user_settings.loadSavedPreferences_string(user_settings.timeZone, mcontext));
            } else if (description.length() != 0) {
                obj.put("UserProfileId", user_settings.loadSavedPreferences_string(user_settings.userProfileId, mcontext));
                // This relies on position still pointing into the current arrayListStots_Sub; an
                // index outside that list throws and is not caught by the JSONException catch.
                obj.put("AppointmentId", arrayListStots_Sub.get(this.position).getAppointmentId());
                obj.put("description", description);
                obj.put("timeZon", user_settings.loadSavedPreferences_string(user_settings.timeZone, mcontext));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("wallet amount json", obj.toString());
        return obj;
    }


    /**
     * Index into arrayListStots_Sub of the slot being booked; set by a grid tap or by a parsed
     * slotePosition.
     */
    int position;

    /**
     * Caller-supplied slot index and day, kept as strings; null means there is no preselection.
     */
    String slotePosition = null;
    String selectedTime = null;

    /**
     * Fetches the patient's wallet amount and opens one of two dialogs. If the amount is below
     * docfees, the dialog asks for funds. Otherwise it takes a description and books the slot at
     * position. A null result shows no dialog at all.
     */
    class CheckWalletBalance extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            new Progressdialog().loader(mcontext, AppConstants.load_msg);
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("json", getDoctorListParameters("", "chkwallet").toString()));
                result = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.PatientApi + AppConstants.PatientWalletBalance, AppConstants.Method_type, nameValuePairs, mcontext);

            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("doctor list ", "result:" + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            new Progressdialog().unloader(mcontext);

            final Dialog dialog = new Dialog(PatSchedules.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_adddoctor_caremlist);

            final TextView txt_headertext = (TextView) dialog.findViewById(R.id.txt_headertext);
            final TextView txt_amount = (TextView) dialog.findViewById(R.id.txt_amount);
            ImageView img_cross = (ImageView) dialog.findViewById(R.id.img_cross);
            final Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
            final Button btn_submit = (Button) dialog.findViewById(R.id.btn_submit);
            final TextView txt_text = (TextView) dialog.findViewById(R.id.txt_text);
            final TextView sloteTime = (TextView) dialog.findViewById(R.id.sloteTime);
            final EditText txt_question = (EditText) dialog.findViewById(R.id.txt_question);
            final TextView txt_subject = (TextView) dialog.findViewById(R.id.txt_subject);
            final EditText txt_enter_sub = (EditText) dialog.findViewById(R.id.txt_enter_sub);
            final EditText txt_description = (EditText) dialog.findViewById(R.id.txt_description);
            final TextInputLayout lyr_question = (TextInputLayout) dialog.findViewById(R.id.lyr_question);
            final RelativeLayout ly_top = (RelativeLayout) dialog.findViewById(R.id.ly_top);


            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            // The dialog is made 50 pixels narrower than the display.
            int displayWidth = wm.getDefaultDisplay().getWidth();
            int d = displayWidth - 50;
            layoutParams.width = d;
            dialog.getWindow().setAttributes(layoutParams);
            dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            txt_headertext.setBackgroundColor(Color.parseColor("#0064AB"));
            ly_top.setBackgroundColor(Color.parseColor("#0064AB"));


            if (result != null) {
                try {
                    System.out.println("Response = " + result);

                    JSONObject object = new JSONObject(result);
                    // The amount is read from the "walletAmount" string inside "Data". A missing
                    // key or a non-numeric value throws into the catch, and no dialog is shown.
                    JSONObject obj = object.getJSONObject("Data");
                    String walletAmount = obj.getString("walletAmount");
                    if (Float.parseFloat(walletAmount) < docfees) {
                        // The shortfall is the fee minus the wallet amount; for example, a fee of
                        // 50 and a wallet of "20" give 30.0, which is shown as "30.0".
                        final float am = (docfees - Float.parseFloat(walletAmount));
                        txt_text.setText(Html.fromHtml("Current funds in your deposit is $ " + walletAmount
                                + ". Doctor's Consultation charges is $" + docfees +
                                "/30 min.\nPlease add minimum fund $" + am + " to your account to continue booking appointment."));

                        txt_headertext.setText("Add funds");
                        txt_enter_sub.setVisibility(View.GONE);
                        sloteTime.setVisibility(View.GONE);

                        txt_subject.setVisibility(View.GONE);

                        // The shortfall is shown as a hint only; the OK button passes the computed
                        // amount to PatFund, not what the user typed.
                        txt_question.setHint(String.valueOf(am));
                        txt_question.setInputType(InputType.TYPE_CLASS_NUMBER);
                        btn_submit.setText("OK");
                        btn_submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Intent i = new Intent(PatSchedules.this, PatFund.class);
                                // slotePosition is not cleared on this path, so when the patient
                                // returns from PatFund, onResume fetches again and the preselected
                                // slot is checked again.
                                i.putExtra("minAmount", String.valueOf(am));
                                startActivity(i);
                            }
                        });
                        dialog.show();
                    } else {
                        txt_headertext.setText("Book Appointment");
                        // A non-numeric slotePosition only hides the slot line; position then
                        // keeps its earlier value.
                        if (slotePosition != null && slotePosition.length() > 0) {
                            sloteTime.setVisibility(View.VISIBLE);
                            int po = -1;


                            try {
                                po = Integer.parseInt(slotePosition);
                            } catch (NumberFormatException ne) {
                                sloteTime.setVisibility(View.GONE);
                            }
                            if (po >= 0) {
                                position = po;
                                DocSideAppointmentEntity.AppointmentModel model = arrayListStots_Sub.get(position);


                                // The slot is shown as the first space-separated token of the
                                // start, then the second and third tokens of both start and end.
                                // For example, "3/5/2024 10:00 AM" to "3/5/2024 10:30 AM" gives
                                // "3/5/2024 [10:00 AM - 10:30 AM]". Fewer than three tokens throws
                                // into the outer catch, so no dialog is shown.
                                sloteTime.setText(Html.fromHtml("Slote Time: <b>" + model.getAppointmentStart().split(" ")[0] + " [" + model.getAppointmentStart().split(" ")[1] + " " + model.getAppointmentStart().split(" ")[2] + " - " + model.getAppointmentEnd().split(" ")[1] + " " + model.getAppointmentEnd().split(" ")[2] + "] </b>"));
                            }
                        } else {
                            sloteTime.setVisibility(View.GONE);
                        }
                        // The preselection is cleared here, so later fetches in onResume do not
                        // reopen the booking dialog.
                        slotePosition = null;

                        txt_description.setVisibility(View.VISIBLE);

                        txt_question.setHint("");

                        txt_text.setVisibility(View.GONE);
                        txt_question.setVisibility(View.GONE);
                        lyr_question.setVisibility(View.GONE);


                        btn_submit.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Nothing happens and the dialog stays open until the description
                                // has text.
                                if (Utility.hasText(txt_description, (TextInputLayout) dialog.findViewById(R.id.lyr_description))) {
                                    if (Utility.isConnectingToInternet(mcontext)) {

                                        // The dialog is dismissed after a valid description even
                                        // when there is no connection, so the typed text is lost.
                                        new BookNewAppointment().execute(new String[]{String.valueOf(position), txt_description.getText().toString()});
                                    } else {
                                        Utility.showToast(mcontext, AppConstants.net_error);
                                    }
                                    dialog.dismiss();
                                }

                            }
                        });
                        dialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Sends the booking for the slot at position with the entered description. On status "1" it
     * shows the server's message and replaces this screen with the appointment list.
     */
    class BookNewAppointment extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            new Progressdialog().loader(mcontext, AppConstants.load_msg);
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // params[0] is passed along, but getDoctorListParameters builds the booking from
                // the field position, not from this value.
                nameValuePairs.add(new BasicNameValuePair("json", getDoctorListParameters(params[0], params[1]).toString()));
                result = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.BookAppointment, AppConstants.Method_type, nameValuePairs, mcontext);

            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("doctor list ", "result:" + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            new Progressdialog().unloader(mcontext);
            if (result != null) {
                try {
                    System.out.println("Response = " + result);
                    String status = new Utility().GetStatus(PatSchedules.this.mcontext, result);
                    // Any other status leaves the screen as it is, with no message from this
                    // method.
                    if (status.equalsIgnoreCase("1")) {
                        JSONObject obj = new JSONObject(result);
                        String Message = obj.getString("Message");
                        Utility.showToast(mcontext, Message);
                        // This screen is finished before the appointments screen starts, so Back
                        // does not return to the booking calendar.
                        finish();
                        startActivity(new Intent(mcontext, PatMyAppointments.class).putExtra("status", ""));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
