/*
 * Hosts a three-tab pager of MBS fragments (payment, statement, receipt invoice) and runs the
 * PayPal checkout that the payment tab starts. `startPaypal` saves the invoice, description and
 * MBS credentials in fields, then launches the PayPal `PaymentActivity` with request code 1.
 * `onActivityResult` reads the confirmation and, for an accepted state, builds a JSON body from
 * those saved fields and posts it through `AfterMBSPaymentAsyncTask`. The server reply comes back
 * in `processFinish`. `startPaypal` must therefore run before a result arrives, or the body
 * carries empty or null fields. The PayPal service runs from `onCreate` until `onDestroy`.
 */
package norbeto.vcdoctor.patient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import norbeto.vcdoctor.AsyncTaskN.AfterMBSPaymentAsyncTask;
import norbeto.vcdoctor.BaseActivityApp;
import norbeto.vcdoctor.R;
import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.PaymentConfig;
import norbeto.vcdoctor.Utils.Progressdialog;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.fragments.MbsPaymentFragment;
import norbeto.vcdoctor.fragments.MbsReciptInvoiceFragment;
import norbeto.vcdoctor.fragments.MbsStatementFragment;
import norbeto.vcdoctor.interfaceN.AsyncResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MbsHomeActivity extends BaseActivityApp implements AsyncResponse {
    ViewPagerAdapter adapter;
    ViewPager viewPager;
    Activity mActivity;
    String invoiceno = "", description = "";
    /**
     * Tab titles, appended by the adapter constructor in the same order as `mFragmentList`, so one
     * index addresses both lists.
     */
    private List<String> mFragmentTitleList = new ArrayList<>();
    /**
     * Fragments in tab order. Index 0 (payment) receives forwarded activity results, and index 1
     * (statement) receives forwarded permission results.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    private String MBSPracticeId;
    private String MBSAPIKey;
    private String MBSSecreteKey;
    private String MBSExtPatientId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mabs_home);
        super.load_menu_bar(this, this, "MBS");
        mActivity = this;
        mFragmentList.add(new MbsPaymentFragment());
        mFragmentList.add(new MbsStatementFragment());
        mFragmentList.add(new MbsReciptInvoiceFragment());
        // After recreation the `FragmentManager` has already restored the old fragments. Each
        // fresh instance is swapped for the restored one of the exact same class, so forwarded
        // results reach the fragment actually on screen and not a detached copy. For example, a
        // restored `MbsStatementFragment` replaces index 1.
        if (savedInstanceState != null) {
            for (Fragment restored : getSupportFragmentManager().getFragments()) {
                for (int i = 0; i < mFragmentList.size(); i++) {
                    if (restored != null && restored.getClass() == mFragmentList.get(i).getClass()) {
                        mFragmentList.set(i, restored);
                    }
                }
            }
        }
        viewPager = findViewById(R.id.htab_viewpager);
        setupViewPager();
        TabLayout tabLayout = findViewById(R.id.htab_tabs);
        // Guarded because the layout may not contain the tab strip; the pager still works without
        // it.
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setBackgroundColor(Color.parseColor("#0064AB"));
        }

        // The service gets the same configuration object that `startPaypal` later hands to
        // `PaymentActivity`; `onDestroy` stops it.
        Intent intent = new Intent(this, PayPalService.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, PaymentConfig.config);
        startService(intent);
    }


    //View Pagers
    private void setupViewPager() {
        // Constructing the adapter appends the three titles, so this must run once per `onCreate`
        // or the titles would be duplicated.
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
    }

    @Override
    public void processFinish(String output) {
        try {
            // Reply from the post-payment upload. Only status "1" shows the server's "Message".
            // Any other status, or a parse failure caught below, produces no user feedback.
            String status = new Utility().GetStatus(mActivity, output);
            if (status.equalsIgnoreCase("1")) {
                JSONObject job = new JSONObject(output);
                Utility.showToast(mActivity, job.getString("Message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //paypal

    public void startPaypal(String amounttopay, String invoiceno, String description, String mBSAPIKey, String mBSSecreteKey, String extPatientId, String mBSPracticeId) {

        // These fields are read later by `afterPayamentParams` when the PayPal result returns, so
        // they must be set before the launch.
        this.invoiceno = invoiceno;
        this.description = description;
        this.MBSPracticeId = mBSPracticeId;
        this.MBSAPIKey = mBSAPIKey;
        this.MBSSecreteKey = mBSSecreteKey;
        this.MBSExtPatientId = extPatientId;
        // The amount string is parsed by `BigDecimal`; a non-numeric value throws
        // `NumberFormatException` here before anything is launched. Currency is fixed to USD with
        // a sale intent.
        PayPalPayment payment = new PayPalPayment(new BigDecimal(amounttopay), "USD", this.description, PayPalPayment.PAYMENT_INTENT_SALE);
        Intent intent = new Intent(mActivity, PaymentActivity.class);

        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, PaymentConfig.config);

        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);

        // Request code 1 is the only code `onActivityResult` handles.
        startActivityForResult(intent, 1);
    }


    /**
     * Builds the post-payment body. The PayPal payment id is written under both "TransactionID"
     * and "SubscriptionId", and the remaining MBS fields come from the last `startPaypal` call. On
     * `JSONException` the partly filled object is still returned.
     */
    private String afterPayamentParams(String invoiceNo, String subscriptionId, String amount, String tranxDate) {
        JSONObject jsonObject = new JSONObject();
        User_settings user_settings = new User_settings();
        try {
            jsonObject.put("InvoiceId", invoiceNo);
            jsonObject.put("TransactionID", subscriptionId);
            jsonObject.put("SubscriptionId", subscriptionId);
            jsonObject.put("userprofileid", user_settings.loadSavedPreferences_string(user_settings.userProfileId, mActivity));
            jsonObject.put("TimeZone", user_settings.loadSavedPreferences_string(user_settings.timeZone, mActivity));
            jsonObject.put("Description", description);
            jsonObject.put("MBSPracticeId", MBSPracticeId);
            jsonObject.put("MBSAPIKey", MBSAPIKey);
            jsonObject.put("MBSSecreteKey", MBSSecreteKey);
            jsonObject.put("MBSExtPatientId", MBSExtPatientId);
            jsonObject.put("Amount", amount);
            jsonObject.put("TranxDate", tranxDate);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirm != null) {
                    try {
                        Log.e("TAG", "onActivityResult: " + confirm.toJSONObject().toString() + "\nPAYMENT: " + confirm.getPayment().toJSONObject());
                        JSONObject paymentObj = confirm.toJSONObject();
                        // The confirmation's "response" object supplies the payment "id", its
                        // "state" and its "create_time". The create time is later sent as
                        // "TranxDate".
                        JSONObject resObj = paymentObj.getJSONObject("response");

                        String orderId = resObj.getString("id");
                        String paroduct_title = resObj.getString("state");
                        String paymentStatus = resObj.getString("create_time");

                        JSONObject payObj = confirm.getPayment().toJSONObject();
                        String amount = payObj.getString("amount");
                        // Only the states "approved" or "created" continue; any other state ends
                        // silently with no toast.
                        if (paroduct_title.equalsIgnoreCase("approved") || paroduct_title.equalsIgnoreCase("created")) {
                            if (Utility.isConnectingToInternet(mActivity)) {
                                // Example: id X, amount "25.00" and create_time T produce a body
                                // with TransactionID X, Amount "25.00" and TranxDate T.
                                new AfterMBSPaymentAsyncTask(mActivity, afterPayamentParams(invoiceno, orderId, amount, paymentStatus), MbsHomeActivity.this).execute();
                            } else {
                                Utility.showToast(mActivity, AppConstants.net_error);
                            }
                            // The payment fragment gets the result whether or not the upload was
                            // started, so it can refresh its own view.
                            mFragmentList.get(0).onActivityResult(requestCode, resultCode, data);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {

                Utility.showToast(mActivity, "The user canceled.");

            } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
                Utility.showToast(mActivity, "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
            }
        }
    }

    /**
     * Hides the shared progress dialog for this activity.
     */
    public void dismiss_diaog() {
        new Progressdialog().unloader(mActivity);
    }

    /**
     * Builds the common paged request body for MBS calls; the page size is always "10".
     * `MbsReceiptInvoiceDetails` calls it with page 1 and a receipt number as "PaymentTxId".
     */
    public static JSONObject getMBSParams(Context mContext, int page_index, String pdfFileName, String paymentTxId) {
        JSONObject jsonObject = new JSONObject();
        try {
            User_settings user_settings = new User_settings();
            String userProfileId = user_settings.loadSavedPreferences_string(user_settings.userProfileId, mContext);
            String roleID = user_settings.loadSavedPreferences_string(user_settings.user_role, mContext);
            jsonObject.put("UserProfileId", userProfileId);
            jsonObject.put("RoleId", roleID);
            jsonObject.put("pageindex", page_index);
            jsonObject.put("pageSize", "10");
            jsonObject.put("PdfFileName", pdfFileName);
            jsonObject.put("PaymentTxId", paymentTxId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("ContactUS json", jsonObject.toString());
        return jsonObject;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to the statement fragment at index 1 first, then to the base
        // implementation.
        mFragmentList.get(1).onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //Adapter
    private class ViewPagerAdapter extends FragmentPagerAdapter {

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
            mFragmentTitleList.add("Payment");
            mFragmentTitleList.add("Statement");
            mFragmentTitleList.add("Receipt Invoice");
        }

        @Override
        public Fragment getItem(int position) {
            Log.i("Mbs Activity", "getItem: Position: " + position);
            // Returns the prebuilt instance instead of creating one, after attaching "type" (the
            // tab index) and "title" arguments.
            Fragment fragment = mFragmentList.get(position);
            Bundle args = new Bundle();
            args.putInt("type", position);
            args.putString("title", mFragmentTitleList.get(position));
            fragment.setArguments(args);
            Log.e("TAG", "getItem: " + position);
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            // The title list drives the count, so there are three pages.
            return mFragmentTitleList.size();
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // `POSITION_NONE` makes the pager treat every page as changed whenever the adapter is
            // notified, forcing it to rebuild pages.
            return POSITION_NONE;
        }
    }


    @Override
    public void onDestroy() {
        // Ends the PayPal service started in `onCreate`.
        stopService(new Intent(this, PayPalService.class));
        super.onDestroy();
    }

}
