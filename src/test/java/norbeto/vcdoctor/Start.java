package norbeto.vcdoctor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: the backend stand-in on 127.0.0.1, then the app under Robolectric, its host
 * here. Builds SplashScreen, lets the main looper run, follows each activity the app starts and prints
 * each screen reached. Run by the README's start command (mvn test -Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(Integer.getInteger("port", 0));
        AppTest.pointAppAt(server);
        AppTest.hostServices();
        Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        while (screen != null) {
            print(screen);
            Intent next = null;
            for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end; ) {
                AppTest.settle(100);
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            screen = next == null ? null : (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        server.stop();
    }

    private static void print(Activity a) {
        StringBuilder text = new StringBuilder();
        collect(a.getWindow().getDecorView(), text);
        System.out.println("== screen: " + a.getClass().getSimpleName() + " ==" + text);
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append("\n  ").append(((TextView) v).getText());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
