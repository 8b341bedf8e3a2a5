/*
 * The splash activity routes each launch. When the saved login flag is set, it waits two seconds,
 * reads the flag again, and opens a screen chosen by the saved role and plan status. Otherwise it
 * posts the device's ANDROID_ID to the registration endpoint and opens either the intro or the
 * patient landing screen. If that request fails, it retries once after rewriting the shared base
 * URL to https. While the activity is started, it starts and binds SignalRService and keeps the
 * binder's service in mService.
 */
package norbeto.vcdoctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.AppController;
import norbeto.vcdoctor.Utils.Progressdialog;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.appintro.IntroActivity;
import norbeto.vcdoctor.appnewhome.PatientLandingNewActivity;
import norbeto.vcdoctor.doctor.DocDashboard;
import norbeto.vcdoctor.doctor.DocSignUp;
import norbeto.vcdoctor.patient.PatDashboard;
import norbeto.vcdoctor.patient.PatPlans;
import norbeto.vcdoctor.patient.PatSignUp;
import norbeto.vcdoctor.services.SignalRService;
import norbeto.vcdoctor.signalR.SignalRHubConnection;
import norbeto.vcdoctor.signalR.VideoHubConnection;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity implements View.OnClickListener {
    private static String TAG = "SplashScreen";
    /**
     * Delay in milliseconds (2 × 1000 = 2000) before a logged-in user is routed by
     * check_user_type.
     */
    private long splashTime = 2 * 1000;
    User_settings usr = new User_settings();
    Activity mactivity, mcontext;
    /**
     * Passed to show_dialog as its type and compared case-insensitively there, so only "signin"
     * selects the sign-in path and anything else means sign-up.
     */
    String signin = "signin", signup = "signup";
    /**
     * Attempt counter for RegisterDevice: 0 before any request, 1 after the first, 2 once the
     * https retry is sent. The error listener retries only at 1, so one activity instance sends at
     * most two registration requests.
     */
    int isAPIRecursiveCall = 0;
    SignalRService mService;
    Intent intent_service = null;
    /**
     * Set and cleared by mConnection and onStop so that unbindService runs only while a binding is
     * live.
     */
    private boolean mBound = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        mcontext = this;
        mactivity = this;

        // Each launch first leaves the video hub with the saved profile id, before any routing
        // decision.
        VideoHubConnection.LeaveVideoHub(usr.loadSavedPreferences_string(usr.userProfileId, mactivity));
        // The flag is read here to choose between delayed routing and immediate registration, and
        // read again inside the runnable. If the flag is cleared during the two seconds, that
        // launch falls through to registration.
        if (usr.loadSavedPreferences(usr.login_status, mcontext)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (usr.loadSavedPreferences(usr.login_status, mcontext)) {
                        check_user_type();

                    } else {
                        //call api
                        callRegistorApi();
                    }
                }
            }, splashTime);
        } else {
            //call api
            callRegistorApi();
        }
        // Both buttons are wired on either branch, so the user can still reach the role dialog
        // while registration is pending or has been skipped.
        Button btn_sign_in = (Button) findViewById(R.id.btn_sign_in);
        btn_sign_in.setOnClickListener(this);
        Button btn_sign_up = (Button) findViewById(R.id.btn_sign_up);
        btn_sign_up.setOnClickListener(this);
    }

    /**
     * Without connectivity only a toast is shown and no request is queued, so the activity stays
     * on the splash layout.
     */
    private void callRegistorApi() {
        if (Utility.isConnectingToInternet(mactivity))
            RegisterDevice(getParameters());
        else
            Utility.showToast(mcontext, AppConstants.net_error);
    }

    void showAnimation() {
        Animation a = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        ((RelativeLayout) findViewById(R.id.lyr_sign_in)).setVisibility(View.VISIBLE);
        (findViewById(R.id.lyr_sign_in)).startAnimation(a);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_sign_in)
            show_dialog(signin);

        if (v.getId() == R.id.btn_sign_up) {
            show_dialog(signup);
        }
    }

    /**
     * In sign-in mode a role tap opens SignIn with role "1" for the patient image or "2" for the
     * doctor image. In sign-up mode it opens the matching sign-up activity and dismisses the
     * dialog.
     */
    void show_dialog(final String type) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_sign_up);

        ImageView img_paitent = (ImageView) dialog.findViewById(R.id.img_paitent);
        img_paitent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equalsIgnoreCase(signin))
                    startActivity(new Intent(SplashScreen.this,
                            SignIn.class).putExtra("role", "1"));
                else {
                    startActivity(new Intent(SplashScreen.this,
                            PatSignUp.class));
                    dialog.dismiss();
                }
            }
        });


        ImageView img_doctor = (ImageView) dialog.findViewById(R.id.img_doctor);
        img_doctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equalsIgnoreCase(signin))
                    startActivity(new Intent(SplashScreen.this,
                            SignIn.class).putExtra("role", "2"));
                else {
                    startActivity(new Intent(SplashScreen.this, DocSignUp.class));
                    dialog.dismiss();
                }
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The window's current attributes are copied first so that setAttributes changes only the
        // width.
        params.copyFrom(dialog.getWindow().getAttributes());
        // Width is the display width minus 50 pixels, e.g. a 1080-pixel display gives a 1030-pixel
        // dialog.
        params.width = wm.getDefaultDisplay().getWidth() - 50;
        dialog.getWindow().setAttributes(params);
        // The animation style is written into the live attributes after setAttributes and before
        // show, so the dialog's entry uses it.
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialog.show();
    }

    /**
     * Shows a loader, then posts jsonObject to BASE_URL + AccountApi + Appstart. The response
     * listener navigates on success and stores the "Data" array. The error listener hides the
     * loader and may retry over https.
     */
    private void RegisterDevice(final JSONObject jsonObject) {
        new Progressdialog().loader(mcontext, AppConstants.register_msg);
        // Only the first call moves the counter from 0 to 1. The recursive retry arrives with 2
        // and leaves it there.
        if (isAPIRecursiveCall == 0) {
            isAPIRecursiveCall = isAPIRecursiveCall + 1;
        }
        Log.e("TAG", "Calling First " + AppConstants.BASE_URL);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConstants.BASE_URL + AppConstants.AccountApi + AppConstants.Appstart, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("TAG", "onResponse: " + AppConstants.BASE_URL + AppConstants.AccountApi + AppConstants.Appstart + "\n" + response);
                    String success = new Utility().GetStatus(mcontext, response);
                    // Status "1" marks the device as registered. It opens IntroActivity until the
                    // "appintro" preference is set, and PatientLandingNewActivity after that.
                    // finish() does not stop the rest of this callback.
                    if (success.equalsIgnoreCase("1")) {
                        usr.savePreferences(usr.DeviceStatus, true, mcontext);
                        if (!usr.loadSavedPreferences("appintro", mactivity)) {
                            Intent intent = new Intent(mactivity, IntroActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(mactivity, PatientLandingNewActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                    // The "Data" array is saved as a string under "getStartImage" whatever the
                    // status. If the response lacks it, a JSONException goes to the catch, which
                    // still hides the loader.
                    JSONObject jObj = new JSONObject(response);
                    JSONArray _arr = jObj.getJSONArray("Data");
                    usr.savePreferences("getStartImage", _arr.toString(), mactivity);
                    dismiss_diaog();
                } catch (JSONException e) {
                    dismiss_diaog();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The loader is hidden before any retry, and RegisterDevice shows a new one for
                // the second attempt.
                Log.e("Error", error.toString());
                dismiss_diaog();
                // retry once over https
                if (isAPIRecursiveCall == 1) {
                    isAPIRecursiveCall = isAPIRecursiveCall + 1;
                    // These static fields are shared app-wide, so later requests from any screen
                    // also use the https base. Order matters because SU_BASE_URL is built from the
                    // protocol and BASE_URL from SU_BASE_URL.
                    AppConstants.SU_BASE_PROTOCOL = "https://";
                    AppConstants.SU_BASE_URL = AppConstants.SU_BASE_PROTOCOL + AppConstants.SU_BASE_DOMAIN;
                    AppConstants.BASE_URL = AppConstants.SU_BASE_URL + AppConstants.BASE_API;
                    // The retry reuses the same request body. Since the counter is now 2, a second
                    // failure ends with only a log entry.
                    RegisterDevice(jsonObject);
                    Log.e("TAG", "onErrorResponse: calling again " + AppConstants.BASE_URL);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                // The body is sent as one form field named "json" that holds the serialized
                // object, e.g. {"DeviceId": <id>}.
                params.put("json", jsonObject.toString());

                return params;
            }
        };
        // Adding request to request queue
        strReq.setShouldCache(false);
        // Caching is off, so each launch reaches the server. The timeout is 50 × 400 = 20000 ms,
        // with one Volley retry and backoff multiplier 1.0. Volley makes its own retry before the
        // error listener runs, so the https fallback starts only after both attempts fail.
        strReq.setRetryPolicy(new DefaultRetryPolicy(50 * 400, 1,
                1.0f));
        AppController.getInstance().addToRequestQueue(strReq, AppConstants.tag_string_req);

    }

    void dismiss_diaog() {
        new Progressdialog().unloader(mcontext);
    }

    //get request parameters for device registration api
    private JSONObject getParameters() {
        JSONObject jsonBody = new JSONObject();
        try {
            // ANDROID_ID is saved under device_id before it is added as "DeviceId". Only put can
            // throw here, and then an object without that key is returned.
            String deviceId = android.provider.Settings.Secure.getString(getApplicationContext()
                    .getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            new User_settings().savePreferences(new User_settings().device_id, deviceId, mcontext);
            jsonBody.put("DeviceId", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonBody;
    }


    //checks user type from sharedPreferences
    void check_user_type() {

        // The SignalR login and video-hub join run for every role here. The doctor and patient
        // branches call both again, so those roles get them twice, and an unmatched role goes to
        // SignIn.
        new SignalRHubConnection().logingInSignalR(mcontext);
        VideoHubConnection.JoinVideoHub(mcontext);

        if (usr.loadSavedPreferences_string(usr.user_role, mcontext).equalsIgnoreCase(usr.user_doctor)) {
            new SignalRHubConnection().logingInSignalR(mcontext);
            new VideoHubConnection();
            VideoHubConnection.JoinVideoHub(mcontext);
            Intent intent = new Intent(mactivity, DocDashboard.class);
            // REORDER_TO_FRONT brings an existing DocDashboard instance forward instead of
            // stacking a new one, and finish() removes the splash from the back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        } else

        if (usr.loadSavedPreferences_string(usr.user_role, mcontext).equalsIgnoreCase(usr.user_patient)) {
            new SignalRHubConnection().logingInSignalR(mcontext);
            new VideoHubConnection();
            VideoHubConnection.JoinVideoHub(mcontext);
            // Patients with planStatus set go to PatDashboard. Others go to PatPlans to choose a
            // plan.
            if (usr.loadSavedPreferences(usr.planStatus, mcontext)) {
                Intent intent = new Intent(mactivity, PatDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(mactivity, PatPlans.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }

        } else {
            Intent intent = new Intent(mactivity, SignIn.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen, finishes this activity and then ends the whole
        // process with System.exit(0).
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
        System.exit(0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // An explicit class intent, so the same component is both started and bound.
        Intent intent = new Intent();
        intent.setClass(mcontext, SignalRService.class);
        // Started as well as bound, so the hubs it holds outlive the splash screen; it is unbound
        // in onStop only when mBound is true, which keeps each bind paired with one unbind.
        startService(intent);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

    }


    /**
     * Receives the LocalBinder that SignalRService returns from binding, exposes the service as
     * mService, and flips mBound so that onStop knows whether to unbind.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to SignalRService, cast the IBinder and get the service instance
            SignalRService.LocalBinder binder = (SignalRService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Android calls this only when the connection is lost unexpectedly. mService keeps its
            // last reference, but mBound=false stops onStop from unbinding.
            mBound = false;
        }
    };
    @Override
    protected void onStop() {
        // Unbind from the service
        if (mBound) {
            // The binding is released on every stop. Because the service was also started in
            // onStart, unbinding does not by itself stop it.
            unbindService(mConnection);
            mBound = false;
        }
        super.onStop();
    }

}
