package norbeto.vcdoctor.doctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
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

import norbeto.vcdoctor.AsyncTaskN.DocDeclineAppointmentAsync;
import norbeto.vcdoctor.BaseActivityApp;
import norbeto.vcdoctor.R;
import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.CircleTransform;
import norbeto.vcdoctor.Utils.ConfirmDialog;
import norbeto.vcdoctor.Utils.ImageLoadedCallback;
import norbeto.vcdoctor.Utils.Progressdialog;
import norbeto.vcdoctor.Utils.SharedPreference;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.entity.DocSpecialityEntity;
import norbeto.vcdoctor.entity.DoctorDasboardEntity;
import norbeto.vcdoctor.interfaceN.CommonAsyncInterface;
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

public class DocDashboard extends BaseActivityApp implements View.OnClickListener {
    SharedPreference sharedPreference = new SharedPreference();
    ArrayList<DocSpecialityEntity> docSpecialityEntity = new ArrayList<>();
    Activity mactivity;
    ArrayList<DoctorDasboardEntity> mEntries;
    Dialog dialogMsg;
    Context mContext;
    String speciality = "";
    ImageView profile_img;
    Timer timer;
    User_settings us;
    LinearLayout lyr_root;
    private String TAG = "DocDashboard";
    boolean isTimeStart = true;
    Handler handler = new Handler();
    public static Dialog_VideoCall_Incoming dialog_videoCall_incoming;
    public static String userIDDATA;
    private ActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_dashboard);
        super.load_menu_bar(DocDashboard.this, DocDashboard.this, "Dashboard");
        mactivity = this;
        mContext = this;
        us = new User_settings();
        profile_img = (ImageView) findViewById(R.id.profile_img);
        profile_img.invalidate();
        docSpecialityEntity = sharedPreference.getDSpeciality(mContext);

        speciality = "";
        if (docSpecialityEntity != null && docSpecialityEntity.size() > 0) {
            if (docSpecialityEntity.size() == 1) {
                speciality = docSpecialityEntity.get(0).getSpeciality();
            } else {
                for (int i = 0; i < docSpecialityEntity.size(); i++) {
                    speciality += docSpecialityEntity.get(i).getSpeciality();
                    if (i != docSpecialityEntity.size() - 1) {
                        speciality += " | ";
                    }
                }
            }
        }

        ((TextView) findViewById(R.id.txt_name)).setText(us.loadSavedPreferences_string(us.first_name, mContext) + " " + us.loadSavedPreferences_string(us.last_name, mContext));
        ((TextView) findViewById(R.id.txt_address)).setText((us.loadSavedPreferences_string(us.city, mContext) + ", " + us.loadSavedPreferences_string(us.stateId, mContext)));

        ColorDrawable cd = new ColorDrawable(Color.parseColor("#0064AB"));
        mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(cd);
        mActionBar.setDisplayShowTitleEnabled(false);
        cd.setAlpha(0);
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setHomeButtonEnabled(true);

        ParallaxScrollView scrollView = (ParallaxScrollView) findViewById(R.id.scroll_view);

        scrollView.setOnScrollViewListener(new ParallaxScrollView.OnScrollViewListener() {
            @Override
            public void onScrollChanged(ParallaxScrollView v, int l, int t, int oldl, int oldt) {
                cd.setAlpha(getAlphaforActionBar(v.getScrollY()));
            }

            private int getAlphaforActionBar(int scrollY) {
                int minDist = 0, maxDist = 300;

                if (scrollY > maxDist) {
                    mActionBar.setDisplayShowTitleEnabled(true);
                    mActionBar.setTitle("Dashboard");
                    return 255;
                } else if (scrollY < minDist) {
                    return 0;
                } else {
                    mActionBar.setTitle("Dashboard");
                    int alpha = (int) ((255.0 / maxDist) * scrollY);
                    return alpha;
                }
            }
        });
        lyr_root = (LinearLayout) findViewById(R.id.lyr_root);
        lyr_root.removeAllViews();
        ((RelativeLayout) findViewById(R.id.lyr_patients)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.lyr_past_appointment)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.lyr_past_video_history)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.btn_upcomming_appoint)).setOnClickListener(this);
        ((FrameLayout) findViewById(R.id.top)).setOnClickListener(this);

        ((TextView) findViewById(R.id.txt_total_passed_appointment)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Dialog_VideoCall_Incoming(DocDashboard.this, "").show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_edit) {
            Intent intent = new Intent(mactivity, DocProfileEdit.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Picasso.with(getApplicationContext()).load(AppConstants.SU_BASE_URL + us.loadSavedPreferences_string(us.tumbImagePath, mContext)).
                transform(new CircleTransform()).resize(AppConstants.profile_image_size, AppConstants.profile_image_size).error(R.drawable.avtar_nav).into(profile_img, new ImageLoadedCallback((ProgressBar) findViewById(R.id.progressBar)) {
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
        ((TextView) findViewById(R.id.txt_address)).setText(speciality);

        userIDDATA = us.loadSavedPreferences_string(us.userProfileId, this);

        if (Utility.isConnectingToInternet(mactivity)) {
            new GetDoctorDashboardAsyncTask().execute();
        } else {
            Utility.showToast(mContext, AppConstants.net_error);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lyr_patients) {
            startActivity(new Intent(host_activity, DocMyPatient.class));
        }
        if (id == R.id.lyr_past_appointment) {
            Intent intent =new Intent(host_activity, DocMyAppointments.class);
            intent.putExtra("status","");
            startActivity(intent);
        }
        if (id == R.id.top) {
            Intent intent = new Intent(host_activity, DocMyAppointments.class);
            intent.putExtra("status","Accept");
            startActivity(intent);
        }
        if (id == R.id.lyr_past_video_history) {
            startActivity(new Intent(host_activity, DocVideoCallHistory.class));
        }
    }

    void show_list() {
        if (mEntries != null && mEntries.size() > 0) {

            ((TextView) findViewById(R.id.txt_no_record)).setVisibility(View.GONE);
            lyr_root.setVisibility(View.VISIBLE);
            lyr_root.removeAllViews();
            int total = mEntries.size();

            LayoutInflater inflater = (LayoutInflater) cntxt.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View[] ll = new View[total];
            TextView[] txt_detail = new TextView[total];
            LinearLayout[] lyr_clinic = new LinearLayout[total];

            for (int i = 0; i < total; i++) {
                ll[i] = (LinearLayout) inflater.inflate(R.layout.upcoming_row_item, null);
                txt_detail[i] = (TextView) ll[i].findViewById(R.id.txt_detail);
                txt_detail[i].setText("Appointment on " + mEntries.get(i).getAppStart() + " " + "" + "(" +
                        mEntries.get(i).getpatientTimeZone() + ")"+
                        " with " + mEntries.get(i).getPatientName());
                lyr_clinic[i] = (LinearLayout) ll[i].findViewById(R.id.lyr_main);
                // the row index is stored as the view id so the click can find its entry
                lyr_clinic[i].setId(i);
                lyr_clinic[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogMsg(v.getId());
                    }
                });
                lyr_root.addView(ll[i]);
                ll[i].setVisibility(View.VISIBLE);
            }


        } else {
            ((TextView) findViewById(R.id.txt_no_record)).setText(AppConstants.no_record);
            ((TextView) findViewById(R.id.txt_no_record)).setVisibility(View.VISIBLE);
            lyr_root.setVisibility(View.GONE);
        }
    }

    void DialogMsg(final int id) {
        dialogMsg = new Dialog(this);
        dialogMsg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMsg.setContentView(R.layout.dialog_appoint_status);

        ((TextView) dialogMsg.findViewById(R.id.txt_app_with)).setText(mEntries.get(id).getPatientName());
        ((TextView) dialogMsg.findViewById(R.id.txt_app_status)).setText(mEntries.get(id).getAppStatus());
        ((TextView) dialogMsg.findViewById(R.id.txt_app_start_time)).setText(mEntries.get(id).getAppStart());
        ((TextView) dialogMsg.findViewById(R.id.txt_app_end_time)).setText(mEntries.get(id).getAppEnd());
        ((TextView) dialogMsg.findViewById(R.id.txt_reason)).setText(mEntries.get(id).getDescription());

        Date startTime = new Date(mEntries.get(id).getAppStart());
        Date endTime = new Date(mEntries.get(id).getAppEnd());

        final EditText edit_declinereason = (EditText) dialogMsg.findViewById(R.id.edit_declinereason);
        final Button btn_descilne = (Button) dialogMsg.findViewById(R.id.btn_descilne);
        final Button btn_videoconsltnt = (Button) dialogMsg.findViewById(R.id.btn_videoconsltnt);

        final Timer sTime = new Timer();
        btn_videoconsltnt.setEnabled(true);
        btn_videoconsltnt.setTextColor(getResources().getColor(R.color.colorPrimary));

        btn_videoconsltnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.isConnectingToInternet(DocDashboard.this)) {
                    dialogMsg.dismiss();
                    SignalRService.isSELF = false;
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    timer.schedule(new MyCallingTask(id), 1000,2000);
                    dialog_videoCall_incoming = new Dialog_VideoCall_Incoming(mContext, mEntries.get(id).getPatientName(), "", Integer.parseInt(mEntries.get(id).getFromUserProfileId()), Integer.parseInt(mEntries.get(id).getAppId()));
                    dialog_videoCall_incoming.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            if (timer != null) {
                                timer.cancel();
                            }
                        }
                    });
                    dialog_videoCall_incoming.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (timer != null) {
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
            public void onClick(View v) {

                String declineReason = ((EditText) dialogMsg.findViewById(R.id.edit_declinereason)).getText().toString().trim();

                if (declineReason == null || declineReason.length() == 0) {
                    Utility.showToast(DocDashboard.this, "Please Enter Reason for decline");
                } else {
                    new ConfirmDialog(DocDashboard.this, getString(R.string.app_name) + " says ...", "Are you sure to decline appointment?", new ConfirmDialog.DialogResponse() {
                        @Override
                        public void response(boolean confrm) {
                            if (confrm) {
                                String decline_reason = edit_declinereason.getText().toString().trim();
                                new DocDeclineAppointmentAsync(DocDashboard.this, getDeclineParameters(id, decline_reason), new CommonAsyncInterface() {
                                    @Override
                                    public void onFinish(boolean issuccess, String status) {
                                        if (issuccess) {
                                            dialogMsg.dismiss();
                                            lyr_root.removeAllViews();
                                            new GetDoctorDashboardAsyncTask().execute();
                                        } else {
                                            Utility.showToast(DocDashboard.this, status);
                                        }
                                    }
                                }).execute();
                            }
                        }
                    }).show();
                }
            }
        });

        Button btn_ok = (Button) dialogMsg.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMsg.dismiss();
            }
        });

        dialogMsg.getWindow().setBackgroundDrawable(new ColorDrawable(DocDashboard.this.getResources().getColor(android.R.color.transparent)));

        WindowManager wManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();

        wmlp.copyFrom(dialogMsg.getWindow().getAttributes());
        wmlp.width = wManager.getDefaultDisplay().getWidth() - 50;

        dialogMsg.getWindow().setAttributes(wmlp);
        dialogMsg.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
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
        dialogMsg.show();
    }

    public JSONObject getDeclineParameters(int id, String decline_reason) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AppointmentId", mEntries.get(id).getAppId());
            jsonObject.put("Status", "Reject");
            jsonObject.put("Description", mEntries.get(id).getDescription());
            jsonObject.put("DeclineReason", decline_reason);
            jsonObject.put("UserProfileId", us.loadSavedPreferences_string(us.userProfileId, this));
            jsonObject.put("TimeZone", us.loadSavedPreferences_string(us.timeZone, this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("decline json", jsonObject.toString());
        return jsonObject;
    }


    // Polls until the video hub is connected, then initiates the call.
    private class MyCallingTask extends TimerTask {
        int id;

        MyCallingTask(int id) {
            this.id = id;
        }

        @Override
        public void run() {
            Log.e(TAG, "run: "+VideoHubConnection.isVideoClassConnected+" "+VideoHubConnection.isVideoJoinHubMethodConnected);
            if (VideoHubConnection.isVideoClassConnected && VideoHubConnection.isVideoJoinHubMethodConnected) {
                timer.cancel();
                VideoHubConnection.OnCallInitiate(mContext, Integer.parseInt(mEntries.get(id).getToUserProfileId()), Integer.parseInt(mEntries.get(id).getFromUserProfileId()), Integer.parseInt(mEntries.get(id).getAppId()));
            } else {
                Log.e(TAG, "sending request run:");
                Intent intent = new Intent();
                intent.setAction(SignalRService.ACTION_CONNECTIVITY);
                sendBroadcast(intent);
            }
        }
    }

    public void dismisDialog() {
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

    class GetDoctorDashboardAsyncTask extends AsyncTask<String, Void, String> {
        JSONObject jsonObject = new JSONObject();

        @Override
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
        protected String doInBackground(String... strings) {
            String result = null;
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("json", jsonObject.toString()));
                result = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.AccountApi + AppConstants.DoctorDashboard, AppConstants.Method_type, params, mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("dashboard", "result:" + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            new Progressdialog().unloader(mContext);
            if (result != null) {
                try {
                    System.out.println("Response = " + result);
                    if (new Utility().GetStatus(mContext, result).equalsIgnoreCase("1")) {
                        JSONObject obj = new JSONObject(result);
                        JSONObject responseObj = obj.getJSONObject("Data");
                        ((TextView) findViewById(R.id.txt_total_patients)).setText(responseObj.getString("PatientListCount"));
                        ((TextView) findViewById(R.id.txt_total_passed_appointment)).setText(responseObj.getString("PasedAppointmentCount"));
                        ((TextView) findViewById(R.id.txt_total_video_call)).setText(responseObj.getString("VideoCallCount"));
                        ((TextView) findViewById(R.id.txt_tot_upcom_appoint)).setText(responseObj.getString("UnreadAppointmentCount"));

                        us.savePreferences(us.unreadAppointmentCount, responseObj.getString("UnreadAppointmentCount"), mContext);
                        us.savePreferences(us.questionCount, responseObj.getString("QuestionCount"), mContext);
                        mEntries = new ArrayList<>();
                        JSONArray jsonArray = responseObj.getJSONArray("Upcommingappointment");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj_data = jsonArray.getJSONObject(i);

                            DoctorDasboardEntity doctorDasboardEntity = new DoctorDasboardEntity();

                            doctorDasboardEntity.setAppStart(obj_data.getString("AppointmentStart"));
                            doctorDasboardEntity.setAppEnd(obj_data.getString("AppointmentEnd"));
                            doctorDasboardEntity.setAppId(obj_data.getString("AppointmentId"));
                            doctorDasboardEntity.setDescription(obj_data.getString("Description"));
                            doctorDasboardEntity.setFromUserProfileId(obj_data.getString("FromUserProfileId"));
                            doctorDasboardEntity.setToUserProfileId(obj_data.getString("ToUserProfileId"));
                            doctorDasboardEntity.setPatientName(obj_data.getString("PatientName"));
                            doctorDasboardEntity.setDoctorName(obj_data.getString("DoctorName"));
                            doctorDasboardEntity.setAppStatus(obj_data.getString("AppointmentStatus"));
                            doctorDasboardEntity.setAppDatestring(obj_data.getString("AppointmentDatestring"));
                            doctorDasboardEntity.setName(obj_data.getString("Name"));
                            doctorDasboardEntity.setpatientTimeZone(obj_data.getString("patientTimeZone"));
                            doctorDasboardEntity.setDoctorTimeZone(obj_data.getString("DoctorTimeZone"));
                            mEntries.add(doctorDasboardEntity);
                        }
                        show_list();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
