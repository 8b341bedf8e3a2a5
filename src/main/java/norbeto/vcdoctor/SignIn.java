/*
 * Runs the sign-in screen: it checks the email and password, then posts them with the role and the
 * saved device id as a single form field "json" to the account login endpoint through Volley, and
 * routes the user by the response's "Status". Booking context from the launch extras (doctor,
 * slot, time, fees, list position) is kept in fields and passed on to sign-up, the dashboard, the
 * plans screen or back to the appointment screen. Forgot-password and resend-verification share
 * one email dialog and one request method that differ only in the endpoint suffix. Status 6 opens
 * a change-password dialog whose values pass through fields into an async task. A progress loader
 * is shown before each request and hidden in the success, error and JSON-failure paths.
 */
package norbeto.vcdoctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import norbeto.vcdoctor.AsyncTaskN.UpdatePasswordAsyncTask;
import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.AppController;
import norbeto.vcdoctor.Utils.ConfirmDialog;
import norbeto.vcdoctor.Utils.Progressdialog;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.appnewhome.SchedulesAppointmentActivity;
import norbeto.vcdoctor.doctor.DocDashboard;
import norbeto.vcdoctor.doctor.DocSignUp;
import norbeto.vcdoctor.parser.DoctorSignInParser;
import norbeto.vcdoctor.parser.PatientSignInParser;
import norbeto.vcdoctor.patient.PatDashboard;
import norbeto.vcdoctor.patient.PatPlans;
import norbeto.vcdoctor.patient.PatSignUp;
import norbeto.vcdoctor.signalR.SignalRHubConnection;
import norbeto.vcdoctor.signalR.VideoHubConnection;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own sign-in button, new-user link and forgot-password link,
 * and onClick tells them apart by view id.
 */
public class SignIn extends BaseActivityLogin implements View.OnClickListener {

    EditText txt_email, txt_password;
    TextInputLayout lyr_email, lyr_password;
    Activity mactivity;
    /**
     * The role sent as "RoleId" in the login request: the caller's "role" extra when given, else
     * the patient. It also decides which response branch runs.
     */
    String user_role = "1";
    Context mContext;
    String forgot_title = "Forgot Password ?";
    String confirm_email_title= "Resent Email";
    /**
     * Set by the dialogs just before a request is built; getForgotParameters and
     * getChangePassParameters read these fields instead of taking arguments, so they must be
     * filled first.
     */
    String forgot_email,current,newpass,confpass;
    /**
     * Supplies the preference keys and the patient and doctor role values that user_role is
     * compared against when a response arrives.
     */
    User_settings usr = new User_settings();
    /**
     * Modes for show_dialog_forgot_password: FORGOTPASSWORD sends the email to the reset endpoint,
     * EMAILCONFIRM to the resend-verification endpoint.
     */
    int FORGOTPASSWORD = 1 , EMAILCONFIRM = 2;
    Toolbar toolbar;

    /**
     * A non-empty from means the user came from a booking flow; onBackPressed then goes back to
     * the appointment screen, and the value "newHome" keeps this screen alive when sign-up opens.
     */
    String from = "",docfees;
    /**
     * Booking context from the extras; it is only forwarded to other screens and never used here.
     */
    int listPos = 0;
    String speciality = "";
    String docName = "";
    String docprofileid = "";
    String slotePosition = "";
    String selectedTime = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        super.load_menu_bar(this, SignIn.this, "Sign In");
        mactivity = this;
        mContext = this;

        super.load_menu_bar(this, SignIn.this, "Patient Sign In");
        mactivity = this;
        mContext = this;

        // Extras are optional, and with none from becomes empty so the back and sign-up checks
        // take the plain path. Missing keys leave these String fields null because getString
        // returns null, and listpos defaults to 0; the later checks use TextUtils.isEmpty, which
        // treats null as empty.
        Bundle b = this.getIntent().getExtras();
        if(b != null) {
            from = b.getString("from");
            speciality = b.getString("speciality");
            listPos = b.getInt("listpos");
            docName = b.getString("docName");
            docprofileid = b.getString("docprofileid");
            slotePosition = b.getString("slotePosition");
            selectedTime = b.getString("selectedTime");
            docfees = b.getString("docfees");
            if (b.getString("role") != null) user_role = b.getString("role");
            Log.e("TAG", "slotePosition: "+slotePosition );

        } else {
            from = "";
        }
        Log.e("TAG","TESTonCreate: "+docprofileid + " = "+ docName);

        // Must run after setContentView, because initVar looks up views in the inflated layout.
        initVar();
    }

    /**
     * Binds the input fields and their layouts, which validate and getParameters read, and makes
     * this activity the listener for the three clickable views.
     */
    void initVar() {
        txt_email = (EditText) findViewById(R.id.txt_email);
        txt_password = (EditText) findViewById(R.id.txt_password);
        lyr_email = (TextInputLayout) findViewById(R.id.lyr_email);
        lyr_password = (TextInputLayout) findViewById(R.id.lyr_password);
        ((Button) findViewById(R.id.btn_sign_in)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_new_user)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_forgot_pass)).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // With a booking origin this opens the appointment screen with the list position,
        // speciality, doctor name, profile id and fees, but not the slot or time, and then
        // finishes; otherwise it only finishes.
        if (!TextUtils.isEmpty(from)) {
            Intent i = new Intent(mContext, SchedulesAppointmentActivity.class);
            i.putExtra("listpos", listPos);
            i.putExtra("speciality", speciality);
            i.putExtra("docName", docName);
            i.putExtra("docprofileid", docprofileid);
            i.putExtra("docfees", docfees);
            Log.e("TAG", "onBackPressed: "+docprofileid );
            startActivity(i);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {

        // The login request is sent only after validate passes and a connection is found; with no
        // connection a toast is shown and nothing is sent.
        if (v.getId() == R.id.btn_sign_in) {
            if (validate()) {
                if (Utility.isConnectingToInternet(mactivity)) {
                    SignInUser(getParameters());
                } else {
                    Utility.showToast(mContext, AppConstants.net_error);
                }
            }
        }
        // New users always go to the patient sign-up screen, and the full booking context goes
        // with them.
        if (v.getId() == R.id.txt_new_user) {
            Intent intent = new Intent(SignIn.this, PatSignUp.class);
            intent.putExtra("from", from);
            intent.putExtra("listpos", listPos);
            intent.putExtra("speciality", speciality);
            intent.putExtra("docprofileid", docprofileid);
            intent.putExtra("slotePosition", slotePosition);
            intent.putExtra("docName", docName);
            intent.putExtra("selectedTime", selectedTime);
            intent.putExtra("docfees", docfees);
            startActivity(intent);
            // This screen stays on the back stack only when from is "newHome", so Back from
            // sign-up returns here; for an empty, null or other origin it is finished.
            if(TextUtils.isEmpty(from) || (!from.equals("newHome"))){
                finish();
            }
        }
        if (v.getId() == R.id.txt_forgot_pass) {
            show_dialog_forgot_password(FORGOTPASSWORD,forgot_title);
        }
    }

    /**
     * Shown for status 4. A positive answer reopens the email dialog in EMAILCONFIRM mode, so the
     * address entered there goes to the resend-verification endpoint.
     */
    void show_email_confirm_dialog(String msg) {
        ConfirmDialog confirm = new ConfirmDialog(mContext,"Resend Verification Email" ,msg, new ConfirmDialog.DialogResponse() {
            @Override
            public void response(boolean res) {
                if(res){
                    show_dialog_forgot_password(EMAILCONFIRM,"Resend Verification Email");
                }
            }
        });
        confirm.show();
    }

    /**
     * Checks run in order: email present, email format, password present, password rules. It stops
     * at the first one that fails. Error states are cleared first so an earlier failure does not
     * stay shown after the user corrects it.
     */
    private boolean validate() {
        lyr_email.setErrorEnabled(false);
        lyr_password.setErrorEnabled(false);

        if (!Utility.hasText(txt_email, lyr_email)) {
            return false;
        }
        if (!Utility.isEmailAddress(txt_email, lyr_email, true)) {
            return false;
        }
        if (!Utility.hasText(txt_password, lyr_password)) {
            return false;
        }
        if (!Utility.hasPasswordText(txt_password, lyr_password)) {
            return false;
        }
        return true;
    }

    /**
     * Handles the login response by role: patient responses are parsed here for "Status", and
     * doctor responses go through Utility.GetStatus. Statuses that match no branch do nothing
     * except hide the loader.
     */
    private void SignInUser(final JSONObject jsonObject) {
        // The loader shown here is hidden by dismiss_diaog in the response, error and JSON-failure
        // paths.
        new Progressdialog().loader(mContext, AppConstants.login_msg);
        System.out.println("login data = " + jsonObject.optString("Username"));
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConstants.BASE_URL + AppConstants.AccountApi + AppConstants.Login,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("Response", "length: " + response.length());
                            if (user_role.equalsIgnoreCase(usr.user_patient)) {
                                JSONObject jsn = new JSONObject(response.toString());
                                String patStatus = jsn.getString("Status");
                                // On status 1 the parser must return 1 before the login flag, role
                                // and plan status are saved, the SignalR and video hubs are joined
                                // and the dashboard opens; any other parser result leaves the user
                                // here with only the loader hidden.
                                if (patStatus.equalsIgnoreCase("1")) {
                                    int patSignIn = new PatientSignInParser().parseJson(response.toString(), mContext);
                                    if (patSignIn == 1) {
                                        usr.savePreferences(usr.login_status, true, mContext);
                                        usr.savePreferences(usr.user_role, usr.user_patient, mContext);
                                        usr.savePreferences(usr.planStatus, true, mContext);
                                        new SignalRHubConnection().logingInSignalR(mContext);
                                        VideoHubConnection.JoinVideoHub(mContext);
                                        Intent intent = new Intent(mactivity, PatDashboard.class);
                                        // CLEAR_TOP together with NEW_TASK starts the dashboard
                                        // with the booking context; this is the only branch that
                                        // passes slot, time and fees to the next screen after
                                        // login.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("from", from);
                                        intent.putExtra("docprofileid", docprofileid);
                                        intent.putExtra("slotePosition", slotePosition);
                                        intent.putExtra("selectedTime", selectedTime);
                                        intent.putExtra("docfees", docfees);
                                        startActivity(intent);
                                        finish();
                                    }
                                } else if (patStatus.equalsIgnoreCase("2")) {
                                    new PatientSignInParser().parseJson(response.toString(), mContext);
                                    Intent intent = new Intent(mactivity, PatPlans.class);

                                    intent.putExtra("from", from);
                                    intent.putExtra("docprofileid", docprofileid);
                                    intent.putExtra("slotePosition", slotePosition);
                                    intent.putExtra("selectedTime", selectedTime);
                                    intent.putExtra("docfees", docfees);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                } else if (patStatus.equalsIgnoreCase("4")) {
                                    String MSG = new JSONObject(response).getString("Message");
                                    show_email_confirm_dialog(MSG);
                                } else if (patStatus.equalsIgnoreCase("5")) {
                                    if (new JSONObject(response).has("Message")) {
                                        Utility.showToast(mContext, new JSONObject(response).getString("Message"));
                                    }
                                }
                                else if(patStatus.equalsIgnoreCase("6")){
                                    dialog_change_password();
                                }
                                else if(patStatus.equals("0")){
                                    Utility.showToast(mactivity,jsn.getString("Message"));
                                }
                            }
                            if (user_role.equalsIgnoreCase(usr.user_doctor)) {
                                String docStatus = new Utility().GetStatus(mContext, response.toString());
                                // A doctor's status 1 saves the login flag and role but no plan
                                // status, opens the doctor dashboard with CLEAR_TOP only and
                                // passes no booking extras.
                                if (docStatus.equalsIgnoreCase("1")) {

                                    int docSignIn = new DoctorSignInParser().parseJson(response.toString(), mContext);
                                    if (docSignIn == 1) {
                                        usr.savePreferences(usr.login_status, true, mContext);
                                        usr.savePreferences(usr.user_role, usr.user_doctor, mContext);
                                        new SignalRHubConnection().logingInSignalR(mContext);
                                        VideoHubConnection.JoinVideoHub(mContext);
                                        Intent intent = new Intent(mactivity, DocDashboard.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                                if (docStatus.equalsIgnoreCase("4")) {
                                    String MSG = new JSONObject(response).getString("Message");
                                    show_email_confirm_dialog(MSG);
                                }
                                // Status 6 is chained as else-if to status 5, so the
                                // change-password dialog is reached only when the status is not 5.
                                if (docStatus.equalsIgnoreCase("5")) {
                                    if (new JSONObject(response).has("Message")) {
                                        Utility.showToast(mContext, new JSONObject(response).getString("Message"));
                                    }
                                }
                                else if(docStatus.equalsIgnoreCase("6")){

                                    dialog_change_password();
                                }
                            }
                            // Runs after every branch, including those that already called finish
                            // or opened a dialog, so the loader is always hidden when no
                            // JSONException occurs.
                            dismiss_diaog();
                        } catch (JSONException e) {
                            dismiss_diaog();
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and timeouts are only logged and the loader hidden; the user
                // sees no message and can tap sign-in again.
                Log.e("Error", error.toString());
                dismiss_diaog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("json", jsonObject.toString());
                return params;
            }
        };
        // Adding request to request queue
        strReq.setShouldCache(false);
        // With a 20 000 ms timeout, one retry and a backoff multiplier of 1.0, Volley gives the
        // retry 40 000 ms (20 000 plus 20 000 × 1.0). Caching is off so each attempt reaches the
        // server.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(strReq, AppConstants.tag_string_req);
    }

    /**
     * Hides the loader that SignInUser and ForgotPassword show before they queue their request.
     */
    void dismiss_diaog() {
        new Progressdialog().unloader(mContext);
    }

    /**
     * Email and password are trimmed, so surrounding spaces typed by the user are not sent.
     * DeviceId comes from saved preferences. A JSONException is only printed, so the caller always
     * gets an object, possibly with fields missing.
     */
    private JSONObject getParameters() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("Username", txt_email.getText().toString().trim());
            jobj.put("Password", txt_password.getText().toString().trim());
            jobj.put("RoleId", user_role);
            jobj.put("DeviceId", new User_settings().loadSavedPreferences_string(new User_settings().device_id, mContext));
            System.out.println("DeviceId = "+new User_settings().loadSavedPreferences_string(new User_settings().device_id, mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj;
    }

    void show_dialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_sign_up);
        ImageView img_paitent = (ImageView) dialog.findViewById(R.id.img_paitent);
        img_paitent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SignIn.this, PatSignUp.class));
                dialog.dismiss();
            }
        });
        ImageView img_doctor = (ImageView) dialog.findViewById(R.id.img_doctor);
        img_doctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SignIn.this, DocSignUp.class));
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        WindowManager mngr = (WindowManager) getSystemService(mContext.WINDOW_SERVICE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = mngr.getDefaultDisplay().getWidth() - 50;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialog.show();
    }

    /**
     * Type selects the endpoint and title sets the heading. The OK handler checks text, then email
     * format, then connectivity, and dismisses the dialog only after a request is queued, so an
     * invalid email or no connection leaves it open to try again.
     */
    void show_dialog_forgot_password(final int Type, String title) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_forgot_password);
        TextView txt_title = (TextView) dialog.findViewById(R.id.txt_title);
        txt_title.setText(title);
        ((TextView) dialog.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((TextView) dialog.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextInputLayout lyr_forgot_password = (TextInputLayout) dialog.findViewById(R.id.lyr_email_forgot);
                EditText txt_forgot_password = (EditText) dialog.findViewById(R.id.txt_email_forgot);
                if (Utility.hasText(txt_forgot_password, lyr_forgot_password)) {
                    if (Utility.isEmailAddress(txt_forgot_password, lyr_forgot_password, true)) {
                        // Stored in the field before the request is built, because
                        // getForgotParameters reads forgot_email rather than taking it as a
                        // parameter.
                        forgot_email = txt_forgot_password.getText().toString().trim();
                        if (Utility.isConnectingToInternet(mactivity)) {
                           // These are two separate checks; a Type that matches neither sends
                           // nothing, yet the dialog is still dismissed.
                           if(Type == FORGOTPASSWORD){
                               ForgotPassword(getForgotParameters(),AppConstants.ResetPassword);
                           }
                           if(Type == EMAILCONFIRM){
                               ForgotPassword(getForgotParameters(),AppConstants.ResendVerification);
                           }
                            dialog.dismiss();
                        } else {
                            Utility.showToast(mContext, AppConstants.net_error);
                        }
                    }
                }
            }
        });
        // Transparent background, and a width of the display width minus 50 pixels, for example
        // 1030 on a 1080-pixel-wide screen; the same sizing is repeated for the change-password
        // dialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        WindowManager mngr = (WindowManager) getSystemService(mContext.WINDOW_SERVICE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = mngr.getDefaultDisplay().getWidth() - 50;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialog.show();
    }

    /**
     * Builds the {"Email": ...} body from forgot_email, which must already be set by the dialog.
     */
    private JSONObject getForgotParameters() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("Email", forgot_email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj;
    }

    /**
     * Shared by reset and resend; url is the endpoint suffix added after the base and account
     * paths. Feedback appears only for status 1 with a "Message", and any other status only hides
     * the loader.
     */
    private void ForgotPassword(final JSONObject jsonObject,final String url) {
        new Progressdialog().loader(mContext, AppConstants.login_msg);
        System.out.println("forgot parms = " + jsonObject.toString());
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConstants.BASE_URL + AppConstants.AccountApi + url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String forgot =new Utility().GetStatus(mContext, response.toString());
                            if (forgot.equalsIgnoreCase("1")) {
                                JSONObject job = new JSONObject(response);
                                if(job.has("Message")) {
                                    Utility.showToast(mContext,job.getString("Message"));
                                }
                            }
                            dismiss_diaog();
                        } catch (JSONException e) {
                            dismiss_diaog();
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", error.toString());
                dismiss_diaog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("json", jsonObject.toString());
                return params;
            }
        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        // Same request setup as login: one retry with the timeout doubled to 40 000 ms, no
        // caching, and the shared request tag.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(strReq, AppConstants.tag_string_req);
    }

    void show_login_dialog() {
        ConfirmDialog errordialog = new ConfirmDialog(mContext, "Login Confirmation", "Yor are already logged in with different device \nAre you sure you want to login ?", new ConfirmDialog.DialogResponse() {
            @Override
            public void response(boolean res) {
            }
        });
        errordialog.show();
    }

    /**
     * The OK handler checks current, new and confirmation fields in order, each for text and
     * password rules, then checks the new and confirmation fields together with conpaireText, then
     * connectivity. The first failure stops it and leaves the dialog open.
     */
    void dialog_change_password() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_change_password);
        ((TextView) dialog.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((TextView) dialog.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextInputLayout lyr_curr_pass = (TextInputLayout) dialog.findViewById(R.id.lyr_curr_pass);
                TextInputLayout lyr_new_pass = (TextInputLayout) dialog.findViewById(R.id.lyr_new_pass);
                TextInputLayout lyr_conf_pass = (TextInputLayout) dialog.findViewById(R.id.lyr_conf_pass);

                EditText txt_curr_pass = (EditText) dialog.findViewById(R.id.txt_curr_pass);
                EditText txt_new_pass = (EditText) dialog.findViewById(R.id.txt_new_pass);
                EditText txt_conf_pass = (EditText) dialog.findViewById(R.id.txt_conf_pass);

                if (Utility.hasText(txt_curr_pass, lyr_curr_pass)) {
                    if (Utility.isPassword(txt_curr_pass, lyr_curr_pass, true)) {
                        if (Utility.hasText(txt_new_pass, lyr_new_pass)) {
                            if (Utility.isPassword(txt_new_pass, lyr_new_pass, true)) {
                                if (Utility.hasText(txt_conf_pass, lyr_conf_pass)) {
                                    if (Utility.isPassword(txt_conf_pass, lyr_conf_pass, true)) {
                                        if (Utility.conpaireText(txt_new_pass, txt_conf_pass, lyr_new_pass, lyr_conf_pass)) {
                                            if (Utility.isConnectingToInternet(mactivity)) {
                                                // The trimmed values go into fields only after every
                                                // check passes, because getChangePassParameters
                                                // reads current and newpass from there when the task
                                                // is created on the next line.
                                                current = txt_curr_pass.getText().toString().trim();
                                                newpass = txt_new_pass.getText().toString().trim();
                                                confpass = txt_conf_pass.getText().toString().trim();
                                                // The update runs in UpdatePasswordAsyncTask with
                                                // the context and body; this dialog is dismissed
                                                // right after it starts and does not wait for the
                                                // result.
                                                new UpdatePasswordAsyncTask(mContext, getChangePassParameters()).execute();
                                                dialog.dismiss();
                                            } else {
                                                Utility.showToast(mContext, AppConstants.net_error);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        WindowManager mngr = (WindowManager) getSystemService(mContext.WINDOW_SERVICE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = mngr.getDefaultDisplay().getWidth() - 50;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialog.show();
    }

    /**
     * Sends only the old and new password with UserProfileId as an empty string; confpass is
     * checked in the dialog but not included in the body.
     */
    private JSONObject getChangePassParameters() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("UserProfileId", "");
            jobj.put("OldPassword", current);
            jobj.put("NewPassword", newpass);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj;
    }
}
