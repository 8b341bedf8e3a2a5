/*
 * Drives the account flows through the real screens under Robolectric, starting at the splash
 * screen, and checks each outcome in the backend's in-memory db, in dialogs and toasts, and in the
 * app's saved preferences. A test seeds users with account(), reaches a screen through fromSplash
 * or signIn, and then types and clicks. It then waits with waitFor, waitForDialog or follow, so
 * that the main looper, background requests and started services run before anything is asserted.
 * The helpers at the end fill forms, pick spinner rows, answer the camera and draw a signature.
 * They rely on AppTest having started a fresh server before each test.
 */
package norbeto.vcdoctor;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.security.Permission;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norbeto.vcdoctor.Utils.SharedPreference;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.doctor.DocDashboard;
import norbeto.vcdoctor.doctor.DocSignUp;
import norbeto.vcdoctor.patient.PatDashboard;
import norbeto.vcdoctor.patient.PatPlans;
import norbeto.vcdoctor.patient.PatSignUp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up, sign-in, passwords, contact us and sign-out, from the splash on. */
public class AccountsTest extends AppTest {
    /**
     * Used only to read what the app saved; each read passes the screen under test as context, and
     * the key fields such as user_role and login_status name the entries.
     */
    final User_settings usr = new User_settings();

    @Test
    public void patientSignsUp() throws Exception {
        // The patient image in the chooser fixes the role, which the assertions below expect as
        // RoleId "1" in the new row.
        PatSignUp up = fromSplash(R.id.btn_sign_up, R.id.img_paitent, PatSignUp.class);
        fillPatientForm(up, "ann@example.com");
        click(up, R.id.btn_sign_up);
        Dialog msg = waitForDialog(R.id.txt_msg);
        assertTrue(text(msg, R.id.txt_msg).contains("verification email has been sent to ann@example.com"));
        // The row is looked up by its Email column; the timezone picked by name "UTC" is stored as
        // that same string, and the account starts unverified until the mailed link is opened.
        JSONObject user = server.db.find("users", "Email", "ann@example.com");
        assertEquals("1", user.optString("RoleId"));
        assertEquals("UTC", user.optString("TimeZone"));
        assertFalse(user.optBoolean("Verified"));
        msg.findViewById(R.id.btn_ok).performClick();
        // Pressing OK moves the app on to SignIn, and the role extra it carries is the patient's
        // role, so the sign-in screen knows which kind of user is signing in.
        assertEquals("1", follow(SignIn.class).getIntent().getStringExtra("role"));
    }

    @Test
    public void patientSignUpStopsAtAnEmptyRequiredField() throws Exception {
        PatSignUp up = fromSplash(R.id.btn_sign_up, R.id.img_paitent, PatSignUp.class);
        fillPatientForm(up, "ann@example.com");
        // Blanking one field of an otherwise valid form isolates the last-name check from every
        // other rule.
        type(up, R.id.txt_last_name, "");
        click(up, R.id.btn_sign_up);
        // There is no positive condition to wait for, so settle gives any request time to happen;
        // the empty users table then shows nothing was sent.
        settle(300);
        assertEquals("Required", error(up, R.id.lyr_last_name));
        assertTrue(server.db.table("users").isEmpty());
    }

    @Test
    public void doctorSignsUp() throws Exception {
        DocSignUp up = fromSplash(R.id.btn_sign_up, R.id.img_doctor, DocSignUp.class);
        // The timezone spinner's adapter is filled in the background; selecting before it exists
        // would hit a null adapter inside pick.
        waitFor(() -> ((Spinner) up.findViewById(R.id.sp_timezone)).getAdapter() != null);
        // Granted up front so the photo steps below run with camera and storage access already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        type(up, R.id.txt_email, "doc@example.com");
        type(up, R.id.txt_password, PASSWORD);
        type(up, R.id.txt_re_password, PASSWORD);
        type(up, R.id.txt_first_name, "Dana");
        type(up, R.id.txt_last_name, "Reyes");
        type(up, R.id.txt_fees, "45");
        select(up, R.id.sp_speciality, "Cardiology");
        type(up, R.id.txt_phone, "5551234567");
        type(up, R.id.txt_npi_number, "1234567890");
        // Each of the two document photos, and the signature, becomes a stored file checked after
        // submission.
        photo(up, R.id.btn_browse_npi_num);
        type(up, R.id.txt_licence_number, "LIC-778");
        photo(up, R.id.btn_browse_licen_num);
        select(up, R.id.sp_timezone, "EST");
        // Draws a stroke and saves it, so the form has a signature before the terms box is ticked.
        sign(up);
        ((CheckBox) view(up, R.id.chk_terms)).setChecked(true);
        click(up, R.id.btn_sign_up);
        Dialog msg = waitForDialog(R.id.txt_msg);
        JSONObject doc = server.db.find("users", "Email", "doc@example.com");
        assertEquals("2", doc.optString("RoleId"));
        assertEquals("1234567890", doc.optString("NPI"));
        // The row picked by its abbreviation "EST" is stored under its full name, not the
        // abbreviation.
        assertEquals("Eastern Standard Time", doc.optString("TimeZone"));
        // Every path column must name an entry in db.files holding at least one byte; the column
        // name is the failure message.
        for (String file : new String[]{"NPIPath", "LicencePath", "SignaturePath"})
            assertTrue(file, server.db.files.get(doc.optString(file)).length > 0);
        // The speciality row is keyed by the new doctor's Id, and "Cardiology" from the spinner
        // arrives as the code "CARD".
        assertEquals("CARD", server.db.find("specialities", "DoctorId", doc.opt("Id")).optString("SpecialityId"));
        msg.findViewById(R.id.btn_ok).performClick();
        assertEquals("2", follow(SignIn.class).getIntent().getStringExtra("role"));
    }

    @Test
    public void patientSignsIn() throws Exception {
        // Giving the patient a CurrentPlan is what sends sign-in to the dashboard; without one,
        // sign-in goes to the plans screen, as the next test shows.
        account("1", "pat@example.com", "Dana", "Reyes").put("CurrentPlan", new JSONObject().put("Id", "3").put("Name", "Silver"));
        PatDashboard home = signIn(R.id.img_paitent, "pat@example.com", PASSWORD, PatDashboard.class);
        assertEquals("1", usr.loadSavedPreferences_string(usr.user_role, home));
        assertTrue(usr.loadSavedPreferences(usr.login_status, home));
        // The saved profile id must equal the Id the db assigned to this user.
        assertEquals(server.db.find("users", "Email", "pat@example.com").optString("Id"), usr.loadSavedPreferences_string(usr.userProfileId, home));
    }

    @Test
    public void patientWithoutPlanGoesToPlans() throws Exception {
        account("1", "pat@example.com", "Dana", "Reyes");
        // Same sign-in as above but with no CurrentPlan, so the app lands on PatPlans; the user is
        // logged in while the saved plan flag stays false.
        PatPlans plans = signIn(R.id.img_paitent, "pat@example.com", PASSWORD, PatPlans.class);
        assertTrue(usr.loadSavedPreferences(usr.login_status, plans));
        assertFalse(usr.loadSavedPreferences(usr.planStatus, plans));
    }

    @Test
    public void wrongPasswordShowsTheMessage() throws Exception {
        account("1", "pat@example.com", "Dana", "Reyes");
        SignIn in = fromSplash(R.id.btn_sign_in, R.id.img_paitent, SignIn.class);
        type(in, R.id.txt_email, "pat@example.com");
        type(in, R.id.txt_password, "Wrong@123");
        click(in, R.id.btn_sign_in);
        // The failed sign-in shows only a toast, and login_status stays false in the saved
        // preferences.
        waitFor(() -> "Invalid email or password.".equals(lastToast()));
        assertFalse(usr.loadSavedPreferences(usr.login_status, in));
    }

    @Test
    public void emailIsCheckedBeforeSending() throws Exception {
        SignIn in = fromSplash(R.id.btn_sign_in, R.id.img_paitent, SignIn.class);
        type(in, R.id.txt_password, PASSWORD);
        click(in, R.id.btn_sign_in);
        // No waitFor is needed, because the checks run on the click itself and no request is made;
        // an empty field gives "Required".
        assertEquals("Required", error(in, R.id.lyr_email));
        type(in, R.id.txt_email, "pat@example");
        click(in, R.id.btn_sign_in);
        // An address with no domain suffix passes the empty check but fails the format check.
        assertEquals("Invalid Email", error(in, R.id.lyr_email));
    }

    @Test
    public void doctorSignsIn() throws Exception {
        JSONObject doc = account("2", "doc@example.com", "Dana", "Reyes");
        // The single speciality row becomes entry 0 of the list that the app saves at sign-in.
        server.db.insert("specialities", new JSONObject().put("DoctorId", doc.get("Id")).put("SpecialityId", "CARD")
                .put("Speciality", "Cardiology").put("Expierence", "12 years"));
        DocDashboard home = signIn(R.id.img_doctor, "doc@example.com", PASSWORD, DocDashboard.class);
        assertEquals("2", usr.loadSavedPreferences_string(usr.user_role, home));
        assertEquals("Cardiology", new SharedPreference().getDSpeciality(home).get(0).getSpeciality());
    }

    @Test
    public void forgottenPasswordIsResetAndChangedAtSignIn() throws Exception {
        account("1", "pat@example.com", "Dana", "Reyes");
        SignIn in = fromSplash(R.id.btn_sign_in, R.id.img_paitent, SignIn.class);
        click(in, R.id.txt_forgot_pass);
        // The forgot-password dialog is recognised by its own email field rather than by the
        // latest dialog alone.
        Dialog forgot = waitForDialog(R.id.txt_email_forgot);
        ((TextView) forgot.findViewById(R.id.txt_email_forgot)).setText("pat@example.com");
        forgot.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "A temporary password has been sent to pat@example.com.".equals(lastToast()));
        // The group captures the non-space token that follows "temporary password " in the body of
        // the last mail.
        String temp = lastMail("temporary password (\\S+) ");

        type(in, R.id.txt_email, "pat@example.com");
        type(in, R.id.txt_password, temp);
        click(in, R.id.btn_sign_in);
        // Signing in with the temporary password opens a change-password dialog instead of
        // reaching a home screen.
        Dialog change = waitForDialog(R.id.txt_new_pass);
        ((TextView) change.findViewById(R.id.txt_curr_pass)).setText(temp);
        ((TextView) change.findViewById(R.id.txt_new_pass)).setText("New@5678");
        ((TextView) change.findViewById(R.id.txt_conf_pass)).setText("New@5678");
        change.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "Your password has been changed.".equals(lastToast()));
        // The db row then holds the new password, which proves that the change request reached the
        // server.
        assertEquals("New@5678", server.db.find("users", "Email", "pat@example.com").optString("Password"));
    }

    @Test
    public void unverifiedAccountResendsTheVerificationMail() throws Exception {
        // Clearing Verified makes sign-in offer the resend flow instead of signing in.
        account("1", "pat@example.com", "Dana", "Reyes").put("Verified", false);
        SignIn in = fromSplash(R.id.btn_sign_in, R.id.img_paitent, SignIn.class);
        type(in, R.id.txt_email, "pat@example.com");
        type(in, R.id.txt_password, PASSWORD);
        click(in, R.id.btn_sign_in);
        Dialog confirm = waitForDialog(R.id.btn_yes);
        // The first dialog is a yes/no confirmation; its title is checked to tell it from the
        // resend dialog that follows.
        assertEquals("Resend Verification Email", text(confirm, R.id.title_tv));
        confirm.findViewById(R.id.btn_yes).performClick();
        Dialog resend = waitForDialog(R.id.txt_email_forgot);
        assertEquals("Resend Verification Email", text(resend, R.id.txt_title));
        ((TextView) resend.findViewById(R.id.txt_email_forgot)).setText("pat@example.com");
        resend.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "The verification email has been sent to pat@example.com.".equals(lastToast()));
        // The captured token after "opening " is the verification link; reading the whole body
        // makes sure the request has finished before Verified is checked.
        try (InputStream link = new URL(lastMail("opening (\\S+)")).openStream()) {
            link.readAllBytes();
        }
        assertTrue(server.db.find("users", "Email", "pat@example.com").optBoolean("Verified"));
    }

    @Test
    public void contactUsFromTheDrawer() throws Exception {
        account("2", "doc@example.com", "Dana", "Reyes");
        DocDashboard home = signIn(R.id.img_doctor, "doc@example.com", PASSWORD, DocDashboard.class);
        // The drawer entry is reached by a real touch on its row, and that tap is what starts
        // ContactUs.
        tapMenu(home, "Contact Us");
        ContactUs contact = follow(ContactUs.class);
        click(contact, R.id.btn_submit);
        // Submitting the empty form shows the name error first, so the check stops there.
        assertEquals("Name required", error(contact, R.id.lyr_name));
        type(contact, R.id.txt_name, "Dana Reyes");
        type(contact, R.id.txt_email, "dana.reyes@mail.example-2.com");
        type(contact, R.id.txt_subject, "Billing");
        type(contact, R.id.txt_msg, "Where do I see my payouts?");
        click(contact, R.id.btn_submit);
        Dialog thanks = waitForDialog(R.id.msg_tv);
        // The thank-you text starts with the name typed into the form, and the message is stored
        // under the email typed.
        assertTrue(text(thanks, R.id.msg_tv).startsWith("Thank you for contacting us, Dana Reyes."));
        assertEquals("Where do I see my payouts?", server.db.find("contactmessages", "Email", "dana.reyes@mail.example-2.com").optString("Message"));
    }

    @Test
    public void signOutFromTheDrawer() throws Exception {
        account("1", "pat@example.com", "Dana", "Reyes").put("CurrentPlan", new JSONObject().put("Id", "3").put("Name", "Silver"));
        PatDashboard home = signIn(R.id.img_paitent, "pat@example.com", PASSWORD, PatDashboard.class);
        // Set directly in the db, so the later assertion shows that sign-out itself cleared the
        // flag.
        server.db.find("users", "Email", "pat@example.com").put("Online", true);
        // Saved so the finally block can put back whatever manager the runner had.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {   // logout() ends with System.exit(0)
            // Left empty so every other permission check passes, including the one made when the
            // old manager is restored; only exits are refused.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The exit call becomes an exception that unwinds out of click or out of the
                // looper run in waitFor.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            click(home, R.id.btn_signout);
            // Keeps running the looper and services until the exit arrives; if none comes within
            // 20 s, waitFor fails with an AssertionError, which this catch does not take.
            waitFor(() -> false);
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertFalse(server.db.find("users", "Email", "pat@example.com").optBoolean("Online"));
        assertFalse(usr.loadSavedPreferences(usr.login_status, home));
        // Sign-out leaves the profile id as an empty string and login_status as false.
        assertEquals("", usr.loadSavedPreferences_string(usr.userProfileId, home));
        // After sign-out the app starts the splash screen again.
        follow(SplashScreen.class);
    }

    // ---- helpers ----

    /**
     * The splash's sign-in or sign-up button and the patient/doctor chooser. With a connection the
     * splash moves on to the tour as soon as the device is registered, so the buttons are pressed
     * while it is offline, as the splash then stays.
     */
    <T extends Activity> T fromSplash(int button, int choice, Class<T> screen) {
        // Networks go down before launch; the splash checks the connection as it starts.
        network(false);
        SplashScreen splash = launch(SplashScreen.class);
        click(splash, button);
        // The chooser is the latest dialog after the button press; the choice id picks the patient
        // or the doctor image.
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        // Reconnected before follow, so the next screen's requests can reach the server.
        network(true);
        return follow(screen);
    }

    <T extends Activity> T signIn(int choice, String email, String password, Class<T> home) {
        // Unlike AppTest's signIn, which launches SignIn directly with a role extra, this version
        // goes through the splash and chooser and takes the password as a parameter.
        SignIn in = fromSplash(R.id.btn_sign_in, choice, SignIn.class);
        type(in, R.id.txt_email, email);
        type(in, R.id.txt_password, password);
        click(in, R.id.btn_sign_in);
        return follow(home);
    }

    void fillPatientForm(PatSignUp up, String email) {
        // Fills a valid patient form, so a caller can then blank one field; the wait covers the
        // same late adapter as in the doctor test.
        waitFor(() -> ((Spinner) up.findViewById(R.id.sp_timezone)).getAdapter() != null);
        type(up, R.id.txt_email, email);
        type(up, R.id.txt_first_name, "Ann");
        type(up, R.id.txt_last_name, "Lee");
        type(up, R.id.txt_phone, "5551234567");
        type(up, R.id.txt_password, PASSWORD);
        type(up, R.id.txt_re_password, PASSWORD);
        select(up, R.id.sp_timezone, "UTC");
        ((CheckBox) view(up, R.id.chk_terms)).setChecked(true);
    }

    /** Selects the spinner row whose name or abbreviation is the text. */
    static void select(Activity a, int id, String text) {
        // pick casts every row to TimeZoneEntity and matches on name or abbreviation, so it serves
        // any spinner whose rows are that type, the speciality one included.
        pick(view(a, id), text);
        // Gives the main looper time to pass the new selection to the screen before the next step.
        settle(50);
    }

    /** A photo through the picker's "Take Photo" and the camera's answer. */
    static void photo(Activity a, int button) {
        click(a, button);
        // The picker is the latest dialog, an AlertDialog with a list; row 0 is taken as the photo
        // entry.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(null, 0, 0);
        // Answers the camera request with a 60 by 40 bitmap in the "data" extra.
        cameraPhoto(a);
        // Moves the looper clock forward by one second so that work posted with a delay after the
        // result also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Draws on the signature pad and saves it. */
    static void sign(Activity a) {
        click(a, R.id.btn_digit_sign);
        Dialog pad = ShadowDialog.getLatestDialog();
        View draw = pad.findViewById(R.id.drawview);
        long t = SystemClock.uptimeMillis();
        // Down at (5,5), a move to (40,30) 10 ms later, and up at 20 ms together form one stroke,
        // so the pad has something to save.
        draw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        draw.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 40, 30, 0));
        draw.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 40, 30, 0));
        // The Save button is found by its text in the dialog's view tree.
        SplashScreenTest.buttonWithText(pad.getWindow().getDecorView(), "Save").performClick();
    }

    static String error(Activity a, int layout) {
        CharSequence e = ((TextInputLayout) view(a, layout)).getError();
        // Returns null when no error is shown, so an equality check against "Required" fails with
        // a clear null.
        return e == null ? null : e.toString();
    }

    /** A part of the last mail the stand-in printed. */
    String lastMail(String regex) {
        // The last mail is the final row of the mails table; if the table is empty, the index is
        // -1 and get throws.
        JSONObject mail = server.db.table("mails").get(server.db.table("mails").size() - 1);
        Matcher m = Pattern.compile(regex).matcher(mail.optString("Body"));
        // The body is the failure message, so a pattern that finds no match shows what the mail
        // actually said.
        assertTrue(mail.optString("Body"), m.find());
        // Only group 1 is returned, so every pattern passed in needs exactly one capturing group.
        return m.group(1);
    }
}
