/*
 * Drives the patient side of the app end to end under Robolectric, against an in-process server
 * whose database (server.db) the tests seed beforehand and inspect afterwards. Each test signs the
 * seeded patient in and walks the screens by tapping drawer entries, profile tabs, dialogs and
 * menu items. It waits for asynchronous results with waitFor, then asserts on the shown views and
 * on the stored JSON rows, reading rows it got earlier, which must reflect the app's later
 * changes. The helpers at the end find tab lists, lay out RecyclerViews so their rows exist,
 * gather visible text, fill dialog fields and answer file or camera pickers.
 */
package norbeto.vcdoctor;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import backend.Db;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.entity.TimeZoneEntity;
import norbeto.vcdoctor.patient.PatAccountBalance;
import norbeto.vcdoctor.patient.PatCommunicationLog;
import norbeto.vcdoctor.patient.PatDashboard;
import norbeto.vcdoctor.patient.PatMyAppointments;
import norbeto.vcdoctor.patient.PatMyCareTeam;
import norbeto.vcdoctor.patient.PatPCPInfo;
import norbeto.vcdoctor.patient.PatProfile;
import norbeto.vcdoctor.patient.PatProfileEdit;
import norbeto.vcdoctor.patient.PatProfileInsuranceAddActivity;
import norbeto.vcdoctor.patient.PatProfileUploadDocument;
import norbeto.vcdoctor.patient.PatSearchDoctor;
import norbeto.vcdoctor.patient.PatVideoCallHistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The patient's dashboard, profile and health records, signed in through SignIn. */
public class PatientHomeTest extends AppTest {
    /**
     * The account the patient signs in with, and the recipient the PCP summary mail must be
     * addressed to.
     */
    static final String EMAIL = "pat@example.com";
    /**
     * Rows created by seed; tests read their Id for foreign keys, and the profile tests assert on
     * fields of patient after the app edits them.
     */
    JSONObject patient, doctor;

    /**
     * Runs before every test, so each test starts from one fresh patient and one doctor; account
     * and plan come from AppTest.
     */
    @Before
    public void seed() throws Exception {
        // The plan is attached to the patient below as CurrentPlan.
        JSONObject plan = plan("1").put("ActivationDate", "01/01/2026").put("ExpirationDate", "01/01/2030");
        // Fields filled here are read back by later tests: BloodGroupType "A+" must survive a
        // profile edit, and City is replaced by "Chicago" there.
        patient = account("1", EMAIL, "Pat", "Lee").put("TimeZone", "Eastern Standard Time").put("MobileNumber", "555-1234567")
                .put("Phone", "555-7654321").put("Gender", "M").put("DOB", "3/7/1990").put("Address", "1 Elm Street")
                .put("City", "Springfield").put("State", "Illinois").put("StateId", "IL").put("ZipCode", "62701")
                .put("BloodGroupType", "A+").put("CurrentPlan", plan);
        doctor = account("2", "doc@example.com", "Dana", "Doc");
    }

    // ---- jobs ----

    @Test
    public void dashboardShowsCountsAndUpcomingAndTheDrawerOpensEachScreen() throws Exception {
        // One care-team link, so the care-member count must read "1".
        server.db.insert("careteam", new JSONObject().put("PatientId", patient.get("Id")).put("DoctorId", doctor.get("Id")));
        // One appointment two days back and one a day ahead, so the past and upcoming counts are
        // each "1".
        appointment(-2, "Past check-up");
        appointment(1, "Back pain");
        // One question to the doctor gives the message count of "1".
        server.db.insert("questions", new JSONObject().put("PatientId", patient.get("Id")).put("DoctorId", doctor.get("Id")).put("Subject", "Hi"));
        PatDashboard dash = signIn();
        // The dashboard fills in after signIn returns, so the upcoming count is awaited first and
        // the other counts are then read directly.
        waitFor(() -> text(dash, R.id.txt_tot_upcom_appoint).equals("1"));
        assertEquals("1", text(dash, R.id.txt_care_members));
        assertEquals("1", text(dash, R.id.txt_total_past_appointments));
        assertEquals("1", text(dash, R.id.txt_total_message));
        assertEquals("$0.00", text(dash, R.id.txt_total_balance));
        // The double space before the doctor's name is part of the text the row is expected to
        // show.
        assertTrue(allText(view(dash, R.id.lyr_root)).contains("with  Dana Doc"));
        // titles and screens are parallel arrays: entry i of titles must start the activity at
        // entry i of screens, ending back on the dashboard.
        String[] titles = {"My Profile", "Search Doctors", "My Care Team", "My Appointments", "Communication Logs",
                "Video Call History", "Account Balance", "Contact Us", "Dashboard"};
        Class<?>[] screens = {PatProfile.class, PatSearchDoctor.class, PatMyCareTeam.class, PatMyAppointments.class,
                PatCommunicationLog.class, PatVideoCallHistory.class, PatAccountBalance.class, ContactUs.class, PatDashboard.class};
        for (int i = 0; i < titles.length; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // not a double tap
            tapMenu(dash, titles[i]);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent started by its own tap.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The title is the failure message, so a failure names the drawer entry that went
            // wrong.
            assertEquals(titles[i], screens[i].getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void patientDeclinesAnUpcomingAppointment() throws Exception {
        // One day ahead, so the appointment is listed as upcoming under lyr_root; a is the stored
        // row, read again after the decline.
        JSONObject a = appointment(1, "Back pain");
        PatDashboard dash = signIn();
        ViewGroup list = view(dash, R.id.lyr_root);
        // Waits for the single upcoming row before touching it, since the list loads
        // asynchronously.
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(0).performClick();
        // dialogWith waits until a shown dialog holds the decline button, then returns that
        // dialog.
        Dialog d = dialogWith(R.id.btn_descilne);
        assertEquals("Back pain", text(d, R.id.txt_reason));
        ((EditText) d.findViewById(R.id.edit_declinereason)).setText("Feeling better");
        d.findViewById(R.id.btn_descilne).performClick();
        // Declining asks for confirmation in a second dialog, found through its btn_yes.
        dialogWith(R.id.btn_yes).findViewById(R.id.btn_yes).performClick();
        waitFor(() -> "Appointment declined successfully".equals(lastToast()));
        // After the decline the only row is gone, so the list must be empty and the no-record view
        // visible.
        waitFor(() -> view(dash, R.id.txt_no_record).getVisibility() == View.VISIBLE && list.getChildCount() == 0);
        // The row returned by appointment must now carry the new status and the typed reason.
        assertEquals("Reject", a.getString("Status"));
        assertEquals("Feeling better", a.getString("DeclineReason"));
    }

    @Test
    public void profileTabsShowTheStoredRecords() throws Exception {
        // Seeds one row for each profile tab that lists stored data, all owned by the seeded
        // patient.
        Db db = server.db;
        Object id = patient.get("Id");
        db.insert("insurance", new JSONObject().put("PatientId", id).put("payerId", "60054").put("payername", "Aetna")
                .put("planname", "Aetna Gold").put("orderofbenefits", "Primary").put("effectivefrom", "01-01-2026").put("effectiveto", "12-31-2026"));
        db.insert("medications", new JSONObject().put("PatientId", id).put("MedicationName", "Ibuprofen").put("MedicationStatus", "active")
                .put("Instruction", "After food").put("Dosage", "1").put("Strength", "200mg").put("StartDate", "1-5-2026").put("EndDate", "")
                .put("Description", new JSONArray()));
        db.insert("allergies", new JSONObject().put("PatientId", id).put("AllergyName", "Pollen").put("Reaction", "Sneezing")
                .put("OnSetDate", "4-1-2026").put("EndDate", "").put("AllergyStatus", "active").put("Description", new JSONArray()));
        db.insert("vitals", new JSONObject().put("PatientId", id).put("Weight", "71").put("Height", "178").put("BodyTemperature", "98.6")
                .put("HeartRate", "64").put("OnSetDate", "6-2-2026"));
        db.insert("healthrecords", new JSONObject().put("PatientId", id).put("RecordType", "2").put("ShortDesc", "Blood count")
                .put("LongDescription", "Normal").put("CreatedOn", "2026-06-02 10:00:00 AM").put("IsActive", "true"));
        // FileId points at the test server's own file path.
        db.insert("documents", new JSONObject().put("PatientId", id).put("DocumentName", "X-ray").put("Description", "Chest")
                .put("FileId", server.baseUrl() + "/files/x.png").put("CreatedDate", "2026-06-02 10:00:00 AM").put("IsActive", "true"));
        PatProfile profile = profile();
        // Indexed by tab position: entry n is a text tab n must show, and null skips tabs with
        // nothing seeded. For example the healthrecords row with RecordType "2" is expected on tab
        // 5, and the vitals height "178" on tab 3.
        String[] shown = {"Aetna Gold", "Ibuprofen", "Pollen", "178", null, "Blood count", null, null, null, "X-ray"};
        for (int tab = 0; tab < shown.length; tab++) {
            if (shown[tab] == null) continue;
            // Copies into finals so the waitFor lambda can capture them.
            final String want = shown[tab];
            final RecyclerView rv = tab(profile, tab);
            // Each tab loads its list separately, so each is awaited on its own.
            waitFor(() -> allText(rv).contains(want));
        }
    }

    @Test
    public void patientAddsAndEditsHealthRecords() throws Exception {
        PatProfile profile = profile();
        // Tab 1 is the medication list; switching tabs first makes the profile's add button act on
        // that list.
        tab(profile, 1);
        click(profile, R.id.fab_add);
        Dialog med = dialogWith(R.id.dialog_submit_button);
        fill(med, R.id.txt_medication_name, "Ibuprofen", R.id.txt_med_Strength, "200mg", R.id.txt_med_dosage, "1",
                R.id.txt_med_instruction, "After food");
        // Focusing the onset field opens a DatePickerDialog, picked up on the next line as the
        // latest dialog.
        med.findViewById(R.id.txt_med_onset_date).requestFocus();   // a past onset date is picked
        DatePickerDialog day = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The minimum date must lie more than a day (86400000 ms) before now, so past onset dates
        // can be chosen.
        assertTrue(day.getDatePicker().getMinDate() < System.currentTimeMillis() - 86400000L);
        // DatePicker months start at 0, so (2026, 0, 5) is January 5, which the field shows as
        // "1-5-2026", month first and unpadded.
        day.updateDate(2026, 0, 5);
        day.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the picker's callback time to write the date into the field.
        settle(50);
        assertEquals("1-5-2026", text(med, R.id.txt_med_onset_date));
        ((Spinner) med.findViewById(R.id.sp_med_status)).setSelection(1);
        // The stored row's status is not asserted after this first save; the edit below checks
        // that position 2 stores "inactive".
        med.findViewById(R.id.dialog_submit_button).performClick();
        waitFor(() -> allText(tab(profile, 1)).contains("Ibuprofen"));
        // The row's child with id 0 opens the edit dialog for that medication, prefilled from the
        // stored row.
        rowOf(tab(profile, 1), 0).findViewById(0).performClick();
        Dialog edit = dialogWith(R.id.dialog_submit_button);
        assertEquals("Ibuprofen", text(edit, R.id.txt_medication_name));
        ((Spinner) edit.findViewById(R.id.sp_med_status)).setSelection(2);
        // The comment typed here must show again under lyr_mcomment the next time the dialog
        // opens.
        fill(edit, R.id.txt_med_comment, "Take with water");
        edit.findViewById(R.id.dialog_submit_button).performClick();
        // stored is taken before the update lands; the wait below only passes if this same row
        // object later holds the new status.
        JSONObject stored = server.db.table("medications").get(0);
        waitFor(() -> "inactive".equals(stored.optString("MedicationStatus")) && allText(tab(profile, 1)).contains("inactive"));
        rowOf(tab(profile, 1), 0).findViewById(0).performClick();
        Dialog again = dialogWith(R.id.dialog_submit_button);
        // The comment is read from txt_title inside the lyr_mcomment view, not from an input
        // field.
        assertEquals("Take with water", text((View) again.findViewById(R.id.lyr_mcomment), R.id.txt_title));
        again.dismiss();

        // Tab 2 lists allergies; its dialog takes the onset date as typed text instead of through
        // the picker.
        tab(profile, 2);
        click(profile, R.id.fab_add);
        Dialog al = dialogWith(R.id.btn_al_submit);
        fill(al, R.id.txt_allergy_name, "Pollen", R.id.txt_al_reaction, "Sneezing", R.id.txt_al_onset_date, "4-1-2026",
                R.id.txt_al_comment, "Every spring");
        ((Spinner) al.findViewById(R.id.sp_al_status)).setSelection(1);
        al.findViewById(R.id.btn_al_submit).performClick();
        waitFor(() -> allText(tab(profile, 2)).contains("Pollen"));

        // Tab 3 lists vitals; the height "178" is the text awaited in the list.
        tab(profile, 3);
        click(profile, R.id.fab_add);
        Dialog vt = dialogWith(R.id.btn_vtl_submit);
        fill(vt, R.id.txt_weight, "71", R.id.txt_height, "178", R.id.txt_bodytemperature, "98.6", R.id.txt_heartrate, "64",
                R.id.txt_vtl_onset_date, "6-2-2026");
        vt.findViewById(R.id.btn_vtl_submit).performClick();
        waitFor(() -> allText(tab(profile, 3)).contains("178"));

        // Tab 6 lists other health records; the stored RecordType is asserted below as "3".
        tab(profile, 6);
        click(profile, R.id.fab_add);
        Dialog other = dialogWith(R.id.btn_submit);
        fill(other, R.id.txt_short, "Walking", R.id.txt_long, "Daily 5 km");
        ((Spinner) other.findViewById(R.id.sp_ph_status)).setSelection(1);
        other.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> allText(tab(profile, 6)).contains("Walking"));

        // The allergy comment is stored as the first entry of the Description array, not as a
        // plain field.
        assertEquals("Every spring", server.db.table("allergies").get(0).getJSONArray("Description").getString(0));
        assertEquals("3", server.db.table("healthrecords").get(0).getString("RecordType"));
        // Exactly one vitals row, so a single submit stored a single record.
        assertEquals(1, server.db.table("vitals").size());
    }

    @Test
    public void patientUploadsTogglesAndDownloadsADocument() throws Exception {
        PatProfile profile = profile();
        tab(profile, 9);
        click(profile, R.id.fab_add);
        // The started intent is kept so the upload's result can be handed back to the profile once
        // the upload screen finishes.
        ShadowActivity.IntentForResult started = shadowOf(profile).peekNextStartedActivityForResult();
        PatProfileUploadDocument upload = follow(PatProfileUploadDocument.class);
        // A name with accented letters checks that non-ASCII text reaches the stored row
        // unchanged.
        type(upload, R.id.txt_doc_name, "Análisis de sangre");
        type(upload, R.id.txt_doc_comments, "June blood test");
        // The picked file's name must then show as the selected document.
        pickFile(upload, R.id.btn_browse, "report.txt", "hemoglobin 14");
        assertEquals("report.txt", text(upload, R.id.tv_selected_doc_name));
        click(upload, R.id.btn_submit);
        // Submitting shows a dialog whose cancel button closes the upload screen with RESULT_OK.
        dialogWith(R.id.btn_cancel).findViewById(R.id.btn_cancel).performClick();
        assertTrue(upload.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        assertEquals("Análisis de sangre", server.db.table("documents").get(0).optString("DocumentName"));
        // Robolectric does not pass the finished activity's result back on its own, so it is
        // delivered to the profile by hand, which makes the document list reload.
        shadowOf(profile).receiveResult(started.intent, Activity.RESULT_OK, null);

        RecyclerView docs = tab(profile, 9);
        waitFor(() -> allText(docs).contains("Análisis de sangre"));
        // The switch on the row sets the stored IsActive to "false", and the row then shows "In
        // Active".
        rowOf(docs, 0).findViewById(R.id.toggle_switch).performClick();
        JSONObject stored = server.db.table("documents").get(0);
        waitFor(() -> "false".equals(stored.optString("IsActive")) && allText(tab(profile, 9)).contains("In Active"));

        // Write permission is granted before the download, which the app stores under its own
        // Downloads folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        rowOf(tab(profile, 9), 0).findViewById(R.id.img_doc_download).performClick();
        waitFor(() -> "File downloaded successfully".equals(lastToast()));
        // The download is saved as "downloadedfile.jpg" whatever the upload was called; its bytes
        // must equal the text written by pickFile, so the file made the full trip through the
        // server.
        File got = new File(profile.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "downloadedfile.jpg");
        assertEquals("hemoglobin 14", new String(Files.readAllBytes(got.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void patientAddsAndEditsInsuranceWithThePayerSearch() throws Exception {
        PatProfile profile = profile();
        tab(profile, 0);
        click(profile, R.id.fab_add);
        PatProfileInsuranceAddActivity add = follow(PatProfileInsuranceAddActivity.class);
        AutoCompleteTextView payer = view(add, R.id.ed_payer_id);
        // The field gets focus before text is set, so typing starts the payer search.
        payer.requestFocus();
        payer.setText("aetna");
        ListAdapter suggestions = payer.getAdapter();
        // The search for "aetna" must offer two suggestions; the second one is tapped.
        waitFor(() -> suggestions.getCount() == 2);
        suggestions.getView(1, null, (ViewGroup) payer.getParent()).performClick();
        // Picking a suggestion puts the payer id in the field, while the payer's name is stored
        // separately as payername.
        assertEquals("60054", payer.getText().toString());
        type(add, R.id.ed_plan_name, "Aetna Gold");
        type(add, R.id.ed_insurance_id, "W123");
        type(add, R.id.ed_effect_from, "01-01-2026");
        type(add, R.id.ed_effect_to, "12-31-2026");
        type(add, R.id.ed_fname, "Pat");
        type(add, R.id.ed_lname, "Lee");
        type(add, R.id.ed_dob, "03-07-1990");
        type(add, R.id.ed_city, "Springfield");
        type(add, R.id.ed_zipcode, "62701");
        type(add, R.id.ed_address, "1 Elm Street");
        ((Spinner) view(add, R.id.sp_insurance_type)).setSelection(1);
        ((Spinner) view(add, R.id.sp_relationship)).setSelection(1);
        ((Spinner) view(add, R.id.sp_gender)).setSelection(1);
        // The state spinner holds TimeZoneEntity items, so the state is chosen by abbreviation,
        // not by position.
        selectState(view(add, R.id.sp_state), "IL");
        shadowOf(add).clickMenuItem(R.id.action_submit);
        waitFor(add::isFinishing);
        assertEquals("Insurance added successfully", lastToast());
        JSONObject stored = server.db.table("insurance").get(0);
        assertEquals("Aetna", stored.getString("payername"));
        assertEquals("Primary", stored.getString("orderofbenefits"));
        // Position 1 of the insurance-type spinner is stored as "CI" and position 1 of the gender
        // spinner as "1"; orderofbenefits is never chosen in this test yet is stored as "Primary".
        assertEquals("CI", stored.getString("insurancetype"));
        assertEquals("1", stored.getString("subscribergender"));

        // A second profile() call finds the saved profile id, so it opens the dashboard directly
        // instead of signing in again.
        PatProfile again = profile();
        RecyclerView list = tab(again, 0);
        waitFor(() -> allText(list).contains("Aetna Gold"));
        // Tapping the row's child with id 0 opens the insurance screen in edit mode, prefilled
        // from the stored row.
        rowOf(list, 0).findViewById(0).performClick();
        PatProfileInsuranceAddActivity edit = follow(PatProfileInsuranceAddActivity.class);
        assertEquals("W123", text(edit, R.id.ed_insurance_id));
        // Waits until the stored state is selected in the spinner before the edit is submitted.
        waitFor(() -> ((Spinner) view(edit, R.id.sp_state)).getSelectedItemPosition() > 0);
        type(edit, R.id.ed_plan_name, "Aetna Platinum");
        shadowOf(edit).clickMenuItem(R.id.action_submit);
        waitFor(edit::isFinishing);
        assertEquals("Insurance updated successfully", lastToast());
        // The update must change the existing row rather than add one, so stored, read before the
        // edit, now holds the new plan name.
        assertEquals(1, server.db.table("insurance").size());
        assertEquals("Aetna Platinum", stored.getString("planname"));
        assertEquals("Primary", stored.getString("orderofbenefits"));
    }

    @Test
    public void patientEditsProfileChangesPhotoAndPassword() throws Exception {
        PatProfile profile = profile();
        shadowOf(profile).clickMenuItem(R.id.action_edit);
        PatProfileEdit edit = follow(PatProfileEdit.class);
        Spinner blood = view(edit, R.id.sp_bloodgroup);
        // The blood-group list loads asynchronously and must preselect the stored group before
        // saving; the save must keep "A+".
        waitFor(() -> blood.getAdapter() != null && blood.getSelectedItemPosition() > 0);
        type(edit, R.id.txt_city, "Chicago");
        type(edit, R.id.txt_address, "2 Oak Avenue");
        shadowOf(edit).clickMenuItem(R.id.action_done);
        waitFor(edit::isFinishing);
        assertEquals("Profile updated successfully", lastToast());
        assertEquals("Chicago", patient.getString("City"));
        assertEquals("A+", patient.getString("BloodGroupType"));
        // The saved city preference must be updated too, not only the server row.
        assertEquals("Chicago", new User_settings().loadSavedPreferences_string(new User_settings().city, edit));

        // Camera and storage permissions are granted up front so the photo path runs without
        // permission prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(edit, R.id.profile_edit);
        // The photo dialog offers a take-photo option, which starts the camera intent answered
        // below.
        dialogWith(R.id.LL_take_photo).findViewById(R.id.LL_take_photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
        // The camera result carries a 40 by 40 bitmap in the "data" extra.
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        // The uploaded thumbnail's server path must begin with "/files/" and match the saved
        // tumbImagePath preference.
        waitFor(() -> patient.optString("TumbImagePath").startsWith("/files/"));
        waitFor(() -> patient.optString("TumbImagePath").equals(new User_settings().loadSavedPreferences_string(new User_settings().tumbImagePath, edit)));

        shadowOf(edit).clickMenuItem(R.id.action_password);
        Dialog pw = dialogWith(R.id.txt_curr_pass);
        // PASSWORD is the current password from AppTest; the new one is typed twice to match the
        // confirmation field.
        fill(pw, R.id.txt_curr_pass, PASSWORD, R.id.txt_new_pass, "Better@34", R.id.txt_conf_pass, "Better@34");
        pw.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "Better@34".equals(patient.optString("Password")));
    }

    @Test
    public void pcpSummaryShowsTheRecordsAndIsMailed() throws Exception {
        server.db.insert("medications", new JSONObject().put("PatientId", patient.get("Id")).put("MedicationName", "Ibuprofen")
                .put("MedicationStatus", "active").put("Instruction", "After food").put("Dosage", "1").put("Strength", "200mg")
                .put("StartDate", "1-5-2026").put("EndDate", "").put("Description", new JSONArray()));
        // A ten-minute call (600 seconds) started now, in the same date format that appointment
        // uses, carrying the PCP fields that must show and be mailed.
        server.db.insert("calls", new JSONObject().put("DoctorId", doctor.get("Id")).put("PatientId", patient.get("Id")).put("Seconds", 600)
                .put("StartedOn", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()))
                .put("Diagnosis", "Sprain").put("Medications", "Ibuprofen").put("Recommendations", "Rest").put("Instruction", "Ice"));
        tapMenu(signIn(), "Video Call History");
        RecyclerView calls = view(follow(PatVideoCallHistory.class), R.id.recycle_call_list);
        waitFor(() -> allText(calls).contains("Dana Doc"));
        // The PCP link on the first call row opens the PCP summary screen.
        rowOf(calls, 0).findViewById(R.id.txt_pcp).performClick();
        PatPCPInfo pcp = follow(PatPCPInfo.class);
        assertEquals("Pat Lee", text(pcp, R.id.tv_full_name));
        assertEquals("Sprain", text(pcp, R.id.diag_tv));
        // Advances the main looper's clock two seconds so work it posted with a delay runs before
        // the medication list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView meds = view(pcp, R.id.rv_medication_list);
        waitFor(() -> allText(meds).contains("Ibuprofen"));
        click(pcp, R.id.btn_email);
        Dialog sent = dialogWith(R.id.msg_tv);
        assertEquals("Your PCP summary has been emailed to " + EMAIL + ".", text(sent, R.id.msg_tv));
        // Takes the newest mail row, so any mail stored earlier in the test is ignored.
        JSONObject mail = server.db.table("mails").get(server.db.table("mails").size() - 1);
        assertEquals(EMAIL, mail.getString("To"));
        // The mail body must hold the medication with its strength and the call's diagnosis.
        assertTrue(mail.getString("Body").contains("Medication: Ibuprofen 200mg"));
        assertTrue(mail.getString("Body").contains("diagnosis Sprain"));
    }

    // ---- error paths ----

    @Test
    public void declineWithoutAReasonAsksForOneAndSendsNothing() throws Exception {
        // An upcoming appointment, seeded with status "Accept", which must still hold it when the
        // test ends.
        JSONObject a = appointment(1, "Back pain");
        PatDashboard dash = signIn();
        ViewGroup list = view(dash, R.id.lyr_root);
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(0).performClick();
        Dialog d = dialogWith(R.id.btn_descilne);
        // Pressing decline with the reason field left empty must set the "Required" error on it.
        d.findViewById(R.id.btn_descilne).performClick();
        assertEquals("Required", String.valueOf(((EditText) d.findViewById(R.id.edit_declinereason)).getError()));
        // Lets any background work run before checking that the status stayed "Accept".
        settle(300);
        assertEquals("Accept", a.getString("Status"));
    }

    @Test
    public void medicationWithoutANameIsNotSent() throws Exception {
        PatProfile profile = profile();
        tab(profile, 1);
        click(profile, R.id.fab_add);
        Dialog med = dialogWith(R.id.dialog_submit_button);
        // Every field but the name is filled, so the missing name alone blocks the submit.
        fill(med, R.id.txt_med_Strength, "200mg", R.id.txt_med_dosage, "1", R.id.txt_med_instruction, "After food",
                R.id.txt_med_onset_date, "1-5-2026");
        ((Spinner) med.findViewById(R.id.sp_med_status)).setSelection(1);
        med.findViewById(R.id.dialog_submit_button).performClick();
        // The error is set on the name's TextInputLayout, not on its text field.
        assertEquals("Required", String.valueOf(((TextInputLayout) med.findViewById(R.id.lyr_medication_name)).getError()));
        settle(300);
        // After the wait, no medication row may exist.
        assertEquals(0, server.db.table("medications").size());
    }

    @Test
    public void documentWithoutAFileIsNotSent() throws Exception {
        PatProfile profile = profile();
        tab(profile, 9);
        click(profile, R.id.fab_add);
        PatProfileUploadDocument upload = follow(PatProfileUploadDocument.class);
        type(upload, R.id.txt_doc_name, "Lab report");
        type(upload, R.id.txt_doc_comments, "June blood test");
        // No file was picked, so submitting must show the document error view and store nothing.
        click(upload, R.id.btn_submit);
        assertEquals(View.VISIBLE, view(upload, R.id.txt_error_document).getVisibility());
        settle(300);
        assertEquals(0, server.db.table("documents").size());
    }

    @Test
    public void insuranceWithoutAPickedPayerIsNotSent() throws Exception {
        PatProfile profile = profile();
        tab(profile, 0);
        click(profile, R.id.fab_add);
        PatProfileInsuranceAddActivity add = follow(PatProfileInsuranceAddActivity.class);
        // The payer id is typed rather than picked from the suggestions, and the submit must still
        // be refused.
        type(add, R.id.ed_payer_id, "60054");
        shadowOf(add).clickMenuItem(R.id.action_submit);
        assertEquals("Payer Id required", String.valueOf(((TextInputLayout) view(add, R.id.lyr_payer_id)).getError()));
        settle(300);
        assertEquals(0, server.db.table("insurance").size());
    }

    // ---- helpers ----

    /** Signs the seeded patient in through SignIn, as the app does. */
    PatDashboard signIn() {
        // Uses the same "1" and EMAIL as the account made in seed.
        return signIn("1", EMAIL, PatDashboard.class);
    }

    /** Signs in (once) and opens My Profile from the drawer. */
    PatProfile profile() {
        // An empty saved userProfileId means this test has not signed in yet, so signIn runs;
        // otherwise the dashboard is launched directly.
        PatDashboard dash = new User_settings().loadSavedPreferences_string(new User_settings().userProfileId, RuntimeEnvironment.getApplication()).isEmpty()
                ? signIn() : launch(PatDashboard.class);
        tapMenu(dash, "My Profile");
        return follow(PatProfile.class);
    }

    /** An appointment of the patient with the doctor, days from now (negative: past), as booking stores it. */
    JSONObject appointment(int days, String description) throws Exception {
        // The same timestamp format as the call fixture, in Locale.US so the digits do not depend
        // on the device locale.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        // days times a long literal is computed in long, so it cannot overflow int; days = -2
        // gives a start two days back.
        long start = System.currentTimeMillis() + days * 86400000L;
        // The slot ends 1800000 ms (30 minutes) after it starts; the status "Accept" is what the
        // decline tests expect to change or keep.
        return server.db.insert("appointments", new JSONObject().put("PatientId", patient.get("Id")).put("DoctorId", doctor.get("Id"))
                .put("SlotId", 0).put("Start", iso.format(new Date(start))).put("End", iso.format(new Date(start + 1800000)))
                .put("Status", "Accept").put("Fees", 0).put("Description", description));
    }

    /** Shows a profile tab and gives its list. */
    static RecyclerView tab(PatProfile profile, int index) {
        ((ViewPager) view(profile, R.id.htab_viewpager)).setCurrentItem(index, false);
        // Lets the pager create the fragment for the newly selected tab before the lookup.
        settle(50);
        // The tab's fragment is the one whose "type" argument equals the index and whose view
        // exists; its list is returned.
        for (Fragment f : profile.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("type") == index && f.getView() != null)
                return f.getView().findViewById(R.id.recycle_profile_list);
        }
        // No matching fragment means the tab never appeared.
        throw new AssertionError("no tab " + index);
    }

    /**
     * Rows exist only after layout, so the list is laid out first; position counts attached
     * children, not adapter positions.
     */
    static View rowOf(RecyclerView rv, int position) {
        layout(rv);
        return rv.getChildAt(position);
    }

    static void layout(View v) {
        // A fixed 1080 by 4000 exact size gives the list room to attach the rows the tests read.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
    }

    /** Every text shown under a view, joined. */
    static String allText(View v) {
        // A RecyclerView is laid out first so its rows exist; any TextView, including an EditText
        // or Button, adds its text and a newline, and views that hold no text add nothing.
        if (v instanceof RecyclerView) layout(v);
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder out = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(allText(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }

    static void fill(Dialog d, Object... idsAndTexts) {
        // Arguments go in id/text pairs; each id must name a TextView in the dialog, and an odd
        // count throws at the unpaired id.
        for (int i = 0; i < idsAndTexts.length; i += 2) ((TextView) d.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
    }

    /** The newest showing dialog that holds this view. */
    static Dialog dialogWith(int id) {
        // A one-slot array lets the lambda hand the found dialog back out.
        final Dialog[] found = new Dialog[1];
        waitFor(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // Searches from the newest shown dialog back, skipping those already closed.
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                    found[0] = shown.get(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Taps the browse button and answers the file chooser with a new file. */
    static void pickFile(Activity a, int browse, String name, String content) throws Exception {
        // Grants read permission and writes the file into the activity's cache folder before the
        // browse button is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File f = new File(a.getCacheDir(), name);
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        click(a, browse);
        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        // The chooser is answered with the new file's Uri, as a picker app would return it.
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    static void selectState(Spinner sp, String abbreviation) {
        // Waits for more than one item, so the list has loaded past any first entry.
        waitFor(() -> sp.getAdapter() != null && sp.getAdapter().getCount() > 1);
        for (int i = 0; i < sp.getAdapter().getCount(); i++) {
            Object item = sp.getAdapter().getItem(i);
            // Only TimeZoneEntity items are compared; the first one with a matching abbreviation
            // is selected.
            if (item instanceof TimeZoneEntity && abbreviation.equals(((TimeZoneEntity) item).getAbbreviation())) {
                sp.setSelection(i);
                return;
            }
        }
        // Reached only when no item matches, so the test fails and names the state it was looking
        // for.
        fail("no state " + abbreviation);
    }
}
