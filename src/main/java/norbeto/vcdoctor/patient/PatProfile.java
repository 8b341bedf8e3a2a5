/*
 * Shows the signed-in patient's profile: a header with photo and name read from saved preferences,
 * a ten-tab pager of PatProfileFragment pages, and a floating add button whose action depends on
 * the visible tab. Insurance and document upload open other activities, and the five history tabs
 * open DialogPatientInfoAdd. Medication, allergy and vitals each build a dialog from one shared
 * layout, validate it, turn it into a JSONObject and hand it to an add/update task, with this
 * activity as the AsyncResponse listener. current_page_index is kept in step by both the tab and
 * swipe listeners, and it decides which dialog processFinish and the date picker act on. Saves,
 * returns to this screen and activity results all end in adapter.notifyDataSetChanged, which
 * rebuilds the pages.
 */
package norbeto.vcdoctor.patient;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import norbeto.vcdoctor.AsyncTaskN.AllergyAddUpdate;
import norbeto.vcdoctor.AsyncTaskN.MedicationAddUpdate;
import norbeto.vcdoctor.AsyncTaskN.VitalsAddUpdate;
import norbeto.vcdoctor.BaseActivityApp;
import norbeto.vcdoctor.R;
import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.CircleTransform;
import norbeto.vcdoctor.Utils.ImageLoadedCallback;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.dialog.DialogPatientInfoAdd;
import norbeto.vcdoctor.entity.CommentEntity;
import norbeto.vcdoctor.entity.PatAllergiesEntity;
import norbeto.vcdoctor.entity.PatMedicationEntity;
import norbeto.vcdoctor.entity.PatVitalsEntity;
import norbeto.vcdoctor.entity.PreviousHealthModel;
import norbeto.vcdoctor.fragments.PatProfileFragment;
import norbeto.vcdoctor.interfaceN.AsyncResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the add button and AsyncResponse for the results of the
 * medication, allergy and vitals tasks.
 */
public class PatProfile extends BaseActivityApp implements View.OnClickListener, AsyncResponse {

    /**
     * Public and static, so it is shared across instances and reachable without one; onCreate
     * resets it to zero each time this screen is created.
     */
    public static int INSURANCE_LIST_COUNT = 0;
    /**
     * Kept in fields, not locals, because processFinish and updateDisplay reach the open
     * medication, allergy or vitals dialog after the method that built it has returned; each
     * builder replaces its field with a new Dialog.
     */
    Dialog dialog_med, dialog_al, dialog_vtl;
    Activity mactivity;
    ImageView profile_img;
    Context mContext;
    ViewPagerAdapter adapter;
    User_settings us;
    /**
     * Request bodies built by the submit buttons; each is replaced with a new JSONObject on every
     * valid submit and then handed to its task.
     */
    JSONObject jsonObjectMed, jsonObjectAl, jsonObjectVtl;
    ViewPager viewPager;
    /**
     * current_page_index is the visible tab, 0 to 9, and selects what onClick, processFinish and
     * updateDisplay do. pYear, pMonth and pDay carry a date between selectdob, onCreateDialog, the
     * date listener and updateDisplay; pMonth is 0-based when seeded and 1-based after a date is
     * set.
     */
    int current_page_index = 0, pYear, pMonth, pDay;
    /**
     * Id passed to showDialog and matched in onCreateDialog.
     */
    int DATE_DIALOG_ID = 0;
    /**
     * Either "new" or "update"; each dialog builder sets it, and its submit button passes it to
     * the add/update task together with position_edit.
     */
    String mode = "new";
    /**
     * Tab titles, filled by the ViewPagerAdapter constructor; list positions match tab indexes,
     * and updateOtherInfoDialog looks titles up by current_page_index, so the adapter must exist
     * before that lookup.
     */
    private final List<String> mFragmentTitleList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pat_profile);
        super.load_menu_bar(PatProfile.this, this, "Profile");
        mactivity = this;
        mContext = this;
        us = new User_settings();
        // Cleared on every creation so a count left over from an earlier instance does not carry
        // over.
        INSURANCE_LIST_COUNT = 0;
        profile_img = (ImageView) findViewById(R.id.profile_img);
        // Loads the thumbnail from the base URL plus the path saved in preferences, crops it to a
        // circle, scales it to a profile_image_size square and falls back to avtar_nav on failure.
        // Both callbacks hide the progress bar, so the spinner stops whether the load succeeds or
        // fails.
        Picasso.with(getApplicationContext()).load(AppConstants.SU_BASE_URL + us.loadSavedPreferences_string(us.tumbImagePath, mContext)).transform(new CircleTransform()).resize(AppConstants.profile_image_size, AppConstants.profile_image_size).error(R.drawable.avtar_nav).into(profile_img, new ImageLoadedCallback((ProgressBar) findViewById(R.id.progressBar)) {
            @Override
            public void onSuccess() {
                ((ProgressBar) findViewById(R.id.progressBar)).setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                ((ProgressBar) findViewById(R.id.progressBar)).setVisibility(View.GONE);
            }
        });

        profile_img.invalidate();
        viewPager = (ViewPager) findViewById(R.id.htab_viewpager);
        // setupViewPager creates the adapter, and its constructor fills mFragmentTitleList, so the
        // tab titles exist from here on.
        setupViewPager(viewPager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.htab_tabs);
        // Builds one tab per adapter page, labelled by getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.htab_collapse_toolbar);
        collapsingToolbarLayout.setTitleEnabled(false);
        // This tab listener and the page-change listener below both write current_page_index, so
        // tapping a tab and swiping both keep it equal to the visible page.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                current_page_index = tab.getPosition();
                // Moves the pager to the tapped tab.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                current_page_index = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The add button routes through onClick below, which branches on current_page_index.
        findViewById(R.id.fab_add).setOnClickListener(this);
    }

    /**
     * Replaces dialog_med with a new, empty Dialog on this activity's context and returns it;
     * afterwards dialog_med no longer points at a dialog built by Medication_dialog.
     */
    public Dialog getDialog_med() {
        return dialog_med = new Dialog(mContext);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads photo and full name from preferences on each resume, so values saved while
        // another screen was in front appear when the user comes back.
        Picasso.with(getApplicationContext()).load(AppConstants.SU_BASE_URL + us.loadSavedPreferences_string(us.tumbImagePath, mContext)).transform(new CircleTransform()).resize(AppConstants.profile_image_size, AppConstants.profile_image_size).error(R.drawable.avtar_nav).into(profile_img, new ImageLoadedCallback((ProgressBar) findViewById(R.id.progressBar)) {
            @Override
            public void onSuccess() {
                ((ProgressBar) findViewById(R.id.progressBar)).setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                ((ProgressBar) findViewById(R.id.progressBar)).setVisibility(View.GONE);
            }
        });
        profile_img.invalidate();
        TextView txt_name = (TextView) findViewById(R.id.txt_name);
        // First and last name are joined by one space, e.g. "A" and "B" give "A B".
        txt_name.setText(us.loadSavedPreferences_string(us.first_name, mContext) + " " + us.loadSavedPreferences_string(us.last_name, mContext));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_edit, menu);
        MenuItem edit = menu.findItem(R.id.action_edit);
        return true;
    }

    /**
     * Returns true for every item, including ones not handled here, so each click is reported as
     * consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_edit:


                Intent mIntent = new Intent(mactivity, PatProfileEdit.class);
                // REORDER_TO_FRONT brings an existing PatProfileEdit in this task to the front
                // instead of stacking a second copy.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(mIntent);
                break;
            // The up arrow closes this screen.
            case android.R.id.home:
                finish();
                break;
        }


        return true;
    }


    @Override
    protected void onStart() {
        // Refreshes the pages each time the screen starts, such as on return from the insurance
        // add screen.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onStart();
    }

    /**
     * Creates the adapter; building another one would append the ten titles to mFragmentTitleList
     * a second time.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
    }

    /**
     * Builds a page with the same "type" and "title" arguments that getItem uses, so a fragment
     * made here matches the one at that position.
     */
    private PatProfileFragment getPatProfileFragmentObject(int type, String title) {
        Bundle mBundle = new Bundle();
        mBundle.putInt("type", type);
        mBundle.putString("title", title);
        PatProfileFragment patProfileFragment = new PatProfileFragment();
        patProfileFragment.setArguments(mBundle);
        return patProfileFragment;
    }

    /**
     * The floating add button opens the editor for the visible tab.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fab_add) {
            // The index-to-action map follows the title order in ViewPagerAdapter: 0 Insurance, 1
            // Medication, 2 Allergy, 3 Vitals, 4 to 8 the history tabs, 9 Upload Document.
            switch (current_page_index) {
                case 0:
                    startActivity(new Intent(this, PatProfileInsuranceAddActivity.class));
                    break;
                case 1:
                    // A null entity with position 0 opens an empty dialog in "new" mode.
                    Medication_dialog(null, 0);
                    break;
                case 2:
                    Allergy_dialog(null, 0);
                    break;
                case 3:
                    Vital_dialog(null, 0);
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    // A null model means a new entry; the dialog reads the current tab title, e.g.
                    // index 7 gives "Family History" and record type "4".
                    updateOtherInfoDialog(null);
                    break;
                case 9:
                    startUplaodDocActivity("");
                    break;

            }
        }
    }

    /**
     * Opens the upload screen for a result with request code 10; onActivityResult refreshes the
     * pages when it returns.
     */
    public void startUplaodDocActivity(String mode) {
        Intent intent = new Intent(this, PatProfileUploadDocument.class);
        startActivityForResult(intent, 10);
    }


    /**
     * Opens the shared editor for tabs 4 to 8 with the current tab's title and its record type
     * from getRecordType, passing previousHealthModel to edit an existing entry or null to add
     * one.
     */
    public void updateOtherInfoDialog(PreviousHealthModel previousHealthModel) {
        DialogPatientInfoAdd dialogPatientInfoAdd = new DialogPatientInfoAdd(mContext, mFragmentTitleList.get(current_page_index), getRecordType(mFragmentTitleList.get(current_page_index)), previousHealthModel, new DialogPatientInfoAdd.DialogResponse() {
            @Override
            public void response(boolean isReload) {
                // Posts the refresh 100 ms later to the Handler of the thread that calls response,
                // so the pages rebuild after the dialog callback has returned.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                }, 100L);
            }
        });
        dialogPatientInfoAdd.show();
    }

    /**
     * AsyncResponse callback for the add/update tasks, which are given this activity as their
     * listener; it closes the visible tab's dialog and then rebuilds the pages.
     */
    @Override
    public void processFinish(String result) {

        // The dialog is picked from current_page_index at callback time: 1 medication, 2 allergy,
        // 3 vitals. On other tabs only the refresh runs.
        if (current_page_index == 1) {
            dialog_med.dismiss();
        } else if (current_page_index == 2) {
            dialog_al.dismiss();
        } else if (current_page_index == 3) {
            dialog_vtl.dismiss();
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Serves one PatProfileFragment per title; the page count, tab titles and fragment arguments
     * all come from mFragmentTitleList.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {

        /**
         * Adds the ten titles in the tab order that onClick, processFinish and updateDisplay
         * hard-code by index, so reordering them means changing those branches too.
         */
        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
            mFragmentTitleList.add("Insurance");
            mFragmentTitleList.add("Medication");
            mFragmentTitleList.add("Allergy");
            mFragmentTitleList.add("Vitals");
            mFragmentTitleList.add("Previous health problems");
            mFragmentTitleList.add("Lab Tests");
            mFragmentTitleList.add("Habits");
            mFragmentTitleList.add("Family History");
            mFragmentTitleList.add("Doctors & Pharmacy");
            mFragmentTitleList.add("Upload Document");
        }

        @Override
        public Fragment getItem(int position) {
            PatProfileFragment patProfile = new PatProfileFragment();
            Bundle bundle = new Bundle();
            // The page index doubles as the fragment's "type", e.g. position 2 gets type 2 and
            // title "Allergy". FragmentPagerAdapter calls getItem only when no fragment is stored
            // yet for that position.
            bundle.putInt("type", position);
            bundle.putString("title", mFragmentTitleList.get(position));
            patProfile.setArguments(bundle);
            Log.e("TAG", "getItem: " + position);
            return patProfile;
        }

        @Override
        public int getCount() {
            return mFragmentTitleList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page stale, so notifyDataSetChanged makes the pager remove
            // and re-add each page; with FragmentPagerAdapter that detaches and reattaches the
            // stored fragment, which rebuilds its view.
            return POSITION_NONE;
        }
    }

    /**
     * Maps a history tab title to the record type id given to DialogPatientInfoAdd. Titles must
     * match the strings in ViewPagerAdapter exactly, because a switch on a String compares with
     * equals; e.g. "Habits" gives "3". A null record throws NullPointerException.
     */
    public static String getRecordType(String record) {
        String type_id = "";
        switch (record) {
            case "Previous health problems":
                type_id = "1";
                break;
            case "Lab Tests":
                type_id = "2";
                break;
            case "Habits":
                type_id = "3";
                break;
            case "Family History":
                type_id = "4";
                break;
            case "Doctors & Pharmacy":
                type_id = "5";
                break;
            // Any other title, such as "Insurance" or a misspelt one, falls back to "1", the same
            // id as "Previous health problems".
            default:
                type_id = "1";
                break;
        }
        return type_id;
    }

    /**
     * Builds and shows the medication dialog. A null pme adds a new record; otherwise the fields
     * are filled from pme, the identifying fields are locked and its comments are listed.
     * position_edit is only passed on to MedicationAddUpdate.
     */
    public void Medication_dialog(final PatMedicationEntity pme, final int position_edit) {

        dialog_med = new Dialog(PatProfile.this);
        dialog_med.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // dialog_profile holds four sections; only the medication one is shown here, and the same
        // layout also serves Allergy_dialog and Vital_dialog.
        dialog_med.setContentView(R.layout.dialog_profile);
        ((LinearLayout) dialog_med.findViewById(R.id.lyr_medication)).setVisibility(View.VISIBLE);
        ((LinearLayout) dialog_med.findViewById(R.id.lyr_allery)).setVisibility(View.GONE);
        ((LinearLayout) dialog_med.findViewById(R.id.lyr_vitals)).setVisibility(View.GONE);
        ((LinearLayout) dialog_med.findViewById(R.id.lyr_speciality)).setVisibility(View.GONE);

        final Spinner sp_med_status = (Spinner) dialog_med.findViewById(R.id.sp_med_status);
        final LinearLayout med_comment_items = (LinearLayout) dialog_med.findViewById(R.id.lyr_mcomment);

        // Set before the pme check, so a dialog opened for a new record never keeps "update" from
        // an earlier edit.
        mode = "new";
        // In update mode name, strength, dosage, instruction and onset date are filled and
        // disabled, while the last date and the status spinner stay editable.
        if (pme != null) {
            mode = "update";
            ((EditText) dialog_med.findViewById(R.id.txt_medication_name)).setText(pme.getMName());
            ((EditText) dialog_med.findViewById(R.id.txt_med_Strength)).setText(pme.getStrength());
            ((EditText) dialog_med.findViewById(R.id.txt_med_dosage)).setText(pme.getDosage());
            ((EditText) dialog_med.findViewById(R.id.txt_med_instruction)).setText(pme.getInstruction());
            ((EditText) dialog_med.findViewById(R.id.txt_med_onset_date)).setText(pme.getOnsetDate());
            ((EditText) dialog_med.findViewById(R.id.txt_med_last_date)).setText(pme.getLastDate());
            ((EditText) dialog_med.findViewById(R.id.txt_medication_name)).setEnabled(false);
            ((EditText) dialog_med.findViewById(R.id.txt_med_Strength)).setEnabled(false);
            ((EditText) dialog_med.findViewById(R.id.txt_med_dosage)).setEnabled(false);
            ((EditText) dialog_med.findViewById(R.id.txt_med_instruction)).setEnabled(false);
            ((EditText) dialog_med.findViewById(R.id.txt_med_onset_date)).setEnabled(false);
            // Status compares ignoring case: "Active" selects position 1 and "Inactive" position
            // 2; any other value leaves position 0, which submit rejects.
            if (pme.getmStatus().equalsIgnoreCase("Active")) {
                sp_med_status.setSelection(1);
            }
            if (pme.getmStatus().equalsIgnoreCase("Inactive")) {
                sp_med_status.setSelection(2);
            }
            ArrayList<CommentEntity> commentlist = pme.getCommentlist();
            // Each stored comment becomes one comment_item row appended to lyr_mcomment; a null or
            // empty list adds no rows.
            if (commentlist != null && commentlist.size() > 0) {
                int size = commentlist.size();
                LayoutInflater dInflater = (LayoutInflater) cntxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View[] customView = new View[size];            //create a array of view
                TextView[] txtview = new TextView[size];
                for (int i = 0; i < size; i++) {
                    // Inflated with no parent, so the row's XML layout params are dropped and
                    // addView gives it the container's default ones.
                    customView[i] = (LinearLayout) dInflater.inflate(R.layout.comment_item, null); //inflate custom view from xml
                    txtview[i] = (TextView) customView[i].findViewById(R.id.txt_title);
                    txtview[i].setText(commentlist.get(i).getName());
                    med_comment_items.addView(customView[i]);
                    customView[i].setVisibility(View.VISIBLE);
                }
            }
        }

        // The comments section appears only when editing, because a new record has no earlier
        // comments to show.
        if (mode.equalsIgnoreCase("new")) {
            ((LinearLayout) dialog_med.findViewById(R.id.lyr_med_comment_root)).setVisibility(View.GONE);
        } else {
            ((LinearLayout) dialog_med.findViewById(R.id.lyr_med_comment_root)).setVisibility(View.VISIBLE);
        }

        ((EditText) dialog_med.findViewById(R.id.txt_med_onset_date)).setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus opens the date picker; updateDisplay later writes the chosen date
                // into whichever of the two date fields still has focus.
                if (hasFocus) {
                    selectdob();
                }
            }
        });
        ((EditText) dialog_med.findViewById(R.id.txt_med_last_date)).setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    selectdob();
                }
            }
        });
        ((Button) dialog_med.findViewById(R.id.btn_med_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_med.dismiss();
            }
        });
        ((Button) dialog_med.findViewById(R.id.dialog_submit_button)).setOnClickListener(new View.OnClickListener() {
            // Clears earlier errors on every tap, then validates. Only name, strength, dosage,
            // instruction and onset date are required, so last date and comment may be empty.
            @Override
            public void onClick(View v) {
                ((TextInputLayout) dialog_med.findViewById(R.id.lyr_medication_name)).setErrorEnabled(false);
                ((TextInputLayout) dialog_med.findViewById(R.id.lyr_med_Strength)).setErrorEnabled(false);
                ((TextInputLayout) dialog_med.findViewById(R.id.lyr_med_dosage)).setErrorEnabled(false);
                ((TextInputLayout) dialog_med.findViewById(R.id.lyr_med_instruction)).setErrorEnabled(false);
                ((TextInputLayout) dialog_med.findViewById(R.id.lyr_med_onset_date)).setErrorEnabled(false);
                ((TextInputLayout) dialog_med.findViewById(R.id.lyr_med_last_date)).setErrorEnabled(false);
                ((TextInputLayout) dialog_med.findViewById(R.id.lyr_med_comment)).setErrorEnabled(false);

                // Because && short-circuits, checking stops at the first field hasText rejects,
                // and later fields are not checked on that tap.
                if (Utility.hasText((EditText) dialog_med.findViewById(R.id.txt_medication_name), (TextInputLayout) dialog_med.findViewById(R.id.lyr_medication_name)) && Utility.hasText((EditText) dialog_med.findViewById(R.id.txt_med_Strength), (TextInputLayout) dialog_med.findViewById(R.id.lyr_med_Strength)) && Utility.hasText((EditText) dialog_med.findViewById(R.id.txt_med_dosage), (TextInputLayout) dialog_med.findViewById(R.id.lyr_med_dosage)) && Utility.hasText((EditText) dialog_med.findViewById(R.id.txt_med_instruction), (TextInputLayout) dialog_med.findViewById(R.id.lyr_med_instruction)) && Utility.hasText((EditText) dialog_med.findViewById(R.id.txt_med_onset_date), (TextInputLayout) dialog_med.findViewById(R.id.lyr_med_onset_date))) {
                    // Id 0 is the spinner's first entry, treated as no status chosen; the error
                    // goes on the selected item's TextView and focus moves to the spinner.
                    if (((Spinner) dialog_med.findViewById(R.id.sp_med_status)).getSelectedItemId() == 0) {

                        ((TextView) sp_med_status.getSelectedView()).setError("Select status");
                        sp_med_status.requestFocus();
                    } else {
                        jsonObjectMed = new JSONObject();
                        try {
                            // An existing record sends its own id; a new one sends "0".
                            if (pme != null) {
                                jsonObjectMed.put("Id", pme.getId());
                            } else {
                                jsonObjectMed.put("Id", "0");
                            }
                            jsonObjectMed.put("PatientId", us.loadSavedPreferences_string(us.userId, mContext));
                            jsonObjectMed.put("DeviceId", us.loadSavedPreferences_string(us.device_id, mContext));
                            jsonObjectMed.put("MedicationName", ((EditText) dialog_med.findViewById(R.id.txt_medication_name)).getText().toString().trim());
                            jsonObjectMed.put("Strength", ((EditText) dialog_med.findViewById(R.id.txt_med_Strength)).getText().toString().trim());
                            jsonObjectMed.put("Dosage", ((EditText) dialog_med.findViewById(R.id.txt_med_dosage)).getText().toString().trim());
                            // The selected label is sent lowercased, e.g. a label Active goes out
                            // as "active".
                            jsonObjectMed.put("MedicationStatus", sp_med_status.getSelectedItem().toString().toLowerCase());
                            jsonObjectMed.put("StartDate", ((EditText) dialog_med.findViewById(R.id.txt_med_onset_date)).getText().toString().trim());
                            jsonObjectMed.put("EndDate", ((EditText) dialog_med.findViewById(R.id.txt_med_last_date)).getText().toString().trim());
                            jsonObjectMed.put("Instruction", ((EditText) dialog_med.findViewById(R.id.txt_med_instruction)).getText().toString().trim());
                            // The comment field is sent as Description even though it is optional,
                            // so it may be an empty string.
                            jsonObjectMed.put("Description", ((EditText) dialog_med.findViewById(R.id.txt_med_comment)).getText().toString().trim());
                            // The dialog is dismissed before the task starts; processFinish
                            // dismisses dialog_med again when the task reports back.
                            dialog_med.dismiss();
                            // mode is read from the field at submit time. The task gets this
                            // activity as its AsyncResponse, which is how processFinish is
                            // reached.
                            MedicationAddUpdate medicationAddUpdate = new MedicationAddUpdate(mContext, jsonObjectMed, "Adding Medication. Please wait....", PatProfile.this, mode, position_edit);
                            medicationAddUpdate.execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // A transparent window background lets only the layout's own drawn shape show.
        dialog_med.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog_med.getWindow().getAttributes());
        // Width is the screen width in pixels minus 50, e.g. 1080 gives 1030.
        params.width = wm.getDefaultDisplay().getWidth() - 50;
        dialog_med.getWindow().setAttributes(params);
        // Enter and exit animations come from the dialog_animation style.
        dialog_med.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialog_med.show();
    }

    /**
     * Same flow as Medication_dialog for allergies: a null pae adds a record; otherwise name,
     * reaction and onset date are filled and locked, while last date and status stay editable.
     */
    public void Allergy_dialog(final PatAllergiesEntity pae, final int position_edit) {
        dialog_al = new Dialog(PatProfile.this);
        dialog_al.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_al.setContentView(R.layout.dialog_profile);
        ((LinearLayout) dialog_al.findViewById(R.id.lyr_medication)).setVisibility(View.GONE);
        ((LinearLayout) dialog_al.findViewById(R.id.lyr_allery)).setVisibility(View.VISIBLE);
        ((LinearLayout) dialog_al.findViewById(R.id.lyr_vitals)).setVisibility(View.GONE);
        ((LinearLayout) dialog_al.findViewById(R.id.lyr_speciality)).setVisibility(View.GONE);

        final Spinner sp_al_status = (Spinner) dialog_al.findViewById(R.id.sp_al_status);
        final LinearLayout al_comment_items = (LinearLayout) dialog_al.findViewById(R.id.lyr_alcomment);

        mode = "new";
        if (pae != null) {
            mode = "update";
            ((EditText) dialog_al.findViewById(R.id.txt_allergy_name)).setEnabled(false);
            ((EditText) dialog_al.findViewById(R.id.txt_al_reaction)).setEnabled(false);
            ((EditText) dialog_al.findViewById(R.id.txt_al_onset_date)).setEnabled(false);
            ((EditText) dialog_al.findViewById(R.id.txt_allergy_name)).setText(pae.getAlName());
            ((EditText) dialog_al.findViewById(R.id.txt_al_reaction)).setText(pae.getReaction());
            ((EditText) dialog_al.findViewById(R.id.txt_al_onset_date)).setText(pae.getonSetDate());
            ((EditText) dialog_al.findViewById(R.id.txt_al_last_date)).setText(pae.getLastDate());
            // Same status mapping as the medication dialog: 1 for Active, 2 for Inactive,
            // otherwise the placeholder at 0.
            if (pae.getAlStatus().equalsIgnoreCase("Active")) {
                sp_al_status.setSelection(1);
            }
            if (pae.getAlStatus().equalsIgnoreCase("Inactive")) {
                sp_al_status.setSelection(2);
            }
            // Comment rows go into lyr_alcomment, one per entry; a null or empty list adds none.
            ArrayList<CommentEntity> commentlist = pae.getCommentlist();
            if (commentlist != null && commentlist.size() > 0) {
                int size = commentlist.size();
                LayoutInflater dInflater = (LayoutInflater) cntxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View[] customView = new View[size];            //create a array of view
                TextView[] txtview = new TextView[size];
                for (int i = 0; i < size; i++) {
                    customView[i] = (LinearLayout) dInflater.inflate(R.layout.comment_item, null); //inflate custom view from xml
                    txtview[i] = (TextView) customView[i].findViewById(R.id.txt_title);
                    txtview[i].setText(commentlist.get(i).getName());
                    al_comment_items.addView(customView[i]);
                    customView[i].setVisibility(View.VISIBLE);
                }
            }
        }

        // The comments section is shown only in update mode.
        if (mode.equalsIgnoreCase("new")) {
            ((LinearLayout) dialog_al.findViewById(R.id.lyr_al_comment_root)).setVisibility(View.GONE);
        } else {
            ((LinearLayout) dialog_al.findViewById(R.id.lyr_al_comment_root)).setVisibility(View.VISIBLE);
        }
        ((EditText) dialog_al.findViewById(R.id.txt_al_onset_date)).setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    selectdob();
                }
            }
        });
        ((EditText) dialog_al.findViewById(R.id.txt_al_last_date)).setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    selectdob();
                }
            }
        });
        ((Button) dialog_al.findViewById(R.id.btn_al_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_al.dismiss();
            }
        });
        ((Button) dialog_al.findViewById(R.id.btn_al_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextInputLayout) dialog_al.findViewById(R.id.lyr_allergy_name)).setErrorEnabled(false);
                ((TextInputLayout) dialog_al.findViewById(R.id.lyr_al_reaction)).setErrorEnabled(false);
                ((TextInputLayout) dialog_al.findViewById(R.id.lyr_al_onset_date)).setErrorEnabled(false);
                ((TextInputLayout) dialog_al.findViewById(R.id.lyr_al_last_date)).setErrorEnabled(false);
                ((TextInputLayout) dialog_al.findViewById(R.id.lyr_al_comment)).setErrorEnabled(false);

                // Required fields are name, reaction and onset date; checking stops at the first
                // empty one, and last date and comment are optional.
                if (Utility.hasText((EditText) dialog_al.findViewById(R.id.txt_allergy_name), (TextInputLayout) dialog_al.findViewById(R.id.lyr_allergy_name)) && Utility.hasText((EditText) dialog_al.findViewById(R.id.txt_al_reaction), (TextInputLayout) dialog_al.findViewById(R.id.lyr_al_reaction)) && Utility.hasText((EditText) dialog_al.findViewById(R.id.txt_al_onset_date), (TextInputLayout) dialog_al.findViewById(R.id.lyr_al_onset_date))) {
                    // The same placeholder rule applies: a status with id 0 blocks the submit.
                    if (((Spinner) dialog_al.findViewById(R.id.sp_al_status)).getSelectedItemId() == 0) {

                        ((TextView) sp_al_status.getSelectedView()).setError("Select status");
                        sp_al_status.requestFocus();
                    } else {
                        jsonObjectAl = new JSONObject();
                        try {
                            if (pae != null) {
                                jsonObjectAl.put("Id", pae.getId());
                            } else {
                                jsonObjectAl.put("Id", "0");
                            }

                            // Logs the onset date text before it is sent.
                            Log.d("DAteVitals===", "Message" + ((EditText) dialog_al.findViewById(R.id.txt_al_onset_date)).getText().toString().trim());
                            jsonObjectAl.put("PatientId", us.loadSavedPreferences_string(us.userId, mContext));
                            jsonObjectAl.put("DeviceId", us.loadSavedPreferences_string(us.device_id, mContext));
                            jsonObjectAl.put("AllergyName", ((EditText) dialog_al.findViewById(R.id.txt_allergy_name)).getText().toString().trim());
                            jsonObjectAl.put("Reaction", ((EditText) dialog_al.findViewById(R.id.txt_al_reaction)).getText().toString().trim());
                            jsonObjectAl.put("OnSetDate", ((EditText) dialog_al.findViewById(R.id.txt_al_onset_date)).getText().toString().trim());
                            jsonObjectAl.put("EndDate", ((EditText) dialog_al.findViewById(R.id.txt_al_last_date)).getText().toString().trim());
                            // Status is sent lowercased, as for medication.
                            jsonObjectAl.put("AllergyStatus", sp_al_status.getSelectedItem().toString().toLowerCase());
                            jsonObjectAl.put("Description", ((EditText) dialog_al.findViewById(R.id.txt_al_comment)).getText().toString().trim());
                            dialog_al.dismiss();
                            // Dismissed before the task runs; AllergyAddUpdate gets the mode
                            // current at submit time and reports back to processFinish through
                            // this activity.
                            AllergyAddUpdate allergyAddUpdate = new AllergyAddUpdate(mContext, jsonObjectAl, "Adding Allergy. Please wait....", PatProfile.this, mode, position_edit);
                            allergyAddUpdate.execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        dialog_al.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog_al.getWindow().getAttributes());
        // The same screen-width-minus-50 sizing as the medication dialog.
        params.width = wm.getDefaultDisplay().getWidth() - 50;
        dialog_al.getWindow().setAttributes(params);
        dialog_al.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialog_al.show();
    }

    /**
     * Vitals dialog: a null pve adds a reading; otherwise weight, height, temperature, heart rate
     * and date are filled but, unlike the other two dialogs, stay editable, and there is no status
     * spinner or comment list.
     */
    public void Vital_dialog(final PatVitalsEntity pve, final int position_edit) {
        dialog_vtl = new Dialog(PatProfile.this);
        dialog_vtl.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_vtl.setContentView(R.layout.dialog_profile);
        ((LinearLayout) dialog_vtl.findViewById(R.id.lyr_medication)).setVisibility(View.GONE);
        ((LinearLayout) dialog_vtl.findViewById(R.id.lyr_allery)).setVisibility(View.GONE);
        ((LinearLayout) dialog_vtl.findViewById(R.id.lyr_vitals)).setVisibility(View.VISIBLE);
        ((LinearLayout) dialog_vtl.findViewById(R.id.lyr_speciality)).setVisibility(View.GONE);
        mode = "new";
        if (pve != null) {
            mode = "update";
            ((EditText) dialog_vtl.findViewById(R.id.txt_weight)).setText(pve.getWeight());
            ((EditText) dialog_vtl.findViewById(R.id.txt_height)).setText(pve.getHeight());
            ((EditText) dialog_vtl.findViewById(R.id.txt_bodytemperature)).setText(pve.getBodyTemperature());
            ((EditText) dialog_vtl.findViewById(R.id.txt_heartrate)).setText(pve.getHeartRate());
            ((EditText) dialog_vtl.findViewById(R.id.txt_vtl_onset_date)).setText(pve.getonSetDate());
        }
        ((EditText) dialog_vtl.findViewById(R.id.txt_vtl_onset_date)).setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus on the single date field opens the picker; updateDisplay writes into this
                // field without a focus check.
                if (hasFocus) {
                    selectdob();
                }
            }
        });
        ((Button) dialog_vtl.findViewById(R.id.btn_vtl_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_vtl.dismiss();
            }
        });
        ((Button) dialog_vtl.findViewById(R.id.btn_vtl_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextInputLayout) dialog_vtl.findViewById(R.id.lyr_weight)).setErrorEnabled(false);
                ((TextInputLayout) dialog_vtl.findViewById(R.id.lyr_height)).setErrorEnabled(false);
                ((TextInputLayout) dialog_vtl.findViewById(R.id.lyr_bodytemperature)).setErrorEnabled(false);
                ((TextInputLayout) dialog_vtl.findViewById(R.id.lyr_heartrate)).setErrorEnabled(false);
                ((TextInputLayout) dialog_vtl.findViewById(R.id.lyr_vtl_onset_date)).setErrorEnabled(false);

                // All five fields are required; there is no status check, so a form that passes
                // goes straight to the request.
                if (Utility.hasText((EditText) dialog_vtl.findViewById(R.id.txt_weight), (TextInputLayout) dialog_vtl.findViewById(R.id.lyr_weight)) && Utility.hasText((EditText) dialog_vtl.findViewById(R.id.txt_height), (TextInputLayout) dialog_vtl.findViewById(R.id.lyr_height)) && Utility.hasText((EditText) dialog_vtl.findViewById(R.id.txt_bodytemperature), (TextInputLayout) dialog_vtl.findViewById(R.id.lyr_bodytemperature)) && Utility.hasText((EditText) dialog_vtl.findViewById(R.id.txt_heartrate), (TextInputLayout) dialog_vtl.findViewById(R.id.lyr_heartrate)) &&
                        Utility.hasText((EditText) dialog_vtl.findViewById(R.id.txt_vtl_onset_date), (TextInputLayout) dialog_vtl.findViewById(R.id.lyr_vtl_onset_date))) {

                    jsonObjectVtl = new JSONObject();
                    try {
                        // An existing reading sends its id, a new one "0".
                        if (pve != null) {
                            jsonObjectVtl.put("Id", pve.getId());
                        } else {
                            jsonObjectVtl.put("Id", "0");
                        }
                        jsonObjectVtl.put("PatientId", us.loadSavedPreferences_string(us.userId, mContext));
                        jsonObjectVtl.put("DeviceId", us.loadSavedPreferences_string(us.device_id, mContext));
                        jsonObjectVtl.put("Weight", ((EditText) dialog_vtl.findViewById(R.id.txt_weight)).getText().toString().trim());
                        jsonObjectVtl.put("Height", ((EditText) dialog_vtl.findViewById(R.id.txt_height)).getText().toString().trim());
                        jsonObjectVtl.put("BodyTemperature", ((EditText) dialog_vtl.findViewById(R.id.txt_bodytemperature)).getText().toString().trim());
                        jsonObjectVtl.put("OnSetDate", ((EditText) dialog_vtl.findViewById(R.id.txt_vtl_onset_date)).getText().toString().trim());
                        jsonObjectVtl.put("HeartRate", ((EditText) dialog_vtl.findViewById(R.id.txt_heartrate)).getText().toString().trim());
                        dialog_vtl.dismiss();
                        // Dismissed before VitalsAddUpdate starts; on tab 3 processFinish
                        // dismisses it again and refreshes the pages.
                        VitalsAddUpdate vitalsAddUpdate = new VitalsAddUpdate(mContext, jsonObjectVtl, "Adding Vitals. Please wait....", PatProfile.this, mode, position_edit);
                        vitalsAddUpdate.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        dialog_vtl.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog_vtl.getWindow().getAttributes());
        // The same screen-width-minus-50 sizing as the other dialogs.
        params.width = wm.getDefaultDisplay().getWidth() - 50;
        dialog_vtl.getWindow().setAttributes(params);
        dialog_vtl.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialog_vtl.show();
    }


    /**
     * Seeds the picker with today's date and shows the managed date dialog. The activity creates a
     * managed dialog only once per id, so onCreateDialog, and the date it sets, run only on the
     * first call. Later calls show the same instance.
     */
    public void selectdob() {
        Calendar c = Calendar.getInstance();
        pYear = c.get(Calendar.YEAR);
        pMonth = c.get(Calendar.MONTH); //0 january
        pDay = c.get(Calendar.DAY_OF_MONTH);
        // DATE_DIALOG_ID is 0, the id onCreateDialog answers.
        showDialog(DATE_DIALOG_ID);
    }

    /**
     * The picker has no minimum, so past onset dates can be chosen. Any other id returns null,
     * which leaves that id with no dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DATE_DIALOG_ID) {
            // Built from the seeded fields, where pMonth is still the 0-based Calendar month that
            // DatePickerDialog expects.
            DatePickerDialog dpd = new DatePickerDialog(this, myDateListener, pYear, pMonth, pDay);
            return dpd;
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            pYear = year;
            // DatePicker months are 0-based, so one is added for GetDateString: picking March
            // gives month 2 and stores 3.
            pMonth = month + 1;
            pDay = day;
            updateDisplay();
        }
    };

    /**
     * Writes the chosen date into the open dialog of the visible tab with GetDateString(month,
     * day, year), using the 1-based month. Afterwards focus moves off the date field, so that
     * field fires its focus listener again when it is next tapped.
     */
    private void updateDisplay() {

        if (current_page_index == 1) {

            // Only the field that opened the picker still has focus, so the date lands in the
            // onset or the last date field; if neither is focused nothing is written.
            if (((EditText) dialog_med.findViewById(R.id.txt_med_onset_date)).isFocused()) {
                ((EditText) dialog_med.findViewById(R.id.txt_med_onset_date)).setText(new Utility().GetDateString(pMonth, pDay, pYear));
            }
            if (((EditText) dialog_med.findViewById(R.id.txt_med_last_date)).isFocused()) {
                ((EditText) dialog_med.findViewById(R.id.txt_med_last_date)).setText(new Utility().GetDateString(pMonth, pDay, pYear));
            }
            ((Spinner) dialog_med.findViewById(R.id.sp_med_status)).requestFocus();

        }
        // The allergy dialog follows the same rule with its own two date fields.
        if (current_page_index == 2) {
            if (((EditText) dialog_al.findViewById(R.id.txt_al_onset_date)).isFocused()) {
                ((EditText) dialog_al.findViewById(R.id.txt_al_onset_date)).setText(new Utility().GetDateString(pMonth, pDay, pYear));
            }
            if (((EditText) dialog_al.findViewById(R.id.txt_al_last_date)).isFocused()) {
                ((EditText) dialog_al.findViewById(R.id.txt_al_last_date)).setText(new Utility().GetDateString(pMonth, pDay, pYear));
            }
            ((Spinner) dialog_al.findViewById(R.id.sp_al_status)).requestFocus();

        }
        // Vitals has one date field, so it is written without a focus check, and focus moves to
        // the submit button.
        if (current_page_index == 3) {
            ((EditText) dialog_vtl.findViewById(R.id.txt_vtl_onset_date)).setText(new Utility().GetDateString(pMonth, pDay, pYear));
            ((Button) dialog_vtl.findViewById(R.id.btn_vtl_submit)).requestFocus();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any activity result, such as request 10 from the upload screen, refreshes the pages; the
        // request code, result code and data are not checked.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
