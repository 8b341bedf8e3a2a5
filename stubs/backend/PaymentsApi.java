/*
 * Part of the backend stand-in (not the real service): plans, the wallet, the account balance and
 * the bills of MBS accounts. Payments themselves happen in the PayPal payment screen (a billing
 * stand-in in the app): a request call records a pending invoice and gives its id (item_number);
 * only the post call that carries that invoice id and a PayPal transaction id marks it paid.
 *
 * Master lists (master.json): Plans [{Id, Name, Description, Duration (months), MonthlyCharge,
 * InitFee, VisitCharge, QuestionCharges, FreeQuestion}], MBSPractice {MBSPracticeId, MBSAPIKey,
 * PracticeName, PAddress, PEmail, Phone} (the billing practice of every MBS account).
 *
 * Tables this file owns (user ids are users.Id, i.e. the UserProfileId):
 *   invoices: Id (the item_number the app carries), UserProfileId, Type ("plan", "wallet", "mbs"),
 *     Amount (number), PlanId (plan), Description, Status ("Pending", then "Paid"), TransactionId
 *     (PayPal's id, once paid), MBSSecreteKey (mbs: a key given with the request, checked by the
 *     post), CreatedOn, PaidOn (ISO). Paid wallet invoices are the wallet's deposits.
 *   subscriptions: Id, UserProfileId, InvoiceId, PlanId, PlanName, TotalAmount, TransactionId,
 *     SubscribeOn, ExpiredOn (ISO). Buying a plan also sets users.CurrentPlan (login's currentplan
 *     shape: the plan's fields plus ActivationDate, ExpirationDate as MM/dd/yyyy).
 *   walletcharges: Id, UserProfileId, Amount (number), Description, CreatedOn (ISO): what other areas
 *     take from the wallet through charge(...) below. Wallet balance = paid wallet invoices - charges.
 *   mbsbills: Id, UserProfileId, Description, Amount (number), BillDate (ISO). An MBS account is a
 *     patient whose users.RequestFrom is "MBS" (login hands it to the app, which then shows the "MBS"
 *     menu). Its bills are raised by the practice's billing system, which is outside the app and has
 *     no endpoint here: whoever sets up such an account inserts its rows (the tests do it through
 *     server.db). Outstanding balance = bills - MBS payments.
 *   mbspayments: Id, UserProfileId, InvoiceId, TransactionId (PayPal's id), ReceiptNo, Amount
 *     (number), Description, TranxDate (as PayPal gave it), PaidOn (ISO).
 * Statements are computed: one per calendar month that has bills, newest first, with FileName
 * "Statement_<UserProfileId>_<yyyy-MM>.pdf"; its PDF is made on request from the stored bills and
 * payments and served under /files/.
 *
 * Read from other areas: users (accounts). For other areas: walletBalance, charge,
 * questionCharge, freeQuestionsOfPlan (static, below).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PaymentsApi {
    static final int PAGE = 10;
    static final Pattern STATEMENT = Pattern.compile("Statement_(\\d+)_(\\d{4}-\\d{2})\\.pdf");

    static void register(BackendServer s) {
        Db db = s.db;

        // ---- plans ----

        s.route("PatientApi/GetPackageMaster", r -> {
            JSONArray plans = new JSONArray();
            JSONArray master = db.master.getJSONArray("Plans");
            for (int i = 0; i < master.length(); i++) plans.put(offer(db, master.getJSONObject(i), r.str("TimeZone")));
            return BackendServer.ok(plans);
        });

        s.route("PaymentAPI/GetPaymentRequest", r -> {
            JSONObject u = patient(db, r.str("Userprofileid"));
            JSONObject plan = plan(db, r.str("PlanID"));
            if (u == null || plan == null) return BackendServer.status(0, "No such plan.");
            BigDecimal amount = new BigDecimal(plan.getString("MonthlyCharge")).multiply(new BigDecimal(plan.getString("Duration")))
                    .add(new BigDecimal(plan.getString("InitFee")));
            JSONObject inv = invoice(db, u, "plan", amount, plan.getString("Name") + " plan").put("PlanId", plan.getString("Id"));
            return BackendServer.ok(new JSONObject().put("item_number", inv.getString("Id")).put("planname", plan.getString("Name"))
                    .put("amount", money(amount)));
        });

        s.route("PaymentAPI/PostPaymentRequest", r -> {
            JSONObject u = patient(db, r.str("userprofileid"));
            JSONObject inv = pending(db, u, "plan", r.str("InvoiceId"));
            String error = confirmation(db, inv, r.str("TransactionID"));
            if (error != null) return BackendServer.status(0, error);
            paid(inv, r.str("TransactionID"));
            JSONObject current = offer(db, plan(db, inv.getString("PlanId")), r.str("TimeZone"));
            Date start = new Date();
            db.insert("subscriptions", new JSONObject().put("UserProfileId", u.get("Id")).put("InvoiceId", inv.get("Id"))
                    .put("PlanId", current.getString("Id")).put("PlanName", current.getString("Name")).put("TotalAmount", inv.get("Amount"))
                    .put("TransactionId", inv.getString("TransactionId")).put("SubscribeOn", Db.fmt(start, Db.ISO))
                    .put("ExpiredOn", Db.fmt(plusMonths(start, Integer.parseInt(current.getString("Duration"))), Db.ISO)));
            u.put("CurrentPlan", current);
            return BackendServer.ok(current).put("Message", "Your " + current.getString("Name") + " plan is active.");
        });

        s.route("PatientApi/ShowsMyPlan", r -> {
            JSONObject u = CareApi.byUserId(db, r.str("PatientId"), "1");
            JSONArray out = new JSONArray();
            if (u != null) for (JSONObject sub : page(newestFirst(db.where("subscriptions", "UserProfileId", u.get("Id"))), r.json.optInt("PageIndex"), 0))
                out.put(new JSONObject().put("Id", sub.get("Id")).put("PlanName", sub.getString("PlanName"))
                        .put("TotalAmount", money(sub.get("TotalAmount"))).put("TransactionId", sub.getString("TransactionId"))
                        .put("SubscribeOn", day(sub.getString("SubscribeOn"))).put("ExpiredOn", day(sub.getString("ExpiredOn")))
                        .put("InvoiceNo", sub.get("InvoiceId")));
            return BackendServer.ok(out);
        });

        // ---- wallet ----

        s.route("PaymentAPI/GetWalletRequest", r -> {
            JSONObject u = patient(db, r.str("Userprofileid"));
            BigDecimal amount = amount(r.str("Amount"));
            if (u == null || amount == null) return BackendServer.status(0, "Please enter an amount greater than zero.");
            return BackendServer.ok(new JSONObject().put("item_number", invoice(db, u, "wallet", amount, "Funds added to wallet").getString("Id")));
        });

        s.route("PaymentAPI/PostWalletRequest", r -> {
            JSONObject u = patient(db, r.str("userprofileid"));
            JSONObject inv = pending(db, u, "wallet", r.str("InvoiceId"));
            String error = confirmation(db, inv, r.str("TransactionID"));
            if (error != null) return BackendServer.status(0, error);
            paid(inv, r.str("TransactionID"));
            return BackendServer.status(1, "$" + money(inv.get("Amount")) + " has been added to your wallet.");
        });

        s.route("PatientApi/ShowsMyDeposit", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject inv : page(newestFirst(deposits(db, r.str("UserProfileId"))), r.json.optInt("PageIndex"), 0))
                out.put(new JSONObject().put("Description", inv.getString("Description")).put("TotalAmount", money(inv.get("Amount")))
                        .put("TransactionId", inv.getString("TransactionId")).put("Date", day(inv.getString("PaidOn")))
                        .put("InvoiceNo", inv.get("Id")));
            return BackendServer.ok(out);
        });

        s.route("PatientApi/PatientWalletBalance", r ->
                BackendServer.ok(new JSONObject().put("walletAmount", money(walletBalance(db, r.str("UserProfileId"))))));

        // ---- MBS ----

        s.route("AccountPatientAppApi/GetPatientOutStandingWithDetails", r -> {
            JSONObject u = mbs(db, r.str("UserProfileId"));
            if (u == null) return BackendServer.status(0, "This account has no MBS billing.");
            JSONArray bills = new JSONArray();
            for (JSONObject b : newestFirst(db.where("mbsbills", "UserProfileId", u.get("Id"))))
                bills.put(new JSONObject().put("Description", b.getString("Description")).put("Amount", money(b.get("Amount")))
                        .put("BillDate", day(b.getString("BillDate"))));
            return BackendServer.ok(new JSONObject().put("Bal", money(outstanding(db, u))).put("Bills", bills));
        });

        s.route("PaymentAPI/GetWalletRequestForMBS", r -> {
            JSONObject u = mbs(db, r.str("Userprofileid"));
            BigDecimal amount = amount(r.str("Amount"));
            if (u == null) return BackendServer.status(0, "This account has no MBS billing.");
            if (amount == null) return BackendServer.status(0, "Enter valid amount");
            JSONObject practice = db.master.getJSONObject("MBSPractice");
            JSONObject inv = invoice(db, u, "mbs", amount, r.str("Description")).put("MBSSecreteKey", UUID.randomUUID().toString());
            return BackendServer.ok(new JSONObject().put("item_number", inv.getString("Id"))
                    .put("MBSPracticeId", practice.getString("MBSPracticeId")).put("MBSAPIKey", practice.getString("MBSAPIKey"))
                    .put("MBSSecreteKey", inv.getString("MBSSecreteKey")).put("MBSExtPatientId", "MBS-" + u.get("Id")));
        });

        s.route("PaymentAPI/PostWalletRequestForMBS", r -> {
            JSONObject u = mbs(db, r.str("userprofileid"));
            JSONObject inv = pending(db, u, "mbs", r.str("InvoiceId"));
            JSONObject practice = db.master.getJSONObject("MBSPractice");
            String error = confirmation(db, inv, r.str("TransactionID"));
            if (error == null && !(inv.getString("MBSSecreteKey").equals(r.str("MBSSecreteKey"))
                    && practice.getString("MBSPracticeId").equals(r.str("MBSPracticeId"))
                    && practice.getString("MBSAPIKey").equals(r.str("MBSAPIKey"))
                    && ("MBS-" + u.get("Id")).equals(r.str("MBSExtPatientId"))))
                error = "The MBS details do not match this payment.";
            if (error == null && (amount(r.str("Amount")) == null || amount(r.str("Amount")).compareTo(new BigDecimal(inv.get("Amount").toString())) != 0))
                error = "The amount paid does not match this payment.";
            if (error != null) return BackendServer.status(0, error);
            paid(inv, r.str("TransactionID"));
            JSONObject pay = db.insert("mbspayments", new JSONObject().put("UserProfileId", u.get("Id")).put("InvoiceId", inv.get("Id"))
                    .put("TransactionId", inv.getString("TransactionId")).put("Amount", inv.get("Amount"))
                    .put("Description", inv.optString("Description")).put("TranxDate", r.str("TranxDate")).put("PaidOn", inv.getString("PaidOn")));
            pay.put("ReceiptNo", "R-" + pay.get("Id"));
            return BackendServer.status(1, "Payment of $" + money(inv.get("Amount")) + " received. Receipt " + pay.getString("ReceiptNo") + ".");
        });

        s.route("AccountPatientAppApi/GetPatientStatementlist", r -> {
            JSONObject u = mbs(db, r.str("UserProfileId"));
            if (u == null) return BackendServer.status(0, "This account has no MBS billing.");
            List<JSONObject> statements = new ArrayList<>();
            for (java.util.Map.Entry<String, List<JSONObject>> month : months(db, u).descendingMap().entrySet()) {
                BigDecimal total = BigDecimal.ZERO;
                String last = "";
                for (JSONObject b : month.getValue()) {
                    total = total.add(new BigDecimal(b.get("Amount").toString()));
                    if (b.getString("BillDate").compareTo(last) > 0) last = b.getString("BillDate");
                }
                statements.add(new JSONObject().put("Sno", String.valueOf(statements.size() + 1))
                        .put("Description", "Statement for " + monthName(month.getKey()) + ": " + month.getValue().size()
                                + (month.getValue().size() == 1 ? " bill, $" : " bills, $") + money(total))
                        .put("StatementDate", day(last)).put("FileName", "Statement_" + u.get("Id") + "_" + month.getKey() + ".pdf"));
            }
            return BackendServer.ok(Db.array(page(statements, r.json.optInt("pageindex", 1), 1)));
        });

        s.route("AccountPatientAppApi/GetMBSPatientStatementPdf", r -> {
            JSONObject u = mbs(db, r.str("UserProfileId"));
            Matcher m = STATEMENT.matcher(String.valueOf(r.str("PdfFileName")));
            List<JSONObject> bills = u == null || !m.matches() || !m.group(1).equals(u.optString("Id")) ? null : months(db, u).get(m.group(2));
            if (bills == null) return BackendServer.status(0, "No such statement.");
            return BackendServer.ok(s.baseUrl() + s.saveFile(m.group(0), statementPdf(db, u, m.group(2), bills)));
        });

        s.route("AccountPatientAppApi/GetMBSPaymentList", r -> {
            JSONObject u = mbs(db, r.str("UserProfileId"));
            if (u == null) return BackendServer.status(0, "This account has no MBS billing.");
            JSONArray out = new JSONArray();
            for (JSONObject p : page(newestFirst(db.where("mbspayments", "UserProfileId", u.get("Id"))), r.json.optInt("pageindex", 1), 1))
                out.put(new JSONObject().put("TransactionId", p.getString("TransactionId")).put("PaymentDate", day(p.getString("PaidOn")))
                        .put("PaymentAmount", money(p.get("Amount"))));
            return BackendServer.ok(out);
        });

        s.route("AccountPatientAppApi/GetPaymentReceiptDetails", r -> {
            JSONObject u = mbs(db, r.str("UserProfileId"));
            JSONObject p = u == null ? null : db.find("mbspayments", "TransactionId", r.str("PaymentTxId"));
            if (p == null || !p.optString("UserProfileId").equals(u.optString("Id"))) return BackendServer.status(0, "No such receipt.");
            JSONObject practice = db.master.getJSONObject("MBSPractice");
            return BackendServer.ok(new JSONObject().put("PracticeName", practice.getString("PracticeName"))
                    .put("PAddress", practice.getString("PAddress")).put("PEmail", practice.getString("PEmail"))
                    .put("Phone", practice.getString("Phone")).put("ReceiptNo", p.getString("ReceiptNo"))
                    .put("PaymentDate", day(p.getString("PaidOn"))).put("Amount", "$" + money(p.get("Amount")))
                    .put("PatientName", Db.name(u)));
        });
    }

    // ---- for other areas ----

    /** The wallet balance: paid top-ups minus what was charged. */
    static BigDecimal walletBalance(Db db, Object userProfileId) throws Exception {
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject inv : deposits(db, String.valueOf(userProfileId))) sum = sum.add(new BigDecimal(inv.get("Amount").toString()));
        for (JSONObject c : db.where("walletcharges", "UserProfileId", userProfileId)) sum = sum.subtract(new BigDecimal(c.get("Amount").toString()));
        return sum;
    }

    /** Takes the amount from the patient's wallet; false (nothing taken) when the balance is short. */
    static boolean charge(Db db, JSONObject patient, double amount, String what) throws Exception {
        BigDecimal a = BigDecimal.valueOf(amount);
        if (walletBalance(db, patient.get("Id")).compareTo(a) < 0) return false;
        if (a.signum() > 0) db.insert("walletcharges", new JSONObject().put("UserProfileId", patient.get("Id")).put("Amount", a)
                .put("Description", what).put("CreatedOn", Db.now()));
        return true;
    }

    /** The charge per question of the patient's plan (0 without a plan). */
    static double questionCharge(JSONObject patient) {
        JSONObject plan = patient.optJSONObject("CurrentPlan");
        return plan == null ? 0 : Double.parseDouble(plan.optString("QuestionCharges", "0"));
    }

    /** The free questions the patient's plan gives (0 without a plan). */
    static int freeQuestionsOfPlan(JSONObject patient) {
        JSONObject plan = patient.optJSONObject("CurrentPlan");
        return plan == null ? 0 : Integer.parseInt(plan.optString("FreeQuestion", "0"));
    }

    // ---- rows ----

    static JSONObject patient(Db db, String userProfileId) {
        JSONObject u = db.find("users", "Id", userProfileId);
        return u != null && "1".equals(u.optString("RoleId")) ? u : null;
    }

    static JSONObject mbs(Db db, String userProfileId) {
        JSONObject u = patient(db, userProfileId);
        return u != null && "MBS".equalsIgnoreCase(u.optString("RequestFrom")) ? u : null;
    }

    static JSONObject plan(Db db, String id) throws Exception {
        JSONArray plans = db.master.getJSONArray("Plans");
        for (int i = 0; i < plans.length(); i++) if (plans.getJSONObject(i).getString("Id").equals(id)) return plans.getJSONObject(i);
        return null;
    }

    /** A plan as offered today: its fields plus ActivationDate and ExpirationDate in the user's zone. */
    static JSONObject offer(Db db, JSONObject plan, String timeZone) throws Exception {
        JSONObject offer = new JSONObject(plan.toString());
        TimeZone zone = TimeZone.getDefault();
        JSONArray zones = db.master.getJSONArray("TimeZones");
        for (int i = 0; i < zones.length(); i++)
            if (zones.getJSONObject(i).getString("Name").equals(timeZone)) zone = TimeZone.getTimeZone(zones.getJSONObject(i).getString("ZoneId"));
        SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        f.setTimeZone(zone);
        Date now = new Date();
        return offer.put("ActivationDate", f.format(now)).put("ExpirationDate", f.format(plusMonths(now, Integer.parseInt(plan.getString("Duration")))));
    }

    static JSONObject invoice(Db db, JSONObject u, String type, BigDecimal amount, String description) throws Exception {
        JSONObject inv = db.insert("invoices", new JSONObject().put("UserProfileId", u.get("Id")).put("Type", type).put("Amount", amount)
                .put("Description", description == null ? "" : description).put("Status", "Pending").put("CreatedOn", Db.now()));
        return inv.put("Id", inv.get("Id").toString());
    }

    /** The user's pending invoice of that type with that id, or null. */
    static JSONObject pending(Db db, JSONObject u, String type, String id) throws Exception {
        JSONObject inv = db.find("invoices", "Id", id);
        return u != null && inv != null && inv.optString("UserProfileId").equals(u.optString("Id")) && type.equals(inv.getString("Type"))
                && "Pending".equals(inv.getString("Status")) ? inv : null;
    }

    /** Why the post cannot confirm the invoice, or null when it can. */
    static String confirmation(Db db, JSONObject inv, String transactionId) {
        if (inv == null) return "No pending payment with this invoice.";
        if (transactionId == null || transactionId.trim().isEmpty()) return "The payment was not confirmed.";
        if (db.find("invoices", "TransactionId", transactionId) != null) return "This payment was already recorded.";
        return null;
    }

    static void paid(JSONObject inv, String transactionId) throws Exception {
        inv.put("Status", "Paid").put("TransactionId", transactionId).put("PaidOn", Db.now());
    }

    static List<JSONObject> deposits(Db db, String userProfileId) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject inv : db.where("invoices", "UserProfileId", userProfileId))
            if ("wallet".equals(inv.getString("Type")) && "Paid".equals(inv.getString("Status"))) out.add(inv);
        return out;
    }

    static BigDecimal outstanding(Db db, JSONObject u) throws Exception {
        BigDecimal bal = BigDecimal.ZERO;
        for (JSONObject b : db.where("mbsbills", "UserProfileId", u.get("Id"))) bal = bal.add(new BigDecimal(b.get("Amount").toString()));
        for (JSONObject p : db.where("mbspayments", "UserProfileId", u.get("Id"))) bal = bal.subtract(new BigDecimal(p.get("Amount").toString()));
        return bal;
    }

    /** The user's bills by month ("yyyy-MM"). */
    static TreeMap<String, List<JSONObject>> months(Db db, JSONObject u) throws Exception {
        TreeMap<String, List<JSONObject>> out = new TreeMap<>();
        for (JSONObject b : db.where("mbsbills", "UserProfileId", u.get("Id")))
            out.computeIfAbsent(b.getString("BillDate").substring(0, 7), k -> new ArrayList<>()).add(b);
        return out;
    }

    static byte[] statementPdf(Db db, JSONObject u, String month, List<JSONObject> bills) throws Exception {
        JSONObject practice = db.master.getJSONObject("MBSPractice");
        List<String> lines = new ArrayList<>();
        lines.add(practice.getString("PracticeName"));
        lines.add(practice.getString("PAddress") + "  " + practice.getString("Phone"));
        lines.add("");
        lines.add("Statement for " + monthName(month));
        lines.add("Patient: " + Db.name(u) + " (MBS-" + u.get("Id") + ")");
        lines.add("");
        lines.add("Bills");
        BigDecimal total = BigDecimal.ZERO;
        for (JSONObject b : bills) {
            lines.add(day(b.getString("BillDate")) + "  " + b.getString("Description") + "  $" + money(b.get("Amount")));
            total = total.add(new BigDecimal(b.get("Amount").toString()));
        }
        lines.add("Billed this month: $" + money(total));
        lines.add("");
        lines.add("Payments");
        for (JSONObject p : db.where("mbspayments", "UserProfileId", u.get("Id")))
            if (p.getString("PaidOn").startsWith(month))
                lines.add(day(p.getString("PaidOn")) + "  " + p.getString("ReceiptNo") + "  $" + money(p.get("Amount")));
        lines.add("");
        lines.add("Outstanding balance: $" + money(outstanding(db, u)));
        return pdf(lines);
    }

    /** A one-page PDF of text lines in Helvetica. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 11 Tf 50 750 Td 15 TL\n");
        for (String line : lines)
            text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + text + "\nendstream"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(Locale.US, "%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    static void write(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
    }

    // ---- values ----

    /** A positive amount, or null. */
    static BigDecimal amount(String text) {
        try {
            BigDecimal a = new BigDecimal(text.trim());
            return a.signum() > 0 ? a : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String money(Object amount) {
        return new BigDecimal(amount.toString()).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static List<JSONObject> newestFirst(List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<>(rows);
        java.util.Collections.reverse(out);
        return out;
    }

    /** One page of PAGE rows; first is the number of the first page (0 or 1). */
    static List<JSONObject> page(List<JSONObject> rows, int index, int first) {
        return Db.page(rows, index + 1 - first, PAGE);
    }

    static Date plusMonths(Date d, int months) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.MONTH, months);
        return c.getTime();
    }

    /** An ISO time as the app shows a day: MM/dd/yyyy. */
    static String day(String iso) {
        return iso.substring(5, 7) + "/" + iso.substring(8, 10) + "/" + iso.substring(0, 4);
    }

    static String monthName(String month) {
        try {
            return new SimpleDateFormat("MMMM yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM", Locale.US).parse(month));
        } catch (java.text.ParseException e) {
            return month;
        }
    }
}
