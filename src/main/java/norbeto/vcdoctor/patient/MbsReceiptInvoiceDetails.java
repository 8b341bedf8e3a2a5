/*
 * Shows the details of one payment receipt identified by the "receiptNo" intent extra. When
 * online, it requests the details through `MSBAsync` using the shared parameter builder from
 * `MbsHomeActivity`. The reply is parsed with Gson and copied into text views. Missing extras or
 * no network close the screen right away.
 */
package norbeto.vcdoctor.patient;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.gson.Gson;

import norbeto.vcdoctor.AsyncTaskN.MSBAsync;
import norbeto.vcdoctor.R;
import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.entity.MBSPaymentReceiptDetailsModel;
import norbeto.vcdoctor.interfaceN.AsyncResponse;

public class MbsReceiptInvoiceDetails extends AppCompatActivity {
    Activity mActivity;
    String receiptNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbs_receipt_invoice_details);
        mActivity = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor("#0064AB"));
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Without extras there is no receipt to show, so the activity finishes.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // If the extra is absent the value is null and is still sent as "PaymentTxId".
            receiptNo = extras.getString("receiptNo");
            if (Utility.isConnectingToInternet(MbsReceiptInvoiceDetails.this)) {
                callApiDetails();
            } else {
                Utility.showToast(mActivity, AppConstants.net_error);
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow simply closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void callApiDetails() {

        AsyncResponse asyncResponse = new AsyncResponse() {
            @Override
            public void processFinish(String output) {
                Log.e("TAG", "callOutstadingBalnceApi: " + output);
                try {
                    // Any status other than "1" leaves the views blank with no message. Malformed
                    // JSON, or a null status or data block, lands in the catch, which shows a
                    // toast and closes the screen.
                    MBSPaymentReceiptDetailsModel paymentReceiptDetailsModel = new Gson().fromJson(output, MBSPaymentReceiptDetailsModel.class);
                    if (paymentReceiptDetailsModel.getStatus().equals("1")) {
                        MBSPaymentReceiptDetailsModel.Data data = paymentReceiptDetailsModel.getData();
                        getTextView(R.id.practice_name).setText(data.getPracticeName());
                        getTextView(R.id.p_address).setText(data.getPAddress());
                        getTextView(R.id.p_email).setText("Email- " + data.getPEmail());
                        getTextView(R.id.p_phone).setText("Contact No.- " + data.getPhone());
                        getTextView(R.id.p_rcno).setText(data.getReceiptNo());
                        getTextView(R.id.p_date).setText(data.getPaymentDate());
                        getTextView(R.id.p_tpayment).setText(data.getAmount());
                        getTextView(R.id.p_name).setText(data.getPatientName());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Utility.showToast(mActivity, "Unable to load receipt details. Please try again.");
                    finish();
                }
            }
        };

        // Page index 1 is passed only because the shared builder requires one; the receipt number
        // travels as "PaymentTxId".
        new MSBAsync(mActivity, asyncResponse, MbsHomeActivity.getMBSParams(mActivity, 1, "", receiptNo).toString(), AppConstants.GetPaymentReceiptDetails).execute();

    }


    /**
     * Cast helper; the ids used must refer to `TextView`s in this layout.
     */
    private TextView getTextView(int id) {
        return (TextView) findViewById(id);
    }
}
