/*
 * Runs one video-call screen. It reads the call details from the launching intent, starts the
 * OpenTok session on a background task, places the local preview and the remote video, and counts
 * call time once a second. onStart parses the intent JSON, starts the session and registers for
 * the SignalR service's close and timer-start broadcasts. onStop unregisters, broadcasts the
 * treatment-advice action with the call details and ends the session. The end button and onDestroy
 * each send OnCallTerminate to the video hub with both profile ids, the conversation and
 * appointment ids and the elapsed seconds; a flag keeps onDestroy from sending it again after the
 * button did.
 */
package norbeto.vcdoctor.signalR;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import norbeto.vcdoctor.AsyncTaskN.WalletBalanceAsyncTask;
import norbeto.vcdoctor.R;
import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.interfaceN.AsyncWalletBalance;
import norbeto.vcdoctor.services.SignalRService;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoCallingView extends Activity implements OpenTokNew.Listener {

    /**
     * Action of the broadcast sent from onStop; setPackage limits delivery to receivers in this
     * app's package.
     */
    public static String ACTION_SHOW_TREAT = "norbeto.naturopath.action_showtreatadvice_dialog";
    /**
     * Filled by ParseJson from the intent extras. userProfileId ends up as the first listed
     * participant whose id differs from the signed-in user's, and the terminate and open calls
     * parse it and the other ids as ints.
     */
    String UserName, UserProfileImage, converstionId, SessionId, TokenId, appointmentid, userProfileId;
    String json;
    TextView user_name_tv;
    String TAG = "VideoCallingView";
    TextView timer_txt;
    Timer timer;
    FloatingActionButton fabendcall, fabcamera, fabMic;
    RelativeLayout.LayoutParams layoutParams_publisher;
    /**
     * Elapsed call seconds, advanced only by MyCallingTask on the UI thread. RunTimer does not
     * reset it, so a restarted timer goes on counting from the current value. It is sent as the
     * call duration on terminate and in the end broadcast.
     */
    int seconds = 0;
    OpenTokNew openTokNew;
    RelativeLayout publisher_view_rl, subscriber_view_rl;
    ProgressBar subscriber_progress;
    /**
     * Set after the end button has sent the terminate, so onDestroy does not send a second one.
     */
    private boolean onEndButtonClick = false;
    /**
     * Lets onResume resume the session only after a real pause, not on the first resume after
     * onCreate.
     */
    boolean isPaused = false;
    long mWalletBalance = 0;
    /**
     * Registered in onStart and unregistered in onStop, so it only hears these actions while the
     * screen is started. A close stops the timer and finishes the screen; a timer-start restarts
     * the one-second timer.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(SignalRService.ACTION_CALL_CLOSE)) {

                stopTimer();
                finish();

            } else if (action != null && action.equals(SignalRService.ACTION_TIMER_START)) {

                RunTimer();
            }

        }
    };
    IntentFilter intentFilter = new IntentFilter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video_calling_view);
        permissionRequest();
        openTokNew = new OpenTokNew(this);
        openTokNew.setListener(this);


        initViews();


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted permission request can deliver empty arrays; those are ignored before any
        // index is read.
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        if (requestCode == AppConstants.runtimePermissionCode) {
            // Audio is requested only once the camera check passes; a refusal is not asked again.
            if (permissions[0].equals(AppConstants.permissionsCamera) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                permissionRequest();

            } else {
                Utility.showToast(this, "Permission not granted");
            }
        }
        // Only a refused audio grant needs handling; a granted one has nothing more to do.
        if (requestCode == AppConstants.runtimePermissionCodeAfterCamera) {
            if (permissions[0].equals(AppConstants.permissionRecordAudio) && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Utility.showToast(this, "Permission not granted");

            }
        }
    }

    /**
     * The audio request runs only when the camera check returns true. With camera refused, the
     * flow goes through onRequestPermissionsResult, which asks here again once camera is granted.
     */
    private void permissionRequest() {
        if (new Utility().checkAndGrantPermission(VideoCallingView.this, AppConstants.permissionsCamera, AppConstants.runtimePermissionCode, "Camera Permission is required for Video Calling")) {
            new Utility().checkAndGrantPermission(VideoCallingView.this, AppConstants.permissionRecordAudio, AppConstants.runtimePermissionCodeAfterCamera, "Audio Permission is required for Communication");
        }
    }

    private void initViews() {

        timer_txt = (TextView) findViewById(R.id.timer_txt);
        user_name_tv = (TextView) findViewById(R.id.user_txt);
        subscriber_progress = (ProgressBar) findViewById(R.id.subscriber_progress);
        publisher_view_rl = (RelativeLayout) findViewById(R.id.publisher_view_rl);
        subscriber_view_rl = (RelativeLayout) findViewById(R.id.subscriber_view_rl);
        // Starts with an empty remote area; onRemoteViewReady fills it when the other side's video
        // arrives.
        subscriber_view_rl.removeAllViews();


        fabcamera = (FloatingActionButton) findViewById(R.id.fab_switch_camera);
        fabendcall = (FloatingActionButton) findViewById(R.id.fab_end_call);
        fabMic = (FloatingActionButton) findViewById(R.id.fab_mic);


        fabcamera.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.gray_new)));
        fabendcall.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.red_1)));
        fabMic.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.gray_new)));

        // One listener class serves all three buttons by switching on the clicked view's id.
        fabcamera.setOnClickListener(new ImageViewClickListener());
        fabendcall.setOnClickListener(new ImageViewClickListener());
        fabMic.setOnClickListener(new ImageViewClickListener());

    }

    private class ImageViewClickListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fab_switch_camera: {

                    swapeCamera();
                    break;
                }
                case R.id.fab_mic: {

                    if (openTokNew != null) {
                        // The current local audio state decides the toggle: when audio is on, the
                        // mic is turned off and the off icon shown, and the reverse.
                        if (openTokNew.getLocalAudio()) {
                            fabMic.setImageResource(R.drawable.mic_off);
                            enableAudio(false);
                        } else {
                            fabMic.setImageResource(R.drawable.mic_on);
                            enableAudio(true);

                        }
                    }
                    break;
                }
                case R.id.fab_end_call: {
                    try {
                        User_settings user_settings = new User_settings();

                        // Every id is parsed before the terminate is sent. A non-numeric value
                        // jumps to the catch, so the screen stays open and onEndButtonClick stays
                        // false.
                        int mUserProfileId = Integer.parseInt(user_settings.loadSavedPreferences_string(user_settings.userProfileId, VideoCallingView.this));
                        SignalRService.isSELF = false;
                        VideoHubConnection.OnCallTerminate(mUserProfileId, Integer.parseInt(userProfileId), Integer.parseInt(converstionId), seconds, true, Integer.parseInt(appointmentid));
                        new CallEndAsync().execute();
                        // Set after the terminate so that onDestroy, which follows finish, skips
                        // endCall.
                        onEndButtonClick = true;
                        finish();


                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    break;
                }
            }
        }

    }

    /**
     * Restarts the call timer and, when given a view, pins it as a small box at the bottom right
     * with size and margins from the dimension resources.
     */
    public void publisherPreview(View view) {
        try {
            RunTimer();

            layoutParams_publisher = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            if (view != null) {
                publisher_view_rl.removeAllViews();
                layoutParams_publisher.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams_publisher.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams_publisher.width = (int) getResources().getDimension(R.dimen.preview_width);
                layoutParams_publisher.height = (int) getResources().getDimension(R.dimen.preview_height);
                layoutParams_publisher.rightMargin = (int) getResources().getDimension(R.dimen.preview_rightMargin);
                layoutParams_publisher.bottomMargin = (int) getResources().getDimension(R.dimen.preview_bottomMargin);

                publisher_view_rl.setLayoutParams(layoutParams_publisher);
                publisher_view_rl.addView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String errorString) {
        Utility.showToast(this, errorString);
    }

    @Override
    public void onPreviewReady(View previewView) {
        // Cleared before the null check, so a null preview leaves the publisher area empty and
        // sends nothing to the hub.
        publisher_view_rl.removeAllViews();
        if (previewView != null) {
            // Tells the video hub the call is open, from the signed-in user's profile id to the
            // other party's. This runs each time a non-null view arrives, including the repeat
            // from onRemoteViewReady.
            VideoHubConnection.OnVideoCallOpen(Integer.parseInt(new User_settings().loadSavedPreferences_string(new User_settings().userProfileId, VideoCallingView.this)), Integer.parseInt(userProfileId));
            RelativeLayout.LayoutParams layoutParams_publisher = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams_publisher.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams_publisher.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams_publisher.width = (int) getResources().getDimension(R.dimen.preview_width);
            layoutParams_publisher.height = (int) getResources().getDimension(R.dimen.preview_height);
            layoutParams_publisher.rightMargin = (int) getResources().getDimension(R.dimen.preview_rightMargin);
            layoutParams_publisher.bottomMargin = (int) getResources().getDimension(R.dimen.preview_bottomMargin);

            publisher_view_rl.setLayoutParams(layoutParams_publisher);
            publisher_view_rl.addView(previewView);
        }
    }

    @Override
    public void onRemoteViewReady(View remoteView) {
        // Puts the current preview back through onPreviewReady, which removes it and adds it
        // again. With the area empty, getChildAt returns null and the area stays empty.
        onPreviewReady(publisher_view_rl.getChildAt(0));
        subscriber_progress.setVisibility(View.GONE);
        if (remoteView == null) {
            subscriber_view_rl.removeAllViews();
            subscriber_view_rl.setClickable(false);
        } else
        {
            // Sizes the remote video to the full display in pixels.
            RelativeLayout.LayoutParams layoutParamsInner = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);

            // Removing it first lets the same view be added again without the error for a view
            // that already has a parent when this callback repeats.
            subscriber_view_rl.removeView(remoteView);
            subscriber_view_rl.addView(remoteView, layoutParamsInner);
            subscriber_view_rl.setClickable(true);
        }

    }

    @Override
    public void onAudioOnly(boolean audioOnly) {
    }

    /**
     * The old timer is cancelled before a new one is scheduled, so repeated timer-start broadcasts
     * leave one tick source and do not speed the clock up. The first tick comes after 1000 ms,
     * then one every 1000 ms.
     */
    public void RunTimer() {
        if (timer != null)
            timer.cancel();

        timer = new Timer();
        timer.schedule(new MyCallingTask(), 1000, 1000);
    }

    /**
     * The reference stays set. A cancelled Timer cannot be scheduled again, which is why RunTimer
     * always builds a new one.
     */
    public void stopTimer() {
        if (timer != null)
            timer.cancel();
    }

    public void swapeCamera() {
        if (openTokNew != null)
            openTokNew.swapCamera();
    }

    public void enableAudio(boolean isChecked) {
        if (openTokNew != null)
            openTokNew.enableLocalMedia(OpenTokNew.MediaType.AUDIO, isChecked);
    }

    /**
     * The balance arrives in a callback, so a non-numeric string throws from Long.parseLong inside
     * that callback, not from this method.
     */
    public void loadWalletBalance() throws NumberFormatException {
        new WalletBalanceAsyncTask(this, new AsyncWalletBalance() {
            @Override
            public void WalletBalance(String balance) {
                mWalletBalance = Long.parseLong(balance);
            }
        }).execute();
    }

    /**
     * Every extra is a string, seconds included; any field ParseJson did not fill is sent as null.
     */
    public void sendBroadCastCallend() {
        Intent intent = new Intent();
        intent.setAction(ACTION_SHOW_TREAT);
        intent.setPackage(getPackageName());
        intent.putExtra("seconds", "" + seconds);
        intent.putExtra("appointmentid", appointmentid);
        intent.putExtra("patientid", userProfileId);
        intent.putExtra("patientName", UserName);
        intent.putExtra("imageurl", UserProfileImage);
        intent.putExtra("conversionId", converstionId);
        sendBroadcast(intent);
    }

    /**
     * Expects an extra named json holding an object whose array A starts with participant objects
     * and carries the conversation id at index 2, the appointment id at 3, the token at 4 and the
     * session id at 5. With no extras the screen stops its timer and finishes.
     */
    public void ParseJson() {
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                json = bundle.getString("json");
                JSONObject jsonObj = new JSONObject(json);
                JSONArray A = jsonObj.optJSONArray("A");
                if (A.length() > 0) {
                    // Stops at the first participant who is not the signed-in user. For A = [self,
                    // other, ...] the loop ends at index 1, with the name and image taken from the
                    // other participant.
                    for (int i = 0; i < A.length(); i++) {
                        JSONObject object = A.getJSONObject(i);
                        userProfileId = object.getString("UserProfileId");
                        if (!userProfileId.equals(new User_settings().loadSavedPreferences_string(new User_settings().userProfileId, VideoCallingView.this))) {
                            UserName = object.getString("UserName");
                            UserProfileImage = object.getString("UserProfileImage");
                            break;
                        }
                    }
                    converstionId = A.getString(2);
                    appointmentid = A.getString(3);
                    SessionId = A.getString(5);
                    TokenId = A.getString(4);
                }
            }
            else
            {
                stopTimer();
                finish();
            }
            Log.e(TAG, "ParseJson: " + converstionId + " ==" + appointmentid + " " + userProfileId + " " + SessionId + " " + TokenId + " " + UserName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Parsing and session start run on every onStart, so the session is started again each
        // time the screen comes back into view.
        new RegistorOpenTok().execute();
        intentFilter.addAction(SignalRService.ACTION_CALL_CLOSE);
        intentFilter.addAction(SignalRService.ACTION_TIMER_START);
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        unregisterReceiver(mReceiver);
        // The treatment-advice broadcast goes out on every stop, with the seconds counted so far.
        sendBroadCastCallend();
        stopTimer();
        // Ends the session off the UI thread.
        new CallEndAsync().execute();
        super.onStop();
    }

    @Override
    protected void onPause() {
        isPaused = true;
        openTokNew.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (isPaused) {
            openTokNew.onResume();
        }

        isPaused = false;
        super.onResume();
    }

    /**
     * Timer.cancel may be called repeatedly with no further effect, so the overlapping stopTimer
     * calls from here, onStop and the close broadcast do no harm.
     */
    private class CallEndAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            openTokNew.end();
            stopTimer();
            return null;
        }

    }

    private class MyCallingTask extends TimerTask {

        @Override
        public void run() {

            // The Timer thread only posts this work. seconds and the label change on the UI
            // thread, the only place seconds is written.
            VideoCallingView.this.runOnUiThread(new Runnable() {
                public void run() {

                    // The label shows the value before the increment, so the first tick displays
                    // 00:00:00. For seconds = 3725: hours 1, minutes (3725 % 3600) / 60 = 125 / 60
                    // = 2, secs 5, giving 01:02:05.
                    int hours = seconds / 3600;
                    int minutes = (seconds % 3600) / 60;
                    int secs = seconds % 60;


                    String time = String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);

                    seconds++;
                    // At this count the screen ends the session and finishes without sending
                    // OnCallTerminate here. onDestroy then sends it, because onEndButtonClick is
                    // still false.
                    if (seconds == 1800000) {
                        new CallEndAsync().execute();
                        stopTimer();
                        finish();
                    }
                    Log.e(TAG, "run: " + time);
                    timer_txt.setText(time);
                }
            });
        }
    }

    private class RegistorOpenTok extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so SessionId and TokenId
            // are set before start reads them.
            ParseJson();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // The session start runs on a background thread, off the UI thread.
            openTokNew.start(SessionId, TokenId);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Back on the UI thread, the other party's name is shown once start has returned.
            user_name_tv.setText(UserName);

        }
    }

    /**
     * Sends the same terminate as the end button, but without finish or setting onEndButtonClick,
     * since onDestroy calls it while the screen is already closing.
     */
    private void endCall() {
        User_settings user_settings = new User_settings();
        int mSelf = Integer.parseInt(user_settings.loadSavedPreferences_string(user_settings.userProfileId, VideoCallingView.this));
        SignalRService.isSELF = false;
        VideoHubConnection.OnCallTerminate(mSelf, Integer.parseInt(userProfileId), Integer.parseInt(converstionId), seconds, true, Integer.parseInt(appointmentid));
        new CallEndAsync().execute();
    }

    @Override
    protected void onDestroy() {
        // Covers exits by any path other than the end button, such as back or the system finishing
        // the activity, so the hub still receives the terminate. A screen whose call ParseJson
        // could not read has nothing to terminate.
        if (!onEndButtonClick && appointmentid != null)
        {
            endCall();
        }
        super.onDestroy();
    }
}
