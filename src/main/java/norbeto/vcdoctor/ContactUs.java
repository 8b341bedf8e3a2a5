/*
 * Collects a name, email, subject and message from four text fields, checks them in a fixed order,
 * and sends them as a JSON string through ContactUsAsyncTask when Utility reports a connection.
 * Validation marks only the first failing field on its TextInputLayout, and one shared TextWatcher
 * clears every error when any field changes. When Utility.GetStatus returns "1" for the response,
 * the fields are emptied and the response's "Message" value is shown in a ConfirmDialog.
 */
package norbeto.vcdoctor;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import norbeto.vcdoctor.AsyncTaskN.ContactUsAsyncTask;
import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.ConfirmDialog;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.interfaceN.AsyncResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUs extends BaseActivityApp implements View.OnClickListener {
    EditText email, name, subject, message;
    TextInputLayout lyr_email, lyr_name, lyr_subject, lyr_message;
    /**
     * Holds this activity so the anonymous callback can pass it as the context for GetStatus and
     * the dialog.
     */
    Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        super.load_menu_bar(this, this, "Contact Us");

        this.mActivity = this;
        initViews();
    }

    private void initViews() {
        name = (EditText) findViewById(R.id.txt_name);
        email = (EditText) findViewById(R.id.txt_email);
        subject = (EditText) findViewById(R.id.txt_subject);
        message = (EditText) findViewById(R.id.txt_msg);

        lyr_name = (TextInputLayout) findViewById(R.id.lyr_name);
        lyr_email = (TextInputLayout) findViewById(R.id.lyr_email);
        lyr_subject = (TextInputLayout) findViewById(R.id.lyr_subject);
        lyr_message = (TextInputLayout) findViewById(R.id.lyr_msg);


        findViewById(R.id.btn_submit).setOnClickListener(this);
        // The same watcher instance is attached to all four fields, so typing in any one of them
        // clears the errors on all of them.
        message.addTextChangedListener(textWatcher);
        name.addTextChangedListener(textWatcher);
        subject.addTextChangedListener(textWatcher);
        email.addTextChangedListener(textWatcher);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            if (validateMethod()) {
                if (Utility.isConnectingToInternet(this)) {
                    // The request body is built from the field contents at click time, before the
                    // task runs; processFinish runs later with the server's raw response string.
                    ContactUsAsyncTask orderClearenceAsyncTask = new ContactUsAsyncTask(this, new AsyncResponse() {
                        @Override
                        public void processFinish(String response) {
                            Log.e("TAG", "processFinish: " + response);
                            try {
                                String status = new Utility().GetStatus(mActivity, response);
                                // Only status "1" leads to the reset and dialog. The fields are
                                // cleared before the JSON is parsed, so if the "Message" key is
                                // absent the form is already empty when the exception is caught
                                // and printed.
                                if (status.equalsIgnoreCase("1")) {
                                    resetEditText();
                                    JSONObject object = new JSONObject(response);
                                    final String message = object.getString("Message");
                                    ConfirmDialog dialog = new ConfirmDialog(mActivity, new ConfirmDialog.DialogResponse() {
                                        // The dialog's result is ignored, so the dialog only
                                        // informs the user.
                                        @Override
                                        public void response(boolean status) {
                                        }
                                    }, message);
                                    dialog.show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, getContactUsParams().toString());
                    orderClearenceAsyncTask.execute();
                } else {
                    Utility.showToast(this, AppConstants.net_error);
                }
            }
        }
    }


    private void resetEditText() {
        // Clearing the text afterwards fires the shared watcher, which also clears any error
        // state.
        name.requestFocus();
        email.setText("");
        name.setText("");
        subject.setText("");
        message.setText("");
    }

    /**
     * Returns true only when all four fields are non-empty and the email matches the pattern.
     * Checks stop at the first failure in the order name, email, email format, subject, message,
     * so at most one error shows at a time.
     */
    private boolean validateMethod() {

        // Errors from an earlier attempt are cleared first so that a field which is now valid does
        // not keep its old message.
        nullErrorOnInputText();
        if (TextUtils.isEmpty(name.getText().toString())) {
            lyr_name.setErrorEnabled(true);
            lyr_name.setError("Name required");
            return false;
        } else if (TextUtils.isEmpty(email.getText().toString())) {
            lyr_email.setErrorEnabled(true);
            lyr_email.setError("Email required");
            return false;
        } else if (!email.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.+[a-zA-Z0-9-]+)+")) {
            lyr_email.setErrorEnabled(true);
            lyr_email.setError("Enter valid email address");
            return false;

        } else if (TextUtils.isEmpty(subject.getText().toString())) {
            lyr_subject.setErrorEnabled(true);
            lyr_subject.setError("Subject required");
            return false;
        } else if (TextUtils.isEmpty(message.getText().toString())) {
            lyr_message.setErrorEnabled(true);
            lyr_message.setError("Message required");
            return false;
        }
        return true;
    }

    private void nullErrorOnInputText() {
        lyr_message.setError(null);
        lyr_name.setError(null);
        lyr_subject.setError(null);
        lyr_email.setError(null);
        lyr_message.setErrorEnabled(false);
        lyr_name.setErrorEnabled(false);
        lyr_subject.setErrorEnabled(false);
        lyr_email.setErrorEnabled(false);

    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Clearing on every change hides errors as soon as the user edits any field.
            nullErrorOnInputText();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };

    /**
     * FullName, Email, Subject and Message become the request's keys, with the values sent
     * untrimmed. If put throws a JSONException, the error is printed and the object keeps only the
     * keys added before it.
     */
    public JSONObject getContactUsParams() {
        JSONObject json_param = new JSONObject();
        try {
            json_param.put("FullName", name.getText().toString());
            json_param.put("Email", email.getText().toString());
            json_param.put("Subject", subject.getText().toString());
            json_param.put("Message", message.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("ContactUS json", json_param.toString());
        return json_param;
    }
}
