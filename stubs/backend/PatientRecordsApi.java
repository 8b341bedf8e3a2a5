/*
 * Part of the backend stand-in (not the real service): the patient's home and records - the
 * dashboard counts and upcoming appointments, declining an appointment, the profile, the health
 * records (medications, allergies, vitals, other health records), documents, insurance with the
 * payer search, and mailing the PCP summary. Where the real service would send mail, the mail is
 * printed (AccountsApi.mail, kept in "mails").
 *
 * Tables this file owns. PatientId is always the patient's users.Id (the UserProfileId); the app
 * sends either that or users.UserId (pref userId), and both are accepted. Rows are kept in the shape
 * login's Data lists give them back (PatientSignInParser / Gson), so login can hand them on as they
 * are (AccountsApi.records):
 *   medications (login Data.PatientMedication): Id, PatientId, MedicationName, MedicationStatus,
 *     Instruction, Dosage, Strength, StartDate, EndDate ("M-D-YYYY" as typed, or ""), Description
 *     (JSON array of comment strings; each non-empty comment sent is appended).
 *   allergies (Data.PatientAllergies): Id, PatientId, AllergyName, Reaction, OnSetDate, EndDate,
 *     AllergyStatus, Description (JSON array of comment strings; each non-empty comment sent is
 *     appended).
 *   vitals (Data.PatientVitals): Id, PatientId, Weight, Height, BodyTemperature, HeartRate, OnSetDate.
 *   healthrecords (Data.PatientHealthRecordsModel): Id, PatientId, RecordType ("1".."5": previous
 *     health problems, lab tests, habits, family history, doctors & pharmacy), ShortDesc,
 *     LongDescription, Attachment, CreatedBy, CreatedOn (as the app sends it), IsActive ("true" or
 *     "false").
 *   documents (Data.DocumentsApiModel): Id, PatientId, DocumentName, Description, FileId (the
 *     absolute URL the file is served at: the app downloads new URL(FileId)), CreatedDate,
 *     UploadedBy, UpdatedDate, UpdatedBy (as the app sends them), IsActive ("true" or "false").
 *   insurance: Id, PatientId, payerId, payername, planname, orderofbenefits ("Primary"/"Secondary"),
 *     policyno, insuredId, insurancetype and relationship (the codes before "-" of the app's
 *     arrays), effectivefrom, effectiveto, subscriberdob (as typed), subscriberfirstname,
 *     subscribermiddlename, subscriberlastname, subscribergender ("1" male, "0" otherwise),
 *     subscriberstate (state Abbreviation), subscribercity, subscriberaddress, subscriberzip.
 * Writes in other areas' tables: users (profile fields under login's Data.Patient keys: FirstName,
 *   LastName, Email, MobileNumber, Gender, Phone, Address, ZipCode, DOB, City, State, StateId,
 *   TimeZone, MasterCode, BloodGroupType), appointments (a patient's decline sets Status "Reject",
 *   DeclineReason, DeclinedBy "patient", and frees the slot).
 * Reads: users, appointments, careteam, questions, calls (the treatment advice in the PCP summary),
 *   the wallet (PaymentsApi.walletBalance). The dashboard: DoctorListCount = care team, AppointmentCount
 *   = appointments already ended, QuestionCount, TotalEarning = wallet balance, UnreadAppointmentCount
 *   and Upcommingappointment = the appointments not ended and not declined, soonest first.
 * Served outside /Api/, where the app asks for it: GET /MyPcpApi/SendPDFofMyPCP?treatment=&userProfileId=
 *   &patientId=&timeZone= builds the PCP summary (profile, the treatment advice of calls.Id = treatment
 *   unless -1, medications, allergies, vitals, active health records) as a PDF under /files/ and mails
 *   its link with the text to the patient.
 * Master list (master.json): "payers" [{Id, PayerID, PayerName, Address1, City, StateName, ZipCode,
 *   AreaCode, webUrl, IsActive}] for the payer search GET OrthoApi/payers (ChargeEntryAsyncTask).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class PatientRecordsApi {
    /** Date(String)-parseable, as the dashboard's row dialog needs: "3/5/2024 10:00:00 AM". */
    static final String LONG = "M/d/yyyy h:mm:ss a";
    static final String[] INSURANCE_KEYS = {"payerId", "payername", "planname", "orderofbenefits", "policyno", "insuredId",
            "insurancetype", "relationship", "effectivefrom", "effectiveto", "subscriberfirstname", "subscribermiddlename",
            "subscriberlastname", "subscriberdob", "subscribergender", "subscriberstate", "subscribercity", "subscriberaddress",
            "subscriberzip"};
    static final String[] PROFILE_KEYS = {"FirstName", "LastName", "Email", "MobileNumber", "Gender", "Phone", "Address",
            "ZipCode", "DOB", "City", "State", "StateId", "TimeZone", "MasterCode", "BloodGroupType"};

    static void register(BackendServer s) {
        Db db = s.db;

        // ---- dashboard ----

        s.route("AccountApi/GetPatientDashboardCountStatus", r -> {
            JSONObject p = patient(db, r.str("UserProfileId"));
            if (p == null) return BackendServer.status(0, "Patient not found");
            Date now = new Date();
            int past = 0;
            List<JSONObject> upcoming = new ArrayList<>();
            for (JSONObject a : db.where("appointments", "PatientId", p.get("Id"))) {
                Date end = Db.iso(a.optString("End"));
                if (end != null && end.before(now)) past++;
                else if (!"Reject".equalsIgnoreCase(a.optString("Status"))) upcoming.add(a);
            }
            upcoming.sort(Comparator.comparing(a -> a.optString("Start")));
            JSONArray rows = new JSONArray();
            for (JSONObject a : upcoming) {
                JSONObject doc = db.find("users", "Id", a.opt("DoctorId"));
                rows.put(upcomingRow(a, p, doc, Db.name(doc)));
            }
            return BackendServer.ok(new JSONObject()
                    .put("DoctorListCount", db.where("careteam", "PatientId", p.get("Id")).size())
                    .put("AppointmentCount", past)
                    .put("QuestionCount", db.where("questions", "PatientId", p.get("Id")).size())
                    .put("TotalEarning", PaymentsApi.money(PaymentsApi.walletBalance(db, p.get("Id"))))
                    .put("UnreadAppointmentCount", upcoming.size())
                    .put("Upcommingappointment", rows));
        });

        s.route("AppointmentApi/DeclineAppointmentByPatient", r -> {
            JSONObject p = patient(db, r.str("UserProfileId"));
            JSONObject a = db.find("appointments", "Id", r.str("AppointmentId"));
            if (p == null || a == null || !p.optString("Id").equals(a.optString("PatientId")))
                return BackendServer.status(0, "Appointment not found");
            if ("Reject".equalsIgnoreCase(a.optString("Status"))) return BackendServer.status(0, "This appointment is already declined");
            a.put("Status", "Reject").put("DeclineReason", AccountsApi.opt(r, "DeclineReason")).put("DeclinedBy", "patient");
            JSONObject slot = db.find("slots", "Id", a.opt("SlotId"));
            if (slot != null) slot.put("Booked", false);
            JSONObject doc = db.find("users", "Id", a.opt("DoctorId"));
            if (doc != null) AccountsApi.mail(db, doc.optString("Email"), "Appointment declined by " + Db.name(p),
                    "Your appointment with " + Db.name(p) + " on " + Db.fmt(Db.iso(a.optString("Start")), LONG) + " was declined by the patient.\n"
                            + "Reason: " + a.optString("DeclineReason"));
            return BackendServer.status(1, "Appointment declined successfully");
        });

        // ---- health records ----

        s.route("PatientApi/UpdatePatientMedication", r -> {
            JSONObject p = patient(db, r.str("PatientId"));
            if (p == null) return BackendServer.status(0, "Patient not found");
            if (blank(r, "MedicationName") || blank(r, "MedicationStatus")) return BackendServer.status(0, "Medication name and status are required");
            JSONObject row = upsert(db, "medications", p, r.str("Id"));
            if (row == null) return BackendServer.status(0, "Medication not found");
            copy(r, row, "MedicationName", "MedicationStatus", "Instruction", "Dosage", "Strength", "StartDate", "EndDate");
            if (!row.has("Description")) row.put("Description", new JSONArray());
            if (!blank(r, "Description")) row.getJSONArray("Description").put(r.str("Description").trim());
            return BackendServer.ok(row).put("Message", "Medication saved successfully");
        });

        s.route("PatientApi/UpdatePatientAllergies", r -> {
            JSONObject p = patient(db, r.str("PatientId"));
            if (p == null) return BackendServer.status(0, "Patient not found");
            if (blank(r, "AllergyName") || blank(r, "AllergyStatus")) return BackendServer.status(0, "Allergy name and status are required");
            JSONObject row = upsert(db, "allergies", p, r.str("Id"));
            if (row == null) return BackendServer.status(0, "Allergy not found");
            copy(r, row, "AllergyName", "Reaction", "OnSetDate", "EndDate", "AllergyStatus");
            if (!row.has("Description")) row.put("Description", new JSONArray());
            if (!blank(r, "Description")) row.getJSONArray("Description").put(r.str("Description").trim());
            return BackendServer.ok(row).put("Message", "Allergy saved successfully");
        });

        s.route("PatientApi/UpdatePatientVitals", r -> {
            JSONObject p = patient(db, r.str("PatientId"));
            if (p == null) return BackendServer.status(0, "Patient not found");
            if (blank(r, "OnSetDate")) return BackendServer.status(0, "Date is required");
            JSONObject row = upsert(db, "vitals", p, r.str("Id"));
            if (row == null) return BackendServer.status(0, "Vitals not found");
            copy(r, row, "Weight", "Height", "BodyTemperature", "HeartRate", "OnSetDate");
            return BackendServer.ok(row).put("Message", "Vitals saved successfully");
        });

        s.route("PatientApi/UpdatePatientOtherHistory", r -> {
            JSONObject p = patient(db, r.str("PatientId"));
            if (p == null) return BackendServer.status(0, "Patient not found");
            String type = AccountsApi.opt(r, "RecordType");
            if (!type.matches("[1-5]") || blank(r, "ShortDesc")) return BackendServer.status(0, "Record type and short description are required");
            JSONObject row = upsert(db, "healthrecords", p, r.str("Id"));
            if (row == null) return BackendServer.status(0, "Record not found");
            copy(r, row, "RecordType", "ShortDesc", "LongDescription", "Attachment", "CreatedBy", "CreatedOn");
            row.put("IsActive", String.valueOf("true".equalsIgnoreCase(r.str("IsActive"))));
            return BackendServer.ok(new JSONObject().put("PatientHealthRecordsModel", Db.array(db.where("healthrecords", "PatientId", p.get("Id")))))
                    .put("Message", "Record saved successfully");
        });

        // ---- documents ----

        s.route("AccountApi/UploadDocuements", r -> {
            JSONObject p = patient(db, r.str("UploadedBy"));
            byte[] file = r.files.get("PatientDocument");
            if (p == null) return BackendServer.status(0, "Patient not found");
            if (file == null || blank(r, "DocumentName")) return BackendServer.status(0, "Document name and file are required");
            String name = blank(r, "FileId") ? r.fileNames.get("PatientDocument") : r.str("FileId");
            JSONObject row = db.insert("documents", new JSONObject().put("PatientId", p.get("Id")));
            copy(r, row, "DocumentName", "Description", "CreatedDate", "UploadedBy", "UpdatedDate", "UpdatedBy");
            row.put("FileId", s.baseUrl() + s.saveFile(name, file)).put("IsActive", String.valueOf(!"false".equalsIgnoreCase(r.str("IsActive"))));
            return documents(db, p).put("Message", "Document uploaded successfully");
        });

        s.route("PatientApi/UpdateDocumentStatus", r -> {
            JSONObject p = patient(db, r.str("UpdatedBy"));
            JSONObject row = db.find("documents", "Id", r.str("Id"));
            if (p == null || row == null || !p.optString("Id").equals(row.optString("PatientId"))) return BackendServer.status(0, "Document not found");
            boolean active = "true".equalsIgnoreCase(r.str("IsActive"));
            row.put("IsActive", String.valueOf(active)).put("UpdatedDate", AccountsApi.opt(r, "UpdatedDate")).put("UpdatedBy", AccountsApi.opt(r, "UpdatedBy"));
            return documents(db, p).put("Message", "Document " + (active ? "activated" : "deactivated") + " successfully");
        });

        // ---- insurance ----

        s.route("OrthoApi/GetPatientInsuranceList", r -> {
            JSONObject p = patient(db, r.str("UserProfileId"));
            if (p == null) return BackendServer.status(0, "Patient not found");
            return BackendServer.ok(Db.array(db.where("insurance", "PatientId", p.get("Id"))));
        });

        s.route("OrthoApi/GetInsuranceDetailById", r -> {
            JSONObject row = db.find("insurance", "Id", r.str("Id"));
            return row == null ? BackendServer.status(0, "Insurance not found") : BackendServer.ok(row);
        });

        s.route("OrthoApi/OrthoInsertInsurance", r -> {
            JSONObject p = patient(db, r.str("patientId"));
            if (p == null) return BackendServer.status(0, "Patient not found");
            if (blank(r, "payerId") || blank(r, "planname") || blank(r, "insuredId"))
                return BackendServer.status(0, "Payer id, plan name and insurance id are required");
            JSONObject row = upsert(db, "insurance", p, r.str("Id"));
            if (row == null) return BackendServer.status(0, "Insurance not found");
            boolean added = !row.has("payerId");
            copy(r, row, INSURANCE_KEYS);
            return BackendServer.status(1, added ? "Insurance added successfully" : "Insurance updated successfully");
        });

        // The payer master, searched by id or name, one page at a time.
        s.route("OrthoApi/payers", r -> {
            String text = AccountsApi.opt(r, "searchstring").trim().toLowerCase(Locale.ROOT);
            List<JSONObject> found = new ArrayList<>();
            JSONArray payers = db.master.optJSONArray("payers");
            for (int i = 0; payers != null && i < payers.length(); i++) {
                JSONObject payer = payers.getJSONObject(i);
                if (payer.optString("PayerID").toLowerCase(Locale.ROOT).contains(text) || payer.optString("PayerName").toLowerCase(Locale.ROOT).contains(text))
                    found.add(payer);
            }
            return Db.searchPage(found, r);
        });

        // ---- profile ----

        s.route("PatientApi/UpdatePatientProfile", r -> {
            JSONObject p = patient(db, r.str("PatientId"));
            if (p == null) return BackendServer.status(0, "Patient not found");
            if (blank(r, "Email") || blank(r, "FirstName")) return BackendServer.status(0, "Email and first name are required");
            JSONObject other = AccountsApi.user(db, r.str("Email"));
            if (other != null && other != p) return BackendServer.status(0, "An account is already registered with " + r.str("Email").trim() + ".");
            copy(r, p, PROFILE_KEYS);
            return BackendServer.status(1, "Profile updated successfully");
        });

        // The PCP summary mail: GET SU_BASE_URL/MyPcpApi/SendPDFofMyPCP?treatment=&userProfileId=&patientId=&timeZone=
        s.serve("/MyPcpApi/");
        s.route("MyPcpApi/SendPDFofMyPCP", r -> sendPcp(s, r.form));
    }

    /** Builds the PCP summary as a PDF, stores it and mails its link to the patient. */
    static JSONObject sendPcp(BackendServer s, Map<String, String> q) throws Exception {
        Db db = s.db;
        JSONObject p = patient(db, q.get("userProfileId"));
        if (p == null) p = patient(db, q.get("patientId"));
        if (p == null) return BackendServer.status(0, "Patient not found");
        List<String> lines = new ArrayList<>();
        lines.add("PCP summary of " + Db.name(p));
        lines.add("DOB " + p.optString("DOB") + ", gender " + p.optString("Gender") + ", blood group " + p.optString("BloodGroupType"));
        lines.add("Email " + p.optString("Email") + ", mobile " + p.optString("MobileNumber"));
        lines.add("Address " + p.optString("Address") + ", " + p.optString("City") + ", " + p.optString("State") + " " + p.optString("ZipCode"));
        JSONObject call = "-1".equals(q.get("treatment")) ? null : db.find("calls", "Id", q.get("treatment"));
        if (call != null && p.optString("Id").equals(call.optString("PatientId"))) {
            lines.add("Treatment advice: diagnosis " + call.optString("Diagnosis") + "; medications " + call.optString("Medications"));
            lines.add("  recommendations " + call.optString("Recommendations") + "; instructions " + call.optString("Instruction"));
        }
        for (JSONObject m : db.where("medications", "PatientId", p.get("Id")))
            lines.add("Medication: " + m.optString("MedicationName") + " " + m.optString("Strength") + ", " + m.optString("Dosage")
                    + ", " + m.optString("Instruction") + " (" + m.optString("MedicationStatus") + ")");
        for (JSONObject a : db.where("allergies", "PatientId", p.get("Id")))
            lines.add("Allergy: " + a.optString("AllergyName") + ", " + a.optString("Reaction") + " (" + a.optString("AllergyStatus") + ")");
        for (JSONObject v : db.where("vitals", "PatientId", p.get("Id")))
            lines.add("Vitals " + v.optString("OnSetDate") + ": weight " + v.optString("Weight") + ", height " + v.optString("Height")
                    + ", temperature " + v.optString("BodyTemperature") + ", heart rate " + v.optString("HeartRate"));
        String[] types = {"", "Previous health problem", "Lab test", "Habit", "Family history", "Doctor & pharmacy"};
        for (JSONObject h : db.where("healthrecords", "PatientId", p.get("Id")))
            if ("true".equals(h.optString("IsActive")))
                lines.add(types[Integer.parseInt(h.optString("RecordType"))] + ": " + h.optString("ShortDesc") + " - " + h.optString("LongDescription"));
        String path = s.saveFile("PCP_" + p.optString("Id") + ".pdf", PaymentsApi.pdf(lines));
        AccountsApi.mail(db, p.optString("Email"), "Your PCP summary", "Dear " + p.optString("FirstName") + ",\nyour PCP summary (PDF): "
                + s.baseUrl() + path + "\n\n" + String.join("\n", lines));
        return BackendServer.status(1, "Your PCP summary has been emailed to " + p.optString("Email") + ".");
    }

    // ---- helpers ----

    /** A row of Upcommingappointment on either dashboard (the doctor's too); name is the other party's. */
    static JSONObject upcomingRow(JSONObject a, JSONObject p, JSONObject doc, String name) throws Exception {
        Date start = Db.iso(a.optString("Start")), end = Db.iso(a.optString("End"));
        return new JSONObject().put("AppointmentStart", Db.fmt(start, LONG)).put("AppointmentEnd", Db.fmt(end, LONG))
                .put("AppointmentId", a.optString("Id")).put("Description", a.optString("Description"))
                .put("FromUserProfileId", a.optString("PatientId")).put("ToUserProfileId", a.optString("DoctorId"))
                .put("PatientName", Db.name(p)).put("DoctorName", Db.name(doc)).put("AppointmentStatus", a.optString("Status"))
                .put("AppointmentDatestring", Db.fmt(start, "MMM dd, yyyy")).put("Name", name)
                .put("patientTimeZone", p == null ? "" : p.optString("TimeZone")).put("DoctorTimeZone", doc == null ? "" : doc.optString("TimeZone"));
    }

    /** The patient whose users.Id (UserProfileId) or UserId is this, or null. */
    static JSONObject patient(Db db, String id) {
        if (id == null || id.trim().isEmpty()) return null;
        for (JSONObject u : db.where("users", "RoleId", "1"))
            if (id.trim().equals(u.optString("Id")) || id.trim().equals(u.optString("UserId"))) return u;
        return null;
    }

    /** A new row of the patient (id "0" or absent), or the patient's row with that id (null if none). */
    static JSONObject upsert(Db db, String table, JSONObject p, String id) throws Exception {
        if (id == null || id.trim().isEmpty() || "0".equals(id.trim())) return db.insert(table, new JSONObject().put("PatientId", p.get("Id")));
        JSONObject row = db.find(table, "Id", id.trim());
        return row != null && p.optString("Id").equals(row.optString("PatientId")) ? row : null;
    }

    static JSONObject documents(Db db, JSONObject p) throws Exception {
        return BackendServer.ok(new JSONObject().put("DocumentsApiModel", Db.array(db.where("documents", "PatientId", p.get("Id")))));
    }

    static void copy(BackendServer.Req r, JSONObject row, String... keys) throws Exception {
        for (String k : keys) row.put(k, AccountsApi.opt(r, k));
    }

    static boolean blank(BackendServer.Req r, String key) {
        return AccountsApi.empty(r.str(key));
    }
}
