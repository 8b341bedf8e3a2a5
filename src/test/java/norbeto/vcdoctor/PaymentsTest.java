/*
 * Drives the patient payment screens end to end against the test backend, checking both what the
 * screens show and what lands in the backend's database tables. Each test signs a patient in
 * through the real sign-in screen, then follows the activities the app starts to reach the plans,
 * wallet, account balance or MBS screen, and acts on it. Every PayPal payment goes through
 * payScreen. It either answers with an approved confirmation when the static paid flag is set, or
 * runs PaymentActivity and forwards whatever result that activity finishes with. Because paid is
 * static, unpaid() clears it after each test so that no test inherits a payer.
 */
package norbeto.vcdoctor;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.patient.MbsHomeActivity;
import norbeto.vcdoctor.patient.MbsReceiptInvoiceDetails;
import norbeto.vcdoctor.patient.PatAccountBalance;
import norbeto.vcdoctor.patient.PatDashboard;
import norbeto.vcdoctor.patient.PatFund;
import norbeto.vcdoctor.patient.PatPlans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Plans, the wallet, the account balance and MBS bills, with the billing stand-in. */
public class PaymentsTest extends AppTest {
    /**
     * Resets the static flag after each test; without this, a test that set paid would make every
     * later test's payments succeed.
     */
    @After
    public void unpaid() {
        paid = false;
    }

    @Test
    public void unpaidPlanStaysUnbought() throws Exception {
        // Signs in first, so the plans screen is launched with the intent that sign-in produced,
        // as the app itself would start it.
        PatPlans plans = launch(PatPlans.class, signIn(patient(false), PatPlans.class));
        // With paid false, payScreen runs PaymentActivity and forwards its result, which the app
        // reports as a cancellation.
        buy(plans, 1);
        assertEquals("The user canceled.", lastToast());
        // The invoice is written before payment: it exists even though the payment was canceled,
        // at the plan's 170 and still Pending.
        JSONObject invoice = server.db.table("invoices").get(0);
        assertEquals(170, invoice.getDouble("Amount"), 0.001);
        assertEquals("Pending", invoice.getString("Status"));
        // A canceled payment must leave the user without a CurrentPlan.
        assertNull(server.db.find("users", "Email", "pat@example.com").optJSONObject("CurrentPlan"));
    }

    @Test
    public void paidPlanIsRecordedAndOpensTheDashboard() throws Exception {
        PatPlans plans = launch(PatPlans.class, signIn(patient(false), PatPlans.class));
        // Set before buying, so payScreen returns an approved confirmation instead of running
        // PaymentActivity.
        paid = true;
        buy(plans, 1);
        assertEquals(PatDashboard.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Your Silver plan is active.", lastToast());
        Context home = RuntimeEnvironment.getApplication();
        assertEquals("Silver", server.db.find("users", "Email", "pat@example.com").getJSONObject("CurrentPlan").getString("Name"));
        // Besides the server record, a successful purchase stores the plan status and the free
        // question count in the local preferences.
        User_settings us = new User_settings();
        assertTrue(us.loadSavedPreferences(us.planStatus, home));
        assertEquals("2", us.loadSavedPreferences_string(us.FreeQuestion, home));
    }

    @Test
    public void fundsAddedOnlyWhenPaid() throws Exception {
        JSONObject pat = patient(true);
        PatFund fund = addFunds(pat);
        // The first attempt is canceled; pressing Add again starts a second payment, so two
        // invoices result.
        type(fund, R.id.txt_fund, "25");
        click(fund, R.id.btn_add);
        payScreen(fund);
        assertEquals("The user canceled.", lastToast());
        paid = true;
        click(fund, R.id.btn_add);
        payScreen(fund);
        // The fund screen closes itself after a successful payment; waiting for that makes the
        // toast and invoice checks below run after the result has been handled.
        waitFor(fund::isFinishing);
        assertEquals("$25.00 has been added to your wallet.", lastToast());
        // Each press of Add creates its own invoice: the paid one is the second, and the canceled
        // first one stays Pending rather than being reused.
        assertEquals("Paid", server.db.table("invoices").get(1).getString("Status"));
        assertEquals("Pending", server.db.table("invoices").get(0).getString("Status"));
    }

    @Test
    public void emptyOrZeroFundsShowTheirMessage() throws Exception {
        PatFund fund = addFunds(patient(true));
        // An empty field is rejected with an error on the input layout, while a zero amount gets a
        // toast instead; neither creates an invoice.
        click(fund, R.id.btn_add);
        assertEquals("Required", String.valueOf(((TextInputLayout) view(fund, R.id.lyr_fund)).getError()));
        type(fund, R.id.txt_fund, "0");
        click(fund, R.id.btn_add);
        waitFor(() -> "Please enter an amount greater than zero.".equals(lastToast()));
        assertTrue(server.db.table("invoices").isEmpty());
    }

    @Test
    public void accountBalanceShowsPlansDepositsAndWallet() throws Exception {
        JSONObject pat = patient(true);
        // Seeds one plan subscription, one paid wallet deposit of 40 and one wallet charge of 4,
        // so the wallet balance should be 40 minus 4, shown as $36.00.
        server.db.insert("subscriptions", new JSONObject().put("UserProfileId", pat.get("Id")).put("InvoiceId", 7).put("PlanId", "2")
                .put("PlanName", "Silver").put("TotalAmount", 170).put("TransactionId", "PAY-1")
                .put("SubscribeOn", "2026-01-05T10:00:00").put("ExpiredOn", "2026-07-05T10:00:00"));
        server.db.insert("invoices", new JSONObject().put("UserProfileId", pat.get("Id")).put("Type", "wallet").put("Amount", 40)
                .put("Description", "Funds added to wallet").put("Status", "Paid").put("TransactionId", "PAY-2").put("PaidOn", "2026-02-01T09:00:00"));
        server.db.insert("walletcharges", new JSONObject().put("UserProfileId", pat.get("Id")).put("Amount", 4).put("Description", "Question"));
        PatAccountBalance balance = accountBalance(pat);
        waitFor(() -> texts(view(balance, R.id.recycle_my_plan_list)).contains("PAY-1"));
        // The deposit list sits on a separate tab from the plan list and is reached with the
        // deposit button.
        click(balance, R.id.btn_deposit);
        waitFor(() -> texts(view(balance, R.id.recycle_deposit_list)).contains("PAY-2"));
        // Deposit dates are shown as month/day/year, reformatted from the stored PaidOn timestamp.
        assertTrue(texts(view(balance, R.id.recycle_deposit_list)).contains("02/01/2026"));
        assertEquals("Balance : $36.00", ((TextView) view(balance, R.id.btn_balance)).getText().toString());
    }

    @Test
    public void mbsBillIsPaid() throws Exception {
        MbsHomeActivity mbs = mbsHome();
        // The two bills seeded by mbsHome, 80 and 40, make the outstanding amount $120.00.
        waitFor(() -> texts(view(mbs, R.id.tv_outamount)).contains("$120.00"));
        type(mbs, R.id.txt_amount, "50");
        type(mbs, R.id.txt_description, "March visit");
        // BASE_URL is a static field; its current value is kept here so it can be restored before
        // the retry.
        String api = AppConstants.BASE_URL;
        AppConstants.BASE_URL = "http://127.0.0.1:1/";   // the transaction id request fails as the network drops
        click(mbs, R.id.btn_pay_mbs);
        // The app must answer the failed transaction-id request with its shared network-error
        // message.
        network(false);
        waitFor(() -> AppConstants.net_error.equals(lastToast()));
        // Both the URL and the network are restored before the real payment; otherwise this test
        // and the ones after it would keep pointing at an unreachable address.
        AppConstants.BASE_URL = api;
        network(true);
        paid = true;
        click(mbs, R.id.btn_pay_mbs);
        payScreen(mbs);
        // After paying 50 of 120, the outstanding amount falls to $70.00.
        waitFor(() -> texts(view(mbs, R.id.tv_outamount)).contains("$70.00"));
        assertTrue(lastToast().startsWith("Payment of $50.00 received."));
        // The stored description gets a fixed prefix in front of the text the user typed.
        assertEquals("MBSPayment | March visit", server.db.table("mbspayments").get(0).getString("Description"));
    }

    @Test
    public void mbsStatementPdfIsDownloaded() throws Exception {
        MbsHomeActivity mbs = mbsHome();
        View list = view(mbs, R.id.recycle_profile_list);
        // The statement row summarises the two seeded bills: their count and their total of 80
        // plus 40.
        waitFor(() -> texts(list).contains("Statement for March 2026: 2 bills, $120.00"));
        // Grants storage write permission before pressing the row's action, which saves the
        // statement through DownloadManager.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        list.findViewById(R.id.txt_action).performClick();
        DownloadManager dm = (DownloadManager) mbs.getSystemService(Context.DOWNLOAD_SERVICE);
        // The shadow DownloadManager counts enqueued requests; a count of exactly one means the
        // action produced a single download.
        waitFor(() -> shadowOf(dm).getRequestCount() == 1);
        Cursor c = dm.query(new DownloadManager.Query());
        assertTrue(c.moveToFirst());
        // The request's URI is read back directly, so the PDF's content is checked and not only
        // the fact that a download was queued.
        String pdf = read(c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)));
        // The file must begin with a PDF header and carry both a bill line and the outstanding
        // total.
        assertTrue(pdf.startsWith("%PDF-1.4"));
        assertTrue(pdf.contains("Office visit  $80.00") && pdf.contains("Outstanding balance: $120.00"));
    }

    @Test
    public void mbsReceiptOpensItsDetails() throws Exception {
        MbsHomeActivity mbs = mbsHome();
        JSONObject pat = server.db.find("users", "Email", "pat@example.com");
        // The receipt is inserted after the MBS screen has opened, and the receipts tab at index 2
        // must still list it.
        server.db.insert("mbspayments", new JSONObject().put("UserProfileId", pat.get("Id")).put("InvoiceId", 9).put("TransactionId", "PAY-9")
                .put("ReceiptNo", "R-9").put("Amount", 30).put("Description", "MBSPayment | x").put("PaidOn", "2026-03-20T12:00:00"));
        ((ViewPager) view(mbs, R.id.htab_viewpager)).setCurrentItem(2);
        // The receipt list can be absent until its page has been created, so the wait checks that
        // the view exists before reading its text.
        waitFor(() -> mbs.findViewById(R.id.recycle_invoice) != null && texts(view(mbs, R.id.recycle_invoice)).contains("PAY-9"));
        view(mbs, R.id.recycle_invoice).findViewById(R.id.img_action).performClick();
        MbsReceiptInvoiceDetails details = follow(MbsReceiptInvoiceDetails.class);
        waitFor(() -> "R-9".equals(((TextView) view(details, R.id.p_rcno)).getText().toString()));
        assertEquals("$30.00", ((TextView) view(details, R.id.p_tpayment)).getText().toString());
        // The details screen shows the patient's full name, built from the account's first and
        // last names.
        assertEquals("Dana Reyes", ((TextView) view(details, R.id.p_name)).getText().toString());
    }

    // ---- helpers ----

    /** A verified patient account, with or without a plan. */
    JSONObject patient(boolean withPlan) throws Exception {
        JSONObject u = account("1", "pat@example.com", "Dana", "Reyes");
        // With withPlan set, the account carries plan "2" as its CurrentPlan.
        if (withPlan) u.put("CurrentPlan", plan("2"));
        return u;
    }

    /** Signs in on the sign-in screen; gives the screen the app then starts. */
    Intent signIn(JSONObject user, Class<? extends Activity> home) throws Exception {
        // Role 1 is passed to the sign-in screen here, whereas the splash's doctor choice passes
        // role 2.
        SignIn in = launch(SignIn.class, new Intent(RuntimeEnvironment.getApplication(), SignIn.class).putExtra("role", "1"));
        type(in, R.id.txt_email, user.getString("Email"));
        type(in, R.id.txt_password, PASSWORD);
        click(in, R.id.btn_sign_in);
        // Asserts that the app went to the expected home screen, so a failed sign-in stops the
        // test at this point.
        Intent next = nextStarted();
        assertEquals(home.getName(), next.getComponent().getClassName());
        // Drops any other queued starts, so later nextStarted calls see only activities started
        // after sign-in.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return next;
    }

    /**
     * Polls until the app has started an activity and returns that intent. getNextStartedActivity
     * removes the intent from the queue, so each call yields a different start. The one-element
     * array lets the lambda store the value it tested.
     */
    static Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** An MBS account with two March bills, signed in, on the MBS screen (from the drawer). */
    MbsHomeActivity mbsHome() throws Exception {
        // RequestFrom is set to MBS on a patient who also has a plan; the two bills, 80 and 40,
        // give the $120.00 outstanding amount that the MBS tests expect.
        JSONObject pat = patient(true).put("RequestFrom", "MBS");
        server.db.insert("mbsbills", new JSONObject().put("UserProfileId", pat.get("Id")).put("Description", "Office visit")
                .put("Amount", 80).put("BillDate", "2026-03-02T09:00:00"));
        server.db.insert("mbsbills", new JSONObject().put("UserProfileId", pat.get("Id")).put("Description", "Lab tests")
                .put("Amount", 40).put("BillDate", "2026-03-09T09:00:00"));
        tapMenu(launch(PatDashboard.class, signIn(pat, PatDashboard.class)), "MBS");
        return follow(MbsHomeActivity.class);
    }

    /** Signed in, from the dashboard's drawer to the account balance. */
    PatAccountBalance accountBalance(JSONObject pat) throws Exception {
        tapMenu(launch(PatDashboard.class, signIn(pat, PatDashboard.class)), "Account Balance");
        return follow(PatAccountBalance.class);
    }

    /** The account balance's Add Funds. */
    PatFund addFunds(JSONObject pat) throws Exception {
        PatAccountBalance balance = accountBalance(pat);
        click(balance, R.id.btn_deposit);
        click(balance, R.id.btn_add_funds);
        return follow(PatFund.class);
    }

    /** Picks a plan tab and presses its Buy Now, then runs the payment screen. */
    void buy(PatPlans plans, int tab) throws Exception {
        ViewPager pager = view(plans, R.id.pager);
        // Waits for the pager to have an adapter before choosing a tab.
        waitFor(() -> pager.getAdapter() != null);
        pager.setCurrentItem(tab);
        // Lets the main looper run so that the chosen page's fragment has a view in which to find
        // the button.
        settle(100);
        ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.btn_buy_now).performClick();
        payScreen(plans);
    }

    /** Runs the payment screen the caller started for a result and hands the result back. */
    /** Set by a test that pays: then the test answers for the payer, as PayPal would; the stand-in never does. */
    static boolean paid;
    /**
     * Counts approved payments so that each one gets a distinct id: PAY-TEST1, then PAY-TEST2, and
     * so on. It is never reset between tests.
     */
    static int payments;

    /**
     * Requires that the caller's last start was PaymentActivity. When paid is set, it builds an
     * approved confirmation from the PayPalPayment the app put in the intent and hands it back as
     * RESULT_OK, without running PaymentActivity. Otherwise it runs PaymentActivity, requires that
     * the activity finished during setup, and forwards that activity's own result code and data to
     * the caller.
     */
    static void payScreen(Activity caller) throws Exception {
        Intent next = nextStarted();
        assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
        if (paid) {
            PayPalPayment payment = next.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
            // The response is shaped like an approved PayPal sale: an id, an approved state, a
            // creation time and the sale intent.
            JSONObject response = new JSONObject().put("id", "PAY-TEST" + (++payments)).put("state", "approved")
                    .put("create_time", "2026-12-18T10:00:00Z").put("intent", PayPalPayment.PAYMENT_INTENT_SALE);
            shadowOf(caller).receiveResult(next, Activity.RESULT_OK, new Intent()
                    .putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, new PaymentConfirmation(payment, response)));
            return;
        }
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, next).setup().get();
        assertTrue(pay.isFinishing());
        shadowOf(caller).receiveResult(next, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
    }

    /** Every text shown under the view, one per line. */
    static String texts(View v) {
        // Walks the view tree depth first, so texts appear in layout order. isShown also checks
        // ancestors, so text inside a hidden group is left out, and a view with no text adds an
        // empty string.
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView && v.isShown()) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(texts(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }

    static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            // ISO-8859-1 maps every byte to one char, so the PDF's binary parts decode without
            // loss and the header can be compared as text.
            return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }
}
