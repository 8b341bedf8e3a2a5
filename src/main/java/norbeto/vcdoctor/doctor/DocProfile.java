/*
 * Shows a profile screen with a circular avatar and the stored first and last name, a tab pager
 * holding one speciality fragment, and a dialog for adding or editing a speciality. The floating
 * button opens Speciality_dialog in add mode, and the dialog's spinner is filled from
 * specialityList, which is fetched through DoctorSpeciality the first time and handed back to
 * processDocSpeciality. Submitting builds jsonObjectSpe and runs SpecialityUpdateAsynctask, while
 * delete_speciality builds jsonObjectDel and runs SpecialityDeleteAsynctask. On status "1" each
 * task writes the change into SharedPreference and notifies the pager adapter. The fields mode,
 * specialityId, indexs and the two JSON bodies are shared state: they are set on the UI thread
 * before a task starts and read later by that task.
 */
package norbeto.vcdoctor.doctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import norbeto.vcdoctor.AsyncTaskN.DoctorSpeciality;
import norbeto.vcdoctor.BaseActivityApp;
import norbeto.vcdoctor.R;
import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.CircleTransform;
import norbeto.vcdoctor.Utils.ImageLoadedCallback;
import norbeto.vcdoctor.Utils.Progressdialog;
import norbeto.vcdoctor.Utils.SharedPreference;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.adapter.SpecialityAdapter;
import norbeto.vcdoctor.entity.DocSpecialityEntity;
import norbeto.vcdoctor.entity.TimeZoneEntity;
import norbeto.vcdoctor.fragments.DocProfileFragment;
import norbeto.vcdoctor.interfaceN.AsyncResDocSpeciality;
import norbeto.vcdoctor.parser.JSONParser;
import norbeto.vcdoctor.parser.SpecialityDoctorParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DocProfile extends BaseActivityApp implements View.OnClickListener,AsyncResDocSpeciality {
    Context mContext;
    Activity mactivity;
    ImageView profile_img;
    User_settings us;
    /**
     * Null until a fetch parses a non-empty list. After that, every dialog reuses it without a
     * network call. Spinner positions index directly into this list.
     */
    ArrayList<TimeZoneEntity> specialityList;
    ViewPager viewPager;
    ViewPagerAdapter adapter;
    /**
     * A new dialog is built on every Speciality_dialog call. setSpinner and the update task act on
     * whichever dialog was built most recently.
     */
    Dialog dialogSpeciality;
    Spinner sp_speciality;
    /**
     * Request bodies built on the UI thread. The tasks' doInBackground reads them, so each must be
     * filled before its task is executed.
     */
    JSONObject jsonObjectSpe;
    JSONObject jsonObjectDel;
    /**
     * Either "new" or "update". setSpinner uses it to decide whether to preselect an item, and the
     * update task uses it to choose between adding and replacing the stored entry.
     */
    String mode = "new";
    String specialityId="";
    /**
     * List position of the entry being edited or deleted. The SharedPreference calls use it once
     * the server replies.
     */
    int indexs=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_profile);
        super.load_menu_bar(this,this,"Profile");
        mactivity=this;
        mContext=this;
        us = new User_settings();
        profile_img = (ImageView)findViewById(R.id.profile_img);
        // Loads the thumbnail from SU_BASE_URL plus the stored path, crops it to a circle, and
        // resizes it to a square of profile_image_size. Both callbacks hide the progress bar, so
        // it stops whether the load succeeds or falls back to avtar_nav.
        Picasso.with(getApplicationContext()).load(AppConstants.SU_BASE_URL + us.loadSavedPreferences_string(us.tumbImagePath, mContext)).transform(new CircleTransform()).resize(AppConstants.profile_image_size, AppConstants.profile_image_size).error(R.drawable.avtar_nav).into(profile_img,new ImageLoadedCallback((ProgressBar) findViewById(R.id.progressBar)) {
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
        ((TextView)findViewById(R.id.txt_name)).setText(us.loadSavedPreferences_string(us.first_name, mContext)+" "+us.loadSavedPreferences_string(us.last_name, mContext));
        viewPager = (ViewPager) findViewById(R.id.htab_viewpager);
        // The adapter must be in place before setupWithViewPager, because the tabs are created
        // from the adapter's pages and titles.
        setupViewPager(viewPager);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.htab_tabs);
        tabLayout.setupWithViewPager(viewPager);
        CollapsingToolbarLayout     collapsingToolbarLayout = (CollapsingToolbarLayout)findViewById(R.id.htab_collapse_toolbar);
        collapsingToolbarLayout.setTitleEnabled(false);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Keeps the pager in step with the tapped tab; the toasts below are chosen by the
                // same position.
                viewPager.setCurrentItem(tab.getPosition());

                switch (tab.getPosition())
                {
                    case 0:
                        showToast("One");
                       break;
                    case 1:
                        showToast("Two");
                        break;
                    case 2:
                        showToast("Three");
                        showToast("Three");
                        showToast("Three");
                        showToast("Three");
                        break;
                    case 3:
                        showToast("Three");
                        showToast("Three");
                        showToast("Three");
                        break;
                    case 4:
                        showToast("Three");
                        showToast("Three");
                        break;
                    case 5:
                        showToast("Three");
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        FloatingActionButton btnNotiTimings = (FloatingActionButton) findViewById(R.id.fab_add);
        // The activity is the button's listener, and its onClick ignores which view was clicked.
        btnNotiTimings.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // A null entity puts the dialog in add mode; position 0 is only stored in indexs.
        Speciality_dialog(null, 0);
    }
    void showToast(String s)
    {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // Only one page is added, so the tab strip shows a single "Speciality" tab.
        adapter.addFrag(new DocProfileFragment(), "Speciality");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void processDocSpeciality(String result) {
        try {
            if (new Utility().GetStatus(mContext, result).equalsIgnoreCase("1")) {
                specialityList = new SpecialityDoctorParser().parseJson(result);
                if (specialityList!=null && specialityList.size() > 0) {
                    setSpinner();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Requires sp_speciality and dialogSpeciality from Speciality_dialog and a non-null
     * specialityList. In update mode it selects the first item whose abbreviation equals
     * specialityId, ignoring case; with specialityId "3" and abbreviations ["1","3"] it selects
     * index 1. With no match the spinner stays at its default position.
     */
    void setSpinner()
    {
        SpecialityAdapter specializationAdapter=new SpecialityAdapter(mContext,R.layout.spinner_item_search,specialityList,"edit");
        sp_speciality.setAdapter(specializationAdapter);
        if(mode.equalsIgnoreCase("update")) {
            for (int i = 0; i < specialityList.size(); i++) {
                if (specialityList.get(i).getAbbreviation().equalsIgnoreCase(specialityId)) {
                    sp_speciality.setSelection(i);
                    break;
                }
            }
        }
        // The dialog is shown only after the adapter is attached, so it opens already populated.
        dialogSpeciality.show();

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_edit, menu);
        menu.findItem(R.id.action_edit);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's home button closes this screen.
                finish();
                return true;
            case R.id.action_edit:
                Intent i=new Intent(mactivity,DocProfileEdit.class);
                // REORDER_TO_FRONT brings an existing DocProfileEdit instance forward instead of
                // stacking a new one.
                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(i);
                return true;


        }
        // Every other item is also reported as handled.
        return true;
    }
    public void Speciality_dialog(final DocSpecialityEntity entity,int position) {
        // The position is saved now because the update task needs it after the server replies.
        indexs=position;
        dialogSpeciality = new Dialog(this);
        dialogSpeciality.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The shared dialog_profile layout holds several sections; the lines below hide all but
        // the speciality one.
        dialogSpeciality.setContentView(R.layout.dialog_profile);
        ((LinearLayout)dialogSpeciality.findViewById(R.id.lyr_medication)).setVisibility(View.GONE);
        ((LinearLayout)dialogSpeciality.findViewById(R.id.lyr_allery)).setVisibility(View.GONE);
        ((LinearLayout)dialogSpeciality.findViewById(R.id.lyr_vitals)).setVisibility(View.GONE);
        ((LinearLayout)dialogSpeciality.findViewById(R.id.lyr_speciality)).setVisibility(View.VISIBLE);
        // Reset on every call so a previous edit's "update" mode cannot carry over into an add.
        mode = "new";
        sp_speciality=(Spinner)dialogSpeciality.findViewById(R.id.sp_speciality);
        // For an edit, the experience text is prefilled, and the speciality id is kept so
        // setSpinner can preselect it.
        if(entity!=null) {
            mode = "update";
            specialityId=entity.getSpecialityId();
            ((EditText) dialogSpeciality.findViewById(R.id.txt_exp)).setText(entity.getExpierence());
        }
        ((Button) dialogSpeciality.findViewById(R.id.btn_sp_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSpeciality.dismiss();
            }
        });
        ((Button) dialogSpeciality.findViewById(R.id.btn_sp_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextInputLayout)dialogSpeciality.findViewById(R.id.lyr_exp)).setErrorEnabled(false);
                if(Utility.hasText(((EditText)dialogSpeciality.findViewById(R.id.txt_exp)),((TextInputLayout)dialogSpeciality.findViewById(R.id.lyr_exp)))) {
                    jsonObjectSpe=new JSONObject();
                    try {
                        // Id "0" marks a new record; an edit sends the existing entity's id.
                        if(entity!=null)
                            jsonObjectSpe.put("Id",entity.getId());
                        else
                            jsonObjectSpe.put("Id","0");
                        jsonObjectSpe.put("DoctorId",us.loadSavedPreferences_string(us.userId, mContext));
                        jsonObjectSpe.put("DeviceId",us.loadSavedPreferences_string(us.device_id, mContext));
                        // Reads the selection by position from specialityList. This relies on the
                        // spinner adapter being built over that same list in the same order.
                        jsonObjectSpe.put("SpecialityId", specialityList.get(sp_speciality.getSelectedItemPosition()).getAbbreviation());
                        jsonObjectSpe.put("Expierence", ((EditText)dialogSpeciality.findViewById(R.id.txt_exp)).getText().toString().trim());

                        // The dialog closes before the request starts, so it is hidden while the
                        // progress loader runs.
                        dialogSpeciality.dismiss();
                        new SpecialityUpdateAsynctask().execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        // A transparent window background lets the layout's own background shape show instead of
        // the default dialog frame.
        dialogSpeciality.getWindow()
                .setBackgroundDrawable(
                        new ColorDrawable(getResources().getColor(
                                android.R.color.transparent)));
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogSpeciality.getWindow().getAttributes());
        // The dialog width is the display width minus 50 pixels, so a 1080-pixel display gives a
        // 1030-pixel dialog.
        lp.width = wm.getDefaultDisplay().getWidth() - 50;
        dialogSpeciality.getWindow().setAttributes(lp);
        dialogSpeciality.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;

        // A cached list opens the dialog immediately. Otherwise the fetch runs with this activity
        // as its AsyncResDocSpeciality listener, and the dialog is shown from
        // processDocSpeciality.
        if(specialityList!=null && specialityList.size()>0)
        {
            setSpinner();
        }
        else
        {
            new DoctorSpeciality(mContext,this).execute();
        }
    }
    /**
     * Records the list position and builds a body with only Id and DeviceId. If building the body
     * throws, the error is printed and no request is sent.
     */
    public void delete_speciality(String id, int position) {
        indexs=position;
        jsonObjectDel=new JSONObject();
        try {
            jsonObjectDel.put("Id", id);
            jsonObjectDel.put("DeviceId", us.loadSavedPreferences_string(us.device_id, mContext));
            new SpecialityDeleteAsynctask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Reloads the avatar and name from preferences whenever the screen returns, so values
        // saved elsewhere, for example through DocProfileEdit, appear without recreating the
        // activity.
        super.onResume();
        Picasso.with(getApplicationContext()).load(AppConstants.SU_BASE_URL + us.loadSavedPreferences_string(us.tumbImagePath, mContext)).transform(new CircleTransform()).resize(AppConstants.profile_image_size, AppConstants.profile_image_size).error(R.drawable.avtar_nav).into(profile_img,new ImageLoadedCallback((ProgressBar) findViewById(R.id.progressBar)) {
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
        ((TextView)findViewById(R.id.txt_name)).setText(us.loadSavedPreferences_string(us.first_name,mContext)+" "+us.loadSavedPreferences_string(us.last_name,mContext));
    }
    /**
     * Keeps fragments and titles in two parallel lists, where the same index gives a page and its
     * tab title, so addFrag must add to both lists together.
     */
    static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
        @Override
        public int getItemPosition(Object object)
        {
            // POSITION_NONE makes the pager drop and re-instantiate each page on
            // notifyDataSetChanged, so the speciality fragment rebuilds its view after the tasks
            // change stored data.
            return POSITION_NONE;
        }
    }



    /**
     * Posts jsonObjectSpe as the form field "json" to the UpdateSpacility endpoint. Any exception
     * leaves the result null, and onPostExecute then shows the failure toast.
     */
    class SpecialityUpdateAsynctask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Progressdialog progressdialog = new Progressdialog();
            progressdialog.loader(mContext, "Please wait.....");
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("json", jsonObjectSpe.toString()));
                Log.e("update", jsonObjectSpe.toString());
                result = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.PhysicianApi + "UpdateSpacility", AppConstants.Method_type, params,
                        mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("update", "result:" + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Progressdialog progressdialog = new Progressdialog();
            progressdialog.unloader(mContext);
            if (result != null) {
                try {

                    System.out.println("Response = " + result);
                    // The stored list changes only if the status is "1" and the reply carries a
                    // Message. The Data object is then copied field by field into a new
                    // DocSpecialityEntity.
                    if (new Utility().GetStatus(mContext, result).equalsIgnoreCase("1")) {
                        JSONObject jObj = new JSONObject(result);
                        if(jObj.has("Message")) {
                            Utility.showToast(mContext, jObj.getString("Message"));
                            JSONObject  json_data=jObj.getJSONObject("Data");
                            DocSpecialityEntity entity=new DocSpecialityEntity();
                            entity.setId(json_data.getString("Id"));
                            entity.setDoctorId(json_data.getString("DoctorId"));
                            entity.setSpeciality(json_data.getString("Speciality"));
                            entity.setExpierence(json_data.getString("Expierence"));
                            entity.setSpecialityId(json_data.getString("SpecialityId"));
                            // Add mode appends the returned entity. Update mode removes the entry
                            // at indexs and then calls updateDSpeciality with the same index.
                            if(mode.equalsIgnoreCase("new")) {
                                new SharedPreference().addDSpeciality(mContext, entity);
                            }
                            else
                            {
                                new SharedPreference().removeDSpeciality(mContext,indexs);
                                new SharedPreference().updateDSpeciality(mContext,entity,indexs);
                            }


                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                Utility.showToast(mContext, "Unable to save speciality. Please try again.");
            }
            // Runs whatever the outcome, so the dialog is closed and the pager refreshes even
            // after a failed save.
            dialogSpeciality.dismiss();
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Mirrors the update task but sends jsonObjectDel to DeleteSpacility. The dialog is not
     * involved, and the stored entry at indexs is removed only on status "1" with a Message.
     */
    class SpecialityDeleteAsynctask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Progressdialog progressdialog = new Progressdialog();
            progressdialog.loader(mContext, "Deleting. Please wait.....");
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("json", jsonObjectDel.toString()));
                Log.e("update", jsonObjectDel.toString());
                // The same endpoint prefix and method type as the update task. A null result from
                // an exception leads to the "Unable to delete" toast.
                result = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.PhysicianApi + "DeleteSpacility", AppConstants.Method_type, params,
                        mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("update", "result:" + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Progressdialog progressdialog = new Progressdialog();
            progressdialog.unloader(mContext);
            if (result != null) {
                try {

                    System.out.println("Response = " + result);
                    if (new Utility().GetStatus(mContext, result).equalsIgnoreCase("1")) {
                        JSONObject jObj = new JSONObject(result);
                        if(jObj.has("Message")) {
                            Utility.showToast(mContext, jObj.getString("Message"));
                            // Removes the entry at indexs, the position delete_speciality recorded.
                            new SharedPreference().removeDSpeciality(mContext,indexs);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                Utility.showToast(mContext, "Unable to delete speciality. Please try again.");
            }
            // Refreshes the pager on success and failure alike, so the fragment always redraws
            // from stored data.
            adapter.notifyDataSetChanged();

        }
    }
}
