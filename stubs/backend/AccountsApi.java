/*
 * Part of the backend stand-in (not the real service): device registration (Appstart), the master
 * lists the app only reads (master.json), sign-up, sign-in, verification and password mails,
 * password change, contact us and sign-out. Where the real service would send mail, the mail is
 * printed (and kept in the table "mails").
 *
 * Tables and fields this file writes (readers: re-read this comment):
 *   users (owner accounts): one row per account, made by AccountApi/PatientRegistration.
 *     Id (int, = UserProfileId), UserId (int, another id: pref userId; login gives it as
 *     Patient.PatientId / PhysicianDetail.UserId), RoleId ("1" patient, "2" doctor), Email,
 *     Password, FirstName, LastName, TimeZone (time zone Name), Verified (bool: false until the link
 *     of the verification mail is opened), VerifyToken (the token of that link), MustChangePassword
 *     (bool: true after ResetPassword mailed a temporary password), Online (bool; Logout sets false),
 *     DeviceId (the device of the last sign-in), CreatedOn (ISO).
 *     Profile fields are kept under the keys login gives back for the role:
 *       patient (Data.Patient): MobileNumber (sign-up's phoneno), Phone, Gender, Address, ZipCode,
 *         DOB, City, State, StateId, BloodGroupType, TumbImagePath; RequestFrom ("MBS" for an MBS
 *         account, else absent; login hands it on with Data.MBSOutStandingBalance, computed by the
 *         payments area).
 *       doctor (Data.PhysicianDetail): ContactNumber (sign-up's phoneno), NPI, License, PhysicianFee
 *         (as typed), PhyGender, DateofBirth, Address1, Phone, ZipCode, City, State, StateId,
 *         TumbImagePath, SignaturePath, LicencePath, NPIPath ("/files/..." of the sign-up uploads).
 *     CurrentPlan (patient; JSON object in login's Data.currentplan shape: Id, Name, Description,
 *       Duration, MonthlyCharge, InitFee, VisitCharge, QuestionCharges, FreeQuestion,
 *       ActivationDate, ExpirationDate; absent = no plan): set by the payments area when a plan is
 *       bought. Login answers Status 2 with currentplan "" while it is absent.
 *   specialities (owner doctor; sign-up inserts the first): Id, DoctorId (users.Id), SpecialityId
 *     (master Abbreviation), Speciality (its Name), Expierence.
 *   devices: Id, DeviceId, RegisteredOn, LastSeenOn (ISO) - Appstart.
 *   mails: Id, To, Subject, Body, SentOn (ISO) - every mail printed.
 *   contactmessages: Id, FullName, Email, Subject, Message, CreatedOn.
 * Reads for login's Data.Patient lists (owner patient records; rows as the parser reads them, whose
 * PatientId is the patient's users.Id or UserId): medications, allergies, vitals, documents,
 * healthrecords.
 *
 * Account states and login's Status: unknown email or wrong password 5 (message shown for both
 * roles), account of the other role 5, not verified 4 (the app offers ResendVerification), temporary
 * password 6 (the app asks for a new one: ChangePassword), else patient 1 (2 without a plan), doctor 1.
 * Verification: sign-up and ResendVerification print a mail with the link
 * <base>/Api/AccountApi/ConfirmEmail?token=...; opening it marks the account verified.
 * Reset: ResetPassword mails a temporary password and sets MustChangePassword; the forced change
 * sends UserProfileId "" with the temporary password as OldPassword, which ties it to the account.
 *
 * Master lists (master.json): TimeZones [{Id, Name, Abbreviation, ZoneId (java.time zone)}],
 * States, Specialities, BloodGroups [{Id, Name, Abbreviation}].
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

class AccountsApi {
    static final SecureRandom RANDOM = new SecureRandom();

    static void register(BackendServer s) {
        Db db = s.db;

        s.route("AccountApi/Appstart", r -> {
            String deviceId = r.str("DeviceId");
            JSONObject device = db.find("devices", "DeviceId", deviceId);
            if (device == null) device = db.insert("devices", new JSONObject().put("DeviceId", deviceId).put("RegisteredOn", Db.now()));
            device.put("LastSeenOn", Db.now());
            JSONArray images = new JSONArray();
            String[] names = new File("stubs/backend/files").list((dir, name) -> name.startsWith("intro") && name.endsWith(".png"));
            if (names != null) {
                Arrays.sort(names);
                for (String name : names) images.put(s.baseUrl() + "/files/" + name);
            }
            return BackendServer.ok(images);
        });

        s.route("MasterApi/TimeZone", r -> BackendServer.ok(db.master.getJSONArray("TimeZones")));
        s.route("MasterApi/GetState", r -> BackendServer.ok(db.master.getJSONArray("States")));
        s.route("MasterApi/GetSpecialisty", r -> BackendServer.ok(db.master.getJSONArray("Specialities")));
        s.route("MasterApi/GetBloodGroup", r -> BackendServer.ok(db.master.getJSONArray("BloodGroups")));

        // Patients post a form with "json"; doctors post multipart with "json" and three files.
        s.route("AccountApi/PatientRegistration", r -> {
            String email = r.str("username"), password = r.str("password"), role = r.str("roleID");
            if (empty(email) || empty(password) || empty(r.str("firstname")) || !("1".equals(role) || "2".equals(role)))
                return BackendServer.status(5, "Email, password, first name and role are required.");
            if (user(db, email) != null)
                return BackendServer.status(5, "An account is already registered with " + email + ".");
            JSONObject u = new JSONObject().put("UserId", db.nextId()).put("RoleId", role).put("Email", email)
                    .put("Password", password).put("FirstName", r.str("firstname")).put("LastName", opt(r, "lastname"))
                    .put("TimeZone", opt(r, "TimeZone")).put("DeviceId", opt(r, "DeviceId"))
                    .put("Verified", false).put("MustChangePassword", false).put("Online", false).put("CreatedOn", Db.now());
            if ("1".equals(role)) {
                u.put("MobileNumber", opt(r, "phoneno"));
            } else {
                u.put("ContactNumber", opt(r, "phoneno")).put("NPI", opt(r, "NPINo")).put("License", opt(r, "License"))
                        .put("PhysicianFee", opt(r, "PhysicianFee"));
                String[][] uploads = {{"Signature", "SignaturePath"}, {"ScanedLicence", "LicencePath"}, {"scanedNPI", "NPIPath"}};
                for (String[] f : uploads) {
                    if (r.files.containsKey(f[0])) u.put(f[1], s.saveFile(r.fileNames.get(f[0]), r.files.get(f[0])));
                }
            }
            db.insert("users", u);
            if ("2".equals(role)) {
                for (int i = 0; i < db.master.getJSONArray("Specialities").length(); i++) {
                    JSONObject sp = db.master.getJSONArray("Specialities").getJSONObject(i);
                    if (sp.getString("Abbreviation").equals(r.str("Speciality")))
                        db.insert("specialities", new JSONObject().put("DoctorId", u.get("Id"))
                                .put("SpecialityId", sp.getString("Abbreviation")).put("Speciality", sp.getString("Name")).put("Expierence", ""));
                }
            }
            sendVerification(s, u);
            return BackendServer.status(1, "Thank you for registering. A verification email has been sent to " + email
                    + ". Please verify your email address before signing in.");
        });

        s.route("AccountApi/ConfirmEmail", r -> {
            JSONObject u = empty(r.str("token")) ? null : db.find("users", "VerifyToken", r.str("token"));
            if (u == null) return BackendServer.status(0, "This verification link is not valid.");
            u.put("Verified", true).remove("VerifyToken");
            return BackendServer.status(1, "Your email address " + u.getString("Email") + " is verified. You can sign in now.");
        });

        s.route("AccountApi/login", r -> {
            JSONObject u = user(db, r.str("Username"));
            if (u == null || !u.optString("Password").equals(r.str("Password")))
                return BackendServer.status(5, "Invalid email or password.");
            if (!u.optString("RoleId").equals(r.str("RoleId")))
                return BackendServer.status(5, "This email is registered as a " + ("2".equals(u.optString("RoleId")) ? "doctor" : "patient")
                        + ". Please sign in as a " + ("2".equals(u.optString("RoleId")) ? "doctor." : "patient."));
            if (!u.optBoolean("Verified"))
                return BackendServer.status(4, "Your email address is not verified yet. Do you want us to send the verification email again?");
            if (u.optBoolean("MustChangePassword"))
                return BackendServer.status(6, "Please change your temporary password.");
            u.put("DeviceId", opt(r, "DeviceId")).put("LastLoginOn", Db.now());
            if ("2".equals(u.optString("RoleId"))) {
                JSONObject doc = new JSONObject().put("UserId", u.opt("UserId")).put("UserProfileId", u.opt("Id"));
                for (String k : new String[]{"FirstName", "LastName", "Email", "NPI", "State", "ContactNumber", "PhyGender", "DateofBirth",
                        "Address1", "Phone", "ZipCode", "City", "StateId", "TimeZone", "TumbImagePath"}) doc.put(k, u.optString(k));
                return BackendServer.ok(new JSONObject().put("PhysicianDetail", doc)
                        .put("DoctorSpeciality", Db.array(db.where("specialities", "DoctorId", u.opt("Id")))));
            }
            JSONObject pat = new JSONObject().put("PatientId", u.opt("UserId")).put("UserProfileId", u.opt("Id"));
            for (String k : new String[]{"FirstName", "LastName", "Email", "MobileNumber", "Gender", "Phone", "ZipCode", "TumbImagePath",
                    "Address", "DOB", "City", "State", "StateId", "BloodGroupType", "TimeZone"}) pat.put(k, u.optString(k));
            JSONObject plan = u.optJSONObject("CurrentPlan");
            JSONObject data = new JSONObject().put("Patient", pat)
                    .put("RequestFrom", u.optString("RequestFrom")).put("MBSOutStandingBalance", "MBS".equals(u.optString("RequestFrom")) ? PaymentsApi.money(PaymentsApi.outstanding(db, u)) : "")
                    .put("PatientAllergies", records(db, "allergies", u)).put("PatientVitals", records(db, "vitals", u))
                    .put("PatientMedication", records(db, "medications", u)).put("DocumentsApiModel", records(db, "documents", u))
                    .put("PatientHealthRecordsModel", records(db, "healthrecords", u))
                    .put("currentplan", plan == null ? "" : plan);
            return new JSONObject().put("Status", plan == null ? 2 : 1)
                    .put("Message", plan == null ? "Please choose a plan." : "Success").put("Data", data);
        });

        s.route("AccountApi/ResetPassword", r -> {
            JSONObject u = user(db, r.str("Email"));
            if (u == null) return BackendServer.status(5, "No account is registered with " + r.str("Email") + ".");
            String temp;
            do {
                temp = "Tmp@" + (1000 + RANDOM.nextInt(9000)) + "x";
            } while (db.find("users", "Password", temp) != null);
            u.put("Password", temp).put("MustChangePassword", true);
            mail(db, u.getString("Email"), "Your temporary password", "Dear " + u.optString("FirstName") + ",\n"
                    + "your password was reset. Sign in with the temporary password " + temp + " and choose a new password.");
            return BackendServer.status(1, "A temporary password has been sent to " + u.getString("Email") + ".");
        });

        s.route("AccountApi/ResendVerification", r -> {
            JSONObject u = user(db, r.str("Email"));
            if (u == null) return BackendServer.status(5, "No account is registered with " + r.str("Email") + ".");
            if (u.optBoolean("Verified")) return BackendServer.status(1, "Your email address is already verified.");
            sendVerification(s, u);
            return BackendServer.status(1, "The verification email has been sent to " + u.getString("Email") + ".");
        });

        // Signed-in screens send their UserProfileId; the forced change after a reset sends "", and the
        // temporary password, unique among accounts, names the account.
        s.route("AccountApi/ChangePassword", r -> {
            String id = r.str("UserProfileId"), old = r.str("OldPassword");
            JSONObject u = null;
            if (!empty(id)) {
                u = db.find("users", "Id", id);
            } else {
                for (JSONObject row : db.where("users", "MustChangePassword", true)) if (row.optString("Password").equals(old)) u = row;
            }
            if (u == null || !u.optString("Password").equals(old)) return BackendServer.status(0, "The current password is not correct.");
            if (empty(r.str("NewPassword"))) return BackendServer.status(0, "The new password is required.");
            u.put("Password", r.str("NewPassword")).put("MustChangePassword", false);
            return BackendServer.status(1, "Your password has been changed.");
        });

        s.route("AccountApi/ContactUs", r -> {
            JSONObject m = db.insert("contactmessages", new JSONObject().put("FullName", opt(r, "FullName")).put("Email", opt(r, "Email"))
                    .put("Subject", opt(r, "Subject")).put("Message", opt(r, "Message")).put("CreatedOn", Db.now()));
            mail(db, "support@vcdoctor.example", "Contact us: " + m.getString("Subject"),
                    "From " + m.getString("FullName") + " <" + m.getString("Email") + ">\n" + m.getString("Message"));
            return BackendServer.status(1, "Thank you for contacting us, " + m.getString("FullName").trim()
                    + ". We will reply to " + m.getString("Email").trim() + " soon.");
        });

        s.route("AccountApi/Logout", r -> {
            JSONObject u = user(db, r.str("Email"));
            if (u == null) return BackendServer.status(0, "No account is registered with " + r.str("Email") + ".");
            u.put("Online", false);
            return BackendServer.status(1, "You have been signed out.");
        });
    }

    static void sendVerification(BackendServer s, JSONObject u) throws Exception {
        String token = UUID.randomUUID().toString();
        u.put("VerifyToken", token);
        mail(s.db, u.getString("Email"), "Verify your email address", "Dear " + u.optString("FirstName") + ",\n"
                + "please verify your email address by opening " + s.baseUrl() + "/Api/AccountApi/ConfirmEmail?token=" + token);
    }

    static void mail(Db db, String to, String subject, String body) throws Exception {
        db.insert("mails", new JSONObject().put("To", to).put("Subject", subject).put("Body", body).put("SentOn", Db.now()));
        System.out.println("[mail] to " + to + ": " + subject + "\n" + body);
    }

    /** The account with this email (ignoring case), or null. */
    static JSONObject user(Db db, String email) {
        if (email == null) return null;
        for (JSONObject u : db.table("users")) if (email.trim().equalsIgnoreCase(u.optString("Email"))) return u;
        return null;
    }

    /** The patient's rows of a records table, whose PatientId is the patient's Id or UserId. */
    static JSONArray records(Db db, String table, JSONObject patient) {
        JSONArray out = new JSONArray();
        List<String> ids = Arrays.asList(patient.optString("Id"), patient.optString("UserId"));
        for (JSONObject row : db.table(table)) if (ids.contains(row.optString("PatientId"))) out.put(row);
        return out;
    }

    static String opt(BackendServer.Req r, String key) {
        String v = r.str(key);
        return v == null ? "" : v;
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
