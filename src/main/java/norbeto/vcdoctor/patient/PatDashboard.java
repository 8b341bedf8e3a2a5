package norbeto.vcdoctor.patient;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import norbeto.vcdoctor.BaseActivityApp;
import norbeto.vcdoctor.R;
import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.CircleTransform;
import norbeto.vcdoctor.Utils.ConfirmDialog;
import norbeto.vcdoctor.Utils.ImageLoadedCallback;
import norbeto.vcdoctor.Utils.Progressdialog;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.entity.DoctorDasboardEntity;
import norbeto.vcdoctor.parallaxscroll.ParallaxScrollView;
import norbeto.vcdoctor.parser.JSONParser;
import norbeto.vcdoctor.services.SignalRService;
import norbeto.vcdoctor.signalR.Dialog_VideoCall_Incoming;
import norbeto.vcdoctor.signalR.VideoHubConnection;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatDashboard extends BaseActivityApp implements View.OnClickListener {
    ArrayList<DoctorDasboardEntity> mEntries;
    Activity mactivity;
    LinearLayout lyr_root;
    Context mContext;
    Dialog dialogMsg;
    User_settings us;
    android.support.v7.widget.RecyclerView recent_activity_list;
    ImageView profile_img;
    private ActionBar mActionBar;
    private String TAG = "PatDashboard";
    private Timer timer;
    public static Dialog_VideoCall_Incoming dialog_videoCall_incoming;
    private boolean isTimeStart = true;
    String from = "";
    int listPos = 0;
    String speciality = "";
    String docName = "";
    String docprofileid = "";
    String slotePosition = "";
    String selectedTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pat_dashboard);
        super.load_menu_bar(this, this, "Dashboard");
        mactivity = this;
        mContext = mactivity;
        us = new User_settings();
        us.removePreferences(us.unreadAppointmentCount, mContext);
        us.removePreferences(us.questionCount, mContext);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            from = bundle.getString("from");
            if (from != null && from.equals("newHome")) {
                docprofileid = bundle.getString("docprofileid");
                slotePosition = bundle.getString("slotePosition");
                selectedTime = bundle.getString("selectedTime");
                String docfees = bundle.getString("docfees");
                Intent intent = new Intent(PatDashboard.this, PatSchedules.class);
                intent.putExtra("docprofileid", docprofileid);
                intent.putExtra("slotePosition", slotePosition);
                intent.putExtra("selectedTime", selectedTime);
                intent.putExtra("docfees", docfees);
                Log.e(TAG, "onStart: " + docprofileid);
                PatDashboard.this.startActivity(intent);
            }
            bundle.clear();
        }

        getIntent().removeExtra("from");
        getIntent().removeExtra("docprofileid");

        profile_img = (ImageView) findViewById(R.id.profile_img);
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#0064AB"));
        mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(colorDrawable);
        mActionBar.setDisplayShowTitleEnabled(false);
        colorDrawable.setAlpha(0);
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        ParallaxScrollView scrollView = (ParallaxScrollView) findViewById(R.id.scroll_view);
        scrollView.setOnScrollViewListener(new ParallaxScrollView.OnScrollViewListener() {
            @Override
            public void onScrollChanged(ParallaxScrollView view, int l, int t, int oldl, int oldt) {
                colorDrawable.setAlpha(getAlphaforActionBar(view.getScrollY()));
            }

            private int getAlphaforActionBar(int scrollY) {
                // scroll distance at which the action bar becomes fully opaque
                int minDistance = 300;
                int alpha_fir = 0;
                if (scrollY > minDistance) {
                    mActionBar.setDisplayShowTitleEnabled(true);
                    mActionBar.setTitle("Dashboard");
                    alpha_fir = 255;
                } else if (scrollY < 0) {
                    alpha_fir = 0;
                } else {

                    alpha_fir = (int) ((255.0 / minDistance) * scrollY);
                    mActionBar.setTitle("Dashboard");
                }
                return alpha_fir;

            }
        });
        lyr_root = (LinearLayout) findViewById(R.id.lyr_root);
        lyr_root.removeAllViews();
        (findViewById(R.id.lyr_care_members)).setOnClickListener(this);
        (findViewById(R.id.lyr_past_appointment)).setOnClickListener(this);
        (findViewById(R.id.lyr_new_msg)).setOnClickListener(this);
        (findViewById(R.id.lyr_wallet_balance)).setOnClickListener(this);
        (findViewById(R.id.btn_upcomming_appoint)).setOnClickListener(this);
        (findViewById(R.id.top)).setOnClickListener(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume: ");
        // Profile image from the server base URL and the saved thumb path


        Picasso.with(getApplicationContext())
                .load(AppConstants.SU_BASE_URL + us.loadSavedPreferences_string(us.tumbImagePath, mContext))
                .transform(new CircleTransform())
                .resize(AppConstants.profile_image_size, AppConstants.profile_image_size)
                .error(R.drawable.avtar_nav)
                .into(profile_img, new ImageLoadedCallback((ProgressBar) findViewById(R.id.progressBar)) {
                    @Override
                    public void onSuccess() {
                        ((ProgressBar) findViewById(R.id.progressBar)).setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        ((ProgressBar) findViewById(R.id.progressBar)).setVisibility(View.GONE);
                    }
                });
        profile_img.invalidate();
        ((TextView) findViewById(R.id.txt_name)).setText(us.loadSavedPreferences_string(us.first_name, mContext) + " " + us.loadSavedPreferences_string(us.last_name, mContext));
        ((TextView) findViewById(R.id.txt_address)).setText(us.loadSavedPreferences_string(us.city, mContext) + ", " + us.loadSavedPreferences_string(us.stateId, mContext));


        if (Utility.isConnectingToInternet(mactivity)) {
            new GetPatientDashboardAsynctask().execute();
        } else {
            Utility.showToast(mContext, AppConstants.net_error);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;

            case R.id.action_edit:
                Intent intent = new Intent(mactivity, PatProfileEdit.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed(0);
    }

    void show_list() {
        try {
            lyr_root.removeAllViews();

            if (mEntries != null && mEntries.size() > 0) {
                super.update_menu();
                int sz = mEntries.size();
                View[] arrowRow = new View[sz];
                TextView[] txt_arrowRow = new TextView[sz];
                LinearLayout[] lyr_LLarrowRow = new LinearLayout[sz];
                LayoutInflater inflater = (LayoutInflater) cntxt
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


                for (int i = 0; i < sz; i++) {

                    arrowRow[i] = (LinearLayout) inflater.inflate(
                            R.layout.upcoming_row_item, null);
                    txt_arrowRow[i] = (TextView) arrowRow[i].findViewById(R.id.txt_detail);
                    txt_arrowRow[i].setText("Appointment on " + mEntries.get(i).getAppStart() + " (" + mEntries.get(i).getpatientTimeZone() + ") with  " + mEntries.get(i).getDoctorName());

                    lyr_LLarrowRow[i] = (LinearLayout) arrowRow[i].findViewById(R.id.lyr_main);
                    // the row's view id carries its index in mEntries
                    lyr_LLarrowRow[i].setId(i);

                    lyr_LLarrowRow[i].setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            int i = v.getId();
                            DialogMsg(i);
                        }
                    });

                    lyr_root.addView(arrowRow[i]);
                    arrowRow[i].setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void DialogMsg(final int id) {
        dialogMsg = new Dialog(this);
        dialogMsg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMsg.setContentView(R.layout.dialog_appoint_status);
        (((TextView) dialogMsg.findViewById(R.id.txt_app_with))).setText(mEntries.get(id).getDoctorName());
        (((TextView) dialogMsg.findViewById(R.id.txt_app_status))).setText(mEntries.get(id).getAppStatus());
        (((TextView) dialogMsg.findViewById(R.id.txt_app_start_time))).setText(mEntries.get(id).getAppStart());
        (((TextView) dialogMsg.findViewById(R.id.txt_app_end_time))).setText(mEntries.get(id).getAppEnd());
        (((TextView) dialogMsg.findViewById(R.id.txt_reason))).setText(mEntries.get(id).getDescription());

        Date AppStartTime = new Date(mEntries.get(id).getAppStart());
        Date AppEndTime = new Date(mEntries.get(id).getAppEnd());

        (((Button) dialogMsg.findViewById(R.id.btn_ok))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialogMsg.dismiss();
            }
        });

        final EditText edit_declinereason = (EditText) dialogMsg.findViewById(R.id.edit_declinereason);
        final Button btn_descilne = (Button) dialogMsg.findViewById(R.id.btn_descilne);
        Button btn_videoconsltnt = (Button) dialogMsg.findViewById(R.id.btn_videoconsltnt);

        new Timer();
        btn_videoconsltnt.setEnabled(true);
        btn_videoconsltnt.setTextColor(getResources().getColor(R.color.colorPrimary));
        btn_videoconsltnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (Utility.isConnectingToInternet(PatDashboard.this)) {
                    SignalRService.isSELF = false;
                    if(timer!=null){
                        timer.cancel();
                    }
                    timer = new Timer();
                    timer.schedule(new MyCallingTask(id), 1000, 2000);

                    dialog_videoCall_incoming = new Dialog_VideoCall_Incoming(mContext, mEntries.get(id).getDoctorName(), "", Integer.parseInt(mEntries.get(id).getToUserProfileId()),
                            Integer.parseInt(mEntries.get(id).getAppId()));
                    dialog_videoCall_incoming.setOnCancelListener(new Dialog.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if(timer!=null){
                                timer.cancel();
                            }
                        }
                    });
                    dialog_videoCall_incoming.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if(timer!=null){
                                timer.cancel();
                            }
                        }
                    });
                    dialog_videoCall_incoming.show();

                } else {
                    Utility.showToast(mContext, AppConstants.net_error);
                }
            }
        });

        btn_descilne.setEnabled(true);
        btn_descilne.setTextColor(getResources().getColor(R.color.colorPrimary));
        btn_descilne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                final String resasonString = edit_declinereason.getText().toString().trim();
                if (resasonString.trim().length() > 0) {
                    new ConfirmDialog(PatDashboard.this, getString(R.string.app_name) + " says ...", "Are you sure to decline appointment?", new ConfirmDialog.DialogResponse() {

                        @Override
                        public void response(boolean positive) {
                            if (positive) {
                                dialogMsg.dismiss();
                                new DeclineAppointmentAsynctask().execute(mEntries.get(id).getAppId(), resasonString.trim());
                            }
                        }
                    }).show();
                } else {
                    edit_declinereason.setError("Required");
                    edit_declinereason.requestFocus();
                }
            }
        });

        dialogMsg.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        // Set Attribute of Popup Window
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        WindowManager.LayoutParams lp_m = new WindowManager.LayoutParams();
        Window window = dialogMsg.getWindow();
        lp_m.copyFrom(window.getAttributes());
        lp_m.width = wm.getDefaultDisplay().getWidth() - 50;
        dialogMsg.getWindow().setAttributes(lp_m);
        dialogMsg.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialogMsg.show();
        dialogMsg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.e(TAG, "onCancel: ");
            }
        });
        dialogMsg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.e(TAG, "onDismiss: ");
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lyr_care_members) {
            startActivity(new Intent(host_activity, PatMyCareTeam.class));
        }
        if (id == R.id.lyr_past_appointment) {
            Intent intent = new Intent(host_activity, PatMyAppointments.class);
            intent.putExtra("status", "");
            startActivity(intent);
        }
        if (id == R.id.top) {
            Intent intent = new Intent(host_activity, PatMyAppointments.class);
            intent.putExtra("status", "Accept");
            startActivity(intent);
        }
        if (id == R.id.lyr_new_msg) {
            startActivity(new Intent(host_activity, PatCommunicationLog.class));
        }
        if (id == R.id.lyr_wallet_balance) {
            startActivity(new Intent(host_activity, PatAccountBalance.class));
        }
    }

    public void dimissDialog() {
        if (dialogMsg != null && dialogMsg.isShowing()) {
            dialogMsg.dismiss();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private class MyCallingTask extends TimerTask {

        int id;

        MyCallingTask(int id) {
            this.id = id;
        }

        @Override
        public void run() {
            Log.e(TAG, "run: " + VideoHubConnection.isVideoClassConnected + " " + VideoHubConnection.isVideoJoinHubMethodConnected);
            if (VideoHubConnection.isVideoClassConnected && VideoHubConnection.isVideoJoinHubMethodConnected) {
                timer.cancel();
                VideoHubConnection.OnCallInitiate(mContext, Integer.parseInt(us.loadSavedPreferences_string(us.userProfileId, mContext)),
                        Integer.parseInt(mEntries.get(id).getToUserProfileId()), Integer.parseInt(mEntries.get(id).getAppId()));
            } else {
                Log.e(TAG, "sending request run:");
                final Intent intent = new Intent();
                intent.setAction(SignalRService.ACTION_CONNECTIVITY);
                PatDashboard.this.sendBroadcast(intent);
            }
        }
    }

    class DeclineAppointmentAsynctask extends AsyncTask<String, Void, String> {
        JSONObject jsonObject = new JSONObject();

        protected void onPreExecute() {
            super.onPreExecute();
            new Progressdialog().loader(mContext, "Decline Appointment. Please wait...");
        }

        @Override
        protected String doInBackground(String... params) {
            String response_String = null;
            try {
                jsonObject.put("AppointmentId", params[0]);
                jsonObject.put("Status", "Reject");
                jsonObject.put("Description", "For Cancelation  by patient");
                jsonObject.put("DeclineReason", params[1]);
                jsonObject.put("UserProfileId", us.loadSavedPreferences_string(us.userProfileId, mContext));
                jsonObject.put("TimeZone", us.loadSavedPreferences_string(us.timeZone, mContext));

                List<NameValuePair> list = new ArrayList<NameValuePair>();
                list.add(new BasicNameValuePair("json", jsonObject.toString()));
                System.out.println("data = " + jsonObject.toString());
                response_String = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.AppointmentApi + AppConstants.DeclineAppointmentByPatient, AppConstants.Method_type, list, mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("decline", "result:" + response_String);
            return response_String;

        }

        protected void onPostExecute(String result) {
            new Progressdialog().unloader(mContext);
            try {
                if (result != null) {
                    System.out.println("Response = " + result);
                    if (new Utility().GetStatus(mContext, result).equalsIgnoreCase("1")) {
                        JSONObject jsonObj = new JSONObject(result);
                        String responseMessage = jsonObj.getString("Message");
                        Utility.showToast(mContext, responseMessage);
                        lyr_root.removeAllViews();
                        new GetPatientDashboardAsynctask().execute();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

    }

    class GetPatientDashboardAsynctask extends AsyncTask<String, Void, String> {
        JSONObject jsonObject = new JSONObject();

        protected void onPreExecute() {
            super.onPreExecute();
            new Progressdialog().loader(mContext, "Loading Dashboard Details. Please wait...");
            try {
                jsonObject.put("DeviceId", us.loadSavedPreferences_string(us.device_id, mContext));
                jsonObject.put("UserProfileId", us.loadSavedPreferences_string(us.userProfileId, mContext));
                jsonObject.put("cstZone", us.loadSavedPreferences_string(us.timeZone, mContext));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String response_String = null;
            try {
                List<NameValuePair> list = new ArrayList<NameValuePair>();
                list.add(new BasicNameValuePair("json", jsonObject.toString()));
                System.out.println("data = " + jsonObject.toString());
                response_String = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.AccountApi + AppConstants.PatientDashboard, AppConstants.Method_type, list, mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("dashboard", "result:" + response_String);
            return response_String;
        }

        protected void onPostExecute(String result) {
            new Progressdialog().unloader(mContext);
            try {
                if (result != null) {
                    System.out.println("Response = " + result);
                    if (new Utility().GetStatus(mContext, result).equalsIgnoreCase("1")) {
                        JSONObject jsonObj = new JSONObject(result);
                        JSONObject jsonObject2 = jsonObj.getJSONObject("Data");
                        ((TextView) findViewById(R.id.txt_care_members)).setText(jsonObject2.getString("DoctorListCount"));
                        ((TextView) findViewById(R.id.txt_total_past_appointments)).setText(jsonObject2.getString("AppointmentCount"));
                        ((TextView) findViewById(R.id.txt_total_message)).setText(jsonObject2.getString("QuestionCount"));
                        ((TextView) findViewById(R.id.txt_total_balance)).setText("$" + jsonObject2.getString("TotalEarning"));
                        ((TextView) findViewById(R.id.txt_tot_upcom_appoint)).setText(jsonObject2.getString("UnreadAppointmentCount"));
                        us.savePreferences(us.unreadAppointmentCount, jsonObject2.getString("UnreadAppointmentCount"), mContext);
                        us.savePreferences(us.questionCount, jsonObject2.getString("QuestionCount"), mContext);
                        mEntries = (new ArrayList<DoctorDasboardEntity>());
                        JSONArray jsonArray = jsonObject2.getJSONArray("Upcommingappointment");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject c = jsonArray.getJSONObject(i);
                            DoctorDasboardEntity entity = new DoctorDasboardEntity();
                            entity.setAppStart(c.getString("AppointmentStart"));
                            entity.setAppEnd(c.getString("AppointmentEnd"));
                            entity.setAppId(c.getString("AppointmentId"));
                            entity.setDescription(c.getString("Description"));
                            entity.setFromUserProfileId(c.getString("FromUserProfileId"));
                            entity.setToUserProfileId(c.getString("ToUserProfileId"));
                            entity.setPatientName(c.getString("PatientName"));
                            entity.setDoctorName(c.getString("DoctorName"));
                            entity.setAppStatus(c.getString("AppointmentStatus"));
                            entity.setAppDatestring(c.getString("AppointmentDatestring"));
                            entity.setName(c.getString("Name"));
                            entity.setpatientTimeZone(c.getString("patientTimeZone"));
                            entity.setDoctorTimeZone(c.getString("DoctorTimeZone"));
                            System.out.println("c.getString(\"AppointmentDatestring\") = " + c.getString("AppointmentDatestring"));
                            System.out.println("c.getString(\"AppointmentDatestring\") = " + entity.getAppDatestring());
                            mEntries.add(entity);

                        }

                        if (mEntries.size() <= 0) {
                            ((TextView) findViewById(R.id.txt_no_record)).setText(AppConstants.no_record);
                            ((TextView) findViewById(R.id.txt_no_record)).setVisibility(View.VISIBLE);
                        } else
                            ((TextView) findViewById(R.id.txt_no_record)).setVisibility(View.GONE);
                        show_list();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

    }
}
