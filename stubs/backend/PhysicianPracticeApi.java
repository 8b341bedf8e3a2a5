/*
 * Part of the backend stand-in (not the real service): the doctor's practice (dashboard, profile and
 * specialities, calendar slots, own appointments, patients, video history, diagnosis-code search).
 *
 * Tables and fields this file writes (readers: re-read this comment):
 *   users (owner accounts) - the doctor row holds the profile under the keys login's
 *     Data.PhysicianDetail gives back (DoctorSignInParser): FirstName, LastName, Email, ContactNumber,
 *     PhyGender, Address1, ZipCode, DateofBirth ("M/d/yyyy"), City, State (name), StateId (state
 *     Abbreviation), TimeZone (time zone Name), MasterCode (time zone Abbreviation), NPI,
 *     TumbImagePath ("/files/..."). UpdatePhysician / UpdatePhysicianImage write these
 *     (UpdatePhysicianImage serves patients too: json UserId is any user's UserProfileId).
 *   specialities (owner doctor; sign-up may insert the first one): Id, DoctorId (= users.Id of the
 *     doctor), SpecialityId (the master speciality's Abbreviation), Speciality (its Name), Expierence.
 *     Login's Data.DoctorSpeciality[] = rows(DoctorId = users.Id) with exactly these keys.
 *   slots (owner doctor): Id, DoctorId (users.Id), Start, End (ISO "yyyy-MM-dd'T'HH:mm:ss"), Booked.
 *     CreateSlots makes 30-minute slots. A booked slot is one with an appointment (SlotId) whose
 *     Status is not "Reject"; Booked mirrors that for readers.
 *   blocks (owner doctor): Id, DoctorId, PatientId (both users.Id): the doctor blocked that patient.
 *   appointments (owner find/book) - Decline sets Status "Reject" and DeclineReason.
 * Reads: appointments, calls, questions, careteam, users.
 * Master list (master.json): "diagnosisCodes" [{DiagnosisCode, ShortDescription, LongDescription,
 * Hierarchy}] for the ICD-10 search "billingCodes" (GET OrthoApi/billingCodes).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

class PhysicianPracticeApi {
    /** Date(String)-parseable, as the dashboard and CalenderView need: "3/5/2024 10:00:00 AM". */
    static final String LONG = "M/d/yyyy h:mm:ss a";
    /** date, time, AM/PM: the three tokens the appointment lists split on. */
    static final String LIST = "MM/dd/yyyy hh:mm a";
    static final int SLOT_MINUTES = 30;
    static final int PAGE = 10;

    static void register(BackendServer s) {
        Db db = s.db;

        s.route("AccountApi/GetDoctorDashboardCountStatus", r -> {
            JSONObject doc = user(db, r.str("UserProfileId"));
            if (doc == null) return BackendServer.status(0, "Doctor not found");
            Date now = new Date();
            int passed = 0;
            JSONArray upcoming = new JSONArray();
            List<JSONObject> mine = sorted(ofDoctor(db, "appointments", doc), true);
            for (JSONObject a : mine) {
                Date end = Db.iso(a.optString("End"));
                if (end != null && end.before(now)) passed++;
                else if (!"Reject".equalsIgnoreCase(a.optString("Status"))) {
                    JSONObject p = user(db, a.optString("PatientId"));
                    upcoming.put(PatientRecordsApi.upcomingRow(a, p, doc, Db.name(p)));
                }
            }
            return BackendServer.ok(new JSONObject()
                    .put("PatientListCount", patients(db, doc).size())
                    .put("PasedAppointmentCount", passed)
                    .put("VideoCallCount", ofDoctor(db, "calls", doc).size())
                    .put("UnreadAppointmentCount", upcoming.length())
                    .put("QuestionCount", ofDoctor(db, "questions", doc).size())
                    .put("Upcommingappointment", upcoming));
        });

        s.route("AppointmentApi/DeclineAppointmentByDoctor", r -> {
            JSONObject doc = user(db, r.str("UserProfileId"));
            JSONObject a = db.find("appointments", "Id", r.str("AppointmentId"));
            if (doc == null || a == null || !isDoctor(doc, a.optString("DoctorId")))
                return BackendServer.status(0, "Appointment not found");
            a.put("Status", "Reject").put("DeclineReason", r.str("DeclineReason"));
            JSONObject slot = db.find("slots", "Id", a.optString("SlotId"));
            if (slot != null) slot.put("Booked", false);
            System.out.println("[mail] to patient " + a.optString("PatientId") + ": appointment " + a.optString("Id")
                    + " declined: " + r.str("DeclineReason"));
            return BackendServer.status(1, "Appointment declined successfully");
        });

        s.route("AppointmentApi/GetCalender", r -> {
            JSONObject doc = user(db, r.str("UserProfileId"));
            if (doc == null) return BackendServer.status(0, "Doctor not found");
            Date from = Db.day(r.str("start")), to = Db.day(r.str("end"));
            if (from == null || to == null) return BackendServer.status(0, "Invalid date range");
            to = addDays(to, 1);
            List<JSONObject> slots = new ArrayList<>();
            for (JSONObject slot : db.where("slots", "DoctorId", doc.optString("Id"))) {
                Date start = Db.iso(slot.optString("Start"));
                if (start != null && !start.before(from) && start.before(to)) slots.add(slot);
            }
            slots.sort(Comparator.comparing(o -> o.optString("Start")));
            JSONArray days = new JSONArray();
            JSONObject dayEntry = null;
            String current = null;
            for (JSONObject slot : slots) {
                Date start = Db.iso(slot.optString("Start")), end = Db.iso(slot.optString("End"));
                String dayKey = slot.optString("Start").substring(0, 10);
                if (!dayKey.equals(current)) {
                    current = dayKey;
                    dayEntry = new JSONObject().put("Date", Db.fmt(startOfDay(start), LONG)).put("AppointmentsModel", new JSONArray());
                    days.put(dayEntry);
                }
                JSONObject a = booking(db, slot);
                JSONObject p = a == null ? null : user(db, a.optString("PatientId"));
                dayEntry.getJSONArray("AppointmentsModel").put(new JSONObject()
                        .put("Duration", String.valueOf((end.getTime() - start.getTime()) / 60000))
                        .put("Name", Db.name(p))
                        .put("DateFrom", Db.fmt(start, LONG))
                        .put("DateTo", Db.fmt(end, LONG))
                        .put("appointmentid", a == null ? slot.optString("Id") : a.optString("Id"))
                        .put("patientimage", p == null ? "" : p.optString("TumbImagePath"))
                        .put("description", a == null ? "" : a.optString("Description"))
                        .put("status", a == null ? "Available" : a.optString("Status")));
            }
            return BackendServer.ok(days);
        });

        s.route("AppointmentApi/CreateSlots", r -> {
            JSONObject doc = user(db, r.str("UserProfileId"));
            Date first = Db.day(r.str("Startdate")), last = Db.day(r.str("Enddate"));
            Date t0 = Db.parse(r.str("morningstarttime"), "M/d/yyyy hh:mm a"), t1 = Db.parse(r.str("morningEndtime"), "M/d/yyyy hh:mm a");
            if (doc == null || first == null || last == null || t0 == null || t1 == null)
                return BackendServer.status(0, "Invalid slot request");
            int fromMin = minutes(t0), toMin = minutes(t1);
            if (toMin <= fromMin || last.before(first)) return BackendServer.status(0, "Select correct date and time");
            Date now = new Date();
            int made = 0;
            for (Date d = first; !d.after(last); d = addDays(d, 1)) {
                for (int m = fromMin; m + SLOT_MINUTES <= toMin; m += SLOT_MINUTES) {
                    Date start = new Date(d.getTime() + m * 60000L), end = new Date(start.getTime() + SLOT_MINUTES * 60000L);
                    if (start.before(now) || overlaps(db, doc, start, end)) continue;
                    db.insert("slots", new JSONObject().put("DoctorId", doc.optString("Id"))
                            .put("Start", Db.fmt(start, Db.ISO)).put("End", Db.fmt(end, Db.ISO)).put("Booked", false));
                    made++;
                }
            }
            if (made == 0) return BackendServer.status(0, "No new slot: the time has passed or is already available");
            return BackendServer.status(1, made + " slots created successfully");
        });

        s.route("AppointmentApi/RemoveSlotsAvailibilty", r -> {
            JSONObject slot = db.find("slots", "Id", r.str("AppointmentId"));
            if (slot == null) return BackendServer.status(0, "Slot not found");
            if (booking(db, slot) != null) return BackendServer.status(0, "This slot is booked");
            db.table("slots").remove(slot);
            return BackendServer.status(1, "Availability removed successfully");
        });

        s.route("PhysicianApi/UpdateSpacility", r -> {
            JSONObject doc = user(db, r.str("DoctorId"));
            String code = r.str("SpecialityId");
            String specName = specialityName(db, code);
            if (doc == null || specName == null) return BackendServer.status(0, "Select a valid speciality");
            JSONObject row = "0".equals(r.str("Id")) ? null : db.find("specialities", "Id", r.str("Id"));
            if (row == null) row = db.insert("specialities", new JSONObject().put("DoctorId", doc.optString("Id")));
            row.put("SpecialityId", code).put("Speciality", specName).put("Expierence", r.str("Expierence"));
            return BackendServer.ok(row).put("Message", "Speciality saved successfully");
        });

        s.route("PhysicianApi/DeleteSpacility", r -> {
            JSONObject row = db.find("specialities", "Id", r.str("Id"));
            if (row == null) return BackendServer.status(0, "Speciality not found");
            db.table("specialities").remove(row);
            return BackendServer.status(1, "Speciality deleted successfully");
        });

        s.route("PhysicianApi/UpdatePhysician", r -> {
            JSONObject doc = user(db, r.str("DoctorId"));
            if (doc == null) return BackendServer.status(0, "Doctor not found");
            JSONObject other = AccountsApi.user(db, r.str("Email"));
            if (other != null && other != doc) return BackendServer.status(0, "Email already registered");
            for (String k : new String[]{"FirstName", "LastName", "Email", "ContactNumber", "PhyGender", "Address1", "ZipCode",
                    "DateofBirth", "City", "State", "StateId", "TimeZone", "MasterCode", "NPI"}) {
                if (r.str(k) != null) doc.put(k, r.str(k));
            }
            return BackendServer.status(1, "Profile updated successfully");
        });

        s.route("PhysicianApi/UpdatePhysicianImage", r -> {
            JSONObject doc = user(db, r.str("UserId"));
            byte[] img = r.files.get("userfile");
            if (doc == null || img == null) return BackendServer.status(0, "No image received");
            String path = s.saveFile(r.fileNames.get("userfile"), img);
            doc.put("TumbImagePath", path).put("ImagePath", path);
            return BackendServer.ok(new JSONArray().put(path)).put("Message", "Profile picture updated successfully");
        });

        s.route("PhysicianApi/MyAppointment", r -> {
            JSONObject doc = user(db, r.str("UserProfileId"));
            if (doc == null) return BackendServer.status(0, "Doctor not found");
            String nameFilter = AccountsApi.opt(r, "Name").trim().toLowerCase(Locale.ROOT);
            String status = AccountsApi.opt(r, "AppointmentStatus").trim();
            Date from = Db.day(r.str("FromDate")), to = Db.day(r.str("ToDate"));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject a : sorted(ofDoctor(db, "appointments", doc), false)) {
                Date start = Db.iso(a.optString("Start")), end = Db.iso(a.optString("End"));
                JSONObject p = user(db, a.optString("PatientId"));
                if (!Db.name(p).toLowerCase(Locale.ROOT).contains(nameFilter)) continue;
                if (!Db.matchesStatus(status, a.optString("Status"), start, end)) continue;
                if (from != null && to != null && (start.before(from) || !start.before(addDays(to, 1)))) continue;
                rows.add(new JSONObject().put("PatientName", Db.name(p)).put("AppointmentStatus", a.optString("Status"))
                        .put("AppointmentStart", Db.fmt(start, LIST)).put("AppointmentEnd", Db.fmt(end, LIST))
                        .put("AppointmentId", a.optString("Id")).put("Description", a.optString("Description")));
            }
            return BackendServer.ok(Db.array(Db.page(rows, r.json.optInt("pageIndex", 1), PAGE)));
        });

        s.route("PhysicianApi/GetPatienList", r -> {
            JSONObject doc = user(db, r.str("DoctorId"));
            if (doc == null) return BackendServer.status(0, "Doctor not found");
            String nameFilter = AccountsApi.opt(r, "PatientName").trim().toLowerCase(Locale.ROOT);
            List<JSONObject> rows = new ArrayList<>();
            for (String pid : patients(db, doc)) {
                JSONObject p = user(db, pid);
                if (p == null || !Db.name(p).toLowerCase(Locale.ROOT).contains(nameFilter)) continue;
                rows.add(new JSONObject().put("FirstName", p.optString("FirstName")).put("LastName", p.optString("LastName"))
                        .put("TumbImagePath", p.optString("TumbImagePath")).put("UserProfileId", p.optString("Id"))
                        .put("isblocked", blocked(db, doc, p) != null).put("patientId", p.optString("Id"))
                        .put("isUserOnline", p.optBoolean("Online")));
            }
            return BackendServer.ok(Db.array(Db.page(rows, r.json.optInt("pageIndex", 1), r.json.optInt("pageSize", PAGE))));
        });

        s.route("PhysicianApi/BlockPatient", r -> {
            JSONObject doc = user(db, r.str("DoctorUserId")), p = user(db, r.str("PatientUserId"));
            if (doc == null || p == null) return BackendServer.status(0, "Patient not found");
            if (blocked(db, doc, p) == null)
                db.insert("blocks", new JSONObject().put("DoctorId", doc.optString("Id")).put("PatientId", p.optString("Id")));
            return BackendServer.status(1, "Patient blocked successfully");
        });

        s.route("PhysicianApi/UnblockPatient", r -> {
            JSONObject doc = user(db, r.str("DoctorUserId")), p = user(db, r.str("PatientUserId"));
            JSONObject row = doc == null || p == null ? null : blocked(db, doc, p);
            if (row == null) return BackendServer.status(0, "Patient is not blocked");
            db.table("blocks").remove(row);
            return BackendServer.status(1, "Patient unblocked successfully");
        });

        s.route("PatientApi/getPatientUpcommingappointment", r -> patientAppointments(db, r, true));
        s.route("PatientApi/getPatientPastappointment", r -> patientAppointments(db, r, false));

        s.route("Historyapi/GetVideoHistoryByDoctor", r -> {
            JSONObject doc = user(db, r.str("DoctorProfileId"));
            if (doc == null) return BackendServer.status(0, "Doctor not found");
            String patient = r.str("PatientProfileId");
            String nameFilter = AccountsApi.opt(r, "Name").trim().toLowerCase(Locale.ROOT);
            Date from = Db.day(r.str("FromDate")), to = Db.day(r.str("ToDate"));
            int cursor = r.json.optInt("pageIndex", 0), size = r.json.optInt("pageSize", PAGE);
            List<JSONObject> list = ofDoctor(db, "calls", doc);
            list.sort(Comparator.comparingInt((JSONObject c) -> c.optInt("Id")).reversed());
            JSONArray out = new JSONArray();
            for (JSONObject c : list) {
                if (out.length() >= size) break;
                if (cursor > 0 && c.optInt("Id") >= cursor) continue;
                JSONObject p = user(db, c.optString("PatientId"));
                if (patient != null && !patient.isEmpty() && !"0".equals(patient) && (p == null || !patient.equals(p.optString("Id"))))
                    continue;
                if (!Db.name(p).toLowerCase(Locale.ROOT).contains(nameFilter)) continue;
                Date started = Db.iso(c.optString("StartedOn"));
                if (started == null) continue;
                if (from != null && to != null && (started.before(from) || !started.before(addDays(to, 1)))) continue;
                JSONArray advice = new JSONArray();
                if (!(c.optString("Diagnosis") + c.optString("Medications") + c.optString("Recommendations") + c.optString("Instruction")).isEmpty())
                    advice.put(new JSONObject().put("Diagnosis", c.optString("Diagnosis")).put("Instructions", c.optString("Instruction"))
                            .put("Medications", c.optString("Medications")).put("Recommendations", c.optString("Recommendations")));
                int sec = c.optInt("Seconds");
                out.put(new JSONObject().put("Id", c.optString("Id")).put("Name", Db.name(p))
                        .put("CallDuration", String.format(Locale.US, "%02d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60))
                        .put("StartCallTime", Db.fmt(started, VideoHub.START_TIME)).put("treatmentAdvice", advice));
            }
            return BackendServer.ok(out);
        });

        // The charge entry's ICD-10 search (ChargeEntryAsyncTask "billingCodes": a GET with the query
        // Pageindex, PageSize, searchstring, Codetype), by code or description, one page at a time.
        s.route("OrthoApi/billingCodes", r -> {
            String text = AccountsApi.opt(r, "searchstring").trim().toLowerCase(Locale.ROOT);
            List<JSONObject> found = new ArrayList<>();
            JSONArray codes = db.master.optJSONArray("diagnosisCodes");
            for (int i = 0; codes != null && i < codes.length(); i++) {
                JSONObject c = codes.getJSONObject(i);
                if (c.optString("DiagnosisCode").toLowerCase(Locale.ROOT).contains(text)
                        || c.optString("ShortDescription").toLowerCase(Locale.ROOT).contains(text)
                        || c.optString("LongDescription").toLowerCase(Locale.ROOT).contains(text))
                    found.add(new JSONObject(c.toString()).put("Id", String.valueOf(i + 1)).put("IsActive", "true"));
            }
            return Db.searchPage(found, r);
        });
    }

    // ---- helpers ----

    /** A user row by UserProfileId (users.Id), or by UserId: the app sends either. */
    static JSONObject user(Db db, String id) {
        if (id == null || id.isEmpty()) return null;
        JSONObject u = db.find("users", "Id", id);
        return u != null ? u : db.find("users", "UserId", id);
    }

    static boolean isDoctor(JSONObject doc, String id) {
        return id.equals(doc.optString("Id")) || id.equals(doc.optString("UserId"));
    }

    /** The doctor's rows of a table (appointments, calls, questions...), whose DoctorId is the doctor's Id or UserId. */
    static List<JSONObject> ofDoctor(Db db, String table, JSONObject doc) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : db.table(table)) if (isDoctor(doc, row.optString("DoctorId"))) out.add(row);
        return out;
    }

    static List<JSONObject> sorted(List<JSONObject> rows, boolean ascending) {
        Comparator<JSONObject> c = Comparator.comparing(o -> o.optString("Start"));
        rows.sort(ascending ? c : c.reversed());
        return rows;
    }

    /** Patients who dealt with this doctor: appointments, care team, questions, calls (as users.Id). */
    static Set<String> patients(Db db, JSONObject doc) {
        Set<String> ids = new LinkedHashSet<>();
        for (String t : new String[]{"appointments", "careteam", "questions", "calls"}) {
            for (JSONObject row : ofDoctor(db, t, doc)) {
                JSONObject p = user(db, row.optString("PatientId"));
                if (p != null) ids.add(p.optString("Id"));
            }
        }
        return ids;
    }

    static JSONObject blocked(Db db, JSONObject doc, JSONObject p) {
        for (JSONObject b : db.where("blocks", "DoctorId", doc.optString("Id")))
            if (b.optString("PatientId").equals(p.optString("Id"))) return b;
        return null;
    }

    /** The appointment holding a slot: the last one not declined, else the last declined one. */
    static JSONObject booking(Db db, JSONObject slot) {
        JSONObject found = null;
        for (JSONObject a : db.where("appointments", "SlotId", slot.optString("Id"))) {
            if (found == null || !"Reject".equalsIgnoreCase(a.optString("Status")) || "Reject".equalsIgnoreCase(found.optString("Status")))
                found = a;
        }
        return found;
    }

    static boolean overlaps(Db db, JSONObject doc, Date start, Date end) {
        for (JSONObject slot : db.where("slots", "DoctorId", doc.optString("Id"))) {
            Date s = Db.iso(slot.optString("Start")), e = Db.iso(slot.optString("End"));
            if (s != null && e != null && s.before(end) && start.before(e)) return true;
        }
        return false;
    }

    static JSONObject patientAppointments(Db db, BackendServer.Req r, boolean upcoming) throws Exception {
        JSONObject p = user(db, r.str("UserProfileId")), doc = user(db, r.str("ToUserProfileId"));
        if (p == null || doc == null) return BackendServer.status(0, "Patient not found");
        Date now = new Date();
        JSONArray out = new JSONArray();
        for (JSONObject a : sorted(ofDoctor(db, "appointments", doc), upcoming)) {
            if (user(db, a.optString("PatientId")) != p) continue;
            Date start = Db.iso(a.optString("Start")), end = Db.iso(a.optString("End"));
            if (upcoming ? !end.after(now) : end.after(now)) continue;
            out.put(new JSONObject().put("DoctorName", Db.name(doc)).put("AppointmentId", a.optString("Id"))
                    .put("AppointmentStatus", a.optString("Status")).put("AppointmentStart", Db.fmt(start, LIST))
                    .put("Description", a.optString("Description")).put("AppointmentEnd", Db.fmt(end, LIST)));
        }
        return BackendServer.ok(out);
    }

    /** The Name of the master speciality whose Abbreviation (or Id) is code, from any speciality list. */
    static String specialityName(Db db, String code) {
        if (code == null) return null;
        for (String key : db.master.keySet()) {
            if (!key.toLowerCase(Locale.ROOT).contains("special")) continue;
            JSONArray list = db.master.optJSONArray(key);
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject o = list.optJSONObject(i);
                if (o != null && (code.equals(o.optString("Abbreviation")) || code.equals(o.optString("Id")))) return o.optString("Name");
            }
        }
        return null;
    }

    static Date addDays(Date d, int n) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.DATE, n);
        return c.getTime();
    }

    static Date startOfDay(Date d) {
        return Db.day(Db.fmt(d, "M/d/yyyy"));
    }

    static int minutes(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }
}
