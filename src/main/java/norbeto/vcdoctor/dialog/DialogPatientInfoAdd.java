/*
 * Shows a form dialog for adding or editing one patient health record of a given record type, with
 * a short description, a long description and a status spinner. When a model is passed, its values
 * fill the form and its Id is sent; otherwise "0" is sent. Submit runs validate, builds a JSON
 * body in getParemters and executes PatientHealthInfoUpdate. When the response status is "1", the
 * returned record array is saved to preferences and the caller's DialogResponse is told. Typing or
 * changing the spinner clears the shown errors through resetError. All views are bound in init
 * from onCreate, so the other methods rely on onCreate having run.
 */
package norbeto.vcdoctor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import norbeto.vcdoctor.AsyncTaskN.PatientHealthInfoUpdate;
import norbeto.vcdoctor.R;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.entity.PreviousHealthModel;
import norbeto.vcdoctor.interfaceN.AsyncResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogPatientInfoAdd extends Dialog implements View.OnClickListener {

    /**
     * Called only with true, and only after a response with status "1". A failed or unreadable
     * response never reaches it.
     */
    private DialogResponse dialogResponse = null;
    private String title, recordType;
    /**
     * A null model means a new record is being added; a non-null one means an existing record is
     * edited.
     */
    private PreviousHealthModel model;
    private EditText txt_long, txt_short;
    private TextInputLayout lyr_long, lyr_short;
    private Spinner sp_ph_status;

    public DialogPatientInfoAdd(Context context, String title, String recordType, PreviousHealthModel model, DialogResponse dialogResponse) {
        super(context);
        this.dialogResponse = dialogResponse;
        this.title = title;
        this.model = model;
        this.recordType = recordType;
        Log.e("TAG", "DialogPatientInfoAdd: " + recordType);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_add_patient_info);
        // Back presses and outside taps do not close the dialog, so it ends only through Cancel or
        // after a submit response is handled.
        setCancelable(false);
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.windowAnimations = R.style.dialog_animation;
        window.setAttributes(wlp);
        // Runs after setContentView, because findViewById needs the inflated layout.
        init();
    }

    // initialize the variables and ui with its binding resource id value
    private void init() {
        txt_long = (EditText) findViewById(R.id.txt_long);
        txt_short = (EditText) findViewById(R.id.txt_short);
        lyr_long = (TextInputLayout) findViewById(R.id.lyr_long);
        lyr_short = (TextInputLayout) findViewById(R.id.lyr_short);
        sp_ph_status = (Spinner) findViewById(R.id.sp_ph_status);
        ((TextView) findViewById(R.id.tv_title)).setBackgroundColor(Color.parseColor("#0064AB"));
        ((TextView) findViewById(R.id.tv_title)).setText(title);

        if (model != null) {
            txt_long.setText(model.getLongDescription());
            txt_short.setText(model.getShortDesc());
            try {
                // A stored "true" (any case) selects position 1, and any other value, including
                // null, selects position 2. Position 0 is left as the unselected state that
                // validate rejects.
                int temp = Boolean.parseBoolean(model.getIsActive()) ? 1 : 2;
                sp_ph_status.setSelection(temp);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        // Both fields share one watcher, so editing either one clears the errors on both.
        txt_short.addTextChangedListener(textWatcher);
        txt_long.addTextChangedListener(textWatcher);

        sp_ph_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                resetError();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    // Text Watcher for resetting error automatically
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            resetError();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_submit:
                if (validate()) {
                    // getParemters runs when submit is pressed, so the body holds the field values
                    // as they are at that moment.
                    PatientHealthInfoUpdate doLogin = new PatientHealthInfoUpdate(getContext(), getParemters(), new AsyncResponse() {
                        @Override
                        public void processFinish(String output) {
                            try {
                                JSONObject jsonObject = new JSONObject(output);
                                if (new Utility().GetStatus(getContext(), output).equals("1")) {
                                    JSONArray array = jsonObject.getJSONObject("Data").getJSONArray("PatientHealthRecordsModel");
                                    Log.e("TAG", "SUCCESS: " + array.toString());
                                    // The whole returned array is stored as a JSON string under
                                    // "previousHealt", replacing any earlier value.
                                    new User_settings().savePreferences("previousHealt", array.toString(), getContext());
                                    dialogResponse.response(true);
                                }
                                // Shown for success and for non-success statuses alike. A response
                                // without "Message" throws and falls into the catch below.
                                Utility.showToast(getContext(), jsonObject.getString("Message"));
                            } catch (Exception ex) {
                                // A malformed response is reported and the dialog stays open so
                                // the entered data is kept.
                                ex.printStackTrace();
                                Utility.showToast(getContext(), "Unable to save, please try again");
                                return;
                            }
                            // Runs after both success and failure, so the dialog closes once a
                            // readable response is handled.
                            dismiss();
                        }
                    });
                    // Starts the request and returns at once; the dialog stays open until
                    // processFinish handles the response.
                    doLogin.execute();
                }
                break;
        }
    }

    /**
     * Checks fields in order and reports only the first failure: short description, then long
     * description, then status. For example, a short description of "  " trims to "" and shows the
     * short error, so the long description is not checked.
     */
    private boolean validate() {
        // Clears earlier messages first, so only the current failure is visible.
        resetError();
        String shortR = txt_short.getText().toString().trim();
        String longR = txt_long.getText().toString().trim();
        if (TextUtils.isEmpty(shortR)) {
            lyr_short.setErrorEnabled(true);
            lyr_short.setError("Short description required");
        } else if (TextUtils.isEmpty(longR)) {
            lyr_long.setErrorEnabled(true);
            lyr_long.setError("Long description required");
        } else if (sp_ph_status.getSelectedItemId() == 0) {
            Utility.showToast(getContext(), "Select status");
        } else {
            return true;
        }
        return false;
    }

    // resetting error on EditText
    private void resetError() {
        // Clearing the text and then disabling the error also removes the space the error line
        // takes up.
        lyr_short.setError(null);
        lyr_long.setError(null);
        lyr_short.setErrorEnabled(false);
        lyr_long.setErrorEnabled(false);
    }

    private String getParemters() {
        JSONObject jsonObject = new JSONObject();
        try {
            // With hh and aa the time is 12-hour plus a marker, so 14:05:09 becomes "02:05:09 PM";
            // Locale.US keeps the marker in English.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa", Locale.US);
            User_settings userSettings = new User_settings();
            String userProfileId = userSettings.loadSavedPreferences_string(userSettings.userProfileId, getContext());
            // "0" is sent when adding; otherwise the edited record's Id is sent.
            jsonObject.put("Id", model == null ? "0" : model.getId());
            jsonObject.put("PatientId", userProfileId);
            jsonObject.put("RecordType", recordType);
            // Sends the text as typed, untrimmed; validate only checked that the trimmed text is
            // not empty.
            jsonObject.put("ShortDesc", txt_short.getText().toString());
            jsonObject.put("LongDescription", txt_long.getText().toString());
            jsonObject.put("Attachment", "");
            jsonObject.put("CreatedBy", userProfileId);
            jsonObject.put("CreatedOn", sdf.format(new Date()));
            // Item id 1 becomes "true" and any other id becomes "false", matching the mapping used
            // when the form is filled.
            jsonObject.put("IsActive", sp_ph_status.getSelectedItemId() == 1 ? "true" : "false");
            Log.e("TAG", "getParemters: " + jsonObject.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Implemented by the caller to learn that a save succeeded.
     */
    public interface DialogResponse {
        void response(boolean isSuccess);
    }
}
