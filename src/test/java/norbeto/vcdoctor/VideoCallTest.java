/*
 * Robolectric tests that drive the app's video calls, presence and post-call advice against the
 * in-process backend `server`, while Peer plays the other party as a SignalR client joined to the
 * VideoCallHub and OnlineHub. Each test signs in through the splash screen with signInController.
 * It returns only once the OpenTok key is saved and the video hub join flags are set. dial and
 * callFromDashboard build on that to reach the doctor's calling dialog and call screen, and they
 * collect the state in a Call. Peer keeps every message the video hub pushes in `got`, and await
 * polls that list by method name. hangUp stops the connections of each Peer listed in peers.
 */
package norbeto.vcdoctor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.github.signalr4j.client.hubs.HubConnection;
import com.github.signalr4j.client.hubs.HubProxy;
import com.github.signalr4j.client.transport.ServerSentEventsTransport;
import com.opentok.android.Publisher;
import com.opentok.android.Session;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.doctor.DocDashboard;
import norbeto.vcdoctor.doctor.DocVideoCallHistory;
import norbeto.vcdoctor.patient.PatDashboard;
import norbeto.vcdoctor.patient.PatPCPInfo;
import norbeto.vcdoctor.patient.PatSearchDoctor;
import norbeto.vcdoctor.patient.PatVideoCallHistory;
import norbeto.vcdoctor.services.SignalRService;
import norbeto.vcdoctor.signalR.SignalRHubConnection;
import norbeto.vcdoctor.signalR.VideoCallingView;
import norbeto.vcdoctor.signalR.VideoHubConnection;

import static norbeto.vcdoctor.DoctorTest.bind;
import static norbeto.vcdoctor.DoctorTest.iso;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Video calls, presence and the treatment advice after a call; the other party is played through the hub. */
public class VideoCallTest extends AppTest {
    /**
     * The Robolectric application of the running test; permissions, preferences and started
     * activities are all read or set through it.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads and writes the app's saved preferences, such as the login status and the OpenTok key.
     */
    final User_settings usr = new User_settings();
    /**
     * Rows that accountsAndHost inserts into server.db. The tests pass their Id around through
     * id(), and later read appointment's CallStatus straight from the object that insert returned.
     */
    JSONObject doctor, patient, appointment;
    /**
     * A Peer adds itself only after both of its connections have started, so hangUp stops only
     * fully started peers.
     */
    final List<Peer> peers = new ArrayList<>();

    @Before
    public void accountsAndHost() throws Exception {
        // static call state of an earlier test: a new app process starts without it
        VideoHubConnection.isVideoJoinHubMethodConnected = false;
        SignalRService.isSELF = true;
        SignalRService.isCallReceived = false;
        BaseActivityApp.dialog_video = null;
        DocDashboard.dialog_videoCall_incoming = null;
        PatDashboard.dialog_videoCall_incoming = null;
        // Camera and microphone are granted in advance so the call screen can attach its preview
        // without a prompt; one test later denies the camera to cover the refused branch.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        // The speciality row is keyed by the doctor's Id, in the shape that sign-up would insert.
        doctor = account("2", "doc@example.com", "Dana", "Reyes").put("TumbImagePath", "/files/icon.png");
        server.db.insert("specialities", new JSONObject().put("DoctorId", doctor.get("Id")).put("SpecialityId", "CARD")
                .put("Speciality", "Cardiology").put("Expierence", "12 years"));
        // Giving the patient a CurrentPlan makes login answer Status 1. Without it login answers
        // Status 2 ("Please choose a plan").
        patient = account("1", "ann@example.com", "Ann", "Lee").put("CurrentPlan", new JSONObject().put("Id", "3").put("Name", "Silver"));
        // A booked 30-minute slot, from iso(1, 10, 0) to iso(1, 10, 30). The accepted appointment
        // copies its Start and End, and it is the one appointment the doctor's dashboard lists in
        // dial.
        JSONObject slot = server.db.insert("slots", new JSONObject().put("DoctorId", doctor.get("Id"))
                .put("Start", iso(1, 10, 0)).put("End", iso(1, 10, 30)).put("Booked", true));
        appointment = server.db.insert("appointments", new JSONObject().put("PatientId", patient.get("Id")).put("DoctorId", doctor.get("Id"))
                .put("SlotId", slot.get("Id")).put("Start", slot.get("Start")).put("End", slot.get("End"))
                .put("Status", "Accept").put("Fees", 45).put("Description", "Cough"));
    }

    @After
    public void hangUp() {
        // Both hub connections of every peer are stopped so no client from this test keeps
        // receiving calls in the next one.
        for (Peer p : peers) {
            p.video.stop();
            p.online.stop();
        }
    }

    // ---- jobs ----

    @Test
    public void anIncomingCallIsAcceptedIntoTheCallScreen() throws Exception {
        signIn(patient, R.id.img_paitent, PatDashboard.class);
        Peer dana = new Peer(doctor);
        // The doctor starts the call through the hub with the doctor, patient and appointment ids;
        // the signed-in patient's app should answer with the incoming-call dialog.
        dana.video("OnCallInitiate", id(doctor), id(patient), id(appointment));
        Dialog incoming = waitForDialog(R.id.call_accept);
        assertEquals("Incoming call...", text(incoming, R.id.title_tv_call));
        assertEquals("Dana Reyes", text(incoming, R.id.user_name_call));
        incoming.findViewById(R.id.call_accept).performClick();

        // Accepting makes the app invoke NotifyStartCall, which reaches the doctor's peer; element
        // 2 of its argument array A is the conversation id that keys the calls row.
        JSONObject start = dana.await("NotifyStartCall");
        VideoCallingView call = next(VideoCallingView.class).get();
        waitFor(() -> "Dana Reyes".equals(text(call, R.id.user_txt)));
        JSONObject row = server.db.find("calls", "Id", start.getJSONArray("A").getString(2));
        assertEquals(id(doctor), row.getInt("DoctorId"));
        assertEquals(id(appointment), row.getInt("AppointmentId"));
        // One child only appears once the call screen has attached the local camera preview.
        waitFor(() -> ((ViewGroup) view(call, R.id.publisher_view_rl)).getChildCount() == 1);   // the camera preview
    }

    @Test
    public void theCallScreenRunsItsControlsTimerAndEnd() throws Exception {
        Call c = callFromDashboard();
        VideoCallingView screen = c.screen.get();
        c.peer.publishAndOpen();
        waitFor(() -> ((ViewGroup) view(screen, R.id.subscriber_view_rl)).getChildCount() == 1);   // the patient's stream
        // The timer reads "00:00:01" once one second has passed with the patient's stream in view.
        waitFor(() -> text(screen, R.id.timer_txt).equals("00:00:01"));

        click(screen, R.id.fab_mic);
        // getCreatedFromResId shows which drawable the mic button now holds, so each click is
        // checked to toggle between mic_off and mic_on.
        assertEquals(R.drawable.mic_off, shadowOf(((ImageView) view(screen, R.id.fab_mic)).getDrawable()).getCreatedFromResId());
        click(screen, R.id.fab_mic);
        assertEquals(R.drawable.mic_on, shadowOf(((ImageView) view(screen, R.id.fab_mic)).getDrawable()).getCreatedFromResId());
        click(screen, R.id.fab_switch_camera);

        click(screen, R.id.fab_end_call);
        assertTrue(screen.isFinishing());
        c.peer.await("NotifyCallTerminate");
        JSONObject row = server.db.find("calls", "Id", c.conversation);
        // Ending the call has to stamp EndedOn on the calls row. Seconds is at least 1 because the
        // timer had already reached one second.
        waitFor(() -> !row.optString("EndedOn").isEmpty());
        assertTrue(row.getInt("Seconds") >= 1);

        // a refused camera is not asked for again, and a screen opened without a call closes quietly
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // Built without the intent of a call, and with the camera now denied.
        ActivityController<VideoCallingView> bare = Robolectric.buildActivity(VideoCallingView.class).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(bare.get()).getLastRequestedPermission();
        bare.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // The same request object is still the last one, so the denial did not lead to a second
        // permission request.
        assertSame(asked, shadowOf(bare.get()).getLastRequestedPermission());
        assertEquals("Permission not granted", lastToast());
        bare.destroy();
    }

    @Test
    public void afterTheCallTheAdviceAndPaymentShowInBothHistories() throws Exception {
        Call c = callFromDashboard();
        click(c.screen.get(), R.id.fab_end_call);
        c.back();
        // The advice dialog is expected once the dashboard is back in front after the ended call.
        Dialog advice = waitForDialog(R.id.txt_diagnosis);
        ((EditText) advice.findViewById(R.id.txt_diagnosis)).setText("Influenza");
        ((EditText) advice.findViewById(R.id.txt_medications)).setText("Oseltamivir");
        ((EditText) advice.findViewById(R.id.txt_recommendations)).setText("Fluids");
        ((EditText) advice.findViewById(R.id.txt_instruction)).setText("Rest for three days");
        advice.findViewById(R.id.btn_submit).performClick();
        Dialog pay = waitForDialog(R.id.btn_yes);
        // Every log message is checked so that neither the diagnosis nor the medication typed
        // above reaches the log.
        for (ShadowLog.LogItem l : ShadowLog.getLogs())   // the advice stays out of the system log
            assertFalse(l.msg, String.valueOf(l.msg).contains("Influenza") || String.valueOf(l.msg).contains("Oseltamivir"));
        assertEquals("Do you want to receive payment?", text(pay, R.id.msg_tv));
        pay.findViewById(R.id.btn_yes).performClick();
        // Answering yes should mark the appointment "Charged" and set the calls row's Payment to
        // "yes".
        waitFor(() -> "Charged".equals(appointment.optString("CallStatus")));
        assertEquals("yes", server.db.find("calls", "Id", c.conversation).optString("Payment"));

        DocVideoCallHistory mine = launch(DocVideoCallHistory.class);
        RecyclerView calls = view(mine, R.id.recycle_call_list);
        waitFor(() -> calls.getAdapter() != null && calls.getAdapter().getItemCount() == 1);
        assertEquals("Ann Lee", text(bind(calls, 0).itemView, R.id.txt_title));

        // Signing in again as the patient works because signInController first saves the login
        // status as false.
        signIn(patient, R.id.img_paitent, PatDashboard.class);
        PatVideoCallHistory theirs = launch(PatVideoCallHistory.class);
        RecyclerView rows = view(theirs, R.id.recycle_call_list);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        View row = bind(rows, 0).itemView;
        assertEquals("Dana Reyes", text(row, R.id.txt_title));
        row.findViewById(R.id.txt_note).performClick();
        Dialog treats = waitForDialog(R.id.recycleview_treats);
        View item = bind(treats.findViewById(R.id.recycleview_treats), 0).itemView;
        assertEquals("Influenza", text(item, R.id.diag_tv));
        assertEquals("Rest for three days", text(item, R.id.instruction_tv));
        treats.dismiss();
        row.findViewById(R.id.txt_pcp).performClick();
        // The PCP screen opened from the same history row shows the diagnosis again.
        assertEquals("Influenza", text(follow(PatPCPInfo.class), R.id.diag_tv));   // the PCP summary
    }

    @Test
    public void rejectAndCancelCloseTheOtherSidesDialog() throws Exception {
        signIn(patient, R.id.img_paitent, PatDashboard.class);
        Peer dana = new Peer(doctor);
        dana.video("OnCallInitiate", id(doctor), id(patient), id(appointment));
        waitForDialog(R.id.call_accept).findViewById(R.id.call_cancel).performClick();
        // The reject reaches the doctor with the patient's Id as the string UserProfileId of its
        // first argument.
        assertEquals(String.valueOf(id(patient)), dana.await("NotifyCallReject").getJSONArray("A").getJSONObject(0).getString("UserProfileId"));

        dana.video("OnCallInitiate", id(doctor), id(patient), id(appointment));
        Dialog again = waitForDialog(R.id.call_accept);
        // The dialog is seen showing before the cancel, so the wait that follows proves the cancel
        // closed it.
        waitFor(again::isShowing);
        dana.video("OnCallCancel", id(doctor), id(patient), id(appointment), "2");
        waitFor(() -> !again.isShowing());
    }

    @Test
    public void callingAPatientWhoIsOfflineSaysSo() throws Exception {
        // No Peer exists for the patient here, so the hub has no connection for the called user.
        Call c = dial();
        waitFor(() -> "User is offline".equals(lastToast()));
        waitFor(() -> !c.dialog.isShowing());
    }

    @Test
    public void presenceShowsInThePatientsDoctorSearch() throws Exception {
        signIn(patient, R.id.img_paitent, PatDashboard.class);
        launch(PatSearchDoctor.class);
        // Lets the screen's delayed work run before the list is expected to hold the one doctor.
        later(1500);
        waitFor(() -> PatSearchDoctor.doctor_list.size() == 1);
        assertFalse(PatSearchDoctor.doctor_list.get(0).isOnline());
        Peer dana = new Peer(doctor);
        // Joins with UserId, profile Id, role 2 and first name, the same order the video hub's
        // JoinHub gets.
        dana.online("JoinOnlineHub", doctor.getInt("UserId"), id(doctor), 2, "Dana");
        waitFor(() -> PatSearchDoctor.doctor_list.get(0).isOnline());
        assertTrue(SignalRHubConnection.isUserOnline(id(doctor)));   // the hub's answer to this query
        dana.online("LeaveOnlineHub", String.valueOf(id(doctor)));
        waitFor(() -> !PatSearchDoctor.doctor_list.get(0).isOnline());
        assertFalse(SignalRHubConnection.isUserOnline(id(doctor)));
    }

    @Test
    public void aCallScreenWithoutTheServicesVideoKeyIsRefused() throws Exception {
        signIn(patient, R.id.img_paitent, PatDashboard.class);
        usr.savePreferences(AppConstants.OpenTokKey, "12345", app);   // a key this service never gave
        Peer dana = new Peer(doctor);
        dana.video("OnCallInitiate", id(doctor), id(patient), id(appointment));
        waitForDialog(R.id.call_accept).findViewById(R.id.call_accept).performClick();
        VideoCallingView call = next(VideoCallingView.class).get();
        // The app's toast should start with "Authorization failure", and no camera preview may be
        // attached.
        waitFor(() -> lastToast() != null && lastToast().startsWith("Authorization failure"));
        assertEquals(0, ((ViewGroup) view(call, R.id.publisher_view_rl)).getChildCount());
    }

    // ---- the other party, helpers ----

    /** Signs in from the splash, as a user does, and waits until the app has its video key and has joined the hubs. */
    <T extends Activity> T signIn(JSONObject user, int choice, Class<T> home) throws Exception {
        // Same as signInController, but returns the screen itself rather than its controller.
        return signInController(user, choice, home).get();
    }

    <T extends Activity> ActivityController<T> signInController(JSONObject user, int choice, Class<T> home) throws Exception {
        usr.savePreferences(usr.login_status, false, app);   // signed out of an earlier account, as sign-out leaves it
        network(false);
        SplashScreen splash = launch(SplashScreen.class);
        click(splash, R.id.btn_sign_in);
        // choice is the id of the role image in the dialog the sign-in button opens: img_paitent
        // or img_doctor.
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        network(true);
        SignIn in = follow(SignIn.class);
        type(in, R.id.txt_email, user.getString("Email"));
        type(in, R.id.txt_password, PASSWORD);
        click(in, R.id.btn_sign_in);
        ActivityController<T> screen = next(home);
        // Sign-in is only complete once the saved key equals the key the backend hands out through
        // key().
        waitFor(() -> key().equals(usr.loadSavedPreferences_string(AppConstants.OpenTokKey, app)));
        later(1500);   // the service's delayed join on its restarted hubs
        // Both flags are static in VideoHubConnection and were reset to false in accountsAndHost,
        // so only this sign-in can set them.
        waitFor(() -> VideoHubConnection.isVideoJoinHubMethodConnected && VideoHubConnection.isVideoClassConnected);
        return screen;
    }

    /** The doctor calls the patient from the dashboard's appointment. */
    Call dial() throws Exception {
        Call c = new Call();
        c.home = signInController(doctor, R.id.img_doctor, DocDashboard.class);
        // The root has to hold exactly one row, the appointment from accountsAndHost, before its
        // call control is clicked.
        waitFor(() -> ((ViewGroup) view(c.home.get(), R.id.lyr_root)).getChildCount() == 1);
        ((ViewGroup) view(c.home.get(), R.id.lyr_root)).getChildAt(0).findViewById(0).performClick();
        waitForDialog(R.id.btn_videoconsltnt).findViewById(R.id.btn_videoconsltnt).performClick();
        c.dialog = waitForDialog(R.id.call_cancel);
        // The doctor's side shows "Calling..." in the same dialog layout the patient sees as
        // "Incoming call...".
        assertEquals("Calling...", text(c.dialog, R.id.title_tv_call));
        return c;
    }

    /** The doctor calls, the patient (played through the hub) accepts: the doctor's call screen opens. */
    Call callFromDashboard() throws Exception {
        // The patient's peer is joined before the doctor dials; without it the call ends as "User
        // is offline", as one of the tests shows.
        Peer ann = new Peer(patient);
        Call c = dial();
        c.peer = ann;
        JSONObject initiate = ann.await("NotifyCallInitiate");
        // Element 2 of NotifyCallInitiate's arguments carries the appointment id.
        assertEquals(id(appointment), initiate.getJSONArray("A").getInt(2));
        ann.video("OnCallAccept", id(patient), id(doctor), id(appointment));
        JSONObject start = ann.await("NotifyStartCall");
        // In NotifyStartCall's arguments, element 5 holds the session id and element 4 the token
        // that publishAndOpen needs, and element 2 holds the conversation id.
        ann.session = start.getJSONArray("A").getString(5);
        ann.token = start.getJSONArray("A").getString(4);
        c.conversation = start.getJSONArray("A").getString(2);
        Intent opened = started(VideoCallingView.class);
        // The dashboard is paused and stopped before the call screen is set up, in the order
        // Android uses when a new activity comes in front.
        c.home.pause().stop();
        c.screen = Robolectric.buildActivity(VideoCallingView.class, opened).setup();
        waitFor(() -> "Ann Lee".equals(text(c.screen.get(), R.id.user_txt)));
        waitFor(() -> ((ViewGroup) view(c.screen.get(), R.id.publisher_view_rl)).getChildCount() == 1);
        return c;
    }

    /**
     * A doctor-side call as the tests hold it. dial fills home and dialog; callFromDashboard adds
     * peer, conversation and screen.
     */
    class Call {
        ActivityController<DocDashboard> home;
        ActivityController<VideoCallingView> screen;
        Dialog dialog;
        Peer peer;
        String conversation;

        /** Android's part when the finished call screen goes: the dashboard comes back in front. */
        void back() {
            // screen is paused first, then home restarted and resumed, and only then is screen
            // stopped and destroyed. This keeps the order Android uses when a finished activity
            // gives way.
            screen.pause();
            home.restart().resume();
            screen.stop().destroy();
        }
    }

    /** The other party's app as the hub sees it: a SignalR client joined to both hubs, and its camera. */
    class Peer {
        final JSONObject user;
        final HubConnection video, online;
        final HubProxy videoHub, onlineHub;
        /**
         * The hub callback adds to this list from the SignalR thread while await reads it from the
         * test thread, so it is a synchronized list.
         */
        final List<JSONObject> got = Collections.synchronizedList(new ArrayList<>());
        String session, token;

        Peer(JSONObject user) throws Exception {
            this.user = user;
            video = new HubConnection(server.baseUrl());
            videoHub = video.createHubProxy("VideoCallHub");
            online = new HubConnection(server.baseUrl());
            onlineHub = online.createHubProxy("OnlineHub");
            // Each pushed message is parsed into a JSONObject; a message that does not parse fails
            // at once instead of being dropped.
            video.received(json -> {
                try {
                    got.add(new JSONObject(json.toString()));
                } catch (org.json.JSONException e) {
                    throw new IllegalStateException(e);
                }
            });
            // get() blocks until the transport is connected, so the JoinHub below only runs on a
            // started connection.
            video.start(new ServerSentEventsTransport(video.getLogger())).get();
            online.start(new ServerSentEventsTransport(online.getLogger())).get();
            peers.add(this);
            video("JoinHub", user.getInt("UserId"), id(user), user.getInt("RoleId"), user.getString("FirstName"));
        }

        void video(String method, Object... args) throws Exception {
            // get() waits for the hub's reply, so the server has handled the call before the test
            // goes on.
            videoHub.invoke(method, args).get();
        }

        void online(String method, Object... args) throws Exception {
            onlineHub.invoke(method, args).get();
        }

        /**
         * Returns the last message in got with this method name "M", waiting until one exists.
         * Older messages stay in the list, so if two NotifyStartCall messages came in, the later
         * one is returned.
         */
        JSONObject await(String method) {
            JSONObject[] found = new JSONObject[1];
            waitFor(() -> {
                // Iterating a synchronized list needs a manual lock on the list itself, or a
                // concurrent add could break the loop.
                synchronized (got) {
                    for (JSONObject m : got) if (method.equals(m.optString("M"))) found[0] = m;
                }
                return found[0] != null;
            });
            return found[0];
        }

        /** Publishes its camera into the call's session and tells the hub its call screen is open. */
        void publishAndOpen() throws Exception {
            // The call's session is opened with the service's key and the session id taken from
            // NotifyStartCall.
            Session s = new Session(app, key(), session);
            s.connect(token);
            // A short pause after connect and before the publisher is attached.
            settle(100);
            s.publish(new Publisher(app));
            // The other party is chosen by comparing against the patient object itself: for the
            // patient's peer that is the doctor, otherwise the patient.
            video("OnVideoCallOpen", id(user), id(user == patient ? doctor : patient));
        }
    }

    /**
     * Cached after the first fetch from the backend.
     */
    String key;

    /** The key GetOpenTokSessionKey gives. */
    String key() {
        if (key != null) return key;
        try {
            // Reads Data.ClientId from the backend's JSON answer and stores it in the field as it
            // is returned.
            return key = new JSONObject(new String(new java.net.URL(server.baseUrl() + "/Api/commonapi/GetOpenTokSessionKey")
                    .openStream().readAllBytes(), "UTF-8")).getJSONObject("Data").getString("ClientId");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int id(JSONObject row) {
        // optInt gives 0 when the row has no Id.
        return row.optInt("Id");
    }

    /** Waits for the next activity the app starts, checks its class and starts it, keeping its controller. */
    static <T extends Activity> ActivityController<T> next(Class<T> cls) {
        // Setting up the activity with the intent the app sent runs its create, start and resume
        // steps with that intent's extras.
        return Robolectric.buildActivity(cls, started(cls)).setup();
    }

    static Intent started(Class<? extends Activity> cls) {
        Intent[] n = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call consumes one started
        // activity.
        waitFor(() -> (n[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), n[0].getComponent().getClassName());
        return n[0];
    }

    /** Lets time pass on the main thread too, so that delayed work the app posted runs. */
    static void later(long millis) {
        // Moves the main looper's clock forward so runnables posted with a delay up to millis run;
        // settle then gives other threads time too.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        settle(200);
    }
}
