/*
 * An Android Service with no work of its own; binding to it throws UnsupportedOperationException
 * instead of returning a binder.
 */
package norbeto.vcdoctor.opentok;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MyService extends Service {

    public MyService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
