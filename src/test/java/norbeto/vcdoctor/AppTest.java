package norbeto.vcdoctor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.entity.TimeZoneEntity;
import norbeto.vcdoctor.services.SignalRService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the backend stand-in on a free port, and the host's part of a run. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String PASSWORD = "Abc@1234";
    protected BackendServer server;

    // Each test's stand-in stays up after it: the app's hub connections of earlier tests stay with
    // their own server, where a stopped one would have them reconnect without end.
    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        pointAppAt(server);
        hostServices();
    }

    /** A signed-up, verified account as the accounts area keeps it (users, fields of stubs/backend/AccountsApi.java). */
    JSONObject account(String role, String email, String first, String last) {
        try {
            return server.db.insert("users", new JSONObject().put("UserId", server.db.nextId()).put("RoleId", role)
                    .put("Email", email).put("Password", PASSWORD).put("FirstName", first).put("LastName", last)
                    .put("TimeZone", "UTC").put("Verified", true).put("MustChangePassword", false).put("Online", false));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A plan of master.json as bought (the payments area keeps it in users.CurrentPlan). */
    JSONObject plan(String id) throws Exception {
        return new JSONObject(server.db.master.getJSONArray("Plans").getJSONObject(Integer.parseInt(id) - 1).toString());
    }

    /** Signs in through the sign-in screen, as the patient or doctor chooser opens it; starts the screen the app then starts. */
    static <T extends Activity> T signIn(String role, String email, Class<T> home) {
        SignIn in = launch(SignIn.class, new Intent(RuntimeEnvironment.getApplication(), SignIn.class).putExtra("role", role));
        type(in, R.id.txt_email, email);
        type(in, R.id.txt_password, PASSWORD);
        click(in, R.id.btn_sign_in);
        return follow(home);
    }

    /** Points the app at the stand-in, as SplashScreen itself rewrites these fields. */
    public static void pointAppAt(BackendServer s) {
        AppConstants.SU_BASE_PROTOCOL = "http://";
        AppConstants.SU_BASE_DOMAIN = "127.0.0.1:" + s.port();
        AppConstants.SU_BASE_URL = AppConstants.SU_BASE_PROTOCOL + AppConstants.SU_BASE_DOMAIN;
        AppConstants.BASE_URL = AppConstants.SU_BASE_URL + AppConstants.BASE_API;
    }

    private static final Map<String, Service> services = new HashMap<>();

    /** The host's part for services: SignalRService, which SplashScreen binds, is there to bind to. */
    public static void hostServices() {
        services.clear();
        Application app = RuntimeEnvironment.getApplication();
        Service s = Robolectric.buildService(SignalRService.class).create().get();
        services.put(SignalRService.class.getName(), s);
        ComponentName name = new ComponentName(app, SignalRService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name, s.onBind(new Intent(app, SignalRService.class)));
    }

    /** Runs the services the app started or stopped since the last call, as Android would. */
    public static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            Service s = services.get(i.getComponent().getClassName());
            if (s == null) {
                try {
                    s = Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(Service.class), i).create().get();
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
                services.put(i.getComponent().getClassName(), s);
            }
            s.onStartCommand(i, 0, 1);
        }
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            Service s = services.remove(i.getComponent().getClassName());
            if (s != null) s.onDestroy();
        }
    }

    /** Runs the main looper, letting background work finish, until the condition holds (20 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Lets the main looper and background work run for a while. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts an activity as Android would. */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Waits for the next activity the app starts, checks its class and starts it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Class<T> expected) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull(next[0].getComponent());
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return launch(expected, next[0]);
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static <V extends View> V view(Activity a, int id) {
        V v = a.findViewById(id);
        assertNotNull("view " + id, v);
        return v;
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) view(a, id)).setText(text);
    }

    public static void click(Activity a, int id) {
        view(a, id).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Waits until the list shows this many rows. */
    static void waitForRows(RecyclerView list, int count) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
    }

    static Dialog waitForDialog(int id) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Selects the spinner row whose name or abbreviation is the text. */
    static void pick(Spinner sp, String text) {
        for (int i = 0; i < sp.getAdapter().getCount(); i++) {
            TimeZoneEntity e = (TimeZoneEntity) sp.getAdapter().getItem(i);
            if (text.equals(e.getName()) || text.equals(e.getAbbreviation())) {
                sp.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /** Answers the camera the activity started for a result with a photo. */
    static void cameraPhoto(Activity a) {
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888)));
    }

    /** Taps a drawer entry as a finger would. */
    static void tapMenu(Activity a, String title) {
        RecyclerView menu = view(a, R.id.menu_list);
        for (int p = 0; p < menu.getAdapter().getItemCount(); p++) {
            menu.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            View row = menu.getLayoutManager().findViewByPosition(p);
            if (row != null && hasText(row, title)) {
                float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
                long t = SystemClock.uptimeMillis();
                menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equalsIgnoreCase(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** Connects or disconnects the device's networks. */
    static void network(boolean up) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (NetworkInfo info : cm.getAllNetworkInfo())
            shadowOf(info).setConnectionStatus(up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }
}
