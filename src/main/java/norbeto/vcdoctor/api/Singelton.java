/*
 * Lazily created, process-wide holder of one Volley request queue, built from the application
 * context rather than from the Context passed in.
 */
package norbeto.vcdoctor.api;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the Volley request queue of the uploads.
 */
public class Singelton {

    private static Singelton mInstance;
    private RequestQueue mRequestQueue;

    private Singelton(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; once it exists, the
     * context argument is ignored.
     */
    public static synchronized Singelton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Singelton(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
