/*
 * Keeps one process-wide SignalR hub connection and proxy in static fields and uses them to join,
 * leave and query the online hub. startSignalR must run first: it builds the connection to the
 * base URL with a server-sent-events transport, blocks until the handshake completes and records
 * the connection id, and a failed start clears the proxy. Every hub call checks the proxy for null
 * and only logs when it is missing. The join and online calls report their outcome through static
 * flags. Only isUserOnline blocks for a reply; the join and leave calls return at once and get
 * their results in callbacks.
 */
package norbeto.vcdoctor.signalR;

import android.content.Context;
import android.util.Log;

import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.User_settings;

import java.util.concurrent.ExecutionException;

import microsoft.aspnet.signalr.client.Action;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.transport.ClientTransport;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignalRHubConnection {
    /**
     * Replaced on every startSignalR call; a start that fails still leaves the new, unstarted
     * connection here.
     */
    public static HubConnection mHubConnection;
    /**
     * The gate for every hub call below: null until a start reaches createHubProxy, and reset to
     * null when the start fails.
     */
    public static HubProxy mHubProxy;
    /**
     * Updated only after a start completes, so a failed start leaves the previous id in place.
     */
    public static String mConnectionID_Hub;
    /**
     * These strings are passed as-is as the hub name and the hub method names in the invocations
     * below.
     */
    public static String JOIN_ONLINE_HUB = "JoinOnlineHub";
    public static String ONLINE_HUB = "OnlineHub";
    public static String IS_ONLINE_USER_APP = "IsUserOnlineApp";
    public static String LEAVE_ONLINE_HUB = "LeaveOnlineHub";
    private static Context context;
    public static boolean isUserOnlineClassConnected = false;
    /**
     * Written only by the callbacks of JoinOnlineHub(Context) and its catch, so it changes some
     * time after that call returns; the JSON overload never touches it.
     */
    public static boolean isUserOnlineMethodConnected = false;
    /**
     * Holds the answer of the latest isUserOnline query; volatile because the hub callback writes
     * it and the querying thread reads it.
     */
    public static volatile boolean isUserOnlineFlag = false;
    public static String TAG = "SingnalRHubConnection";

    public SignalRHubConnection() {
    }

    public SignalRHubConnection(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Reads the stored user id, profile id (as int), role (as int) and first name into a JSON
     * object, then joins through the Context overload, which reads the same preferences again. A
     * stored value that does not parse as an int is caught here and only printed.
     */
    public void logingInSignalR(Context context)
    {
        try {
            User_settings user_settings = new User_settings();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("UserId", user_settings.loadSavedPreferences_string(user_settings.userId, context));
            jsonObject.put("UserProfileId", Integer.parseInt(user_settings.loadSavedPreferences_string(user_settings.userProfileId,context)));
            jsonObject.put("UserRole", Integer.parseInt(user_settings.loadSavedPreferences_string(user_settings.user_role, context)));
            jsonObject.put("UserName", user_settings.loadSavedPreferences_string(user_settings.first_name, context));
            JoinOnlineHub(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking: the calling thread waits inside get() until the hub handshake finishes or fails.
     * Exceptions other than the two caught below pass out to the caller.
     */
    public static void startSignalR() {
        // Cleared up front so a failed or id-less attempt never leaves a stale true from an
        // earlier start.
        isUserOnlineClassConnected = false;


        try {
            Platform.loadPlatformComponent(new AndroidPlatformComponent());
            mHubConnection = new HubConnection(AppConstants.SU_BASE_URL);

            mHubProxy = mHubConnection.createHubProxy(ONLINE_HUB);
            // Fixes the transport to server-sent events instead of letting the client choose one.
            ClientTransport transport = new ServerSentEventsTransport(mHubConnection.getLogger());

            SignalRFuture<Void> awaitRecevierConnection = mHubConnection.start(transport);
            // get() waits for the handshake; an interrupted or failed start leaves mHubConnection
            // set, mHubProxy null and isUserOnlineClassConnected false.
            awaitRecevierConnection.get();
            mConnectionID_Hub = mHubConnection.getConnectionId();
            // Only a non-empty connection id counts as connected; the flag is cleared at the start
            // of every attempt.
            if (mConnectionID_Hub != null && mConnectionID_Hub.length() > 0)
                isUserOnlineClassConnected = true;

            Log.e(TAG, "ConnectoinID: " + mConnectionID_Hub);

        } catch (InterruptedException | ExecutionException e) {
            // Catching InterruptedException clears the thread's interrupt status, so it is set
            // again for callers further up the stack.
            if (e instanceof InterruptedException)
                Thread.currentThread().interrupt();
            // With the proxy null, every later hub call logs and sends nothing until a start
            // succeeds.
            mHubProxy = null;
            e.printStackTrace();
        }


    }

    /**
     * Wraps the caller's object in a one-element JSONArray and sends that array as the single
     * argument; the outcome is only logged and no flag changes.
     */
    public static void JoinOnlineHub(final JSONObject jsonObject) {
        final JSONArray json = new JSONArray();

        if (mHubProxy != null) {
            Log.e("JoinOnlineHub json", jsonObject.toString());
            json.put(jsonObject);
            // invoke returns at once; done or onError fires later, when the server replies or the
            // call fails.
            mHubProxy.invoke(JOIN_ONLINE_HUB, json)
                    .done(new Action<Void>() {

                        @Override
                        public void run(Void obj) throws Exception {

                            Log.e("JoinOnlineHub", "done==>   " + (String.valueOf(json)));
                        }
                    })
                    .onError(new ErrorCallback() {

                        @Override
                        public void onError(Throwable error) {
                            Log.e("JoinOnlineHub", String.valueOf(error.getMessage()));

                        }
                    });

        } else {

            Log.e("JoinOnlineHub ", "mHubProxy is null: " + (jsonObject));
        }

    }


    /**
     * Sends user id, profile id and role as ints and first name as a string; a non-numeric stored
     * value throws before the invoke and clears the join flag.
     */
    public static void JoinOnlineHub(final Context context) {
        try {

            if (mHubProxy != null) {
                User_settings user_settings = new User_settings();
                mHubProxy.invoke(JOIN_ONLINE_HUB,
                        Integer.parseInt(user_settings.loadSavedPreferences_string(user_settings.userId, context)),
                        Integer.parseInt(user_settings.loadSavedPreferences_string(user_settings.userProfileId, context)),
                        Integer.parseInt(user_settings.loadSavedPreferences_string(user_settings.user_role, context)),
                        user_settings.loadSavedPreferences_string(user_settings.first_name, context))
                        .done(new Action<Void>() {
                            @Override
                            public void run(Void obj) throws Exception {

                                Log.e("JoinOnlineHub", "done==>   ");
                                // Set from the callback, so it reflects the server's
                                // acknowledgement rather than the moment JoinOnlineHub returned.
                                isUserOnlineMethodConnected = true;

                            }
                        })
                        .onError(new ErrorCallback() {
                            @Override
                            public void onError(Throwable error) {
                                Log.e("JoinOnlineHub", String.valueOf(error.getMessage()));
                                isUserOnlineMethodConnected = false;
                            }
                        });
            } else {

                // With no proxy the join flag keeps whatever value it had.
                Log.e("JoinOnlineHub ", "mHubProxy is null: ");
            }
        } catch (Exception e) {
            isUserOnlineMethodConnected = false;
            e.printStackTrace();
        }

    }


    /**
     * Sends the profile id as a single string argument; like the JSON join, the result is only
     * logged and no flag changes.
     */
    public static void LeaveOnlineHub(final String userProfileId) {

        if (mHubProxy != null) {
            mHubProxy.invoke(LEAVE_ONLINE_HUB, userProfileId)
                    .done(new Action<Void>() {

                        @Override
                        public void run(Void obj) throws Exception {


                            Log.e("LeaveOnlineHub", "done ==>   " + (userProfileId));
                        }
                    })
                    .onError(new ErrorCallback() {

                        @Override
                        public void onError(Throwable error) {
                            Log.e("LeaveOnlineHub", String.valueOf(error.getMessage()));

                        }
                    });

        } else {

            Log.e("LeaveOnlineHub ", "mHubProxy is null: " + (userProfileId));
        }

    }

    // Waits for the hub's answer to this query; a failed query returns false.
    public static boolean isUserOnline(int userProfileId) {

        try {
            if (mHubProxy != null) {
                Log.e("isUserOnline json", "" + userProfileId);
                // The String.class overload has the client read the hub's return value as a
                // String, which reaches the done callback; get() then blocks this thread until the
                // call finishes.
                mHubProxy.invoke(String.class, IS_ONLINE_USER_APP, userProfileId)
                        .done(new Action<String>() {

                            @Override
                            public void run(String response) throws Exception {

                                Log.e("isUserOnline", "done" + response);
                                Log.e("user online", response);
                                // Any reply other than "true", ignoring case, marks the user
                                // offline; a null reply throws inside the callback, which fails
                                // the query.
                                if (response.equalsIgnoreCase("true"))
                                    isUserOnlineFlag = true;
                                else
                                    isUserOnlineFlag = false;


                            }
                        })
                        .onError(new ErrorCallback() {

                            @Override
                            public void onError(Throwable error) {

                                Log.e("isUserOnline", String.valueOf(error.getMessage()));

                            }
                        }).get();

            } else {

                isUserOnlineFlag = false;
                Log.e("isUserOnline ", "mHubProxy is null: " + (userProfileId));
            }

        } catch (Exception e) {
            // Any failure, including an error surfaced through get(), reports the user as offline.
            isUserOnlineFlag = false;
            e.printStackTrace();
        }

        // The answer comes back through the shared static flag rather than through the future's
        // value.
        return isUserOnlineFlag;
    }
}
