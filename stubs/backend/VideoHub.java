/*
 * Part of the backend stand-in (not the real service): the real-time hub the app's SignalR client
 * talks to (presence on "OnlineHub", call signalling on "VideoCallHub"), the video sessions and
 * tokens the call screen connects with, and the endpoints around a call (video key, treatment
 * advice, payment question, the patient's video history).
 *
 * SignalR 2 wire protocol, the subset signalr4j 2.0.4 speaks over server-sent events (protocol 1.3),
 * under SU_BASE_URL + "/signalr/":
 *   GET  negotiate?clientProtocol=1.3&connectionData=[{"name":"<hub>"}]
 *        -> {"Url","ConnectionToken","ConnectionId","KeepAliveTimeout":20,"DisconnectTimeout",
 *            "TryWebSockets":false,"ProtocolVersion":"1.3"} (the idle "{}" below beats
 *            the client's heartbeat monitor).
 *   GET  connect|reconnect?transport=serverSentEvents&connectionToken=..  (Accept: text/event-stream)
 *        -> an open stream: "data: initialized\n\n", then one "data: {"C":"<n>","M":[<message>]}\n\n"
 *           per hub message {"H":hub,"M":method,"A":[...]}, and "data: {}\n\n" every 5 s while idle
 *           (the client ignores an empty object; a failed write ends the stream).
 *   POST send?...&connectionToken=..  body data={"I":"<n>","H":hub,"M":method,"A":[...]}
 *        -> {"I":"<n>"} or {"I":"<n>","R":result}, or {"I":"<n>","E":"There was an error invoking
 *           Hub method '<hub>.<method>'."} (the client hands this reply to its received handler too).
 *   POST abort?...&connectionToken=..  -> ends the stream and drops the connection's presence.
 *
 * Hub methods (arguments as the app sends them; profile ids are users.Id):
 *   OnlineHub.JoinOnlineHub(userId, profileId, role, name): the newest joining connection is the
 *     user's; users.Online = true; NotifyUserOnline [{"UserProfileId":"<id>"}] to every other online
 *     user, and one per other online user to the joiner. LeaveOnlineHub("<id>"): users.Online =
 *     false, NotifyUserOffline to the others. IsUserOnlineApp(id) -> "true"/"false".
 *   VideoCallHub.JoinHub(userId, profileId, role, name) / LeaveHub("<id>"): reachable for calls.
 *     OnCallInitiate(from, to, appointmentId): an error result when "to" has not joined, else
 *       NotifyCallInitiate [fromParty, toParty, appointmentId] to "to".
 *     OnCallAccept(callee, caller, appointmentId): a calls row (its Id is the conversation id) and a
 *       video session; NotifyStartCall [callerParty, calleeParty, conversationId, appointmentId,
 *       "<token of the receiver>", "<sessionId>"] to both.
 *     OnCallReject(callee, caller, appointmentId, role): NotifyCallReject to the caller.
 *     OnCallCancel(caller, callee, appointmentId, role): NotifyCallCancel to the callee.
 *     OnVideoCallOpen(a, b): once both parties of the running call have sent it, NotifyTimerStart
 *       to both (once per call).
 *     OnCallTerminate(from, to, conversationId, seconds, isMe, appointmentId): the first one ends
 *       the call (EndedOn, Seconds); each one sends NotifyCallTerminate to "to".
 *   A party is {"UserProfileId":"<id>","UserName":"<first last>","UserProfileImage":"<users.TumbImagePath>"}.
 *
 * Video sessions (read by the video SDK stand-in, com.opentok.android, in this same JVM): the API key
 * is per server (commonapi/GetOpenTokSessionKey Data.ClientId); a session id is "1_<apiKey>_<n>" and
 * a token is "T1==" + base64("<sessionId>&<profileId>").
 *
 * Table this file owns:
 *   calls: Id (the conversation id), DoctorId, PatientId (users.Id of the parties, by RoleId),
 *     AppointmentId (int), SessionId, StartedOn, EndedOn (ISO "yyyy-MM-dd'T'HH:mm:ss"; EndedOn "" while
 *     the call runs), Opened<profileId> (bool, once that party's call screen has sent OnVideoCallOpen),
 *     TimerStarted (bool), Seconds (int: the terminate's count, then the advice's
 *     Duration), Diagnosis, Medications, Recommendations, Instruction ("" until
 *     PhysicianApi/SaveTreatmentAdvice), Payment ("" until PaymentAPI/InitPayment: "yes"/"no"/"cancel").
 *   History rows (GetPatientVideoHistory here; GetVideoHistoryByDoctor alike in PhysicianPracticeApi)
 *   are {"Id":"<calls.Id>","Name":"<other party>","CallDuration":"HH:mm:ss","StartCallTime":
 *   "M/d/yyyy  h:mma" (two spaces, so the parser's split at the last space gives date and time),
 *   "treatmentAdvice":[{"Diagnosis","Instructions","Medications","Recommendations"}] or []}: see
 *   historyRow below.
 * Written on other areas' tables: users.Online; appointments.CallStatus ("Charged", "Completed" or
 *   "Cancelled") and appointments.Charge (the Fees when charged, else 0) by InitPayment.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

class VideoHub {
    /** The history rows' StartCallTime, both parties' (see above). */
    static final String START_TIME = "M/d/yyyy  h:mma";

    /** One client connection: its token, the hub it named, the user who joined through it, its stream. */
    static class Conn {
        final String id = UUID.randomUUID().toString(), token = UUID.randomUUID().toString();
        String hub, profile;
        int messageId;
        volatile boolean closed;
        final BlockingQueue<String> out = new LinkedBlockingQueue<>();
    }

    /** A hub method that fails, as the real hub reports an exception. */
    static class HubError extends Exception {
    }

    final BackendServer s;
    final Db db;
    final String apiKey;
    final Map<String, Conn> byToken = new ConcurrentHashMap<>();
    final Map<String, Conn> online = new HashMap<>(), video = new HashMap<>();

    static void register(BackendServer s) {
        new VideoHub(s);
    }

    VideoHub(BackendServer s) {
        this.s = s;
        this.db = s.db;
        this.apiKey = String.valueOf(46000000 + db.nextId());
        s.http().createContext("/signalr/", this::signalr);

        s.route("commonapi/GetOpenTokSessionKey", req -> BackendServer.ok(new JSONObject().put("ClientId", apiKey)));

        s.route("PhysicianApi/SaveTreatmentAdvice", req -> {
            JSONObject call = db.find("calls", "Id", req.str("ConversationId"));
            if (call == null) {
                call = db.insert("calls", new JSONObject().put("DoctorId", req.json.optInt("DoctoruserProfileId"))
                        .put("PatientId", req.json.optInt("PatientUserProfileId")).put("AppointmentId", req.json.optInt("AppointmentId"))
                        .put("SessionId", "").put("StartedOn", Db.now()).put("EndedOn", Db.now()).put("Payment", ""));
            }
            call.put("Diagnosis", req.str("Diagnosis")).put("Medications", req.str("Medications"))
                    .put("Recommendations", req.str("Recommendations")).put("Instruction", req.str("Instructions"))
                    .put("Seconds", req.json.optInt("Duration", call.optInt("Seconds")));
            return BackendServer.status(1, "Treatment advice saved successfully.");
        });

        s.route("PaymentAPI/InitPayment", req -> {
            String status = req.str("status");
            JSONObject call = null;
            for (JSONObject c : db.where("calls", "AppointmentId", req.str("appointmentId"))) call = c;
            if (call != null) call.put("Payment", status);
            JSONObject appointment = db.find("appointments", "Id", req.str("appointmentId"));
            if (appointment != null) {
                appointment.put("CallStatus", "yes".equals(status) ? "Charged" : "no".equals(status) ? "Completed" : "Cancelled")
                        .put("Charge", "yes".equals(status) ? appointment.optDouble("Fees", 0) : 0);
            }
            if (call == null && appointment == null) return BackendServer.status(0, "No such appointment.");
            return BackendServer.status(1, "yes".equals(status) ? "Payment requested from the patient."
                    : "no".equals(status) ? "Call closed without payment." : "Payment cancelled.");
        });

        s.route("Historyapi/GetPatientVideoHistory", req ->
                BackendServer.ok(history(req, "PatientId", req.str("PatientId"), "DoctorId")));
    }

    // ---- the history lists -------------------------------------------------------------------

    /** The calls of one party, newest first, filtered by the other party's name and the date range, one page. */
    JSONArray history(BackendServer.Req req, String field, String profileId, String otherField) throws Exception {
        String name = req.json.optString("Name").toLowerCase(Locale.ROOT);
        Date from = Db.day(req.json.optString("FromDate")), to = Db.day(req.json.optString("ToDate"));
        if (to != null) to = new Date(to.getTime() + 86400000L);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject call : db.where("calls", field, profileId)) {
            Date started = Db.iso(call.getString("StartedOn"));
            if (from != null && started.before(from) || to != null && !started.before(to)) continue;
            if (!userName(call.optString(otherField)).toLowerCase(Locale.ROOT).contains(name)) continue;
            rows.add(0, call);
        }
        // pageIndex is 0, or the Id of the first row of the last page (plus one on a scroll load).
        int pageSize = req.json.optInt("pageSize", 10), start = 0, cursor = req.json.optInt("pageIndex");
        for (int i = 0; cursor > 0 && i < rows.size(); i++) {
            int id = rows.get(i).getInt("Id");
            if (id == cursor || id == cursor - 1) start = i + pageSize;
        }
        JSONArray out = new JSONArray();
        for (int i = start; i < rows.size() && i < start + pageSize; i++) out.put(historyRow(rows.get(i), otherField));
        return out;
    }

    JSONObject historyRow(JSONObject call, String otherField) throws Exception {
        int secs = call.optInt("Seconds");
        JSONArray advice = new JSONArray();
        if (!call.optString("Medications").isEmpty()) {
            advice.put(new JSONObject().put("Diagnosis", call.optString("Diagnosis")).put("Instructions", call.optString("Instruction"))
                    .put("Medications", call.optString("Medications")).put("Recommendations", call.optString("Recommendations")));
        }
        return new JSONObject().put("Id", String.valueOf(call.getInt("Id"))).put("Name", userName(call.optString(otherField)))
                .put("CallDuration", String.format(Locale.US, "%02d:%02d:%02d", secs / 3600, secs % 3600 / 60, secs % 60))
                .put("StartCallTime", Db.fmt(Db.iso(call.getString("StartedOn")), START_TIME))
                .put("treatmentAdvice", advice);
    }

    // ---- the SignalR transport -----------------------------------------------------------------

    private void signalr(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String op = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> q = new HashMap<>();
            BackendServer.form(ex.getRequestURI().getRawQuery(), q);
            if (op.equals("negotiate")) {
                Conn c = new Conn();
                c.hub = new JSONArray(q.get("connectionData")).getJSONObject(0).getString("name");
                byToken.put(c.token, c);
                reply(ex, 200, new JSONObject().put("Url", "/signalr").put("ConnectionToken", c.token).put("ConnectionId", c.id)
                        .put("KeepAliveTimeout", 20.0).put("DisconnectTimeout", 30.0).put("TryWebSockets", false)
                        .put("ProtocolVersion", "1.3").put("TransportConnectTimeout", 5.0).put("LongPollDelay", 0.0).toString());
                return;
            }
            Conn c = byToken.get(q.get("connectionToken"));
            if (c == null || c.closed) {
                reply(ex, 404, "unknown connection");
            } else if (op.equals("connect") || op.equals("reconnect")) {
                stream(ex, c);
            } else if (op.equals("send")) {
                Map<String, String> body = new HashMap<>();
                BackendServer.form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), body);
                reply(ex, 200, invoke(c, new JSONObject(body.get("data"))).toString());
            } else if (op.equals("abort")) {
                c.closed = true;
                byToken.remove(c.token);
                synchronized (db) {
                    if (c.profile != null && online.get(c.profile) == c) leaveOnline(c.profile);
                    if (c.profile != null && video.get(c.profile) == c) video.remove(c.profile);
                }
                reply(ex, 200, "");
            } else {
                reply(ex, 404, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, String.valueOf(e));
        }
    }

    /** The server-sent-events stream of one connection; returns when the client or the server goes away. */
    private void stream(HttpExchange ex, Conn c) throws Exception {
        ex.getResponseHeaders().set("Content-Type", "text/event-stream");
        ex.sendResponseHeaders(200, 0);
        try (OutputStream os = ex.getResponseBody()) {
            os.write("data: initialized\n\n".getBytes(StandardCharsets.UTF_8));
            os.flush();
            while (!c.closed) {
                String message = c.out.poll(5, TimeUnit.SECONDS);
                os.write(("data: " + (message == null ? "{}" : message) + "\n\n").getBytes(StandardCharsets.UTF_8));
                os.flush();
            }
        } catch (IOException gone) {
            // the client closed the stream or the server stopped
        }
    }

    private JSONObject invoke(Conn c, JSONObject call) throws Exception {
        JSONObject result = new JSONObject().put("I", call.getString("I"));
        String hub = call.getString("H"), method = call.getString("M");
        try {
            Object r;
            synchronized (db) {
                r = "onlinehub".equalsIgnoreCase(hub) ? online(c, method, call.getJSONArray("A"))
                        : video(c, method, call.getJSONArray("A"));
            }
            if (r != null) result.put("R", r);
        } catch (HubError e) {
            result.put("E", "There was an error invoking Hub method '" + hub.toLowerCase(Locale.ROOT) + "." + method + "'.");
        }
        return result;
    }

    /** Queues one hub message on the connection's stream. */
    private void push(Conn c, String method, JSONArray args) {
        if (c == null) return;
        try {
            String hub = "onlinehub".equalsIgnoreCase(c.hub) ? "OnlineHub" : "VideoCallHub";
            JSONObject m = new JSONObject().put("H", hub).put("M", method).put("A", args);
            synchronized (c) {
                c.out.add(new JSONObject().put("C", String.valueOf(++c.messageId)).put("M", new JSONArray().put(m)).toString());
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- OnlineHub -----------------------------------------------------------------------------

    private Object online(Conn c, String method, JSONArray a) throws Exception {
        switch (method) {
            case "JoinOnlineHub":
                c.profile = a.get(1).toString();
                online.put(c.profile, c);
                setOnline(c.profile, true);
                for (Map.Entry<String, Conn> e : online.entrySet()) {
                    if (e.getKey().equals(c.profile)) continue;
                    push(e.getValue(), "NotifyUserOnline", presence(c.profile));
                    push(c, "NotifyUserOnline", presence(e.getKey()));
                }
                return null;
            case "LeaveOnlineHub":
                leaveOnline(a.get(0).toString());
                return null;
            case "IsUserOnlineApp":
                return String.valueOf(online.containsKey(a.get(0).toString()));
            default:
                throw new HubError();
        }
    }

    private void leaveOnline(String profile) throws Exception {
        if (online.remove(profile) == null) return;
        setOnline(profile, false);
        for (Conn other : online.values()) push(other, "NotifyUserOffline", presence(profile));
    }

    private void setOnline(String profile, boolean on) throws Exception {
        JSONObject user = db.find("users", "Id", profile);
        if (user != null) user.put("Online", on);
    }

    private static JSONArray presence(String profile) throws Exception {
        return new JSONArray().put(new JSONObject().put("UserProfileId", profile));
    }

    // ---- VideoCallHub --------------------------------------------------------------------------

    private Object video(Conn c, String method, JSONArray a) throws Exception {
        switch (method) {
            case "JoinHub":
                c.profile = a.get(1).toString();
                video.put(c.profile, c);
                return null;
            case "LeaveHub":
                video.remove(a.get(0).toString());
                return null;
            case "OnCallInitiate": {
                String from = a.get(0).toString(), to = a.get(1).toString();
                if (!video.containsKey(to)) throw new HubError();
                push(video.get(to), "NotifyCallInitiate", new JSONArray().put(party(from)).put(party(to)).put(a.getInt(2)));
                return null;
            }
            case "OnCallAccept": {
                String callee = a.get(0).toString(), caller = a.get(1).toString();
                boolean callerIsDoctor = CareApi.isRole(db, caller, "2");
                JSONObject call = db.insert("calls", new JSONObject().put("DoctorId", a.getInt(callerIsDoctor ? 1 : 0))
                        .put("PatientId", a.getInt(callerIsDoctor ? 0 : 1)).put("AppointmentId", a.getInt(2))
                        .put("StartedOn", Db.now()).put("EndedOn", "").put("TimerStarted", false).put("Seconds", 0)
                        .put("Diagnosis", "").put("Medications", "").put("Recommendations", "").put("Instruction", "").put("Payment", ""));
                String session = "1_" + apiKey + "_" + call.getInt("Id");
                call.put("SessionId", session);
                for (String receiver : new String[]{caller, callee}) {
                    push(video.get(receiver), "NotifyStartCall", new JSONArray().put(party(caller)).put(party(callee))
                            .put(call.getInt("Id")).put(a.getInt(2)).put(token(session, receiver)).put(session));
                }
                return null;
            }
            case "OnCallReject":
                push(video.get(a.get(1).toString()), "NotifyCallReject", new JSONArray().put(party(a.get(0).toString())).put(party(a.get(1).toString())).put(a.getInt(2)));
                return null;
            case "OnCallCancel":
                push(video.get(a.get(1).toString()), "NotifyCallCancel", new JSONArray().put(party(a.get(0).toString())).put(party(a.get(1).toString())).put(a.getInt(2)));
                return null;
            case "OnVideoCallOpen": {
                JSONObject call = runningCall(a.get(0).toString(), a.get(1).toString());
                if (call == null || c.profile == null) return null;
                call.put("Opened" + c.profile, true);
                String doctor = call.getString("DoctorId"), patient = call.getString("PatientId");
                if (call.optBoolean("Opened" + doctor) && call.optBoolean("Opened" + patient) && !call.getBoolean("TimerStarted")) {
                    call.put("TimerStarted", true);
                    for (String p : new String[]{doctor, patient}) {
                        push(video.get(p), "NotifyTimerStart", new JSONArray().put(party(doctor)).put(party(patient)));
                    }
                }
                return null;
            }
            case "OnCallTerminate": {
                JSONObject call = db.find("calls", "Id", a.get(2));
                if (call != null && call.getString("EndedOn").isEmpty()) call.put("EndedOn", Db.now()).put("Seconds", a.getInt(3));
                push(video.get(a.get(1).toString()), "NotifyCallTerminate", new JSONArray().put(party(a.get(0).toString())).put(party(a.get(1).toString())).put(a.get(2)));
                return null;
            }
            default:
                throw new HubError();
        }
    }

    /** The newest call between the two that has not ended. */
    private JSONObject runningCall(String a, String b) {
        JSONObject found = null;
        for (JSONObject call : db.table("calls")) {
            String d = call.optString("DoctorId"), p = call.optString("PatientId");
            if (call.optString("EndedOn").isEmpty() && (d.equals(a) && p.equals(b) || d.equals(b) && p.equals(a))) found = call;
        }
        return found;
    }

    private JSONObject party(String profile) throws Exception {
        JSONObject user = db.find("users", "Id", profile);
        return new JSONObject().put("UserProfileId", profile).put("UserName", userName(profile))
                .put("UserProfileImage", user == null ? "" : user.optString("TumbImagePath"));
    }

    private String userName(String profile) {
        return Db.name(db.find("users", "Id", profile));
    }

    static String token(String session, String profile) {
        return "T1==" + Base64.getEncoder().encodeToString((session + "&" + profile).getBytes(StandardCharsets.UTF_8));
    }

    // ---- plumbing ------------------------------------------------------------------------------

    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
