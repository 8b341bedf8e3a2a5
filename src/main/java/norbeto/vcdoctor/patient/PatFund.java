/*
 * Lets a patient add money to the wallet through the PayPal SDK. onClick checks the entered
 * amount, against a minAmount intent extra when one is given, then startPaymentProcess asks the
 * server for an invoice id through BeforePaymentAsyncTask. Its BeforeWallet callback stores that
 * id and launches PaymentActivity. onActivityResult reads the confirmation and, if the payment is
 * approved, sends the invoice and payment ids through AfterPaymentAsyncTask, whose AfterWallet
 * callback closes the screen.
 */
package norbeto.vcdoctor.patient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import norbeto.vcdoctor.AsyncTaskN.AfterPaymentAsyncTask;
import norbeto.vcdoctor.AsyncTaskN.BeforePaymentAsyncTask;
import norbeto.vcdoctor.R;
import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.PaymentConfig;
import norbeto.vcdoctor.Utils.Progressdialog;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.interfaceN.AsyncAfterWallet;
import norbeto.vcdoctor.interfaceN.AsyncBeforePayment;

import java.math.BigDecimal;

import org.json.JSONException;

public class PatFund extends AppCompatActivity implements View.OnClickListener, AsyncBeforePayment,AsyncAfterWallet{
PayPalPayment thingToBuy;
    String invoice_id;
    /**
     * Amount text as entered; new BigDecimal in startPaypal throws if it is not a decimal number.
     */
    String fund = "0";
    Activity mcontext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pat_fund);
        Toolbar mHeaderToolBar = (Toolbar) findViewById(R.id.toolbar);
        mHeaderToolBar.setBackgroundColor(Color.parseColor("#0064AB"));
        setSupportActionBar(mHeaderToolBar);
        mcontext = this;
        ((Button)findViewById(R.id.btn_add)).setOnClickListener(this);

        // PayPalService is started here with the shared configuration, before any PaymentActivity
        // is launched.
        Intent intent = new Intent(PatFund.this, PayPalService.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, PaymentConfig.config);
        startService(intent);

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_add){
            if(Utility.hasText((EditText) findViewById(R.id.txt_fund),(TextInputLayout)findViewById(R.id.lyr_fund))){
                // Without a minAmount extra, any non-empty amount goes straight to payment.
                if(getIntent().getStringExtra("minAmount")== null || getIntent().getStringExtra("minAmount").length() ==0){
                    fund = ((EditText)findViewById(R.id.txt_fund)).getText().toString();
                    if(Utility.isConnectingToInternet(mcontext)){
                        startPaymentProcess();
                    }else {
                        Utility.showToast(mcontext, AppConstants.net_error);
                    }
                }else {
                    fund = ((EditText)findViewById(R.id.txt_fund)).getText().toString();
                    float enteredAmount;
                    try {
                        // A parse failure gets the same minimum-amount error as an amount that is
                        // too small.
                        enteredAmount = Float.valueOf(((EditText)findViewById(R.id.txt_fund)).getText().toString());
                    } catch (NumberFormatException e) {
                        ((EditText)findViewById(R.id.txt_fund)).setError("Please Add Minimum Amount "+getIntent().getStringExtra("minAmount"));
                        return;
                    }
                    // E.g. minAmount 10 with 7.5 entered shows the error and starts no payment.
                    if(enteredAmount < Float.valueOf(getIntent().getStringExtra("minAmount"))){
                        ((EditText)findViewById(R.id.txt_fund)).setError("Please Add Minimum Amount "+getIntent().getStringExtra("minAmount"));
                    }else {
                        fund = ((EditText)findViewById(R.id.txt_fund)).getText().toString();
                        if(Utility.isConnectingToInternet(mcontext)){
                            startPaymentProcess();
                        }else {
                            Utility.showToast(mcontext, AppConstants.net_error);
                        }
                    }
                }
            }
        }
    }

    public void startPaymentProcess(){
        new Progressdialog().loader(mcontext,"Genrating Transaction Id. Please wait.....");
        // The loader stays up until BeforeWallet dismisses it.
        new BeforePaymentAsyncTask(PatFund.this, (AsyncBeforePayment) PatFund.this, fund, new User_settings().Wallet).execute();
    }

    void dismiss_diaog(){
        new Progressdialog().unloader(PatFund.this);
    }

    @Override
    public void BeforeWallet(String res) {
        dismiss_diaog();
        // invoice_id is kept for onActivityResult, which sends it back with the payment id.
        invoice_id = res;
        startPaypal();
    }

    void startPaypal(){
        // A sale in USD for exactly the amount text entered.
        thingToBuy = new PayPalPayment(new BigDecimal(fund), "USD", "Add Fund", PayPalPayment.PAYMENT_INTENT_SALE);
        Intent intent = new Intent(PatFund.this, PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_PAYPAL_CONFIGURATION, PaymentConfig.config);
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);
        // Request code 1 is the one matched in onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                String paymentId = null;
                if (confirm != null) {

                    try {
                        // Payment id and state are read from the response object of the
                        // confirmation JSON.
                        paymentId = confirm.toJSONObject().getJSONObject("response").getString("id");

                        // Only an approved state updates the server; other states still reach the
                        // toast below.
                        if(confirm.toJSONObject().getJSONObject("response").getString("state").equalsIgnoreCase("approved")){
                            new Progressdialog().loader(mcontext,"Updating Payment. Please wait.....");
                            new AfterPaymentAsyncTask(PatFund.this, (AsyncAfterWallet) PatFund.this, invoice_id, paymentId).execute();
                        }

                        Log.e("paypal respone", "paymentId: " + paymentId + ", payment_json: "
                                + confirm.getPayment().toJSONObject().toString());
                        Utility.showToast(mcontext,"Order placed");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Utility.showToast(mcontext,"The user canceled.");
            } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
                Utility.showToast(mcontext,"An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
            }
        }
    }

    @Override
    public void AfterWallet(String res) {
        dismiss_diaog();
        // Closing returns to the previous screen; if that is PatAccountBalance, its onResume
        // reloads the lists and balance.
        finish();
    }

    /**
     * Required by AsyncBeforePayment; the wallet flow goes through BeforeWallet, so this does
     * nothing.
     */
    @Override
    public void BeforePlanPayment(String res, String plan_id, String plan) {
    }
}
