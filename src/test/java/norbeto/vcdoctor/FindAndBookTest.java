/*
 * Robolectric tests of the patient's side: the guest landing page and search, the care team,
 * asking a question, booking a slot and My Appointments. They also cover refused bookings, short
 * wallets and a screen rotation. Setup makes a doctor (fee 45, TX, Cardiology) and a patient with
 * a plan. It also moves the default time zone so that it is 8 AM local time now, which keeps slots
 * at 10 and 10:30 PM today still ahead; @After puts the zone back. Slots, balances and direct
 * bookings go through post, which calls the server's /Api/ paths with a form field "json", or are
 * written straight into server.db.
 */
package norbeto.vcdoctor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import norbeto.vcdoctor.appnewhome.PatNewSearchDoctorActivity;
import norbeto.vcdoctor.appnewhome.PatientLandingNewActivity;
import norbeto.vcdoctor.appnewhome.SchedulesAppointmentActivity;
import norbeto.vcdoctor.doctor.DocDashboard;
import norbeto.vcdoctor.doctor.DocMyAppointments;
import norbeto.vcdoctor.patient.PatDashboard;
import norbeto.vcdoctor.patient.PatFund;
import norbeto.vcdoctor.patient.PatMyAppointments;
import norbeto.vcdoctor.patient.PatMyCareTeam;
import norbeto.vcdoctor.patient.PatSchedules;
import norbeto.vcdoctor.patient.PatSearchDoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The guest landing and search, the care team, a question, booking and My Appointments. */
public class FindAndBookTest extends AppTest {
    TimeZone zone;
    JSONObject doctor, patient;

    @Before
    public void doctorAndPatient() throws Exception {
        // The device is where it is morning now, so the evening slots made below lie ahead today.
        zone = TimeZone.getDefault();
        // The offset is 8 minus the current UTC hour. At 14:xx UTC, for example, the ID is
        // "GMT-06:00", where it is 08:xx; %+03d always writes a sign and two digits.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", 8 - utcHour)));
        // The 45 fee is behind three checks: "45 Consultation Fee", the wallet dropping from 100
        // to 55, and the 35.0 minimum asked for when the wallet holds 10.
        doctor = account("2", "doc@example.com", "Dana", "Reyes").put("PhysicianFee", "45").put("StateId", "TX");
        server.db.insert("specialities", new JSONObject().put("DoctorId", doctor.get("Id")).put("SpecialityId", "CARD")
                .put("Speciality", "Cardiology").put("Expierence", "12"));
        // The question tests compare what plan("2") and plan("1") allow: two free questions left
        // with the first, and a charge with the second.
        patient = account("1", "ann@example.com", "Ann", "Lee").put("CurrentPlan", plan("2"));
    }

    @After
    public void zone() {
        TimeZone.setDefault(zone);
    }

    /**
     * The landing carousel must have 9 categories, from "Family Medicine" to "More", and the
     * flipper must show banners. The sign-up and login buttons open PatSignUp and SignIn.
     */
    @Test
    public void guestLandingShowsSpecialitiesBannersAndSignIn() {
        PatientLandingNewActivity home = launch(PatientLandingNewActivity.class);
        RecyclerView carousel = view(home, R.id.descreateview);
        waitFor(() -> carousel.getAdapter().getItemCount() == 9);
        assertEquals("Family Medicine", text(bind(carousel, 0), R.id.cat_name));
        assertEquals("More", text(bind(carousel, 8), R.id.cat_name));
        assertTrue(((android.view.ViewGroup) view(home, R.id.flipper_layout)).getChildCount() > 0);
        click(home, R.id.btn_signup);
        follow(norbeto.vcdoctor.patient.PatSignUp.class);
        click(home, R.id.btn_login);
        follow(SignIn.class);
    }

    @Test
    public void guestPicksAFreeSlotAndBooksAfterSigningIn() throws Exception {
        // A guest picks a Cardiology doctor and today's second slot and is sent to SignIn. After
        // signing in as Ann, the app goes through the dashboard to PatSchedules with the booking
        // dialog for that slot open. Submitting it books exactly that slot.
        slots();
        deposit(100);
        PatientLandingNewActivity home = launch(PatientLandingNewActivity.class);
        RecyclerView carousel = view(home, R.id.descreateview);
        waitFor(() -> carousel.getAdapter().getItemCount() == 9);
        bind(carousel, 3).findViewById(R.id.container).performClick();   // Cardiology
        PatNewSearchDoctorActivity search = follow(PatNewSearchDoctorActivity.class);
        RecyclerView rows = view(search, R.id.recycle_doctor_list);
        waitForRows(rows, 1);
        View row = bind(rows, 0);
        assertEquals("Dana Reyes", text(row, R.id.txt_name));
        assertEquals("Cardiology", text(row, R.id.txt_speciality));
        row.findViewById(R.id.txt_schedule).performClick();

        SchedulesAppointmentActivity free = follow(SchedulesAppointmentActivity.class);
        GridView grid = view(free, R.id.slot_grid_doc);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        GridView days = view(free, R.id.calendar_grid);
        int t = 0;
        while (!DoctorTest.day(0).equals(DoctorTest.day(0, (Date) days.getAdapter().getItem(t)))) t++;
        days.performItemClick(days.getAdapter().getView(t + 1, null, days), t + 1, t + 1);   // tomorrow has no slots
        assertEquals(0, grid.getAdapter().getCount());
        days.performItemClick(days.getAdapter().getView(t, null, days), t, t);   // today again
        assertEquals(2, grid.getAdapter().getCount());
        // Today's second slot is the 10:30 PM one, made by slots().
        assertEquals("10:30PM-11:00PM", text(grid.getAdapter().getView(1, null, grid), R.id.slotname));
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);

        SignIn in = follow(SignIn.class);
        type(in, R.id.txt_email, "ann@example.com");
        type(in, R.id.txt_password, PASSWORD);
        click(in, R.id.btn_sign_in);
        follow(PatDashboard.class);
        follow(PatSchedules.class);
        Dialog book = waitForDialog(R.id.txt_description);
        assertEquals("Book Appointment", text(book, R.id.txt_headertext));
        assertTrue(text(book, R.id.sloteTime), text(book, R.id.sloteTime).contains("[10:30 PM - 11:00 PM]"));
        ((TextView) book.findViewById(R.id.txt_description)).setText("Palpitations");
        book.findViewById(R.id.btn_submit).performClick();
        follow(PatMyAppointments.class);
        // The stored appointment must point at the second slot, the one the guest picked.
        assertEquals(server.db.table("slots").get(1).get("Id"), server.db.table("appointments").get(0).get("SlotId"));
    }

    @Test
    public void patientAddsADoctorToTheCareTeamFindsAndRemovesIt() {
        signIn("1", "ann@example.com", PatDashboard.class);
        PatSearchDoctor search = launch(PatSearchDoctor.class);
        RecyclerView rows = view(search, R.id.recycle_doctor_list);
        waitForRows(rows, 1);
        View row = bind(rows, 0);
        assertEquals("45 Consultation Fee", text(row, R.id.txt_hourly_rate));
        // The remove link stays hidden until the doctor is in the patient's care team.
        assertEquals(View.GONE, row.findViewById(R.id.lyr_remove).getVisibility());
        row.findViewById(R.id.txt_add).performClick();
        waitForDialog(R.id.btn_yes).findViewById(R.id.btn_yes).performClick();
        waitFor(() -> server.db.table("careteam").size() == 1);
        waitFor(() -> bind(rows, 0).findViewById(R.id.lyr_remove).getVisibility() == View.VISIBLE);

        PatMyCareTeam team = launch(PatMyCareTeam.class);
        RecyclerView mine = view(team, R.id.recycle_doctor_list);
        waitForRows(mine, 1);
        type(team, R.id.txt_doc_name1, "Bob");
        click(team, R.id.img_search_name);
        waitFor(() -> mine.getAdapter().getItemCount() == 0);
        type(team, R.id.txt_doc_name1, "reyes");
        click(team, R.id.img_search_name);
        waitFor(() -> mine.getAdapter().getItemCount() == 1);
        bind(mine, 0).findViewById(R.id.txt_remove).performClick();
        waitForDialog(R.id.btn_yes).findViewById(R.id.btn_yes).performClick();
        waitFor(() -> server.db.table("careteam").isEmpty() && mine.getAdapter().getItemCount() == 0);
    }

    @Test
    public void patientAsksADoctorAQuestionWithAPicture() throws Exception {
        signIn("1", "ann@example.com", PatDashboard.class);
        PatSearchDoctor search = launch(PatSearchDoctor.class);
        Dialog ask = askDialog(search);
        assertEquals("You have 2 free questions left.", text(ask, R.id.txt_text));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        ask.findViewById(R.id.btn_selectimage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.LL_take_photo).performClick();
        cameraPhoto(search);
        assertTrue(text(ask, R.id.txt_imagePath).endsWith(".jpg"));
        ((TextView) ask.findViewById(R.id.txt_enter_sub)).setText("Chest pain");
        ((TextView) ask.findViewById(R.id.txt_question)).setText("It hurts after running. Should I worry?");
        ask.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> server.db.table("questions").size() == 1);
        JSONObject q = server.db.table("questions").get(0);
        assertEquals("Chest pain", q.getString("Subject"));
        assertEquals(doctor.get("Id"), q.get("DoctorId"));
        // The stored FileAttachment1 has no leading slash, while the key in server.db.files has
        // one.
        assertTrue(server.db.files.get("/" + q.getString("FileAttachment1")).length > 0);
        assertEquals(false, q.get("IsPaid"));
        waitFor(() -> "No File Chosen".equals(text(ask, R.id.txt_imagePath)));
    }

    @Test
    public void patientBooksAFreeSlotThatShowsInBothAppointmentLists() throws Exception {
        slots();
        deposit(100);
        signIn("1", "ann@example.com", PatDashboard.class);
        GridView grid = slotGridFromSearch();
        assertEquals("10:00PM-10:30PM", text(grid.getAdapter().getView(0, null, grid), R.id.slotname));
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Dialog book = waitForDialog(R.id.txt_description);
        ((TextView) book.findViewById(R.id.txt_description)).setText("Palpitations");
        book.findViewById(R.id.btn_submit).performClick();

        PatMyAppointments mine = follow(PatMyAppointments.class);
        RecyclerView rows = view(mine, R.id.recycle_my_appoint_list);
        waitForRows(rows, 1);
        View row = bind(rows, 0);
        assertEquals("Dana Reyes", text(row, R.id.txt_title));
        assertEquals("10:00 PM", text(row, R.id.txt_from_time));
        assertEquals("Accept", text(row, R.id.txt_status));
        ((Spinner) view(mine, R.id.sp_doctor)).setSelection(2);   // Passed
        click(mine, R.id.img_search_doctor);
        waitFor(() -> rows.getAdapter().getItemCount() == 0);
        ((Spinner) view(mine, R.id.sp_doctor)).setSelection(5);   // Accept
        click(mine, R.id.img_search_doctor);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        // 100 deposited minus the 45 fee leaves 55.
        assertEquals(55, wallet(), 0.001);
        assertEquals(1, slotsOffered());

        // The same test signs in again as the doctor, so both sides read the one stored
        // appointment.
        signIn("2", "doc@example.com", DocDashboard.class);
        DocMyAppointments theirs = launch(DocMyAppointments.class,
                new Intent(RuntimeEnvironment.getApplication(), DocMyAppointments.class).putExtra("status", "ALL"));
        RecyclerView docRows = view(theirs, R.id.recycle_doc_my_appoint_list);
        waitForRows(docRows, 1);
        assertEquals("Ann Lee", text(bind(docRows, 0), R.id.txt_title));
    }

    // ---- rules and error paths ----

    @Test
    public void aSlotBookedMeanwhileIsRefused() throws Exception {
        // Bob books the first slot directly with his own paid 50 while Ann's grid still shows it
        // free. Her attempt on that slot must be refused with a toast, leave only Bob's
        // appointment and leave her 100 untouched.
        slots();
        deposit(100);
        signIn("1", "ann@example.com", PatDashboard.class);
        GridView grid = slotGridFromSearch();
        JSONObject bob = account("1", "bob@example.com", "Bob", "Stone");
        server.db.insert("invoices", new JSONObject().put("UserProfileId", bob.get("Id")).put("Type", "wallet").put("Amount", 50).put("Status", "Paid"));
        String first = server.db.table("slots").get(0).optString("Id");
        // A reply containing "Status":1 is the server accepting Bob's booking.
        assertTrue(post(server, "AppointmentApi/BookAppointment", new JSONObject().put("UserProfileId", bob.optString("Id"))
                .put("AppointmentId", first).put("description", "Flu")).contains("\"Status\":1"));

        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Dialog book = waitForDialog(R.id.txt_description);
        ((TextView) book.findViewById(R.id.txt_description)).setText("Palpitations");
        book.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "This slot is no longer available".equals(lastToast()));
        assertEquals(1, server.db.table("appointments").size());
        assertEquals(100, wallet(), 0.001);
    }

    @Test
    public void aShortWalletAsksForTheMissingFundsBeforeBooking() throws Exception {
        // With 10 in the wallet, picking a slot asks for funds. PatFund then gets a minimum of
        // 35.0, which is the 45 fee minus the 10 held. An amount of "." is refused with that
        // minimum in the field's error, the screen stays open and nothing is booked.
        slots();
        deposit(10);
        signIn("1", "ann@example.com", PatDashboard.class);
        GridView grid = slotGridFromSearch();
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Dialog funds = waitForDialog(R.id.txt_headertext);
        assertEquals("Add funds", text(funds, R.id.txt_headertext));
        funds.findViewById(R.id.btn_submit).performClick();
        PatFund fund = follow(PatFund.class);
        assertEquals("35.0", fund.getIntent().getStringExtra("minAmount"));
        type(fund, R.id.txt_fund, ".");
        click(fund, R.id.btn_add);
        assertEquals("Please Add Minimum Amount 35.0", String.valueOf(((TextView) view(fund, R.id.txt_fund)).getError()));
        assertTrue(!fund.isFinishing());
        assertTrue(server.db.table("appointments").isEmpty());
    }

    @Test
    public void withNoFreeQuestionLeftTheQuestionChargeIsAskedFor() throws Exception {
        // Under plan "1" with 2 in the wallet, the question link goes to PatFund, asking for at
        // least 3.0.
        patient.put("CurrentPlan", plan("1"));
        deposit(2);
        signIn("1", "ann@example.com", PatDashboard.class);
        PatSearchDoctor search = launch(PatSearchDoctor.class);
        RecyclerView rows = view(search, R.id.recycle_doctor_list);
        waitForRows(rows, 1);
        bind(rows, 0).findViewById(R.id.txt_question).performClick();
        assertEquals("3.0", follow(PatFund.class).getIntent().getStringExtra("minAmount"));
    }

    @Test
    public void theGuestSearchFiltersByState() {
        // The guest search lists the TX doctor, finds none for NY and finds the doctor again for
        // TX. It then opens the time field's pickers across a recreate and confirms a date and
        // then a time, which must fill the field.
        ActivityController<PatNewSearchDoctorActivity> screen = Robolectric.buildActivity(PatNewSearchDoctorActivity.class).setup();
        PatNewSearchDoctorActivity search = screen.get();
        RecyclerView rows = view(search, R.id.recycle_doctor_list);
        waitForRows(rows, 1);
        waitFor(() -> ((Spinner) view(search, R.id.sp_state)).getAdapter() != null);
        pick(view(search, R.id.sp_state), "NY");
        click(search, R.id.btn_doc_search);
        waitFor(() -> rows.getAdapter().getItemCount() == 0);
        pick(view(search, R.id.sp_state), "TX");
        click(search, R.id.btn_doc_search);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);

        click(search, R.id.txt_start_time);
        settle(50);
        screen.recreate();   // the screen turns while the time picker is open
        // After recreate, screen.get() returns the new activity; views from the old one would no
        // longer be on screen.
        click(screen.get(), R.id.txt_start_time);
        settle(50);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(50);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(50);
        assertFalse(text(screen.get(), R.id.txt_start_time).isEmpty());
    }

    // ---- helpers ----

    double wallet() throws Exception {
        // Asks the server for the patient's balance and reads Data.walletAmount.
        return new JSONObject(post(server, "PatientApi/PatientWalletBalance", new JSONObject().put("UserProfileId", patient.optString("Id"))))
                .getJSONObject("Data").getDouble("walletAmount");
    }

    /** Funds added to the patient's wallet (a paid wallet invoice, as the payments area records it). */
    void deposit(int amount) throws Exception {
        // The "PAY-" transaction id carries the amount only to tell deposits apart; wallet()
        // reflects these, so deposit(100) followed by one 45 booking gives 55.
        server.db.insert("invoices", new JSONObject().put("UserProfileId", patient.get("Id")).put("Type", "wallet")
                .put("Amount", amount).put("Status", "Paid").put("TransactionId", "PAY-" + amount));
    }

    /** Two half-hour slots tonight, made as the doctor's calendar makes them (AppointmentApi/CreateSlots). */
    void slots() throws Exception {
        // Today in M/d/yyyy, in the shifted zone. The range 10–11 PM is sent with TimeZone "UTC",
        // and the reply must say two slots were made, which are 10:00 and 10:30 PM as the grids
        // show.
        String today = new SimpleDateFormat("M/d/yyyy", Locale.US).format(new Date());
        String answer = post(server, "AppointmentApi/CreateSlots", new JSONObject().put("UserProfileId", doctor.optString("Id"))
                .put("Startdate", today).put("Enddate", today).put("TimeZone", "UTC")
                .put("morningstarttime", today + " 10:00 PM").put("morningEndtime", today + " 11:00 PM"));
        assertTrue(answer, answer.contains("2 slots created"));
    }

    int slotsOffered() throws Exception {
        // The dates use the default locale's date format. The count is the length of
        // AppointmentsModel in the first Data entry.
        String day = SimpleDateFormat.getDateInstance().format(new Date());
        JSONObject answer = new JSONObject(post(server, "AppointmentApi/SlotAvailable",
                new JSONObject().put("UserProfileId", doctor.optString("Id")).put("start", day).put("end", day)));
        return answer.getJSONArray("Data").getJSONObject(0).getJSONArray("AppointmentsModel").length();
    }

    /** From the doctor search to the doctor's schedule; gives its slot grid once both slots show. */
    GridView slotGridFromSearch() {
        // Shared by the booking tests: it opens the first search row's schedule and waits until
        // the grid holds both of tonight's slots, so callers can click by position.
        PatSearchDoctor search = launch(PatSearchDoctor.class);
        RecyclerView rows = view(search, R.id.recycle_doctor_list);
        waitForRows(rows, 1);
        bind(rows, 0).findViewById(R.id.txt_schedule).performClick();
        GridView grid = view(follow(PatSchedules.class), R.id.slot_grid_doc);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        return grid;
    }

    static Dialog askDialog(Activity search) {
        // Uses the first doctor row's question link and returns the dialog once its submit button
        // exists.
        RecyclerView rows = view(search, R.id.recycle_doctor_list);
        waitForRows(rows, 1);
        bind(rows, 0).findViewById(R.id.txt_question).performClick();
        return waitForDialog(R.id.btn_submit);
    }

    /** A list row as the list would show it: a view holder made and bound for that position. */
    @SuppressWarnings("unchecked")
    static View bind(RecyclerView list, int position) {
        // Same as DoctorTest.bind, except that this one returns the row's view rather than the
        // holder.
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = list.getAdapter();
        RecyclerView.ViewHolder holder = a.createViewHolder(list, a.getItemViewType(position));
        a.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Posts a request to the stand-in as the app's JSONParser does (a "json" form field). */
    static String post(backend.BackendServer server, String path, JSONObject json) throws Exception {
        // The URL is baseUrl + "/Api/" + path. The body is "json=" followed by the URL-encoded
        // JSON, and the whole reply is read as UTF-8; getInputStream throws an IOException on an
        // error status.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/Api/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("json=" + URLEncoder.encode(json.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
