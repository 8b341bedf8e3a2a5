/*
 * Robolectric tests that drive the doctor's side of the app. Before each test a doctor account
 * with one Cardiology speciality is put into server.db. Each test then signs in through SignIn,
 * opens or follows the doctor screens, clicks views and dialogs, and checks two things: what the
 * screens show and what server.db holds afterwards. Slots and appointments are written straight
 * into server.db through book and iso. Their dates are counted in days from today, so no check
 * depends on a fixed calendar day. The helpers at the end find calendar cells, pick dates and
 * spinner items, read the specialities kept on the device and bind RecyclerView rows by hand.
 */
package norbeto.vcdoctor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import norbeto.vcdoctor.Utils.SharedPreference;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.adapter.DocSpecialityAdapter;
import norbeto.vcdoctor.doctor.DocAppointment;
import norbeto.vcdoctor.doctor.DocCommunicationLog;
import norbeto.vcdoctor.doctor.DocDashboard;
import norbeto.vcdoctor.doctor.DocMyAppointments;
import norbeto.vcdoctor.doctor.DocMyPatient;
import norbeto.vcdoctor.doctor.DocProfile;
import norbeto.vcdoctor.doctor.DocProfileEdit;
import norbeto.vcdoctor.doctor.DocVideoCallHistory;
import norbeto.vcdoctor.doctor.chargeentry.DocSearchDiagnosisCodeActivity;
import norbeto.vcdoctor.doctor.chargeentry.DocViewVisit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The doctor's practice, from a doctor signed in through SignIn. */
public class DoctorTest extends AppTest {
    /**
     * Reads the values the app saved in its preferences, which the profile test compares with the
     * server's account after a photo upload and a save.
     */
    final User_settings usr = new User_settings();
    /**
     * Rebuilt before every test; the tests read its fields (Password, City, StateId,
     * TumbImagePath) after the app acts, so they rely on this object showing what the server later
     * wrote to the account.
     */
    JSONObject doctor;

    /**
     * The extra profile fields feed DocProfileEdit: PhyGender "F" must check the female radio
     * button, and StateId "TX" must survive a save that changes only city and NPI.
     */
    @Before
    public void signedUpDoctor() throws Exception {
        // JSONObject.put returns the same object, so the chain fills one account and leaves doctor
        // pointing at it.
        doctor = account("2", "doc@example.com", "Dana", "Reyes").put("ContactNumber", "5551234567").put("NPI", "1234567890")
                .put("PhyGender", "F").put("DateofBirth", "4/2/1980").put("Address1", "1 Main St").put("ZipCode", "73301")
                .put("City", "Austin").put("State", "Texas").put("StateId", "TX");
        // This CARD row is the speciality that the speciality test edits and keeps, so it must
        // exist before the profile screen loads.
        server.db.insert("specialities", new JSONObject().put("DoctorId", doctor.get("Id")).put("SpecialityId", "CARD")
                .put("Speciality", "Cardiology").put("Expierence", "12 years"));
    }

    /**
     * One accepted booking for tomorrow gives an upcoming count of 1 and a patient count of 1.
     * Declining it with no reason is refused with a toast. With a reason it goes through a
     * confirmation, and the row's Status becomes "Reject" with the reason stored.
     */
    @Test
    public void dashboardShowsCountsAndDeclinesAnAppointment() {
        // book returns the stored appointments row itself, so the later waits read this object's
        // Status and DeclineReason as the server changes them.
        JSONObject appointment = book(patient("Ann"), 1, 10);
        DocDashboard home = signIn();
        // Polls until the dashboard has loaded; the patient count is only read once the upcoming
        // count shows, so both come from the same load.
        waitFor(() -> "1".equals(text(home, R.id.txt_tot_upcom_appoint)));
        assertEquals("1", text(home, R.id.txt_total_patients));
        View row = ((ViewGroup) view(home, R.id.lyr_root)).getChildAt(0);
        assertTrue(text(row, R.id.txt_detail).endsWith("with Ann Lee"));
        row.findViewById(0).performClick();   // the row's index is its view id
        Dialog details = waitForDialog(R.id.edit_declinereason);
        // The first decline click runs with the reason still empty and must stop at the toast,
        // without sending anything.
        details.findViewById(R.id.btn_descilne).performClick();
        assertEquals("Please Enter Reason for decline", lastToast());
        ((TextView) details.findViewById(R.id.edit_declinereason)).setText("Away that day");
        details.findViewById(R.id.btn_descilne).performClick();
        // With a reason set, the decline is confirmed in a second dialog; only its yes button
        // sends it.
        waitForDialog(R.id.btn_yes).findViewById(R.id.btn_yes).performClick();
        waitFor(() -> "Reject".equals(appointment.optString("Status")));
        assertEquals("Away that day", appointment.optString("DeclineReason"));
        // The only appointment is now declined, so the dashboard list falls back to its no-record
        // view.
        waitFor(() -> view(home, R.id.txt_no_record).getVisibility() == View.VISIBLE);
    }

    /**
     * The past video history tile and six drawer entries must each open their own screen; titles
     * and screens are paired by index.
     */
    @Test
    public void drawerAndTilesOpenTheDoctorScreens() {
        DocDashboard home = signIn();
        click(home, R.id.lyr_past_video_history);
        follow(DocVideoCallHistory.class);
        String[] titles = {"My Profile", "My Appointments", "Communication Logs", "Video Call History", "My Patients", "Calendar"};
        Class<?>[] screens = {DocProfile.class, DocMyAppointments.class, DocCommunicationLog.class, DocVideoCallHistory.class,
                DocMyPatient.class, DocAppointment.class};
        RecyclerView menu = view(home, R.id.menu_list);
        for (int i = 0; i < titles.length; i++) {
            // The row position comes from the menu_list_doctor string array. Scrolling there first
            // makes the row exist before tapMenu looks for it; a title missing from the array
            // gives -1.
            menu.scrollToPosition(java.util.Arrays.asList(home.getResources().getStringArray(R.array.menu_list_doctor)).indexOf(titles[i]));
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));   // not a double tap
            tapMenu(home, titles[i]);
            follow(screens[i].asSubclass(Activity.class));
        }
    }

    /**
     * Adds Dermatology, edits Cardiology's experience, then deletes Dermatology. Each step is
     * checked in the server's specialities table and in the list the app keeps through
     * SharedPreference, read by stored.
     */
    @Test
    public void specialitiesAreAddedEditedAndDeleted() {
        signIn();
        DocProfile profile = launch(DocProfile.class);
        click(profile, R.id.fab_add);
        Dialog add = waitForDialog(R.id.btn_sp_submit);
        pick(add.findViewById(R.id.sp_speciality), "Dermatology");
        ((TextView) add.findViewById(R.id.txt_exp)).setText("4 years");
        add.findViewById(R.id.btn_sp_submit).performClick();
        // Waits for both the server row with SpecialityId DERM and the local list, in that order:
        // Cardiology first, then Dermatology.
        waitFor(() -> server.db.find("specialities", "SpecialityId", "DERM") != null && stored(profile).equals("Cardiology,Dermatology"));

        RecyclerView list = view(profile, R.id.recycle_profile_list);
        waitForRows(list, 2);
        ((DocSpecialityAdapter.MyViewHolder) bind(list, 0)).img_exp_edit.performClick();
        Dialog edit = waitForDialog(R.id.btn_sp_submit);
        // The speciality spinner's items are TimeZoneEntity objects, and the edit dialog must
        // preselect the row's own speciality.
        assertEquals("Cardiology", ((norbeto.vcdoctor.entity.TimeZoneEntity) ((Spinner) edit.findViewById(R.id.sp_speciality)).getSelectedItem()).getName());
        ((TextView) edit.findViewById(R.id.txt_exp)).setText("13 years");
        edit.findViewById(R.id.btn_sp_submit).performClick();
        waitFor(() -> "13 years".equals(server.db.find("specialities", "SpecialityId", "CARD").optString("Expierence")));

        RecyclerView after = view(profile, R.id.recycle_profile_list);
        ((DocSpecialityAdapter.MyViewHolder) bind(after, 1)).img_exp_delete.performClick();
        waitFor(() -> server.db.find("specialities", "SpecialityId", "DERM") == null);
        waitFor(() -> stored(profile).equals("Cardiology"));   // the deleted row, not the last edited one
    }

    /**
     * Profile edit covers four things: the gender radio button set from PhyGender, a password
     * change through the menu, a camera photo upload, and a save of a new city and NPI number.
     */
    @Test
    public void profileDetailsPhotoAndPasswordAreChanged() {
        signIn();
        DocProfileEdit edit = launch(DocProfileEdit.class);
        // Once the timezone spinner has an adapter, the screen has loaded the profile, so the form
        // fields are filled before they are checked.
        waitFor(() -> ((Spinner) edit.findViewById(R.id.sp_timezone)).getAdapter() != null);
        assertTrue(((android.widget.RadioButton) view(edit, R.id.rd_female)).isChecked());   // PhyGender F

        shadowOf(edit).clickMenuItem(R.id.action_password);
        Dialog pass = waitForDialog(R.id.txt_new_pass);
        ((TextView) pass.findViewById(R.id.txt_curr_pass)).setText(PASSWORD);
        ((TextView) pass.findViewById(R.id.txt_new_pass)).setText("New@5678");
        ((TextView) pass.findViewById(R.id.txt_conf_pass)).setText("New@5678");
        pass.findViewById(R.id.btn_ok).performClick();
        // Success means the server wrote the new password onto the doctor's account object.
        waitFor(() -> "New@5678".equals(doctor.optString("Password")));

        // Camera and storage permissions are granted first, so tapping "take photo" goes straight
        // to the camera rather than to a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        click(edit, R.id.profile_edit);
        waitForDialog(R.id.LL_take_photo).findViewById(R.id.LL_take_photo).performClick();
        cameraPhoto(edit);
        // The upload is done once the account has a TumbImagePath. The same path must then be in
        // the saved preferences, and server.db.files must hold non-empty bytes for it.
        waitFor(() -> !doctor.optString("TumbImagePath").isEmpty());
        String path = doctor.optString("TumbImagePath");
        waitFor(() -> path.equals(usr.loadSavedPreferences_string(usr.tumbImagePath, edit)));
        assertTrue(server.db.files.get(path).length > 0);

        type(edit, R.id.txt_city, "Dallas");
        type(edit, R.id.txt_npi_number, "9876543210");
        // action_done saves and closes the screen; the checks after it show the server and the
        // preferences both got the new city and NPI, while StateId stayed "TX".
        shadowOf(edit).clickMenuItem(R.id.action_done);
        waitFor(edit::isFinishing);
        assertEquals("Dallas", doctor.optString("City"));
        assertEquals("TX", doctor.optString("StateId"));
        assertEquals("Dallas", usr.loadSavedPreferences_string(usr.city, edit));
        assertEquals("9876543210", usr.loadSavedPreferences_string(usr.npi_number, edit));
    }

    /**
     * On tomorrow's date, the chosen start and end give two slots, at 9:00 and at 9:30, as the
     * checks below show. Removing the first one leaves one slot. An accepted appointment on that
     * remaining slot makes the calendar show the patient's name instead of "Available".
     */
    @Test
    public void calendarSlotsAreCreatedRemovedAndBooked() throws Exception {
        signIn();
        DocAppointment calendar = launch(DocAppointment.class);
        tapDay(calendar, 1);
        click(calendar, R.id.add_slot_fltingbtn);
        Dialog add = waitForDialog(R.id.start_timehour_spnr);
        // Each pair is a spinner id and the item index to select in it; the test checks only the
        // outcome, which is two slots with the first starting at 9:00.
        for (int[] s : new int[][]{{R.id.start_timehour_spnr, 9}, {R.id.start_timeminute_spnr, 1}, {R.id.start_ampm_spnr, 0},
                {R.id.end_timehour_spnr, 10}, {R.id.end_timeminute_spnr, 1}, {R.id.end_ampm_spnr, 0}})
            ((Spinner) add.findViewById(s[0])).setSelection(s[1]);
        add.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "2 slots created successfully".equals(lastToast()));
        assertEquals(iso(1, 9, 0), server.db.table("slots").get(0).optString("Start"));

        // The calendar is launched again so it loads the new slots from the server rather than
        // keeping its earlier state.
        calendar = launch(DocAppointment.class);
        GridView slots = tapDay(calendar, 1);
        waitFor(() -> slots.getAdapter() != null && slots.getAdapter().getCount() == 2);
        View free = slots.getAdapter().getView(0, null, slots).findViewById(R.id.slotname);
        assertEquals("9:00AM-Available", ((TextView) free).getText().toString());
        // Tapping a free slot asks to remove it; yes deletes its row from the slots table.
        free.performClick();
        waitForDialog(R.id.btn_yes).findViewById(R.id.btn_yes).performClick();
        waitFor(() -> server.db.table("slots").size() == 1);

        // The slot left is the 9:30 one; it is booked by a direct insert with Status "Accept", so
        // the reloaded calendar labels it "9:30AM-Ann Lee".
        JSONObject slot = server.db.table("slots").get(0);
        server.db.insert("appointments", new JSONObject().put("PatientId", patient("Ann").get("Id")).put("DoctorId", doctor.get("Id"))
                .put("SlotId", slot.get("Id")).put("Start", slot.get("Start")).put("End", slot.get("End")).put("Status", "Accept"));
        calendar = launch(DocAppointment.class);
        GridView booked = tapDay(calendar, 1);
        waitFor(() -> booked.getAdapter() != null && booked.getAdapter().getCount() == 1);
        assertEquals("9:30AM-Ann Lee", text(booked.getAdapter().getView(0, null, booked), R.id.slotname));
    }

    /**
     * The first cell of the calendar grid lies before today; choosing it and then adding a slot is
     * refused with a toast, and no slot is created.
     */
    @Test
    public void aPastDateShowsItsMessage() {
        signIn();
        DocAppointment calendar = launch(DocAppointment.class);
        GridView days = view(calendar, R.id.calendar_grid);
        // Checks that cell 0 really is in the past before using it, since the grid's items are
        // Dates and its first cell depends on today.
        assertTrue(((Date) days.getAdapter().getItem(0)).before(day(0)));
        days.performItemClick(days.getAdapter().getView(0, null, days), 0, 0);
        click(calendar, R.id.add_slot_fltingbtn);
        assertEquals("Please select Correct Date", lastToast());
        assertTrue(server.db.table("slots").isEmpty());
    }

    /**
     * Ann is booked for tomorrow at 10:00 and Bob in three days at 11:00, then rejected. The "ALL"
     * screen lists both. A range of tomorrow to tomorrow leaves only Ann's, with its date and
     * time. The "Accept" screen lists only hers.
     */
    @Test
    public void myAppointmentsAreFilteredByDateAndStatus() throws Exception {
        book(patient("Ann"), 1, 10);
        // Setting Status on the returned row marks Bob's stored appointment rejected, which keeps
        // it out of the "Accept" list.
        book(patient("Bob"), 3, 11).put("Status", "Reject");
        signIn();
        DocMyAppointments list = launch(DocMyAppointments.class,
                new Intent(RuntimeEnvironment.getApplication(), DocMyAppointments.class).putExtra("status", "ALL"));
        RecyclerView rows = view(list, R.id.recycle_doc_my_appoint_list);
        waitForRows(rows, 2);

        // With both ends set to tomorrow, the range holds only day(1), which excludes Bob's
        // appointment in three days.
        pickDate(list, R.id.txt_from_date, 1);
        pickDate(list, R.id.txt_to_date, 1);
        click(list, R.id.img_search_doctor);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        View row = bind(rows, 0).itemView;
        assertEquals("Ann Lee", text(row, R.id.txt_title));
        assertEquals(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(day(1)), text(row, R.id.txt_date));
        assertEquals("10:00 AM", text(row, R.id.txt_from_time));

        DocMyAppointments accepted = launch(DocMyAppointments.class,
                new Intent(RuntimeEnvironment.getApplication(), DocMyAppointments.class).putExtra("status", "Accept"));
        RecyclerView acceptedRows = view(accepted, R.id.recycle_doc_my_appoint_list);
        waitForRows(acceptedRows, 1);
        assertEquals("Accept", text(bind(acceptedRows, 0).itemView, R.id.txt_status));
    }

    /**
     * A from date in three days with a to date of tomorrow is refused with a toast when the search
     * is run.
     */
    @Test
    public void aFromDateAfterTheToDateIsRefused() {
        signIn();
        DocMyAppointments list = launch(DocMyAppointments.class,
                new Intent(RuntimeEnvironment.getApplication(), DocMyAppointments.class).putExtra("status", "ALL"));
        pickDate(list, R.id.txt_from_date, 3);
        pickDate(list, R.id.txt_to_date, 1);
        click(list, R.id.img_search_doctor);
        assertEquals("Select Correct Date", lastToast());
    }

    /**
     * Bookings in two days and two days ago for the same patient still give a single patient row.
     * The test blocks and unblocks her through confirmations, checking the blocks table each time.
     * It then opens the upcoming and the last appointment dialogs, which should each list one
     * booking.
     */
    @Test
    public void patientsAreBlockedUnblockedAndTheirAppointmentsShown() throws Exception {
        JSONObject ann = patient("Ann");
        book(ann, 2, 10);
        book(ann, -2, 11);
        signIn();
        DocMyPatient patients = launch(DocMyPatient.class);
        RecyclerView rows = view(patients, R.id.recycle_patient_list);
        waitForRows(rows, 1);
        View row = bind(rows, 0).itemView;
        assertEquals("Ann Lee", text(row, R.id.txt_name));

        row.findViewById(R.id.block_patient_txt).performClick();
        waitForDialog(R.id.btn_yes).findViewById(R.id.btn_yes).performClick();
        waitFor(() -> server.db.table("blocks").size() == 1);
        // The label flips only after the list reloads; each bind call makes a fresh holder from
        // the adapter's current data, so this sees the reload.
        waitFor(() -> "Unblock Patient".equals(text(bind(rows, 0).itemView, R.id.block_patient_txt)));
        bind(rows, 0).itemView.findViewById(R.id.block_patient_txt).performClick();
        waitForDialog(R.id.btn_yes).findViewById(R.id.btn_yes).performClick();
        waitFor(() -> server.db.table("blocks").isEmpty() && "Patient Unblocked successfully".equals(lastToast()));

        // Each pair gives the row link to click and the day offset of the booking its dialog must
        // list: +2 for upcoming, -2 for last.
        for (int[] which : new int[][]{{R.id.txt_upcoming_appointment, 2}, {R.id.txt_last_appointment, -2}}) {
            bind(rows, 0).itemView.findViewById(which[0]).performClick();
            Dialog dialog = waitForDialog(R.id.recycle_upcoming_list);
            RecyclerView list = dialog.findViewById(R.id.recycle_upcoming_list);
            waitFor(() -> list.getAdapter().getItemCount() == 1);
            assertTrue(text(bind(list, 0).itemView, R.id.txt_title).startsWith(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(day(which[1]))));
            // Dismissed so that the next link's dialog is the one found and read.
            dialog.dismiss();
        }
    }

    /**
     * A call yesterday from 15:30 lasting 125 seconds must show the patient, the duration, the
     * date and the time. Its note link opens a dialog with the diagnosis, the medications and the
     * instruction.
     */
    @Test
    public void videoHistoryShowsTheTreatmentAdvice() throws Exception {
        JSONObject ann = patient("Ann");
        server.db.insert("calls", new JSONObject().put("DoctorId", doctor.get("Id")).put("PatientId", ann.get("Id")).put("AppointmentId", 0)
                .put("Seconds", 125).put("StartedOn", iso(-1, 15, 30)).put("EndedOn", iso(-1, 15, 32)).put("Diagnosis", "Influenza")
                .put("Medications", "Oseltamivir").put("Recommendations", "Fluids").put("Instruction", "Rest for three days"));
        signIn();
        DocVideoCallHistory history = launch(DocVideoCallHistory.class);
        RecyclerView rows = view(history, R.id.recycle_call_list);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        View row = bind(rows, 0).itemView;
        assertEquals("Ann Lee", text(row, R.id.txt_title));
        // 125 seconds is 0 hours, 2 minutes and 5 seconds, hence "00:02:05".
        assertEquals("00:02:05", text(row, R.id.txt_duration));
        assertEquals(new SimpleDateFormat("M/d/yyyy", Locale.US).format(day(-1)), text(row, R.id.txt_day_date));
        // The expected time keeps a leading space before the one-digit hour 3.
        assertEquals(" 3:30PM", text(row, R.id.txt_time));
        row.findViewById(R.id.txt_note).performClick();
        Dialog advice = waitForDialog(R.id.recycleview_treats);
        View item = bind(advice.findViewById(R.id.recycleview_treats), 0).itemView;
        assertEquals("Influenza", text(item, R.id.diag_tv));
        assertEquals("Oseltamivir", text(item, R.id.medicaton_tv));
        assertEquals("Rest for three days", text(item, R.id.instruction_tv));
    }

    /**
     * Two calls yesterday, from Ann and from Bob; a search for "Ann" must replace the list with
     * her one row rather than add to it.
     */
    @Test
    public void aVideoHistorySearchReplacesTheList() throws Exception {
        for (String name : new String[]{"Ann", "Bob"})
            server.db.insert("calls", new JSONObject().put("DoctorId", doctor.get("Id")).put("PatientId", patient(name).get("Id"))
                    .put("Seconds", 60).put("StartedOn", iso(-1, 9, 0)).put("Medications", "").put("Recommendations", ""));
        signIn();
        DocVideoCallHistory history = launch(DocVideoCallHistory.class);
        RecyclerView rows = view(history, R.id.recycle_call_list);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        type(history, R.id.txt_pat_name, "Ann");
        click(history, R.id.btn_search);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        // After a pause the count is checked again, so a later load that adds or restores rows
        // would still fail the test.
        settle(200);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Ann Lee", text(bind(rows, 0).itemView, R.id.txt_title));
    }

    /**
     * A patient's "view entry" link opens charge entry with four tabs, the third being "Visit
     * Details". Typing "asthma" into the diagnosis code search finds exactly one code.
     */
    @Test
    public void chargeEntryOpensWithItsTabsAndFindsDiagnosisCodes() throws Exception {
        book(patient("Ann"), 1, 10);
        signIn();
        DocMyPatient patients = launch(DocMyPatient.class);
        RecyclerView rows = view(patients, R.id.recycle_patient_list);
        waitForRows(rows, 1);
        bind(rows, 0).itemView.findViewById(R.id.view_entry).performClick();
        Activity form = follow(DocViewVisit.class);
        TabLayout tabs = view(form, R.id.entry_tab);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Visit Details", tabs.getTabAt(2).getText().toString());

        // Typing alone runs the search; no search button is clicked before the list is checked.
        DocSearchDiagnosisCodeActivity search = launch(DocSearchDiagnosisCodeActivity.class);
        type(search, R.id.ed_search_code, "asthma");
        RecyclerView codes = view(search, R.id.recycler_d_code);
        waitFor(() -> codes.getAdapter().getItemCount() == 1);
        View code = bind(codes, 0).itemView;
        assertEquals("J45.909", text(code, R.id.txt_code));
        assertEquals("Unspecified asthma, uncomplicated", text(code, R.id.txt_description));
    }

    // ---- helpers ----

    /** Signs in through SignIn as the doctor (SignIn opened for role "2", as after sign-up). */
    DocDashboard signIn() {
        // Role "2" and this email match the account made in signedUpDoctor.
        return signIn("2", "doc@example.com", DocDashboard.class);
    }

    JSONObject patient(String first) {
        // Each first name gets its own email, and every patient's surname is Lee, so
        // patient("Ann") shows as "Ann Lee" in the doctor's lists.
        return account("1", first.toLowerCase(Locale.ROOT) + "@example.com", first, "Lee");
    }

    /** A slot of the doctor booked by the patient, as booking stores it. */
    JSONObject book(JSONObject patient, int days, int hour) {
        // Inserts a 30-minute booked slot starting on the hour, days from today, then an accepted
        // appointment that copies its Id, Start and End. For example, book(p, 1, 10) covers
        // tomorrow 10:00–10:30. Checked exceptions are wrapped in RuntimeException, so callers
        // need no throws clause for it.
        try {
            JSONObject slot = server.db.insert("slots", new JSONObject().put("DoctorId", doctor.get("Id"))
                    .put("Start", iso(days, hour, 0)).put("End", iso(days, hour, 30)).put("Booked", true));
            return server.db.insert("appointments", new JSONObject().put("PatientId", patient.get("Id")).put("DoctorId", doctor.get("Id"))
                    .put("SlotId", slot.get("Id")).put("Start", slot.get("Start")).put("End", slot.get("End"))
                    .put("Status", "Accept").put("Fees", 45).put("Description", "Cough"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Midnight local time, days from today; a negative count gives past days, and day(0) is today
     * at 00:00.
     */
    static Date day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * A local date-time with no zone, made by adding (hour*60+minute)*60000 ms to day(days); for
     * example iso(-1, 15, 30) is yesterday at "…T15:30:00".
     */
    static String iso(int days, int hour, int minute) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(day(days).getTime() + (hour * 60L + minute) * 60000));
    }

    /** Taps a day of the calendar, days from today, and gives the day's slot grid. */
    static GridView tapDay(Activity calendar, int days) {
        // The pause lets the calendar load before its adapter is read. Each cell is cut to
        // midnight and compared with day(days); the matching cell is clicked and the slot grid
        // returned. The test fails if the shown month has no such day.
        settle(200);
        GridView grid = view(calendar, R.id.calendar_grid);
        ListAdapter a = grid.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (day(days).equals(day(0, (Date) a.getItem(i)))) {
                grid.performItemClick(a.getView(i, null, grid), i, a.getItemId(i));
                return view(calendar, R.id.slot_grid);
            }
        }
        throw new AssertionError("no day " + days);
    }

    /**
     * Clears the time of d first and then adds days, so calendar cells holding any time of day
     * compare equal to day(n).
     */
    static Date day(int days, Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, days);
        return c.getTime();
    }

    /** Picks a date, days from today, in the date picker a date field opens. */
    static void pickDate(Activity a, int field, int days) {
        // Focusing the field opens a DatePickerDialog. The picker is set to day(days) and
        // confirmed, then after a short pause any dialog left showing is closed. Calendar months
        // start at 0, and updateDate takes them that way.
        view(a, field).requestFocus();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.setTime(day(days));
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(50);
        if (ShadowDialog.getLatestDialog().isShowing()) ShadowDialog.getLatestDialog().dismiss();   // reopened as the field lost focus
    }

    static void pick(Spinner sp, String name) {
        // Matches items by TimeZoneEntity.getName and selects the first match; a missing name
        // fails the test rather than leaving the selection unchanged.
        for (int i = 0; i < sp.getAdapter().getCount(); i++) {
            if (name.equals(((norbeto.vcdoctor.entity.TimeZoneEntity) sp.getAdapter().getItem(i)).getName())) {
                sp.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no " + name);
    }

    /** The specialities the app keeps for the signed-in doctor, in order. */
    static String stored(Activity a) {
        // Joins the kept specialities with commas and no trailing comma; an empty list gives "".
        StringBuilder out = new StringBuilder();
        for (norbeto.vcdoctor.entity.DocSpecialityEntity e : new SharedPreference().getDSpeciality(a))
            out.append(out.length() > 0 ? "," : "").append(e.getSpeciality());
        return out.toString();
    }

    /** A list row as the list would show it: a view holder made and bound for that position. */
    @SuppressWarnings("unchecked")
    static RecyclerView.ViewHolder bind(RecyclerView list, int position) {
        // Creates and binds a holder directly, without a layout pass, so rows can be read even
        // when the RecyclerView has not been laid out. Each call makes a new holder from the
        // adapter's current data.
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = list.getAdapter();
        RecyclerView.ViewHolder holder = a.createViewHolder(list, a.getItemViewType(position));
        a.bindViewHolder(holder, position);
        return holder;
    }
}
