/*
 * Part of the backend stand-in (not the real service): the guest landing (specialities and
 * banners), doctor search for guests and patients, the care team, free slots and booking, the
 * patient's appointment list, and the question/answer/comment threads of both communication logs.
 *
 * Tables this file owns (patient and doctor ids are users.Id, i.e. the UserProfileId, everywhere):
 *   appointments: Id, PatientId, DoctorId, SlotId, Start, End (ISO "yyyy-MM-dd'T'HH:mm:ss", copied
 *     from the slot, wall-clock as the doctor created it), Status ("Accept" once booked; others may
 *     set "Reject"), Fees (the doctor's fee when booked, a number), Description, TimeZone,
 *     CreatedOn (ISO). Booking also sets the slot's Booked to true.
 *   careteam: Id, PatientId, DoctorId.
 *   questions: Id, PatientId, DoctorId, Subject, Question, Status ("Sent"; "Answered" once the
 *     doctor answers), IsPaid (bool: false when a free question of the plan was used, true when
 *     QuestionCharges was taken from the wallet), Charge (number taken), IsPublic, Answer ("" until
 *     answered), FileAttachment1..3 (stored paths without the leading "/", "" when none),
 *     CreatedOn, UpdatedOn (ISO).
 *   comments: Id, QuestionId, UserProfileId (the author, patient or doctor), Comment, ParentId
 *     (0 for a top-level comment, else the Id of the comment it replies to), AnswerId, CreatedOn
 *     (ISO, UTC).
 * Replies give a doctor's DoctorId and a patient's PatientId as users.UserId (the pref userId the app
 * sends back, e.g. Askquestion, GetAskquestion), and UserProfileId as users.Id. Slot times are shown as
 * stored (no time-zone conversion). Also served: /data/specialityicons/<Name>.png (files/speciality.png
 * for every speciality) and the landing banner files/banner.png.
 * Read from other areas: users (accounts; a doctor's fee is users.PhysicianFee), slots, specialities and
 * blocks (doctor), the plan's free questions and question charge and the wallet (payments: booking
 * takes the doctor's fee, a question beyond the plan's free ones takes QuestionCharges).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

class CareApi {
    static final String UNANSWERED = "Still awating for answer.";

    static void register(BackendServer s) {
        Db db = s.db;

        // Guest landing: the speciality carousel and the banner flipper (image URLs used as they are).
        s.route("MasterApi/getSpeclityWithBanners", req -> {
            JSONArray banners = new JSONArray().put(s.baseUrl() + "/files/banner.png");
            return BackendServer.ok(specialities(db)).put("BannerList", banners);
        });
        // The carousel's icons: SU_BASE_URL/data/specialityicons/<Name>.png, one plain picture for all.
        s.http().createContext("/data/specialityicons/", ex -> {
            byte[] png = java.nio.file.Files.readAllBytes(new java.io.File("stubs/backend/files/speciality.png").toPath());
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.length);
            try (java.io.OutputStream os = ex.getResponseBody()) {
                os.write(png);
            }
        });

        s.route("PatientApi/GetDoctorListForGuest", req -> BackendServer.ok(page(doctors(db, req, null), req)));
        s.route("PatientApi/GetDoctorList", req -> {
            JSONObject patient = db.find("users", "Id", req.str("PatientId"));
            return BackendServer.ok(page(doctors(db, req, patient), req));
        });

        // Care team.
        s.route("PatientApi/AddCareTeam", req -> {
            String patient = req.str("PatientUserProfileId"), doctor = req.str("DoctorUserProfileId");
            if (!isRole(db, doctor, "2") || !isRole(db, patient, "1")) return BackendServer.status(0, "Doctor not found");
            if (careteam(db, patient, doctor) == null)
                db.insert("careteam", new JSONObject().put("PatientId", Integer.parseInt(patient)).put("DoctorId", Integer.parseInt(doctor)));
            return BackendServer.ok(null).put("Message", "Doctor added to My Care Team");
        });
        s.route("PatientApi/RemoveCareTeam", req -> {
            JSONObject row = careteam(db, req.str("PatientUserId"), req.str("DoctorUserId"));
            if (row == null) return BackendServer.status(0, "Doctor is not in My Care Team");
            db.table("careteam").remove(row);
            return BackendServer.ok(null).put("Message", "Doctor removed from My Care Team");
        });
        s.route("PatientApi/GetMyCareTeam", req -> {
            String patientId = req.str("PatientId");
            String name = req.json.optString("DoctorName").trim().toLowerCase(Locale.ROOT);
            JSONObject patient = db.find("users", "Id", patientId);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject link : db.where("careteam", "PatientId", patientId)) {
                JSONObject doctor = db.find("users", "Id", link.opt("DoctorId"));
                if (doctor != null && Db.name(doctor).toLowerCase(Locale.ROOT).contains(name)) out.add(doctorRow(db, doctor, patient));
            }
            return BackendServer.ok(page(out, req));
        });

        // Free slots of a doctor in a month, grouped per day.
        BackendServer.Handler slots = req -> {
            Date from = Db.day(req.str("start")), to = Db.day(req.str("end"));
            if (to != null) to = new Date(to.getTime() + 24L * 3600 * 1000);
            List<JSONObject> free = new ArrayList<>();
            for (JSONObject slot : db.where("slots", "DoctorId", req.str("UserProfileId"))) {
                Date start = Db.iso(slot.getString("Start"));
                if (slot.optBoolean("Booked") || (from != null && start.before(from)) || (to != null && !start.before(to))) continue;
                free.add(slot);
            }
            free.sort(Comparator.comparing(r -> r.optString("Start")));
            JSONArray days = new JSONArray();
            JSONObject current = null;
            for (JSONObject slot : free) {
                String date = Db.fmt(Db.iso(slot.getString("Start")), "M/d/yyyy") + " 12:00:00 AM";
                if (current == null || !current.getString("Date").equals(date)) {
                    current = new JSONObject().put("Date", date).put("AppointmentsModel", new JSONArray());
                    days.put(current);
                }
                current.getJSONArray("AppointmentsModel").put(new JSONObject()
                        .put("AppointmentStart", Db.fmt(Db.iso(slot.getString("Start")), "M/d/yyyy h:mm a"))
                        .put("AppointmentEnd", Db.fmt(Db.iso(slot.getString("End")), "M/d/yyyy h:mm a"))
                        .put("FromUserProfileId", String.valueOf(slot.opt("DoctorId")))
                        .put("AppointmentId", String.valueOf(slot.opt("Id")))
                        .put("Status", "Available"));
            }
            return BackendServer.ok(days);
        };
        s.route("AppointmentApi/SlotAvailableForGuest", slots);
        s.route("AppointmentApi/SlotAvailable", slots);

        s.route("AppointmentApi/BookAppointment", req -> {
            JSONObject patient = db.find("users", "Id", req.str("UserProfileId"));
            JSONObject slot = db.find("slots", "Id", req.str("AppointmentId"));
            if (patient == null || !"1".equals(patient.optString("RoleId"))) return BackendServer.status(0, "Patient not found");
            if (slot == null || slot.optBoolean("Booked")) return BackendServer.status(0, "This slot is no longer available");
            JSONObject doctor = db.find("users", "Id", slot.opt("DoctorId"));
            double fee = fee(doctor);
            if (!PaymentsApi.charge(db, patient, fee, "Appointment with " + Db.name(doctor)))
                return BackendServer.status(0, "Please add funds to your account to book this appointment");
            slot.put("Booked", true);
            db.insert("appointments", new JSONObject().put("PatientId", patient.getInt("Id")).put("DoctorId", doctor.getInt("Id"))
                    .put("SlotId", slot.getInt("Id")).put("Start", slot.getString("Start")).put("End", slot.getString("End"))
                    .put("Status", "Accept").put("Fees", fee).put("Description", req.json.optString("description"))
                    .put("TimeZone", req.json.optString("timeZon")).put("CreatedOn", Db.now()));
            return BackendServer.ok(null).put("Message", "Your appointment with " + Db.name(doctor) + " is booked.");
        });

        // The patient's appointments with doctors: status filter, date range (M/d/yyyy, inclusive),
        // doctor name; pageIndex is a cursor: the Id of the last row already shown (0 at first).
        s.route("AppointmentApi/GetAppointmentWithDoctor", req -> {
            String status = req.json.optString("status");
            String name = req.json.optString("Name").trim().toLowerCase(Locale.ROOT);
            Date from = Db.day(req.json.optString("start")), to = Db.day(req.json.optString("end"));
            if (to != null) to = new Date(to.getTime() + 24L * 3600 * 1000);
            int after = req.json.optInt("pageIndex", 0), size = req.json.optInt("pageSize", 10);
            SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
            List<JSONObject> rows = new ArrayList<>(db.where("appointments", "PatientId", req.str("UserProfileId")));
            rows.sort(Comparator.comparingInt(r -> r.optInt("Id")));
            JSONArray out = new JSONArray();
            for (JSONObject a : rows) {
                JSONObject doctor = db.find("users", "Id", a.opt("DoctorId"));
                Date start = Db.iso(a.getString("Start")), end = Db.iso(a.getString("End"));
                if (a.getInt("Id") <= after || !Db.matchesStatus(status, a.optString("Status"), start, end)) continue;
                if (!Db.name(doctor).toLowerCase(Locale.ROOT).contains(name)) continue;
                if ((from != null && start.before(from)) || (to != null && !start.before(to))) continue;
                out.put(new JSONObject().put("Name", Db.name(doctor)).put("DateFrom", fmt.format(start)).put("DateTo", fmt.format(end))
                        .put("appointmentid", String.valueOf(a.getInt("Id"))).put("status", a.optString("Status"))
                        .put("Duration", String.valueOf((end.getTime() - start.getTime()) / 60000))
                        .put("description", a.optString("Description")).put("patientimage", doctor == null ? "" : doctor.optString("TumbImagePath")));
                if (out.length() == size) break;
            }
            return BackendServer.ok(out);
        });

        // Questions.
        s.route("patientapi/Availablequestion", req -> {
            JSONObject patient = db.find("users", "Id", req.str("PatientUserId"));
            int free = freeQuestions(db, patient);
            return BackendServer.ok(new JSONObject().put("FreeQuestion", String.valueOf(free)))
                    .put("Message", free > 0 ? "You have " + free + " free question" + (free == 1 ? "" : "s") + " left." : "You have no free questions left.");
        });
        s.route("PatientApi/Askquestion", req -> {
            JSONObject patient = byUserId(db, req.str("PatientId"), "1"), doctor = byUserId(db, req.str("DoctorId"), "2");
            if (patient == null || doctor == null) return BackendServer.status(0, "Doctor not found");
            if (req.json.optString("AskQuestion").trim().isEmpty() || req.json.optString("subject").trim().isEmpty())
                return BackendServer.status(0, "Subject and question are required");
            boolean paid = freeQuestions(db, patient) <= 0;
            double charge = paid ? PaymentsApi.questionCharge(patient) : 0;
            if (paid && !PaymentsApi.charge(db, patient, charge, "Question to " + Db.name(doctor)))
                return BackendServer.status(0, "Please add funds to your account to ask a question");
            JSONObject q = new JSONObject().put("PatientId", patient.getInt("Id")).put("DoctorId", doctor.getInt("Id"))
                    .put("Subject", req.json.optString("subject")).put("Question", req.json.optString("AskQuestion"))
                    .put("Status", "Sent").put("IsPaid", paid).put("Charge", charge).put("IsPublic", req.json.optString("isPublic"))
                    .put("Answer", "").put("CreatedOn", Db.now()).put("UpdatedOn", Db.now());
            for (int i = 1; i <= 3; i++) {
                byte[] file = req.files.get("BrowseImage" + i);
                q.put("FileAttachment" + i, file == null ? "" : s.saveFile(req.fileNames.get("BrowseImage" + i), file).substring(1));
            }
            db.insert("questions", q);
            return BackendServer.ok(new JSONObject().put("Id", q.getInt("Id"))).put("Message", "Your question has been sent.");
        });

        // The patient's log: patientId is the patient's UserId.
        s.route("PatientApi/GetAskquestion", req -> {
            JSONObject patient = byUserId(db, req.str("patientId"), "1");
            String speciality = req.json.optString("speciality"), status = req.json.optString("status");
            String name = req.json.optString("doctorName").trim().toLowerCase(Locale.ROOT);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject q : questions(db, "PatientId", patient)) {
                JSONObject doctor = db.find("users", "Id", q.opt("DoctorId"));
                if (!Db.matchesStatus(status, q.optString("Status")) || !Db.name(doctor).toLowerCase(Locale.ROOT).contains(name)) continue;
                if (!speciality.isEmpty() && !hasSpeciality(db, doctor, speciality)) continue;
                out.add(new JSONObject().put("Id", String.valueOf(q.getInt("Id"))).put("PatientId", String.valueOf(patient.opt("UserId")))
                        .put("DoctorId", String.valueOf(doctor.opt("UserId"))).put("Status", q.optString("Status"))
                        .put("UpdatedBy", Db.name(q.optString("Answer").isEmpty() ? patient : doctor)).put("Subject", q.optString("Subject"))
                        .put("Date", listDate(q.optString("UpdatedOn"))).put("Name", Db.name(doctor))
                        .put("TumbImagePath", doctor.optString("TumbImagePath")).put("IsPaid", q.optBoolean("IsPaid") ? "True" : "False")
                        .put("UserProfileId", String.valueOf(doctor.getInt("Id"))));
            }
            return BackendServer.ok(page(out, req));
        });

        // The doctor's log: doctorId is the doctor's UserId; patientId "0" means every patient.
        s.route("PhysicianApi/GetAskquestion", req -> {
            JSONObject doctor = byUserId(db, req.str("doctorId"), "2");
            String status = req.json.optString("status"), patientId = req.json.optString("patientId", "0");
            String name = req.json.optString("patientName").trim().toLowerCase(Locale.ROOT);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject q : questions(db, "DoctorId", doctor)) {
                JSONObject patient = db.find("users", "Id", q.opt("PatientId"));
                if (!Db.matchesStatus(status, q.optString("Status")) || !Db.name(patient).toLowerCase(Locale.ROOT).contains(name)) continue;
                if (!patientId.isEmpty() && !"0".equals(patientId) && !patientId.equals(patient.optString("Id")) && !patientId.equals(patient.optString("UserId"))) continue;
                out.add(new JSONObject().put("Id", String.valueOf(q.getInt("Id"))).put("PatientId", String.valueOf(patient.opt("UserId")))
                        .put("DoctorId", String.valueOf(doctor.opt("UserId"))).put("Status", q.optString("Status"))
                        .put("subject", q.optString("Subject")).put("question", q.optString("Question")).put("Name", Db.name(patient))
                        .put("TumbImagePath", patient.optString("TumbImagePath")).put("IsPaid", q.optBoolean("IsPaid") ? "True" : "False")
                        .put("UserProfileId", String.valueOf(patient.getInt("Id"))).put("Email", patient.optString("Email"))
                        .put("Date", listDate(q.optString("UpdatedOn"))));
            }
            int pageSize = req.json.optInt("pageSize", 10);
            JSONArray data = page(out, req);
            String pages = String.valueOf((out.size() + pageSize - 1) / pageSize);
            for (int i = 0; i < data.length(); i++) data.getJSONObject(i).put("PageCount", pages);
            return BackendServer.ok(data).put("Message", out.isEmpty() ? "No Record Found!!!" : "Success");
        });

        // One thread: the question, its answer, attachments and the comments with their replies.
        s.route("PatientApi/GetquestionComment", req -> {
            JSONObject q = db.find("questions", "Id", req.str("QuestionId"));
            if (q == null) return BackendServer.status(0, "Question not found");
            JSONObject patient = db.find("users", "Id", q.opt("PatientId")), doctor = db.find("users", "Id", q.opt("DoctorId"));
            JSONArray comments = new JSONArray();
            for (JSONObject c : db.where("comments", "QuestionId", q.getInt("Id"))) {
                if (c.optInt("ParentId") != 0) continue;
                JSONArray replies = new JSONArray();
                for (JSONObject r : db.where("comments", "ParentId", c.getInt("Id"))) replies.put(comment(r));
                comments.put(comment(c).put("Comments", replies));
            }
            return BackendServer.ok(new JSONArray().put(new JSONObject()
                    .put("PatientAskQuestionId", String.valueOf(q.getInt("Id"))).put("AskQuestion", q.optString("Question"))
                    .put("Answerlist", q.optString("Answer").isEmpty() ? UNANSWERED : q.optString("Answer"))
                    .put("FileAttachment1", q.optString("FileAttachment1")).put("FileAttachment2", q.optString("FileAttachment2"))
                    .put("FileAttachment3", q.optString("FileAttachment3")).put("PatientName", Db.name(patient)).put("Name", Db.name(doctor))
                    .put("UserProfileId", String.valueOf(doctor.getInt("Id"))).put("Comments", comments)));
        });

        s.route("PhysicianApi/Answer", req -> {
            JSONObject q = db.find("questions", "Id", req.str("QuestionId"));
            JSONObject doctor = byUserId(db, req.str("DoctorId"), "2");
            if (q == null || doctor == null || q.getInt("DoctorId") != doctor.getInt("Id")) return BackendServer.status(0, "Question not found");
            if (req.json.optString("Answer").trim().isEmpty()) return BackendServer.status(0, "Please Enter Answer");
            q.put("Answer", req.json.optString("Answer")).put("Status", "Answered").put("UpdatedOn", Db.now());
            return BackendServer.ok(null).put("Message", "Answer saved");
        });

        s.route("PhysicianApi/SaveQuestionsComment", req -> {
            JSONObject q = db.find("questions", "Id", req.str("AskQuestionId"));
            JSONObject author = db.find("users", "Id", req.str("UserProfileId"));
            if (q == null || author == null || (author.getInt("Id") != q.getInt("PatientId") && author.getInt("Id") != q.getInt("DoctorId")))
                return BackendServer.status(0, "Question not found");
            if (req.json.optString("Comments").trim().isEmpty()) return BackendServer.status(0, "Please Enter Comment");
            boolean reply = "true".equalsIgnoreCase(req.json.optString("IsReplyComment"));
            JSONObject parent = reply ? db.find("comments", "Id", req.str("CommentId")) : null;
            if (reply && (parent == null || parent.getInt("QuestionId") != q.getInt("Id"))) return BackendServer.status(0, "Comment not found");
            JSONObject c = db.insert("comments", new JSONObject().put("QuestionId", q.getInt("Id")).put("UserProfileId", author.getInt("Id"))
                    .put("Comment", req.json.optString("Comments")).put("ParentId", reply ? parent.getInt("Id") : 0)
                    .put("AnswerId", req.json.optString("SendAnswerId", "0")).put("CreatedOn", utcNow()));
            q.put("UpdatedOn", Db.now());
            SimpleDateFormat created = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
            return BackendServer.ok(new JSONObject().put("AskQuestionId", String.valueOf(q.getInt("Id"))).put("Comment", c.getString("Comment"))
                    .put("CommentId", String.valueOf(c.getInt("ParentId"))).put("CreatedDate", created.format(utc(c.getString("CreatedOn"))))
                    .put("DoctorSendAnswerId", c.getString("AnswerId")).put("IsActive", "true").put("IsReplyComment", String.valueOf(reply))
                    .put("Status", "Sent").put("UserProfileId", String.valueOf(author.getInt("Id"))).put("Id", String.valueOf(c.getInt("Id"))));
        });
    }

    // ---- doctors ----

    /** The doctors who signed up, filtered as the search screens ask; patient set for the care-team flag. */
    static List<JSONObject> doctors(Db db, BackendServer.Req req, JSONObject patient) throws Exception {
        String speciality = req.json.optString("Speciality"), name = req.json.optString("DoctorName").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject doctor : db.where("users", "RoleId", "2")) {
            if (!Db.name(doctor).toLowerCase(Locale.ROOT).contains(name)) continue;
            if (!speciality.isEmpty() && !hasSpeciality(db, doctor, speciality)) continue;
            // City, state and zip narrow the list only among doctors whose profile holds that field.
            if (!matchesProfile(doctor, req.json.optString("City"), "City")) continue;
            if (!matchesProfile(doctor, req.json.optString("State"), "StateId", "State")) continue;
            if (!matchesProfile(doctor, req.json.optString("Zip"), "ZipCode", "Zip")) continue;
            out.add(doctorRow(db, doctor, patient));
        }
        return out;
    }

    static JSONObject doctorRow(Db db, JSONObject doctor, JSONObject patient) throws Exception {
        JSONArray names = new JSONArray();
        String experience = doctor.optString("Expierence", "0");
        for (JSONObject sp : doctorSpecialities(db, doctor)) {
            names.put(sp.optString("Name"));
            if (!sp.optString("Expierence").isEmpty()) experience = sp.optString("Expierence");
        }
        boolean mine = patient != null && careteam(db, patient.optString("Id"), doctor.optString("Id")) != null;
        return new JSONObject().put("DoctorId", String.valueOf(doctor.opt("UserId"))).put("UserProfileId", String.valueOf(doctor.opt("Id")))
                .put("FirstName", doctor.optString("FirstName")).put("LastName", doctor.optString("LastName"))
                .put("TumbImagePath", doctor.optString("TumbImagePath")).put("Expierence", experience)
                .put("HourlyRate", doctor.optString("PhysicianFee", doctor.optString("HourlyRate", "0"))).put("Speciality", names)
                .put("IsInMyList", mine ? "True" : "False").put("IsBlocked", patient != null && PhysicianPracticeApi.blocked(db, doctor, patient) != null ? "True" : "False");
    }

    static boolean matchesProfile(JSONObject user, String wanted, String... fields) {
        if (wanted == null || wanted.trim().isEmpty()) return true;
        for (String f : fields) {
            String have = user.optString(f).trim();
            if (!have.isEmpty()) return have.equalsIgnoreCase(wanted.trim());
        }
        return true;
    }

    static JSONObject careteam(Db db, String patientId, String doctorId) {
        for (JSONObject row : db.where("careteam", "PatientId", patientId))
            if (String.valueOf(doctorId).equals(row.optString("DoctorId"))) return row;
        return null;
    }

    // ---- questions ----

    static List<JSONObject> questions(Db db, String field, JSONObject user) {
        List<JSONObject> out = new ArrayList<>(user == null ? new ArrayList<>() : db.where("questions", field, user.opt("Id")));
        out.sort(Comparator.comparing((JSONObject r) -> r.optString("UpdatedOn")).thenComparingInt(r -> r.optInt("Id")).reversed());
        return out;
    }

    static JSONObject comment(JSONObject c) throws Exception {
        SimpleDateFormat fmt = new SimpleDateFormat("MMM-dd-yyyy hh:mma", Locale.US);
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new JSONObject().put("Id", String.valueOf(c.getInt("Id"))).put("Comment", c.optString("Comment"))
                .put("AnswerId", c.optString("AnswerId", "0")).put("CommentId", String.valueOf(c.optInt("ParentId")))
                .put("Date", fmt.format(utc(c.getString("CreatedOn")))).put("UserProfileId", String.valueOf(c.getInt("UserProfileId")))
                .put("Comments", new JSONArray());
    }

    /** Free questions left: the plan's FreeQuestion less the free questions already asked. */
    static int freeQuestions(Db db, JSONObject patient) {
        if (patient == null) return 0;
        int used = 0;
        for (JSONObject q : db.where("questions", "PatientId", patient.opt("Id"))) if (!q.optBoolean("IsPaid")) used++;
        return Math.max(0, PaymentsApi.freeQuestionsOfPlan(patient) - used);
    }

    /** The page the request asks for: pageIndex (from 1), pageSize (10 unless sent). */
    static JSONArray page(List<JSONObject> rows, BackendServer.Req req) {
        return Db.array(Db.page(rows, req.json.optInt("pageIndex", 1), req.json.optInt("pageSize", 10)));
    }

    // ---- read from other areas (re-read their files when they change) ----

    /** The speciality master list (accounts' master.json): [{Id, Name, Abbreviation}]. */
    static JSONArray specialities(Db db) {
        JSONArray a = db.master.optJSONArray("Specialities");
        return a == null ? new JSONArray() : a;
    }

    /** The doctor's specialities (doctor area's "specialities" rows) as {Name, Abbreviation, Expierence}. */
    static List<JSONObject> doctorSpecialities(Db db, JSONObject doctor) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : db.where("specialities", "DoctorId", doctor.opt("Id")))
            out.add(new JSONObject().put("Name", row.optString("Speciality")).put("Abbreviation", row.optString("SpecialityId"))
                    .put("Expierence", row.optString("Expierence")));
        return out;
    }

    static boolean hasSpeciality(Db db, JSONObject doctor, String abbreviation) throws Exception {
        for (JSONObject sp : doctorSpecialities(db, doctor)) if (abbreviation.equals(sp.optString("Abbreviation"))) return true;
        return false;
    }

    // ---- shared reads ----

    static boolean isRole(Db db, String id, String role) {
        JSONObject u = db.find("users", "Id", id);
        return u != null && role.equals(u.optString("RoleId"));
    }

    /** The user whose UserId is this (the id the app keeps as pref userId), of the given role. */
    static JSONObject byUserId(Db db, String userId, String role) {
        for (JSONObject u : db.where("users", "UserId", userId)) if (role.equals(u.optString("RoleId"))) return u;
        return null;
    }

    static double fee(JSONObject doctor) {
        try {
            return Double.parseDouble(doctor.optString("PhysicianFee", doctor.optString("HourlyRate", "0")).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String utcNow() {
        SimpleDateFormat f = new SimpleDateFormat(Db.ISO, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    /** A comment's CreatedOn, stored in UTC. */
    static Date utc(String text) throws ParseException {
        SimpleDateFormat f = new SimpleDateFormat(Db.ISO, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.parse(text);
    }

    static String listDate(String isoText) {
        return Db.fmt(Db.iso(isoText), "MM/dd/yyyy hh:mm a");
    }
}
