/*
 * Lets a patient see an outstanding balance and start a payment for an entered amount and
 * description. onActivityCreated wires the views in init and fetches the balance through MSBAsync,
 * whose anonymous callback parses the reply with Gson and shows it. Pressing pay checks the amount
 * and connectivity, then startPaymentProcess shows a loader and runs BeforeMBSPaymentAsyncTask
 * with this fragment as listener. processFinish stores the returned keys and ids and hands them to
 * MbsHomeActivity.startPaypal. A successful result for request code 1 clears the form and reloads
 * the balance; the host activity must be MbsHomeActivity.
 */
package norbeto.vcdoctor.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import norbeto.vcdoctor.AsyncTaskN.BeforeMBSPaymentAsyncTask;
import norbeto.vcdoctor.AsyncTaskN.MSBAsync;
import norbeto.vcdoctor.R;
import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.AppRefreshLayout;
import norbeto.vcdoctor.Utils.Progressdialog;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.entity.MBSPaymentEntity;
import norbeto.vcdoctor.interfaceN.AsyncResponse;
import norbeto.vcdoctor.patient.MbsHomeActivity;

import org.json.JSONObject;

public class MbsPaymentFragment extends Fragment implements AsyncResponse {
    TextInputLayout lyr_name;
    EditText txt_amount, txt_description;
    Button btn_pay_mbs;
    /**
     * Filled from the pre-payment reply in processFinish and passed on to startPaypal in that same
     * call.
     */
    private String invoice_no, MBSPracticeId, MBSAPIKey, MBSSecreteKey, MBSExtPatientId;
    Context mContext;
    View view;
    TextView tv_outamount;
    private AppRefreshLayout mSwipeRefreshLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because init, run later from onActivityCreated, looks up every child
        // view through it.
        view = inflater.inflate(R.layout.mbs_payment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init must run first: the balance callback writes to tv_outamount, which init looks up.
        init();
        if (Utility.isConnectingToInternet(getActivity())) {
            callOutstadingBalnceApi();
        } else {
            Utility.showToast(mContext, AppConstants.net_error);
        }
    }

    private void init() {
        mSwipeRefreshLayout = (AppRefreshLayout) view.findViewById(R.id.swipe_payment);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once rather than when the request finishes, so it
                // never reflects the request's progress.
                mSwipeRefreshLayout.setRefreshing(false);
                if (Utility.isConnectingToInternet(getActivity())) {
                    callOutstadingBalnceApi();
                } else {
                    Utility.showToast(mContext, AppConstants.net_error);
                }
            }
        });

        btn_pay_mbs = (Button) view.findViewById(R.id.btn_pay_mbs);
        txt_amount = (EditText) view.findViewById(R.id.txt_amount);
        txt_description = (EditText) view.findViewById(R.id.txt_description);
        String str_outamount = "Outstanding Amount: <b>$" + new User_settings().loadSavedPreferences_string(new User_settings().MBSOutStandingBalance, mContext) + "</b>";
        tv_outamount = (TextView) view.findViewById(R.id.tv_outamount);
        txt_amount.addTextChangedListener(textWatcher);
        txt_amount.setFilters(new InputFilter[]{filter});
        txt_description.addTextChangedListener(textWatcher);
        lyr_name = (TextInputLayout) view.findViewById(R.id.lyr_name);
        btn_pay_mbs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strAmount = txt_amount.getText().toString().trim();
                // Only emptiness is checked here; the shape of the number is left to the input
                // filter on txt_amount.
                if (TextUtils.isEmpty(strAmount)) {
                    lyr_name.setErrorEnabled(true);
                    txt_amount.requestFocus();
                    lyr_name.setError("Enter valid amount");
                } else {

                    if (Utility.isConnectingToInternet(getActivity())) {
                        //start paypal funtionality
                        startPaymentProcess(strAmount, txt_description.getText().toString().trim());

                    } else {
                        Utility.showToast(mContext, AppConstants.net_error);
                    }

                }

            }
        });


    }

    // Allows up to 5 digits (no leading zero) before the decimal point and up to 2 after it
    InputFilter filter = new InputFilter() {
        final int maxDigitsBeforeDecimalPoint = 5;
        final int maxDigitsAfterDecimalPoint = 2;

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder builder = new StringBuilder(dest);
            builder.replace(dstart, dend, source.subSequence(start, end).toString());
            // The text as it would look after the edit is tested. With dest "123.4", typing 5
            // gives "123.45", which matches, and returning null keeps the input. Typing 5 again
            // gives "123.455", which has three decimals, so "" drops it. "123456" fails for six
            // whole digits, "0.5" fails for its leading zero, and ".5" passes because the whole
            // part is optional.
            if (!builder.toString().matches("(([1-9]{1})([0-9]{0," + (maxDigitsBeforeDecimalPoint - 1) + "})?)?(\\.[0-9]{0," + maxDigitsAfterDecimalPoint + "})?")) {

                // An empty source is a deletion, and returning the replaced span puts it back, so
                // a deletion that would leave invalid text is refused. Deleting the 1 from "10"
                // would leave "0", so the 1 stays.
                if (source.length() == 0) {
                    return dest.subSequence(dstart, dend);
                }
                return "";
            }
            return null;
        }
    };


    public void startPaymentProcess(String amount, String description) {
        String promt = "Generating Transaction Id. Please wait.....";
        // The prefix is added here for the request and added again in processFinish for
        // startPaypal.
        description = "MBSPayment | " + description;
        new Progressdialog().loader(getActivity(), promt);
        // Passing this fragment as the listener routes the reply to its own processFinish, not to
        // the balance callback.
        new BeforeMBSPaymentAsyncTask(getActivity(), mbsBeforePaymentParams(amount, description), MbsPaymentFragment.this).execute();

    }

    /**
     * Shared by the amount and description fields, so typing in either clears the amount error.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            nullErrorOnInputText();
            if (txt_amount.isFocused()) {
                // The zero check only runs while the amount field has focus. Clearing the text
                // re-enters this method with empty text, which does not start with 0, so it stops
                // after one round.
                if (charSequence.toString().startsWith("0")) {
                    txt_amount.setText("");
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private void nullErrorOnInputText() {
        lyr_name.setError(null);
        lyr_name.setErrorEnabled(false);
    }

    private void callOutstadingBalnceApi() {
        AsyncResponse response = new AsyncResponse() {
            @Override
            public void processFinish(String response) {
                Log.e("TAG", "callOutstadingBalnceApi: " + response);
                try {
                    MBSPaymentEntity paymentEntity = new Gson().fromJson(response, MBSPaymentEntity.class);
                    // A null or malformed reply, or a missing status, throws inside the try and
                    // leaves the shown balance unchanged; only a status of "1" updates it.
                    if (paymentEntity.getStatus().equals("1")) {
                        String str_outamount = "Outstanding Amount: <b>$" + paymentEntity.getData().getBal() + "</b>";
                        tv_outamount.setText(Html.fromHtml(str_outamount));
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        };
        String URL = AppConstants.GetPatientOutStandingWithDetails;
        // The request body comes from MbsHomeActivity.getMBSParams as a string, and the reply goes
        // to the anonymous callback above.
        new MSBAsync(mContext, response, MbsHomeActivity.getMBSParams(mContext, 1, "", "").toString(), URL).execute();
    }

    @Override
    public void processFinish(String response) {
        Log.e("TAG", "processFinish");
        if (Utility.isConnectingToInternet(getActivity())) {
            try {
                // JSONObject.getString throws if any of the five keys is missing, and the catch
                // then skips the rest, so startPaypal is called only when all five are present in
                // Data.
                if (new Utility().GetStatus(mContext, response).equalsIgnoreCase("1")) {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jsonObject2 = jsonObject.getJSONObject("Data");
                    invoice_no = jsonObject2.getString("item_number");
                    MBSPracticeId = jsonObject2.getString("MBSPracticeId");
                    MBSAPIKey = jsonObject2.getString("MBSAPIKey");
                    MBSSecreteKey = jsonObject2.getString("MBSSecreteKey");
                    MBSExtPatientId = jsonObject2.getString("MBSExtPatientId");
                    // Amount and description are read again from the fields rather than carried
                    // from startPaymentProcess. startPaypal therefore gets what the fields hold
                    // when the reply arrives, and the amount is passed untrimmed.
                    String description = txt_description.getText().toString().trim();
                    description = "MBSPayment | " + description;
                    ((MbsHomeActivity) getActivity()).startPaypal(txt_amount.getText().toString(), invoice_no, description, MBSAPIKey, MBSSecreteKey, MBSExtPatientId, MBSPracticeId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else {
            Utility.showToast(mContext, AppConstants.net_error);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 1 with RESULT_OK resets the form and refreshes the balance; other
        // results leave everything as it was.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                txt_amount.setText("");
                txt_amount.requestFocus();
                txt_description.setText("");
                callOutstadingBalnceApi();
            }
        }
    }

    private String mbsBeforePaymentParams(String amount, String des) {
        User_settings settings = new User_settings();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Userprofileid", settings.loadSavedPreferences_string(settings.userProfileId, mContext));
            jsonObject.put("Amount", amount);
            jsonObject.put("Description", des);

        } catch (Exception e) {
            // A failed put is only printed, and the object built so far is still returned and
            // sent.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
