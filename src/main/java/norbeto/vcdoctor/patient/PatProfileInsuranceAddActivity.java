/*
 * Provides a screen for adding a patient's insurance record or, when a saved record arrives in the
 * "model" intent extra, editing it. onCreate builds the views, fills them from that record,
 * attaches listeners and loads the state list in the background. Typing in the payer field runs a
 * payer search that feeds the suggestion dropdown, and picking a suggestion sets payerName. Date
 * fields are filled only through picker dialogs. Submitting checks the top section and then the
 * subscriber section, builds one JSON body from the fields and posts it, with Id telling a new
 * record ("0") from an edited one.
 */
package norbeto.vcdoctor.patient;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import norbeto.vcdoctor.AsyncTaskN.ChargeEntryAsyncTask;
import norbeto.vcdoctor.AsyncTaskN.CommanApiAsync;
import norbeto.vcdoctor.AsyncTaskN.StateListAsyncTask;
import norbeto.vcdoctor.R;
import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.CustomDatePicker;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.adapter.PayerDataMultiTextviewAdapter;
import norbeto.vcdoctor.adapter.SpecialityAdapter;
import norbeto.vcdoctor.entity.PatInsuranceModel;
import norbeto.vcdoctor.entity.TimeZoneEntity;
import norbeto.vcdoctor.entity.chargeentry.PayerIdModel;
import norbeto.vcdoctor.interfaceN.AsyncResState;
import norbeto.vcdoctor.interfaceN.AsyncResponse;
import norbeto.vcdoctor.parser.StateListParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PatProfileInsuranceAddActivity extends AppCompatActivity implements
        PayerDataMultiTextviewAdapter.ResultAdapterListener, CustomDatePicker.DateSelectListener {

    private static final String TAG = "AddInsurance";
    TextInputLayout lyr_payer_id, lyr_plan_name, lyr_insurance_id, lyr_effect_from, lyr_effect_to, lyr_fname,
            lyr_mname, lyr_lname, lyr_dob, lyr_city, lyr_zipcode, lyr_address;
    TextView txt_benifits;
    AutoCompleteTextView ed_payer_id;
    EditText ed_plan_name, ed_insurance_id, ed_effect_from, ed_effect_to, ed_fname,
            ed_mname, ed_lname, ed_dob, ed_city, ed_zipcode, ed_address;
    ProgressBar progress_payerid;
    Spinner sp_insurance_type, sp_relationship, sp_gender, sp_state;
    /**
     * Payer name paired with the ID in ed_payer_id. It is set from the saved record or by picking
     * a suggestion, and is emptied whenever a new payer search starts, so validateTopData rejects
     * a payer ID that was typed but not picked.
     */
    private String payerName;

    /**
     * Backing list for the payer suggestion adapter. Search results are swapped into this same
     * instance, so the adapter sees them without being rebuilt.
     */
    ArrayList<PayerIdModel.PayerId> payerIdArrayList;
    PayerDataMultiTextviewAdapter payuerDataAdapter;
    /**
     * Sent as "Id" in the insert request. It stays "0" for a new record and takes the saved
     * record's ID in edit mode. The state-list callback also uses it to decide whether to
     * preselect the saved state.
     */
    private String Id = "0";

    /**
     * Holds the most recent payer search task, so the text watcher can cancel it before starting
     * another.
     */
    ChargeEntryAsyncTask chargeEntryAsyncTask;
    Activity mcontext;
    /**
     * State entries for sp_state, with a "Select state" placeholder at index 0 once loaded.
     * Spinner positions index straight into this list when the request is built.
     */
    ArrayList<TimeZoneEntity> stateList;
    /**
     * Saved record from the "model" extra. It is null when adding a new record.
     */
    PatInsuranceModel.Data bundleData;
    /**
     * Time in milliseconds when the screen was created, used as the latest date the date-of-birth
     * picker allows.
     */
    long today = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pat_profile_insurance_add);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setBackgroundColor(Color.parseColor("#0064AB"));
            toolbar.setTitle("Add Insurance");

        }
        setSupportActionBar(toolbar);

        // The list starts empty so it is not null before the state request returns.
        today = Calendar.getInstance().getTimeInMillis();
        stateList = new ArrayList<>();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Must be set before initViews, because the payer adapter is built with mcontext.
        mcontext = this;
        // Views are looked up first so that parseBundleData below can fill them.
        initViews();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            bundleData = (PatInsuranceModel.Data) extras.getSerializable("model");
            if (toolbar != null) {
                toolbar.setTitle("Edit Insurance");

            }

            if (bundleData != null) {
                // Any record passed in switches the save call into edit mode through Id.
                Id = bundleData.getId();
                Utility.showToast(mcontext, bundleData.getPayerId());
                parseBundleData(bundleData);
            }
        }
        // Listeners are attached only after the saved values are filled in, so prefilling does not
        // fire the text watcher or clear errors.
        setListeners();

        // Prepares a payer search task with an empty search string and stores it in
        // chargeEntryAsyncTask.
        callPayerIdSerchApi("");

        if (Utility.isConnectingToInternet(PatProfileInsuranceAddActivity.this)) {
            new StateListAsyncTask(PatProfileInsuranceAddActivity.this, new AsyncResState() {
                @Override
                public void processFinishState(String response) {
                    Log.e(TAG, "state: " + response);
                    try {
                        Utility obj = new Utility();
                        String status = obj.GetStatus(PatProfileInsuranceAddActivity.this, response);
                        // Only a status of "1" fills the spinner. For any other status, or an
                        // exception, sp_state keeps no adapter and its selected position stays
                        // negative, which validateSubscriberDetails reports with a toast.
                        if (status.equalsIgnoreCase("1")) {
                            StateListParser stateParse = new StateListParser();
                            stateList = stateParse.parseJson(response);
                            TimeZoneEntity state = new TimeZoneEntity();
                            state.setId("0");
                            state.setName("Select state");
                            state.setAbbreviation("");
                            // The placeholder is inserted at index 0, so position 0 means "nothing
                            // chosen" in validation and real states start at index 1.
                            stateList.add(0, state);

                            if (stateList.size() > 0) {
                                sp_state.setAdapter(new SpecialityAdapter(PatProfileInsuranceAddActivity.this,
                                        R.layout.spinner_item_search, stateList, "edit"));

                            }
                            // In edit mode the saved state abbreviation is matched against each
                            // entry. If nothing matches, or the saved value is null, the
                            // placeholder stays selected and the user must choose again.
                            if (!Id.equals("0")) {
                                if (bundleData != null) {
                                    boolean flagforsubscribersate = false;
                                    int position = 0;
                                    for (int i = 0; i < stateList.size(); i++) {
                                        String subscriberstate = stateList.get(i).getAbbreviation();
                                        if (subscriberstate.equals(bundleData.getSubscriberstate())) {
                                            position = i;
                                            flagforsubscribersate = true;
                                            break;
                                        }
                                    }
                                    if (!flagforsubscribersate) {
                                        position = 0;
                                    }
                                    sp_state.setSelection(position);

                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).execute();
        } else {
            Utility.showToast(PatProfileInsuranceAddActivity.this, AppConstants.net_error);
        }

    }


    /**
     * Copies the saved record into the form. Each spinner lookup sits in its own try block, so a
     * null field only leaves that spinner at its default and the rest are still filled.
     */
    private void parseBundleData(PatInsuranceModel.Data bundleData) {

        ed_payer_id.setText(bundleData.getPayerId());
        ed_plan_name.setText(bundleData.getPlanname());
        ed_insurance_id.setText(bundleData.getInsuredId());
        ed_effect_from.setText(bundleData.getEffectivefrom());
        ed_effect_to.setText(bundleData.getEffectiveto());
        payerName = bundleData.getPayername();
        ed_fname.setText(bundleData.getSubscriberfirstname());
        ed_mname.setText(bundleData.getSubscribermiddlename());
        ed_lname.setText(bundleData.getSubscriberlastname());
        ed_dob.setText(bundleData.getSubscriberdob());
        ed_city.setText(bundleData.getSubscribercity());
        ed_zipcode.setText(bundleData.getSubscriberzip());
        ed_address.setText(bundleData.getSubscriberaddress());


        try {
            String gender = bundleData.getSubscribergender();
            // A saved gender of "1" selects index 1 and any other value selects index 2. A null
            // gender throws here and leaves the spinner unchanged.
            sp_gender.setSelection(gender.equals("1") ? 1 : 2);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {

            String order = bundleData.getOrderofbenefits();
            // Only "Primary" or "Secondary" (any case) replace the label that initViews set. Any
            // other value keeps that label, and the label is what gets sent as orderofbenefits.
            if (order.equalsIgnoreCase("Primary")) {
                txt_benifits.setText("Primary");
            } else if (order.equalsIgnoreCase("Secondary")) {
                txt_benifits.setText("Secondary");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String[] insuranceType = getResources().getStringArray(R.array.InsuranceType);

        List<String> insruanceList = Arrays.asList(insuranceType);

        try {
            boolean isFound = false;
            int position = 0;
            for (int i = 0; i < insruanceList.size(); i++) {
                // Picks the first array entry that begins with the saved code. getInsertParams
                // sends only the text before the first "-" of an entry, so an entry like "X -
                // Label" is stored as "X" and found again here. An empty saved value matches index
                // 0, the placeholder.
                if (insruanceList.get(i).startsWith(bundleData.getInsurancetype())) {
                    isFound = true;
                    position = i;
                    break;
                }
            }
            if (!isFound) {
                position = 0;
            }
            sp_insurance_type.setSelection(position);
        } catch (Exception e) {
            e.printStackTrace();
        }


        String[] relationshipArray = getResources().getStringArray(R.array.Relationships);

        List<String> relationArrayList = Arrays.asList(relationshipArray);

        try {
            boolean isFound = false;
            int position = 0;
            for (int i = 0; i < relationArrayList.size(); i++) {

                // Same prefix match as for insurance type. With no match the selection falls back
                // to index 0, which validation rejects.
                if (relationArrayList.get(i).startsWith((bundleData.getRelationship()))) {
                    isFound = true;
                    position = i;
                    break;
                }
            }
            if (!isFound) {
                position = 0;
            }
            sp_relationship.setSelection(position);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initViews() {

        progress_payerid = (ProgressBar) findViewById(R.id.progress_payerid);

        ed_payer_id = (AutoCompleteTextView) findViewById(R.id.ed_payer_id);
        payerIdArrayList = new ArrayList<>();
        payuerDataAdapter = new PayerDataMultiTextviewAdapter(mcontext, R.layout.autocomplete_text_view_adapter_item
                , payerIdArrayList, this);
        // The adapter refreshes itself when changed, and notifyDataSetChanged is also called after
        // each search.
        payuerDataAdapter.setNotifyOnChange(true);
        // Suggestions open after two characters, the same length at which the text watcher starts
        // a search.
        ed_payer_id.setThreshold(2);
        ed_payer_id.setAdapter(payuerDataAdapter);


        ed_plan_name = (EditText) findViewById(R.id.ed_plan_name);
        ed_insurance_id = (EditText) findViewById(R.id.ed_insurance_id);
        ed_effect_from = (EditText) findViewById(R.id.ed_effect_from);
        ed_effect_to = (EditText) findViewById(R.id.ed_effect_to);
        ed_fname = (EditText) findViewById(R.id.ed_fname);
        ed_mname = (EditText) findViewById(R.id.ed_mname);
        ed_lname = (EditText) findViewById(R.id.ed_lname);
        ed_dob = (EditText) findViewById(R.id.ed_dob);
        ed_city = (EditText) findViewById(R.id.ed_city);
        ed_zipcode = (EditText) findViewById(R.id.ed_zipcode);
        ed_address = (EditText) findViewById(R.id.ed_address);

        txt_benifits = (TextView) findViewById(R.id.txt_benifits);

        // The first insurance is labelled Primary and the second Secondary. For any other count
        // the label keeps its layout text. In edit mode parseBundleData shows the saved order.
        if (PatProfile.INSURANCE_LIST_COUNT == 0) {
            txt_benifits.setText("Primary");
        } else if (PatProfile.INSURANCE_LIST_COUNT == 1) {
            txt_benifits.setText("Secondary");
        }

        sp_insurance_type = (Spinner) findViewById(R.id.sp_insurance_type);
        sp_relationship = (Spinner) findViewById(R.id.sp_relationship);
        sp_gender = (Spinner) findViewById(R.id.sp_gender);
        sp_state = (Spinner) findViewById(R.id.sp_state);

        lyr_payer_id = (TextInputLayout) findViewById(R.id.lyr_payer_id);
        lyr_plan_name = (TextInputLayout) findViewById(R.id.lyr_plan_name);
        lyr_insurance_id = (TextInputLayout) findViewById(R.id.lyr_insurance_id);
        lyr_effect_from = (TextInputLayout) findViewById(R.id.lyr_effect_from);
        lyr_effect_to = (TextInputLayout) findViewById(R.id.lyr_effect_to);
        lyr_fname = (TextInputLayout) findViewById(R.id.lyr_fname);
        lyr_mname = (TextInputLayout) findViewById(R.id.lyr_mname);
        lyr_lname = (TextInputLayout) findViewById(R.id.lyr_lname);
        lyr_dob = (TextInputLayout) findViewById(R.id.lyr_dob);
        lyr_city = (TextInputLayout) findViewById(R.id.lyr_city);
        lyr_zipcode = (TextInputLayout) findViewById(R.id.lyr_zipcode);
        lyr_address = (TextInputLayout) findViewById(R.id.lyr_address);

    }


    /**
     * One shared watcher goes on every text field, so any edit clears every error shown. Date
     * fields open a picker on both focus and click: the first tap only gains focus, and later taps
     * on a field that already has focus only click.
     */
    private void setListeners() {

        ed_payer_id.addTextChangedListener(textWatcher);
        ed_plan_name.addTextChangedListener(textWatcher);
        ed_insurance_id.addTextChangedListener(textWatcher);
        ed_effect_from.addTextChangedListener(textWatcher);
        ed_effect_to.addTextChangedListener(textWatcher);
        ed_fname.addTextChangedListener(textWatcher);
        ed_mname.addTextChangedListener(textWatcher);
        ed_lname.addTextChangedListener(textWatcher);
        ed_dob.addTextChangedListener(textWatcher);
        ed_city.addTextChangedListener(textWatcher);
        ed_zipcode.addTextChangedListener(textWatcher);
        ed_address.addTextChangedListener(textWatcher);
        // Picking a suggestion is handled by the adapter through resultAdaperListener, not by an
        // item click listener here.
        ed_payer_id.setOnItemClickListener(null);

        ed_effect_from.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The effective-from date has no upper bound and passes 0 as the minimum.
                    showDatePicker(ed_effect_from, 0);
                }
            }
        });

        ed_effect_to.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    callEffectToDatePicker(ed_effect_to);
                }
            }
        });

        ed_effect_from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(ed_effect_from, 0);
            }
        });

        ed_effect_to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callEffectToDatePicker(ed_effect_to);
            }
        });

        ed_dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date of birth may not be later than the moment the screen opened.
                showDatePicker(ed_dob, 0, today);
            }
        });

        ed_dob.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showDatePicker(ed_dob, 0, today);
                }
            }
        });


        // Removing the key listeners stops typing in the date fields, so their text only comes
        // from onDateSelectLintener.
        ed_effect_from.setKeyListener(null);
        ed_effect_to.setKeyListener(null);
        ed_dob.setKeyListener(null);


    }

    /**
     * The effective-to picker uses the chosen from-date as its minimum. calenderFrom is set only
     * when a from-date is picked in this screen, so a from-date filled in from a saved record does
     * not count, and the user is asked to pick one first.
     */
    private void callEffectToDatePicker(EditText effectTo) {

        if (calenderFrom != null) {
            showDatePicker(effectTo, calenderFrom.getTimeInMillis());
        } else {
            lyr_effect_from.setErrorEnabled(true);
            lyr_effect_from.setError("First Select Effect from Date");
        }
    }

    /**
     * Opens a date picker that fills targetEditText. The activity implements
     * CustomDatePicker.DateSelectListener, and the chosen date is handled in onDateSelectLintener.
     */
    private void showDatePicker(EditText targetEditText, long minDateInMillis) {

        CustomDatePicker customDatePicker = new CustomDatePicker();
        customDatePicker.setMinDate(minDateInMillis)
                .setTargetEditText(targetEditText)
                .show(getFragmentManager(), "PatProfile");
    }

    /**
     * Same as the two-argument overload, but with an upper limit as well.
     */
    private void showDatePicker(EditText targetEditText, long minDateInMillis, long maxDateInMillis) {

        CustomDatePicker customDatePicker = new CustomDatePicker();
        customDatePicker.setMinDate(minDateInMillis)
                .setMaxDate(maxDateInMillis)
                .setTargetEditText(targetEditText)
                .show(getFragmentManager(), "PatProfile");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_insurance_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }
        // The && stops at the first section that fails, so only one error is shown at a time and
        // the request is sent only when both sections pass.
        if (id == R.id.action_submit) {

            //get validate top data like payerid ..etc etc
            //get validate Subscriber data like fname, mname ..etc etc
            if (validateTopData() && validateSubscriberDetails()) {
                //do in background
                callPatInsuranceList();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the fields in screen order and stops at the first failure. Spinner position 0 is the
     * placeholder entry, so it counts as "not chosen".
     */
    private boolean validateTopData() {

        if (TextUtils.isEmpty(ed_payer_id.getText().toString().trim())) {
            // Passing null keeps focus where it is. The later checks move focus to the offending
            // field.
            showError(lyr_payer_id, "Payer Id required", null);
            return false;
        }

        // A payer ID that was typed but never picked from the suggestions leaves payerName empty
        // and fails here.
        if (TextUtils.isEmpty(payerName)) {
            showError(lyr_payer_id, "Payer Id required", ed_payer_id);
            return false;
        }

        if (TextUtils.isEmpty(ed_plan_name.getText().toString().trim())) {
            showError(lyr_plan_name, "Plan name required", ed_plan_name);
            return false;
        }

        if (TextUtils.isEmpty(ed_insurance_id.getText().toString().trim())) {
            showError(lyr_insurance_id, "Insurance id required", ed_insurance_id);
            return false;
        }

        if (sp_insurance_type.getSelectedItemPosition() == 0) {
            //Select Insurance type
            showErrorOnSpnner(sp_insurance_type, "Select Insurance type");
            return false;
        }

        if (sp_relationship.getSelectedItemPosition() == 0) {
            //Select Relationship
            showErrorOnSpnner(sp_relationship, "Select Relationship");
            return false;
        }

        if (TextUtils.isEmpty(ed_effect_from.getText().toString().trim())) {
            showError(lyr_effect_from, "Effect from required", ed_effect_from);
            return false;
        }

        if (TextUtils.isEmpty(ed_effect_to.getText().toString().trim())) {
            showError(lyr_effect_to, "Effect to required", ed_effect_to);
            return false;
        }

        return true;
    }

    /**
     * Shows the error inside the spinner's selected view: an error icon from setError(""), plus
     * the message in red in place of the item text. Only the displayed text changes, not the
     * selection, and the cast needs the spinner's item view to be a TextView. The return value is
     * always false.
     */
    private boolean showErrorOnSpnner(Spinner sp_insurance_type, String errorText) {

        TextView errorText1 = (TextView) sp_insurance_type.getSelectedView();

        errorText1.setError("");
        errorText1.setTextColor(Color.RED);//just to highlight that this is an error

        errorText1.setText(errorText);
        sp_insurance_type.requestFocus();

        return false;
    }

    /**
     * The middle name is optional and is the only subscriber field with no check.
     */
    private boolean validateSubscriberDetails() {

        if (TextUtils.isEmpty(ed_fname.getText().toString().trim())) {
            showError(lyr_fname, "First Name required", ed_fname);
            return false;
        }

        if (TextUtils.isEmpty(ed_lname.getText().toString().trim())) {
            showError(lyr_lname, "Last Name required", ed_lname);
            return false;
        }

        if (TextUtils.isEmpty(ed_dob.getText().toString().trim())) {
            showError(lyr_dob, "Date of Birth required", ed_dob);
            return false;
        }

        if (sp_gender.getSelectedItemPosition() == 0) {
            //Gender
            showErrorOnSpnner(sp_gender, "Select Gender");
            return false;
        }

        // A negative position means the spinner has no adapter because the state list never
        // loaded. There is no selected view to mark then, so a toast is shown instead.
        if (sp_state.getSelectedItemPosition() < 0) {
            //state list not loaded
            Utility.showToast(mcontext, "Select State");
            return false;
        }

        if (sp_state.getSelectedItemPosition() == 0) {
            //state
            showErrorOnSpnner(sp_state, "Select State");
            return false;
        }

        if (TextUtils.isEmpty(ed_city.getText().toString().trim())) {
            showError(lyr_city, "City required", ed_city);
            return false;
        }

        if (TextUtils.isEmpty(ed_zipcode.getText().toString().trim())) {
            showError(lyr_zipcode, "Zip code required", ed_zipcode);
            return false;
        }

        if (TextUtils.isEmpty(ed_address.getText().toString().trim())) {
            showError(lyr_address, "Address required", ed_address);
            return false;
        }


        return true;
    }

    /**
     * search payerList from payers api
     *
     * @param textFromautoCompleteTextView
     */
    private void callPayerIdSerchApi(String textFromautoCompleteTextView) {

        // Spaces are replaced with %20 before the string goes into the request parameters. Only
        // the first page of 20 payers is requested.
        String search_string = textFromautoCompleteTextView.replace(" ", "%20");

        HashMap<String, String> searchHashMap = new HashMap<>();
        searchHashMap.put("Pageindex", "1");
        searchHashMap.put("PageSize", "20");
        searchHashMap.put("searchstring", search_string.trim());

        // The task is built but not started. Starting it is left to the caller, as the text
        // watcher does straight after this call.
        chargeEntryAsyncTask = new ChargeEntryAsyncTask(mcontext, new AsyncResponse() {
            @Override
            public void processFinish(String result) {

                progress_payerid.setVisibility(View.GONE);
                try {
                    //conver result to model
                    result = result.replace("\\", "");

                    if (result.startsWith("\"") && result.endsWith("\"")) {

                        result = result.substring(1, result.length());
                        result = result.substring(0, result.length() - 1);
                    }
                    Log.e(TAG, "processFinish: " + result);
                    PayerIdModel payerIdModel = new Gson().fromJson(result, PayerIdModel.class);
                    if (payerIdModel != null && payerIdModel.getPayerIdArrayList() != null) {
                        Log.e(TAG, "processFinish: " + payerIdModel.getPayerIdArrayList().size());
                        ed_payer_id = (AutoCompleteTextView) findViewById(R.id.ed_payer_id);
                        // Results replace the previous ones inside the shared list that the
                        // adapter holds.
                        payerIdArrayList.clear();
                        payerIdArrayList.addAll(payerIdModel.getPayerIdArrayList());
                        payuerDataAdapter.notifyDataSetChanged();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, searchHashMap, "payers");
    }

    /**
     * Shows the message on the layout and focuses editText when one is given. The return value is
     * always false.
     */
    private boolean showError(TextInputLayout layout, String errorText, EditText editText) {
        layout.setErrorEnabled(true);
        layout.setError(errorText);
        if (editText != null) {
            editText.requestFocus();
        }
        return false;
    }

    /**
     * Both the message and the error state are cleared on every layout that can show an error. The
     * middle-name layout is left out, since nothing ever sets an error on it.
     */
    private void clearError() {

        lyr_payer_id.setError(null);
        lyr_plan_name.setError(null);
        lyr_insurance_id.setError(null);
        lyr_effect_from.setError(null);
        lyr_effect_to.setError(null);
        lyr_fname.setError(null);
        lyr_lname.setError(null);
        lyr_dob.setError(null);
        lyr_city.setError(null);
        lyr_zipcode.setError(null);
        lyr_address.setError(null);

        lyr_payer_id.setErrorEnabled(false);
        lyr_plan_name.setErrorEnabled(false);
        lyr_insurance_id.setErrorEnabled(false);
        lyr_effect_from.setErrorEnabled(false);
        lyr_effect_to.setErrorEnabled(false);
        lyr_fname.setErrorEnabled(false);
        lyr_lname.setErrorEnabled(false);
        lyr_dob.setErrorEnabled(false);
        lyr_city.setErrorEnabled(false);
        lyr_zipcode.setErrorEnabled(false);
        lyr_address.setErrorEnabled(false);

    }


    @Override
    public void resultAdaperListener(PayerIdModel.PayerId payerId) {

        if (payerId != null) {

            // Focus moves away before setText, so the text watcher's isFocused check on
            // ed_payer_id fails. That way the new text does not start another search or empty
            // payerName.
            ed_plan_name.requestFocus();
            ed_payer_id.dismissDropDown();
            ed_payer_id.setText(payerId.getPayerID());
            // Set after setText so the picked name belongs to the ID now shown.
            payerName = payerId.getPayerName();
            String str = ed_payer_id.getText().toString();
            ed_payer_id.setSelection(str.length());
        }

    }

    @Override
    public void onDateSelectLintener(EditText targetEditText, DatePicker datePicker, int year, int month, int dayOfMonth) {

        Log.e(TAG, "onDateSelectLintener: " + year + " = " + month);
        if (datePicker != null) {
            Calendar newDate = Calendar.getInstance();
            newDate.set(Calendar.YEAR, year);
            newDate.set(Calendar.MONTH, month);
            newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // Only the effective-from date is kept as a Calendar, because it is the lower bound
            // for the effective-to picker.
            if (targetEditText.getId() == R.id.ed_effect_from) {
                this.calenderFrom = newDate;
            }
            targetEditText.setText(getFormatedDateFromCalender(newDate));
        }
    }

    private String getFormatedDateFromCalender(Calendar calendar) {
        // Produces text such as "01-05-..." (month, day, four-digit year). This text is what gets
        // sent in the request.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
        return format.format(calendar.getTime());
    }

    /**
     * Posts the form to the insurance insert endpoint. On status "1" it shows the server's Message
     * and closes the screen. Any other status, or a parse error, leaves the form open with no
     * message.
     */
    private void callPatInsuranceList() {
        CommanApiAsync async = new CommanApiAsync(mcontext, new AsyncResponse() {
            @Override
            public void processFinish(String response) {

                Log.e("TAG", "OrthoInsertInsurance: " + response);
                try {
                    Utility obj = new Utility();
                    String status = obj.GetStatus(mcontext, response);
                    if (status.equals("1")) {
                        JSONObject jsonobj = new JSONObject(response);

                        Utility.showToast(mcontext, jsonobj.getString("Message"));
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, getInsertParams(), AppConstants.OrthoApi + AppConstants.OrthoInsertInsurance);
        async.execute();
    }

    /**
     * Builds the request body from the current field values. It is called only after both
     * validations pass, so the state position here is at least 1.
     */
    private String getInsertParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            User_settings user_settings = new User_settings();
            // "0" creates a new record, and the saved ID updates an existing one. Both go to the
            // same endpoint.
            jsonObject.put("Id", Id);
            // The patient is taken from the profile ID saved in preferences, not from the record
            // passed in.
            jsonObject.put("patientId", user_settings.loadSavedPreferences_string(user_settings.userProfileId, mcontext));
            jsonObject.put("payerId", ed_payer_id.getText().toString().trim());
            jsonObject.put("payername", payerName);
            jsonObject.put("planname", ed_plan_name.getText().toString().trim());
            // Order of benefits comes from the label: set in initViews, or from the saved record
            // in edit mode.
            jsonObject.put("orderofbenefits", txt_benifits.getText().toString());
            jsonObject.put("policyno", "0");
            jsonObject.put("insuredId", ed_insurance_id.getText().toString().trim());
            // Only the code before the first "-" of the selected entry is sent, for example "X"
            // from "X - Label". parseBundleData's prefix match relies on this.
            jsonObject.put("insurancetype", String.valueOf(sp_insurance_type.getSelectedItem()).split("-")[0].trim());
            jsonObject.put("relationship", String.valueOf(sp_relationship.getSelectedItem()).split("-")[0].trim());
            jsonObject.put("effectivefrom", ed_effect_from.getText().toString());
            jsonObject.put("effectiveto", ed_effect_to.getText().toString());
            jsonObject.put("subscriberfirstname", ed_fname.getText().toString());
            jsonObject.put("subscribermiddlename", ed_mname.getText().toString());
            jsonObject.put("subscriberlastname", ed_lname.getText().toString());
            jsonObject.put("subscriberdob", ed_dob.getText().toString());
            // "Male" is sent as 1 and anything else as 0. parseBundleData maps "1" back to spinner
            // index 1.
            jsonObject.put("subscribergender", String.valueOf(sp_gender.getSelectedItem()).equals("Male") ? 1 : 0);
            jsonObject.put("subscriberstate", stateList.get(sp_state.getSelectedItemPosition()).getAbbreviation());
            jsonObject.put("subscribercity", ed_city.getText().toString());
            jsonObject.put("subscriberaddress", ed_address.getText().toString());
            jsonObject.put("subscriberzip", ed_zipcode.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("getInsertParams", jsonObject.toString());
        return jsonObject.toString();
    }

    /**
     * Stays null until an effective-from date is picked through the dialog.
     */
    Calendar calenderFrom;

    /**
     * Shared by every text field. It searches payers only while the payer field has focus, and
     * clears all errors on any change.
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (ed_payer_id.isFocused()) {
                // A length above 1 means a search starts from two characters, matching the
                // dropdown threshold.
                if (s.toString().length() > 1) {
                    if (chargeEntryAsyncTask != null) {
                        // A running search is cancelled so its results cannot overwrite those of
                        // the newer text.
                        if (chargeEntryAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                            chargeEntryAsyncTask.cancel(true);
                        }
                    }
                    // Editing the ID drops the earlier pick, so the user must choose a suggestion
                    // again.
                    payerName = "";
                    progress_payerid.setVisibility(View.VISIBLE);
                    callPayerIdSerchApi(s.toString().trim());
                    // A fresh task instance is built by callPayerIdSerchApi just before this,
                    // because an AsyncTask can be executed only once.
                    chargeEntryAsyncTask.execute();
                }
            }
            // Runs for every field and every change, whether or not a search started.
            clearError();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };

}
