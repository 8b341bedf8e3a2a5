package norbeto.vcdoctor;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.services.SignalRService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the backend stand-in on a free port, and the host's part of a run. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        pointAppAt(server);
        hostServices();
    }

    // Each test's stand-in stays up after it: the app's hub connections of earlier tests stay with
    // their own server, where a stopped one would have them reconnect without end.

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

    /** Runs the main looper, letting background work finish, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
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
}
