/*
 * Bound Android service that opens two SignalR hub connections and turns their messages into
 * in-app broadcasts and online flags on static lists. Binding, or a connectivity broadcast, runs
 * RegistorSignalR: it starts both hubs on a background thread, then attaches NotificationSimple to
 * the general hub and NotificationVideo to the video hub. Video messages are posted to the handler
 * and dispatched by method name into package-scoped broadcasts and dialog dismissals. Presence
 * messages set online flags on doctor and patient lists and refresh their adapters. The receiver
 * registered in onCreate is removed in onDestroy, and the public static flags isSELF and
 * isCallReceived are written here.
 */
package norbeto.vcdoctor.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonElement;

import norbeto.vcdoctor.BaseActivityApp;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.doctor.DocDashboard;
import norbeto.vcdoctor.doctor.DocMyPatient;
import norbeto.vcdoctor.patient.PatDashboard;
import norbeto.vcdoctor.patient.PatMyCareTeam;
import norbeto.vcdoctor.patient.PatSearchDoctor;
import norbeto.vcdoctor.signalR.SignalRHubConnection;
import norbeto.vcdoctor.signalR.VideoHubConnection;

import microsoft.aspnet.signalr.client.MessageReceivedHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignalRService extends Service {
    String TAG = "SignalRMessageReceive";

    /**
     * Gates the initiate, close, terminate and timer-start branches. It is reset to true after
     * every video message with a non-empty "M", so a false value suppresses those branches for one
     * such message only.
     */
    public static boolean isSELF = true;

    // Binder given to clients
    private final IBinder mBinder = new LocalBinder();
    User_settings user_settings = new User_settings();
    /**
     * Created when the service is constructed, which happens on the main thread, so every runnable
     * posted to it runs there.
     */
    Handler handler = new Handler();

    /**
     * userProfileId is overwritten by each presence message before the posted runnable copies it.
     */
    String userName="",userProfileId="";
    String whichApi = "";

    String userimage = "";

    /**
     * Each broadcast built from these actions calls setPackage(getPackageName()), so only
     * receivers in this app package get it.
     */
    public static String ACTION_INCOMING_CALL = "norbeto.naturopath.action_incoming_call";
    public static String ACTION_CALL_CANCEL = "norbeto.naturopath.action_call_cancel";
    public static String ACTION_CALL_CLOSE = "norbeto.naturopath.action_call_close";
    public static String ACTION_ACCEPT_CALL = "norbeto.naturopath.action_accept_call";
    public static String ACTION_CONNECTIVITY = "norbeto.naturopath.action_video_hub_connected";
    public static String ACTION_REJECT_CALL = "norbeto.naturopath.action_reject_call";
    public static String ACTION_TIMER_START = "norbeto.naturopath.action_timer_start";
    /**
     * Set true only when an incoming call is broadcast and false only on a rejection; no other
     * branch changes it.
     */
    public static boolean isCallReceived =  false;

    /**
     * Lets clients in the same process call methods on the service instance directly instead of
     * through IPC.
     */
    public class LocalBinder extends Binder {
        public SignalRService getService() {
            return SignalRService.this;
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "onBind: Service");
        new RegistorSignalR().execute();
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand: Service");
        return START_REDELIVER_INTENT;
    }

    /**
     * Closes each of up to three static call dialogs that is non-null. Video-message branches call
     * it before sending their broadcast, so no call dialog is left open when receivers react.
     */
    public void DismisOutGoingDialog() throws Exception {

        if (DocDashboard.dialog_videoCall_incoming!= null){
            DocDashboard.dialog_videoCall_incoming.dismiss();
        }

        if (BaseActivityApp.dialog_video != null){
            BaseActivityApp.dialog_video.dismissDialog();
        }

        if (PatDashboard.dialog_videoCall_incoming!= null){
            PatDashboard.dialog_videoCall_incoming.dismiss();
        }
    }

    // Listening Call Data from video call HUB callee Side
    private class NotificationVideo implements MessageReceivedHandler {
        String TAG = "NotificationVideo";

        @Override
        public void onMessageReceived(JsonElement json) {
            Log.e(TAG, "onMessageReceived: " + json.toString());
            handler.post(new SendVideoNotificationBroadcast(json.toString()));
        }


    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate: ");

        // Only ACTION_CONNECTIVITY is handled, so this receiver only reacts to broadcasts of that
        // action.
        IntentFilter intentFilter = new IntentFilter(ACTION_CONNECTIVITY);
        intentFilter.addAction(ACTION_CONNECTIVITY);
        registerReceiver(mReceiver, intentFilter);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Reconnect sequence: start both hubs asynchronously, log in on the general hub after
            // a one-second delay, then join the video hub one second later. The ordering is purely
            // time-based; nothing waits for RegistorSignalR to finish.
            if (intent.getAction().equals(ACTION_CONNECTIVITY)) {

                new RegistorSignalR().execute();
                Log.e(TAG, "onReceive: Connecting.. to signalr");
                Handler handlerr = new Handler();
                handlerr.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "run: connection ");
                        SignalRHubConnection signalRHubConnection = new SignalRHubConnection();
                        signalRHubConnection.logingInSignalR(context);
                        try {
                            // Blocks the handler's thread for the one second between login and
                            // joining the video hub.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        VideoHubConnection.JoinVideoHub(context);
                    }
                }, 1000);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);

    }

    /**
     * Parses one raw video-hub message: "M" is the hub method name and "E" an event name. Its own
     * whichApi field shadows the service field, so video messages never change the value the
     * presence handler captures.
     */
    private class SendVideoNotificationBroadcast implements Runnable {
        String TAG = "SendVideoNotificationBroadcast";
        String whichApi;
        String jsonString;

        SendVideoNotificationBroadcast(String jsonString) {
            this.jsonString = jsonString;
        }

        @Override
        public void run() {
            try {
                if (jsonString != null) {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // optString returns "" for a missing key, so the length test picks the branch.
                    // For example, {"E":"OnCallInitiate"} with no "M" reaches the else branch,
                    // shows "User is offline" and closes the dialogs.
                    whichApi = jsonObject.optString("M");
                    String eventName = jsonObject.optString("E");
                    if (whichApi != null && whichApi.length() > 0) {

                        // Mapping: NotifyCallInitiate sends ACTION_INCOMING_CALL and is the only
                        // branch that closes no dialog. Reject sends ACTION_REJECT_CALL, StartCall
                        // sends ACTION_ACCEPT_CALL, VideoCallClose and CallTerminate both send
                        // ACTION_CALL_CLOSE, TimerStart sends ACTION_TIMER_START, and CallCancel
                        // only closes the dialogs. Every broadcast carries the whole message under
                        // "json".
                        if (whichApi.equals("NotifyCallInitiate")
                                && isSELF) {
                            Intent incoming = new Intent();
                            incoming.setAction(ACTION_INCOMING_CALL);
                            incoming.setPackage(getPackageName());
                            incoming.putExtra("json", jsonObject.toString());
                            sendBroadcast(incoming);
                           isCallReceived = true;
                        }
                        else if(whichApi.equals("NotifyCallReject")){
                            DismisOutGoingDialog();
                            Intent cancel = new Intent();
                            cancel.putExtra("json",jsonObject.toString());
                            cancel.setAction(ACTION_REJECT_CALL);
                            cancel.setPackage(getPackageName());
                            sendBroadcast(cancel);
                            Utility.showToast(getApplicationContext(), "Call Rejected");
                            isCallReceived = false;
                        }
                        else if(whichApi.equals("NotifyStartCall")){
                            DismisOutGoingDialog();
                            Intent start = new Intent();
                            start.putExtra("json",jsonObject.toString());
                            start.setAction(ACTION_ACCEPT_CALL);
                            start.setPackage(getPackageName());
                            sendBroadcast(start);
                        }
                        else if (whichApi.equals("NotifyVideoCallClose")
                                && isSELF) {
                            DismisOutGoingDialog();
                            Intent callClose = new Intent();
                            callClose.putExtra("json",jsonObject.toString());
                            callClose.setAction(ACTION_CALL_CLOSE);
                            callClose.setPackage(getPackageName());
                            sendBroadcast(callClose);
                        }
                        else if (whichApi.equals("NotifyCallTerminate")
                                && isSELF) {
                            // Uses the same action as a video-call close, so receivers can tell
                            // the two apart only from the "json" extra.
                            DismisOutGoingDialog();
                            Intent timerStop = new Intent();
                            timerStop.putExtra("json",jsonObject.toString());
                            timerStop.setAction(ACTION_CALL_CLOSE);
                            timerStop.setPackage(getPackageName());
                            sendBroadcast(timerStop);
                        }
                        else if (whichApi.equals("NotifyTimerStart")
                                && isSELF) {
                            DismisOutGoingDialog();
                            Intent timerStart = new Intent();
                            timerStart.setAction(ACTION_TIMER_START);
                            timerStart.setPackage(getPackageName());
                            timerStart.putExtra("json",jsonObject.toString());
                            sendBroadcast(timerStart);
                        }
                        else if (whichApi.equals("NotifyCallCancel")){
                            DismisOutGoingDialog();
                        }


                        // Runs for any message with a non-empty "M", including unmatched names, so
                        // a false isSELF never lasts past one such message.
                        isSELF = true;
                    }
                   else {
                        if (eventName!= null && eventName.length() > 0){
                            // A substring match, so any event name that contains OnCallInitiate
                            // triggers the offline toast.
                            if (eventName.contains("OnCallInitiate")){
                                Toast.makeText(SignalRService.this, "User is offline", Toast.LENGTH_SHORT).show();
                                DismisOutGoingDialog();

                            }
                        }
                    }
                }

                // Each message gets its own runnable instance, so this only drops further pending
                // posts of this same object.
                handler.removeCallbacks(this);
            } catch (Exception e) {
                // Any exception, whether a JSON parse error or a failure while closing dialogs,
                // skips the rest of the branch; if a dialog dismissal throws, that branch's
                // broadcast is not sent.
                e.printStackTrace();
            }
        }
    }

    /**
     * doInBackground starts both hubs off the main thread. onPostExecute runs on the main thread
     * and dereferences each hub's static mHubConnection to attach new handler objects.
     */
    private class RegistorSignalR extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            SignalRHubConnection.startSignalR();
            VideoHubConnection.startVideoSignalR();
            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            super.onPostExecute(voids);
            SignalRHubConnection.mHubConnection.received(new NotificationSimple());
            VideoHubConnection.mHubConnection.received(new NotificationVideo());
        }
    }

    // ################### Notify User Online and Offline
    private class NotificationSimple implements MessageReceivedHandler {
        String TAG = "NotificationSimple";

        @Override
        public void onMessageReceived(JsonElement json) {
            Log.e(TAG, "onMessageReceived: " + json.toString());
            if (json != null) {
                try {
                    JSONObject jsonObject = new JSONObject(json.toString());
                    // The method name and profile id are stored in service fields and copied into
                    // the posted runnable when it is created, so a later message cannot replace
                    // them before it runs.
                    whichApi = jsonObject.optString("M");

                    JSONArray jsonArray = jsonObject.optJSONArray("A");
                    if (jsonArray!= null && jsonArray.length() > 0){
                       JSONObject object =  jsonArray.getJSONObject(0);
                        userProfileId = object.getString("UserProfileId");

                        handler.post(new Runnable() {
                            final String whichApi = SignalRService.this.whichApi;
                            final String userProfileId = SignalRService.this.userProfileId;

                            @Override
                            public void run() {
                                // The three static lists are scanned independently, and every
                                // matching entry in each is updated. Method names other than
                                // NotifyUserOnline and NotifyUserOffline leave the flags
                                // unchanged, but the adapters are still notified.
                                if (DocMyPatient.mEntries != null) {
                                    for (int i = 0; i < DocMyPatient.mEntries.size(); i++) {
                                        Log.e(TAG, "run: Usrestatus" + DocMyPatient.mEntries.get(i).getUserProfileId() + " == " + userProfileId);
                                        if (DocMyPatient.mEntries.get(i).getUserProfileId().equals(userProfileId)) {
                                            if (whichApi!= null){
                                                if (whichApi.equals("NotifyUserOnline")){
                                                    DocMyPatient.mEntries.get(i).setUserOnline(true);
                                                }
                                                else if (whichApi.equals("NotifyUserOffline")){
                                                    DocMyPatient.mEntries.get(i).setUserOnline(false);
                                                }
                                            }
                                        }
                                    }
                                }


                              //For Patient UserOnline and Offline

                                if (PatSearchDoctor.doctor_list != null){

                                    for (int i = 0; i<PatSearchDoctor.doctor_list.size();i++){
                                        Log.e(TAG, "run: Usrestatus" + PatSearchDoctor.doctor_list.get(i).getProfileId() + " == " + userProfileId);

                                        if (PatSearchDoctor.doctor_list.get(i).getProfileId().equals(userProfileId)){

                                            if (whichApi!= null){
                                                if (whichApi.equals("NotifyUserOnline")){
                                                    PatSearchDoctor.doctor_list.get(i).setOnline(true);
                                                }
                                                else if (whichApi.equals("NotifyUserOffline")){
                                                    PatSearchDoctor.doctor_list.get(i).setOnline(false);
                                                }
                                            }
                                        }
                                    }

                                }

                                if (PatMyCareTeam.mEntries != null){
                                    for (int i = 0; i<PatMyCareTeam.mEntries.size();i++){
                                        Log.e(TAG, "run: Usrestatus" + PatMyCareTeam.mEntries.get(i).getProfileId() + " == " + userProfileId);

                                        if (PatMyCareTeam.mEntries.get(i).getProfileId().equals(userProfileId)){

                                            if (whichApi!= null){
                                                if (whichApi.equals("NotifyUserOnline")){
                                                    PatMyCareTeam.mEntries.get(i).setOnline(true);
                                                }
                                                else if (whichApi.equals("NotifyUserOffline")){
                                                    PatMyCareTeam.mEntries.get(i).setOnline(false);
                                                }
                                            }
                                        }
                                    }

                                }

                                // Only the DocMyPatient and PatSearchDoctor adapters are refreshed
                                // here; PatMyCareTeam entries get new flags without an adapter
                                // call from this code.
                                if (DocMyPatient.mAdapter!= null){
                                    DocMyPatient.mAdapter.notifyDataSetChanged();
                                }

                                if (PatSearchDoctor.mAdapter!= null){
                                    PatSearchDoctor.mAdapter.notifyDataSetChanged();
                                }

                                // Each posted runnable is a new anonymous instance, so this
                                // removes only pending posts of this same object.
                                handler.removeCallbacks(this);

                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


        }
    }
}
