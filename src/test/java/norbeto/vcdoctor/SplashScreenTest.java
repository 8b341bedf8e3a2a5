/*
 * Checks the app's start: the splash registering the device, then routing first to the intro tour
 * and on later launches straight to the patient landing screen. It also checks the splash's
 * behaviour without a network and its sign-in and sign-up buttons. choose presses a splash button,
 * picks a role in the dialog that opens and returns the activity intent that results.
 * buttonWithText finds a button by its exact label anywhere under a view; the Activity form fails
 * the test when none is found.
 */
package norbeto.vcdoctor;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.appintro.IntroActivity;
import norbeto.vcdoctor.appnewhome.PatientLandingNewActivity;
import norbeto.vcdoctor.doctor.DocSignUp;
import norbeto.vcdoctor.patient.PatSignUp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start (device registration, intro tour, no connection, the splash's buttons). */
public class SplashScreenTest extends AppTest {

    @Test
    public void firstLaunchRegistersTheDeviceAndShowsTheTourOnce() throws Exception {
        // Fixes the device's Android ID so that the registration can be found by it in the devices
        // table.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e21b4d7aa");
        launch(SplashScreen.class);
        IntroActivity tour = follow(IntroActivity.class);
        assertNotNull(server.db.find("devices", "DeviceId", "5f3a9c0e21b4d7aa"));
        // The tour's slide URLs are saved in preferences as a JSON array, each one built on the
        // backend's base URL.
        JSONArray slides = new JSONArray(new User_settings().loadSavedPreferences_string("getStartImage", tour));
        assertEquals(server.baseUrl() + "/files/intro1.png", slides.getString(0));
        // NEXT is pressed once for each slide after the first, then DONE on the last slide.
        for (int i = 1; i < slides.length(); i++) buttonWithText(tour, "NEXT").performClick();
        buttonWithText(tour, "DONE").performClick();
        follow(PatientLandingNewActivity.class);

        // On a second launch the tour is skipped and the splash goes straight to the landing
        // screen.
        launch(SplashScreen.class);
        follow(PatientLandingNewActivity.class);
    }

    @Test
    public void withoutConnectionTheSplashSaysSoAndStays() throws Exception {
        network(false);
        SplashScreen splash = launch(SplashScreen.class);
        // Lets the main looper run for a while, so any start or request would already have
        // happened.
        settle(300);
        assertEquals("No Connection.", lastToast());
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(server.db.table("devices").isEmpty());
    }

    @Test
    public void buttonsOpenThePatientDoctorChooser() throws Exception {
        network(false);
        SplashScreen splash = launch(SplashScreen.class);
        assertEquals(SignIn.class.getName(), choose(splash, R.id.btn_sign_in, R.id.img_paitent).getComponent().getClassName());
        Intent doctor = choose(splash, R.id.btn_sign_in, R.id.img_doctor);
        // The doctor choice also opens a sign-in intent, told apart by its role extra of 2.
        assertEquals("2", doctor.getStringExtra("role"));
        assertEquals(PatSignUp.class.getName(), choose(splash, R.id.btn_sign_up, R.id.img_paitent).getComponent().getClassName());
        assertEquals(DocSignUp.class.getName(), choose(splash, R.id.btn_sign_up, R.id.img_doctor).getComponent().getClassName());
    }

    static Intent choose(Activity splash, int button, int choice) {
        click(splash, button);
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        // Returns null when the choice started nothing.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static Button buttonWithText(View v, String text) {
        // Searches depth first for a Button whose label equals text exactly; contentEquals
        // compares the label's CharSequence without converting it.
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) return (Button) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = buttonWithText(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        return null;
    }

    static Button buttonWithText(Activity a, String text) {
        Button b = buttonWithText(a.getWindow().getDecorView(), text);
        // Fails with the wanted label as the message when no such button exists.
        assertNotNull(text, b);
        return b;
    }
}
