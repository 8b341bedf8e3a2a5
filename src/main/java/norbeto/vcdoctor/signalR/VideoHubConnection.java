/*
 * Static holder for one SignalR client connection to the VideoCallHub hub at
 * AppConstants.SU_BASE_URL, used to send video-call events. startVideoSignalR builds the
 * connection, blocks until it starts, and stores the connection, proxy and connection id in static
 * fields that every other method shares. Each send method checks mHubProxy, then calls invoke with
 * a hub method name from the constants and its arguments, and logs done or error later without
 * waiting. When the proxy is null, most sends only log; JoinVideoHub and OnCallInitiate first
 * start the connection and retry once. SignalRService.isCallReceived links OnCallInitiate and
 * OnVideoCallOpen.
 */
package norbeto.vcdoctor.signalR;

import android.content.Context;
import android.util.Log;

import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.services.SignalRService;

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

public class VideoHubConnection {

    /**
     * Hub method names passed to invoke and matched by name on the server, so a change here must
     * match the server's method name; ONLINE_VIDEOHUB is instead the hub name given to
     * createHubProxy.
     */
    public static String JoinHub = "JoinHub";
    public static String LeaveHub = "LeaveHub";
    public static String NotifyCallTerminate = "NotifyCallTerminate";
    public static String ONLINE_VIDEOHUB = "VideoCallHub";
    public static String OnCallAccept = "OnCallAccept";
    public static String OnCallCancel = "OnCallCancel";
    public static String OnCallInitiate = "OnCallInitiate";
    public static String OnCallReject = "OnCallReject";
    public static String OnCallTerminate = "OnCallTerminate";
    public static String OnVideoCallOpen = "OnVideoCallOpen";

    public static String TAG = "S_VDOConnection";
    /**
     * Replaced by a new connection on every startVideoSignalR call; all send methods go through
     * the proxy created from the latest one.
     */
    public static HubConnection mHubConnection;
    public static HubProxy mHubProxy;
    /**
     * Updated only when a start completes, so a failed start leaves the id from the previous
     * connection in place.
     */
    public static String mConnectionID_Video;
    /**
     * Set true only when a non-empty connection id comes back; each start clears it first, and the
     * catch in JoinVideoHub also sets it false.
     */
    public static boolean isVideoClassConnected = false;
    /**
     * Set true by the JoinHub done callback, and false by its error callback or by any exception
     * in JoinVideoHub. The callbacks run after invoke returns, so the value can change after
     * JoinVideoHub has already returned.
     */
    public static boolean isVideoJoinHubMethodConnected = false;
    /**
     * Static, so each VideoHubConnection(Context) call overwrites it for all users; the
     * JoinVideoHub retry reads whichever context was set last.
     */
    private static Context context;

    /**
     * Leaves the static context untouched.
     */
    public VideoHubConnection() {
    }

    public VideoHubConnection(Context context) {
        this.context = context;
    }

    /**
     * Runs synchronously: the calling thread waits in get() until the transport connects or the
     * start fails, and then the static fields describe the new connection.
     */
    public static void startVideoSignalR() {

        try {


            // Registers the Android HTTP component with the SignalR client before the connection
            // is created; this runs again on every start.
            Platform.loadPlatformComponent(new AndroidPlatformComponent());

            // Cleared before connecting so that a true value left by an earlier connection does
            // not survive a failed start.
            isVideoClassConnected = false;
            mHubConnection = new HubConnection(AppConstants.SU_BASE_URL);
            mHubProxy = mHubConnection.createHubProxy(ONLINE_VIDEOHUB);

            // The server-sent events transport is passed in explicitly, so start uses it rather
            // than choosing a transport itself.
            ClientTransport clientTransport = new ServerSentEventsTransport(mHubConnection.getLogger());



            SignalRFuture<Void> signalRFuture = mHubConnection.start(clientTransport);

            // blocks until the connection is established
            signalRFuture.get();



            mConnectionID_Video = mHubConnection.getConnectionId();
            // A null or empty id leaves the flag cleared.
            if (mConnectionID_Video != null && mConnectionID_Video.length() > 0) {
                isVideoClassConnected = true;
            }
            // Logged at error level even when the start succeeds.
            Log.e(TAG, "ConnectoinID Video: " + mConnectionID_Video);


        } catch (InterruptedException e) {


            // A failed or interrupted start is logged and the proxy of the unstarted connection is
            // cleared, so callers' null checks on it fail.
            mHubProxy = null;
            // Restores the thread's interrupt status before logging, so code further up the stack
            // can still see the interrupt.
            Thread.currentThread().interrupt();
            e.printStackTrace();

        } catch (ExecutionException e) {

            // A start that fails inside the future ends here; isVideoClassConnected stays false
            // from the clear done before connecting.
            mHubProxy = null;
            e.printStackTrace();
        }

    }

    /**
     * Sends LeaveHub with the profile id string. Unlike JoinVideoHub, a null proxy does not start
     * a connection here; the call only logs and nothing is sent.
     */
    public static void LeaveVideoHub(String userProfileId) {

        if (mHubProxy != null) {
            // The future is not awaited; done or onError runs later, after this method has
            // returned.
            SignalRFuture<Void> signalRFuture2 = mHubProxy.invoke(LeaveHub, userProfileId)
                    .done(new Action<Void>() {
                        @Override
                        public void run(Void o) throws Exception {

                            Log.e("JoinVideoHub", "done ==>   " + userProfileId);
                        }
                    })
                    .onError(new ErrorCallback() {
                        @Override
                        public void onError(Throwable error) {
                            Log.e("JoinVideoHub", String.valueOf(error.getMessage()));
                        }
                    });

        } else {
            Log.e("JoinVideoHub ", "mHubProxy is null: " + userProfileId);
        }

    }

    /**
     * Sends JoinHub with the user id, profile id and role parsed as ints, plus the first name, all
     * read from saved preferences through the given context.
     */
    public static void JoinVideoHub(Context context) {

        try
        {
            // Integer.parseInt throws NumberFormatException on a missing or non-numeric
            // preference; the outer catch then clears both flags and nothing is sent.
            User_settings pref_settings = new User_settings();

            if (mHubProxy != null) {
                SignalRFuture<Void> signalRFuture2 = mHubProxy.invoke(JoinHub, Integer.parseInt(pref_settings.loadSavedPreferences_string(pref_settings.userId,context)),Integer.parseInt(pref_settings.loadSavedPreferences_string(pref_settings.userProfileId,context)),Integer.parseInt(pref_settings.loadSavedPreferences_string(pref_settings.user_role,context)), pref_settings.loadSavedPreferences_string(pref_settings.first_name,context))
                        .done(new Action<Void>() {
                            @Override
                            public void run(Void o) throws Exception {
                                Log.e("JoinVideoHub", "done==>   ");
                                isVideoJoinHubMethodConnected = true;
                            }
                        })
                        .onError(new ErrorCallback() {
                            @Override
                            public void onError(Throwable error) {
                                Log.e("JoinVideoHub", String.valueOf(error.getMessage()));
                                isVideoJoinHubMethodConnected = false;
                            }
                        });

            } else {
                // connect first, then retry the join with the stored context
                startVideoSignalR();
                // A fixed half-second pause on the calling thread, after a start that has already
                // blocked until it finished; an interrupt here lands in the outer catch.
                Thread.sleep(500);
                // Uses the static context, not the parameter. A failed start clears mHubProxy, so
                // the retry runs only after a successful start and does not recurse again.
                if (mHubProxy != null) JoinVideoHub(VideoHubConnection.context);
                // Also logged after a retry, whether or not the retry ran.
                Log.e("JoinVideoHub ", "mHubProxy is null: ");
            }
        } catch (Exception e) {
            // Any exception, including a failed parse or an interrupted sleep, marks both the
            // connection and the join as down, even if the connection itself started.
            isVideoClassConnected = false;
            isVideoJoinHubMethodConnected = false;
            e.printStackTrace();
        }

    }


    /**
     * Clears SignalRService.isCallReceived before sending, which marks this side as the caller.
     * OnVideoCallOpen later reads that flag to choose the id order. Sends from, to and appointment
     * id.
     */
    public static void OnCallInitiate(Context context, int fromUserId, int toUserId, int appointmentId) {

        if (mHubProxy != null) {
            SignalRService.isCallReceived = false;
            Log.e(TAG, "OnCallInitiate: from: " + fromUserId + " To: " + toUserId + " AppId: " + appointmentId);
            SignalRFuture<Void> signalRFuture2 = mHubProxy.invoke(OnCallInitiate, fromUserId, toUserId, appointmentId)
                    .done(new Action<Void>() {
                        @Override
                        public void run(Void o) throws Exception {
                            Log.e("OnCallInitiate", "done==>   ");
                        }
                    })
                    .onError(new ErrorCallback() {
                        @Override
                        public void onError(Throwable error) {
                            Log.e("OnCallInitiate", String.valueOf(error.getMessage()));
                        }
                    });
        } else {
            Log.e("OnCallInitiate ", "mHubProxy is null: ");
            // This start blocks the calling thread until it connects or fails.
            startVideoSignalR();

            // After a successful start, mHubProxy is non-null, so this recursion sends once and
            // stops; a failed start clears it and nothing is sent.
            if (mHubProxy != null) OnCallInitiate(context, fromUserId, toUserId, appointmentId);

        }

    }

    /**
     * Sends from, to, appointment id and the name string. Unlike OnCallInitiate, a null proxy here
     * does not reconnect; the cancel is logged and not sent.
     */
    public static void OnCallCancel(Context context, int fromUserId, int toUserId, int appointmentId, String strAppName) {
        if (mHubProxy != null) {
            Log.e(TAG, "OnCallCancel: "+fromUserId+" == "+toUserId+" == "+appointmentId +" == "+strAppName);
            SignalRFuture<Void> signalRFuture2 = mHubProxy.invoke(OnCallCancel, fromUserId, toUserId, appointmentId, strAppName)
                    .done(new Action<Void>() {
                        @Override
                        public void run(Void o) throws Exception {
                            Log.e("OnCallCancel", "done==>   ");
                        }
                    })
                    .onError(new ErrorCallback() {
                        @Override
                        public void onError(Throwable error) {
                            Log.e("OnCallCancel", String.valueOf(error.getMessage()));
                        }
                    });
        } else {
            Log.e("OnCallCancel ", "mHubProxy is null ");

        }
    }

    /**
     * Sends from, to and appointment id to OnCallAccept. With a null proxy, the accept is logged
     * and not sent, and no reconnect is tried.
     */
    public static void onAcceptCall(int fromUserId, int toUserId, int appointmentId) {
        if (mHubProxy != null) {
            Log.e(TAG, "onAcceptCall: "+fromUserId+" == "+toUserId+" == "+appointmentId);
            SignalRFuture<Void> signalRFuture2 = mHubProxy.invoke(OnCallAccept, fromUserId, toUserId, appointmentId)
                    .done(new Action<Void>() {
                        @Override
                        public void run(Void o) throws Exception {
                            Log.e("OnCallAccept", "done==>   ");
                        }
                    })
                    .onError(new ErrorCallback() {
                        @Override
                        public void onError(Throwable error) {
                            Log.e("OnCallAccept", String.valueOf(error.getMessage()));
                        }
                    });

        } else {
            Log.e("OnCallAccept ", "mHubProxy is null: ");

        }
    }

    /**
     * Both terminate sends are fired without waiting, so their done logs can appear in either
     * order. For example, from=5 and to=9 sends (5, 9, …) and then (9, 5, …), with the same
     * appointment, minutes, isMe and expId.
     */
    public static void OnCallTerminate(int fromUserId, int toUserId, int appointmentId, int min, boolean isMe, int expId) {
        if (mHubProxy != null) {

            Log.e(TAG, "OnCallTerminate: "+fromUserId+" == "+toUserId+" == "+appointmentId +" == "+min+" "+isMe+" == "+expId);
            SignalRFuture<Void> signalRFuture2 = mHubProxy.invoke(OnCallTerminate, fromUserId, toUserId, appointmentId, min, isMe, expId)
                    .done(new Action<Void>() {
                        @Override
                        public void run(Void o) throws Exception {
                            Log.e("OnCallTerminate", "done==>   ");
                        }
                    })
                    .onError(new ErrorCallback() {
                        @Override
                        public void onError(Throwable error) {
                            Log.e("OnCallTerminate", String.valueOf(error.getMessage()));
                        }
                    });


            // same notification again with sender and receiver swapped
            SignalRFuture<Void> signalRFuture3 = mHubProxy.invoke(OnCallTerminate, toUserId, fromUserId, appointmentId, min, isMe, expId)
                    .done(new Action<Void>() {
                        @Override
                        public void run(Void o) throws Exception {
                            Log.e("OnCallTerminate", "done==>   ");
                        }
                    })
                    .onError(new ErrorCallback() {
                        @Override
                        public void onError(Throwable error) {
                            Log.e("OnCallTerminate", String.valueOf(error.getMessage()));
                        }
                    });


        } else {
            Log.e("OnCallTerminate ", "mHubProxy is null: ");

        }
    }


    /**
     * Example with from=3 and to=7: if isCallReceived is false, the hub gets (7, 3) and then (3,
     * 7), and the flag ends false. If it is true, the hub gets (3, 7) once and the flag stays
     * true.
     */
    public static void OnVideoCallOpen(int fromUserId, int toUserId) {
        if (mHubProxy != null) {
            Log.e(TAG, "OnVideoCallOpen: "+fromUserId+" == "+toUserId);
            // when the call was not received here, the ids are sent in reverse order
            if(!SignalRService.isCallReceived) {
                SignalRFuture<Void> signalRFuture2 = mHubProxy.invoke(OnVideoCallOpen, toUserId, fromUserId)
                        .done(new Action<Void>() {
                            @Override
                            public void run(Void o) throws Exception {
                                Log.e("OnVideoCallOpen", "done==>   ");
                            }
                        })
                        .onError(new ErrorCallback() {
                            @Override
                            public void onError(Throwable error) {
                                Log.e("OnVideoCallOpen", String.valueOf(error.getMessage()));
                            }
                        });

                // Keeps the flag false so the check below makes the extra from→to send.
                SignalRService.isCallReceived=false;
            }else {
                SignalRFuture<Void> signalRFuture2 = mHubProxy.invoke(OnVideoCallOpen, fromUserId, toUserId)
                        .done(new Action<Void>() {
                            @Override
                            public void run(Void o) throws Exception {
                                Log.e("OnVideoCallOpen", "done==>   ");
                            }
                        })
                        .onError(new ErrorCallback() {
                            @Override
                            public void onError(Throwable error) {
                                Log.e("OnVideoCallOpen", String.valueOf(error.getMessage()));
                            }
                        });

            }


            // This send runs only after the first branch, so the hub gets from→to once in either
            // case, plus to→from when the call was not received here.
            if (!SignalRService.isCallReceived) {
            SignalRFuture<Void> signalRFuture = mHubProxy.invoke(OnVideoCallOpen, fromUserId, toUserId)
                    .done(new Action<Void>() {
                        @Override
                        public void run(Void o) throws Exception {
                            Log.e("OnVideoCallOpen", "done==>   ");
                        }
                    })
                    .onError(new ErrorCallback() {
                        @Override
                        public void onError(Throwable error) {
                            Log.e("OnVideoCallOpen", String.valueOf(error.getMessage()));
                        }
                    });
            }

        } else {
            Log.e(TAG, "OnVideoCallOpen:  HubProxy is null");
        }
    }

    /**
     * Sends from, to, appointment id and the reason text to OnCallReject. With a null proxy, the
     * rejection is only logged and no reconnect is tried.
     */
    public static void OnCallReject(int fromId, int toId, int appointmentId, String strRejectReason) {

        if (mHubProxy != null) {
            Log.e(TAG, "OnCallReject: "+fromId+" == "+toId+" == "+appointmentId +" == "+strRejectReason);
            SignalRFuture<Void> signalRFuture2 = mHubProxy.invoke(OnCallReject, fromId, toId, appointmentId, strRejectReason)
                    .done(new Action<Void>() {
                        @Override
                        public void run(Void o) throws Exception {
                            Log.e("OnCallReject", "done==>   ");
                        }
                    })
                    .onError(new ErrorCallback() {
                        @Override
                        public void onError(Throwable error) {
                            Log.e("OnCallReject", String.valueOf(error.getMessage()));
                        }
                    });
        } else {
            Log.e("OnCallReject ", "mHubProxy is null ");

        }
    }

}
