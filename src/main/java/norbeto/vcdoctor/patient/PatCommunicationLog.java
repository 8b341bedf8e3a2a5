/*
 * Shows a patient's paged log of questions sent to doctors, filtered by speciality, status and
 * doctor name, and lets the patient open one question's thread and post comments or replies to it.
 * Start-up loads the speciality list first, and its callback, processDocSpeciality, fills the
 * speciality spinner and then requests page 1 of the log through CommunicationAsynctask. Later
 * pages come from the scroll listener, and the search button starts over at page 1; pageindex and
 * loading carry the paging state between these calls. show_subject runs GetCommentList, which
 * builds the thread dialog and stores the thread in commentlist and its comment box in
 * txt_enter_comment. addComment switches the next post into reply mode through groupPosition and
 * replyQuestion, and SaveQuestionComment reads those fields, adds the saved comment to commentlist
 * and refreshes listAdapter.
 */
package norbeto.vcdoctor.patient;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import norbeto.vcdoctor.AsyncTaskN.DoctorSpeciality;
import norbeto.vcdoctor.BaseActivityApp;
import norbeto.vcdoctor.R;
import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.CircleTransform;
import norbeto.vcdoctor.Utils.DividerItemDecoration;
import norbeto.vcdoctor.Utils.ImageLoadedCallback;
import norbeto.vcdoctor.Utils.ProgressWheel;
import norbeto.vcdoctor.Utils.Progressdialog;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.adapter.ExpandableListAdapter;
import norbeto.vcdoctor.adapter.PatCommunicationAdapter;
import norbeto.vcdoctor.adapter.SpecialityAdapter;
import norbeto.vcdoctor.entity.CommentListEntity;
import norbeto.vcdoctor.entity.PatCommunicationLogEntity;
import norbeto.vcdoctor.entity.TimeZoneEntity;
import norbeto.vcdoctor.interfaceN.AsyncResDocSpeciality;
import norbeto.vcdoctor.parser.CommentListParser;
import norbeto.vcdoctor.parser.JSONParser;
import norbeto.vcdoctor.parser.PatCommunicationLogParser;
import norbeto.vcdoctor.parser.SpecialityDoctorParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is also the click listener for the search button and the listener handed to
 * DoctorSpeciality for the speciality response.
 */
public class PatCommunicationLog extends BaseActivityApp implements View.OnClickListener, AsyncResDocSpeciality {
    RecyclerView recycle_commun_list;
    /**
     * Rows shown in the log list. A page-1 response replaces this list, later pages append to it,
     * and show_subject and GetCommentList read rows from it by position.
     */
    ArrayList<PatCommunicationLogEntity> mEntries;
    PatCommunicationAdapter mAdapter;
    User_settings user_settings = new User_settings();
    /**
     * Parsed specialities with a placeholder inserted at index 0, so a speciality spinner position
     * is also an index into this list.
     */
    ArrayList<TimeZoneEntity> specialityList;
    /**
     * Status keys from the all_status_listkey array, read by the status spinner's selected
     * position when a request is built.
     */
    List<String> status_list;
    /**
     * Comment box of the most recently built thread dialog. It is assigned only in
     * GetCommentList.onPostExecute, so addComment and SaveQuestionComment need a thread dialog to
     * have been built first.
     */
    EditText txt_enter_comment;
    Activity mcontext;
    /**
     * Target of a reply, set by addComment. groupPosition goes back to 0 each time a thread loads,
     * and groupid is stored and logged but not read by the request builders.
     */
    int groupPosition,groupid;
    ExpandableListAdapter listAdapter;
    /**
     * Top-level comments of the open thread. The dialog's ExpandableListAdapter gets this same
     * list, and SaveQuestionComment changes it in place.
     */
    ArrayList<CommentListEntity> commentlist;

    /**
     * Scroll metrics refreshed on each downward scroll and compared to decide whether the end of
     * the list is visible.
     */
    int visibleItemCount;
    int pastVisiblesItems;
    int totalItemCount;
    /**
     * 1-based page number sent as pageIndex. It is set to 1 for a new search and raised by one for
     * each page requested by scrolling.
     */
    int pageindex = 1;

    LinearLayoutManager mLayoutManager;
    /**
     * Starts true so that the first scroll to the end can request page 2.
     * CommunicationAsynctask.onPostExecute sets it back to true whether the request succeeded or
     * not.
     */
    private boolean loading = true;
    /**
     * "reply" while the next post answers the comment at groupPosition, and "" for a new top-level
     * comment. A successful save resets it to "".
     */
    String replyQuestion="";

    /**
     * Sets up the list and the search button, starts the speciality request and attaches the
     * paging scroll listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pat_communication_log);
        super.load_menu_bar(this, this, "Communication Logs");

        mcontext = this;
        mEntries = new ArrayList<>();
        recycle_commun_list = (RecyclerView) findViewById(R.id.recycle_commun_list);
        mLayoutManager = new LinearLayoutManager(mcontext);
        recycle_commun_list.setLayoutManager(mLayoutManager);

        recycle_commun_list.addItemDecoration(new DividerItemDecoration(mcontext, LinearLayoutManager.VERTICAL));
        // Status keys must follow the same order as the entries of the status spinner, because
        // getCommunicationParameters looks them up by spinner position.
        status_list = new ArrayList<String>(Arrays.asList(cntxt.getResources().getStringArray(R.array.all_status_listkey)));

        Button btn_search = (Button) findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
        // Only the speciality request starts here. The first page of the log is requested from
        // processDocSpeciality, so with no connection nothing loads until the search button is
        // pressed.
        if (Utility.isConnectingToInternet(mcontext)) {

            ((ProgressWheel) findViewById(R.id.progress_wheel)).setVisibility(View.GONE);
            new DoctorSpeciality(mcontext, this).execute();
        } else {
            Utility.showToast(mcontext, AppConstants.net_error);
        }


        // Infinite scroll. When the user scrolls down and the last item is visible, the next page
        // is requested. The loading flag is cleared while a page request runs, so further scroll
        // events wait until that request finishes.
        if (recycle_commun_list.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recycle_commun_list.getLayoutManager();

            recycle_commun_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Only downward scrolls can trigger a page load. Upward scrolls and layout
                    // passes with dy of 0 are ignored.
                    if (dy > 0)//check for scroll down
                    {
                        visibleItemCount = mLayoutManager.getChildCount();
                        totalItemCount = mLayoutManager.getItemCount();
                        pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                        if (loading) {
                            // Example: with 10 rows loaded, 4 of them visible and the first
                            // visible at position 6, 4 + 6 = 10 >= 10, so page 2 is requested.
                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                // The page number is raised before the request so that
                                // getCommunicationParameters sends the new page.
                                pageindex++;

                                if (Utility.isConnectingToInternet(mcontext)) {
                                    loading = false;
                                    ((ProgressWheel) findViewById(R.id.progress_wheel)).setVisibility(View.VISIBLE);
                                    CommunicationAsynctask scann = new CommunicationAsynctask();
                                    scann.execute();
                                } else {
                                    // The increment is undone when offline, so the next scroll
                                    // asks for the same page again.
                                    pageindex--;
                                    Utility.showToast(mcontext, AppConstants.net_error);
                                }
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * Inflates the single question action into the toolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.action_question, menu);

        menu.findItem(R.id.action_question);

        return true;
    }

    /**
     * The question action opens the navigation dialog and the home button closes the screen. Every
     * item, including unmatched ones, is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_question:
                DialogMsg();
                return true;

            case android.R.id.home:
                finish();
                return true;

        }
        return true;
    }

    /**
     * Builds a title-less dialog that either closes or sends the patient to the doctor search or
     * the care team screen, dismissing itself before starting the new screen.
     */
    void DialogMsg() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_question);

        Button btn_close = (Button) dialog.findViewById(R.id.btn_cancel);


        btn_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button btn_search_doc = (Button) dialog.findViewById(R.id.dialog_search_doctor);
        btn_search_doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(host_activity, PatSearchDoctor.class));
            }
        });
        Button btn_care_team = (Button) dialog.findViewById(R.id.dialog_care_team);
        btn_care_team.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(host_activity, PatMyCareTeam.class));
            }
        });

        // A transparent window background lets the dialog layout draw its own shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // The dialog is 50 pixels narrower than the display, for example 1030 on a display 1080
        // pixels wide.
        lp.width = wm.getDefaultDisplay().getWidth() - 50;

        dialog.getWindow().setAttributes(lp);
        // The animation style is written into the window's live attributes after setAttributes,
        // before show.
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialog.show();

    }

    /**
     * Handles the speciality response. A status of "1" with a non-empty list fills the speciality
     * spinner. Any other result leaves the spinner as it was.
     */
    @Override
    public void processDocSpeciality(String str) {
        String response = str;

        if (response != null) {
            try {

                System.out.println("Response = " + response);
                Utility m = new Utility();
                String status = m.GetStatus(mcontext, response);

                if (status.equalsIgnoreCase("1")) {
                    specialityList = new SpecialityDoctorParser().parseJson(response);
                    if (specialityList != null && specialityList.size() > 0) {
                        TimeZoneEntity timZone = new TimeZoneEntity();
                        timZone.setId("");
                        timZone.setName(AppConstants.select_Speciality);
                        timZone.setAbbreviation("");
                        // The placeholder at index 0 has an empty id and abbreviation, so
                        // selecting it means no speciality filter.
                        specialityList.add(0, timZone);

                        Spinner specialityList_spinner = (Spinner) findViewById(R.id.sp_doctor_speciality);
                        SpecialityAdapter adapter = new SpecialityAdapter(mcontext, R.layout.spinner_item_search, specialityList, "edit");

                        specialityList_spinner.setAdapter(adapter);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The log request runs even when the speciality response was null, failed or threw, so the
        // first page is requested once for each speciality response.
        CommunicationAsynctask asyn = new CommunicationAsynctask();
        asyn.execute();

    }

    /**
     * Requests one page of the log using the current filters and pageindex, and merges the result
     * into mEntries.
     */
    class CommunicationAsynctask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The blocking loader is shown only for page 1. Later pages rely on the progress wheel
            // that the scroll listener shows.
            if(pageindex==1) {
                Progressdialog pr = new Progressdialog();
                pr.loader(mcontext, AppConstants.load_msg);
            }
        }

        @Override
        protected String doInBackground(String... params) {

            // Any exception in building or sending the request leaves the result null, and
            // onPostExecute then only hides the progress indicators.
            String responsedata = null;
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("json", getCommunicationParameters().toString()));
                JSONParser js = new JSONParser();
                String url = AppConstants.BASE_URL + AppConstants.PatientApi + AppConstants.GetAskquestion;
                responsedata = js.HttpRequestString(url, AppConstants.Method_type, nameValuePairs, mcontext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("doctor list ", "result:" + responsedata);
            return responsedata;
        }

        @Override
        protected void onPostExecute(String result) {

            Progressdialog pr = new Progressdialog();
            pr.unloader(mcontext);
            // Paging is allowed again even after a failed or empty response.
            loading = true;
            ((ProgressWheel) findViewById(R.id.progress_wheel)).setVisibility(View.GONE);
            if (result != null) {
                try {

                    System.out.println("Response = " + result);
                    Utility m = new Utility();
                    String status = m.GetStatus(mcontext, result);
                    if (status.equalsIgnoreCase("1")) {

                        // For page 1 a new list and a new adapter replace the old ones, so a new
                        // search does not keep rows from the previous filters. Later pages reuse
                        // both.
                        if(pageindex==1) {
                            mEntries=new ArrayList<>();
                            mAdapter = new PatCommunicationAdapter(mEntries, mcontext);
                            recycle_commun_list.setAdapter(mAdapter);
                        }
                        ArrayList<PatCommunicationLogEntity> list = new PatCommunicationLogParser().parseJson(result);
                        // An empty page leaves the rows unchanged. Because loading is already true
                        // again, each further scroll to the end raises pageindex and sends another
                        // request.
                        if (list != null && list.size() > 0) {
                            mEntries.addAll(list);
                            mAdapter.notifyDataSetChanged();
                        }


                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Builds the JSON filter and paging request for the log from the two spinners, the doctor name
     * field and the saved user and device ids.
     */
    public JSONObject getCommunicationParameters() {
        JSONObject json = new JSONObject();
        try {
            Spinner sp_doctor_speciality = ((Spinner) findViewById(R.id.sp_doctor_speciality));
            // Position 0 is the placeholder entry, and a negative position means no specialities
            // were loaded.
            if (sp_doctor_speciality.getSelectedItemPosition() <= 0) {
                json.put("speciality", "");
            } else {
                // Example: spinner position 3 sends the abbreviation of specialityList[3]. The
                // placeholder at index 0 keeps spinner positions and list indices aligned.
                json.put("speciality", specialityList.get(sp_doctor_speciality.getSelectedItemPosition()).getAbbreviation());
            }
            Spinner sp_doctor_status = ((Spinner) findViewById(R.id.sp_status));
            // The status spinner's position indexes status_list directly, so both must hold the
            // same number of entries in the same order.
            json.put("status", status_list.get(sp_doctor_status.getSelectedItemPosition()));
            json.put("patientId", user_settings.loadSavedPreferences_string(user_settings.userId, mcontext));
            // pageSize and pageCount are both sent as 10.
            json.put("pageSize", 10);
            json.put("DeviceId", user_settings.loadSavedPreferences_string(user_settings.device_id, mcontext));
            json.put("doctorName", ((EditText) findViewById(R.id.txt_doc_name)).getText().toString().trim());
            json.put("pageCount", 10);
            json.put("pageIndex", pageindex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("doctor list json", json.toString());
        return json;
    }

    /**
     * The search button restarts paging at page 1 so that onPostExecute rebuilds the list from the
     * new filters.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                pageindex = 1;
                if (Utility.isConnectingToInternet(mcontext)) {
                    CommunicationAsynctask asyn = new CommunicationAsynctask();
                    asyn.execute();
                } else {
                    Utility.showToast(mcontext, AppConstants.net_error);
                }
                break;
        }
    }

    /**
     * Opens the thread of the log row whose index is given as a decimal string. The row's question
     * id and the same position string are handed to GetCommentList, which reads the row again when
     * it builds the dialog.
     */
    public void show_subject(String position) {
        if (Utility.isConnectingToInternet(this)) {
            new GetCommentList().execute(mEntries.get(Integer.parseInt(position)).getId(), position);
        } else {
            Utility.showToast(mcontext, AppConstants.net_error);
        }
    }
    /**
     * Loads the comments of one question and, for status "1", builds a full-screen dialog with the
     * question, answer, attachments and comment thread, plus the controls for posting.
     */
    class GetCommentList extends AsyncTask<String, Void, String> {
        /**
         * Set in doInBackground and read in onPostExecute. AsyncTask runs the two in order, so the
         * value is present when the dialog is built.
         */
        String position;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Progressdialog pr = new Progressdialog();
            pr.loader(mcontext, AppConstants.load_msg);
        }

        @Override
        protected String doInBackground(String... params) {

            String responsedata = null;
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // params[0] is the question id and params[1] is the row position within mEntries.
                position=params[1];
                nameValuePairs.add(new BasicNameValuePair("json", getCommunicationParameterss(params[0]).toString()));
                JSONParser js = new JSONParser();
                String url = AppConstants.BASE_URL + AppConstants.PatientApi + AppConstants.GetquestionComment;
                responsedata = js.HttpRequestString(url, AppConstants.Method_type, nameValuePairs, mcontext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("doctor list ", "result:" + responsedata);
            return responsedata;
        }

        @Override
        protected void onPostExecute(String result) {

            Progressdialog pr = new Progressdialog();
            pr.unloader(mcontext);
            ((ProgressWheel) findViewById(R.id.progress_wheel)).setVisibility(View.GONE);
            if (result != null) {
                try {

                    System.out.println("Response = " + result);
                    Utility m = new Utility();
                    String status = m.GetStatus(mcontext, result);
                    if (status.equalsIgnoreCase("1")) {

                        // Replaces the stored thread. The reply target goes back to the first
                        // group, so a top-level post right after opening uses group 0 in
                        // getSaveCommentParameters.
                        commentlist = new CommentListParser().parseJson(result);
                        groupPosition = 0;
                        Log.e("Size", "" + commentlist.size());
                        JSONObject jObject = new JSONObject(result);
                        // Only the first element of the Data array supplies the question details.
                        // An empty array throws a JSONException, which is caught, and no dialog
                        // appears.
                        JSONArray jsonArray = new JSONObject(result).getJSONArray("Data");
                        JSONObject obj = jsonArray.getJSONObject(0);
                        // AskQuestion and PatientAskQuestionId must be present, or a JSONException
                        // stops the dialog. optString gives "" for the other keys when they are
                        // missing.
                        String AskQuestion = obj.getString("AskQuestion");
                        String Answerlist=obj.optString("Answerlist");
                        String FileAttachment1=obj.optString("FileAttachment1");
                        String FileAttachment2=obj.optString("FileAttachment2");
                        String FileAttachment3=obj.optString("FileAttachment3");
                        final String PatientName=obj.optString("PatientName");
                        final String Name=obj.optString("Name");
                        final String PatientAskQuestionId=obj.getString("PatientAskQuestionId");

                        final Dialog dialog = new Dialog(PatCommunicationLog.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_show_subject);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
                        Window window = dialog.getWindow();
                        WindowManager.LayoutParams wlp = window.getAttributes();
                        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
                        wlp.windowAnimations = R.style.dialog_animation;
                        window.setAttributes(wlp);

                        TextView txt_doctorName= (TextView) dialog.findViewById(R.id.txt_doctorName);
                        txt_doctorName.setText(mEntries.get(Integer.parseInt(position)).getName());
                        TextView txt_subject = (TextView) dialog.findViewById(R.id.txt_subject);
                        txt_subject.setText(mEntries.get(Integer.parseInt(position)).getSubject());
                        TextView txt_question = (TextView) dialog.findViewById(R.id.txt_question);
                        TextView txt_answer = (TextView) dialog.findViewById(R.id.txt_answer);
                        TextView txt_attach = (TextView) dialog.findViewById(R.id.txt_attach);
                        ImageView img_FileAttachment1 = (ImageView) dialog.findViewById(R.id.img_FileAttachment1);
                        ImageView img_FileAttachment2 = (ImageView) dialog.findViewById(R.id.img_FileAttachment2);
                        ImageView img_FileAttachment3 = (ImageView) dialog.findViewById(R.id.img_FileAttachment3);
                        final ProgressBar progress1=(ProgressBar) dialog.findViewById(R.id.progress1);
                        final ProgressBar progress2=(ProgressBar) dialog.findViewById(R.id.progress2);
                        final ProgressBar progress3=(ProgressBar) dialog.findViewById(R.id.progress3);

                        // Each non-empty attachment path shows the attachments label and is loaded
                        // from SU_BASE_URL plus "/" plus the path. The image is cut to a circle
                        // and resized to a square of profile_image_size, with avtar_nav used on
                        // error. Its spinner is hidden whether the load succeeds or fails, and an
                        // empty path only hides the spinner.
                        if (FileAttachment1 != null && FileAttachment1.length() > 0) {
                            txt_attach.setVisibility(View.VISIBLE);
                            Picasso.with(getApplicationContext()).load(AppConstants.SU_BASE_URL + "/" + FileAttachment1).transform(new CircleTransform()).resize(AppConstants.profile_image_size, AppConstants.profile_image_size).error(R.drawable.avtar_nav).into(img_FileAttachment1, new ImageLoadedCallback(progress1) {
                                @Override
                                public void onSuccess() {
                                    progress1.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    progress1.setVisibility(View.GONE);
                                }
                            });
                            img_FileAttachment1.invalidate();
                        } else {
                            progress1.setVisibility(View.GONE);
                        }
                        if (FileAttachment2 != null && FileAttachment2.length() > 0) {
                            txt_attach.setVisibility(View.VISIBLE);
                            Picasso.with(getApplicationContext()).load(AppConstants.SU_BASE_URL + "/" + FileAttachment2).transform(new CircleTransform()).resize(AppConstants.profile_image_size, AppConstants.profile_image_size).error(R.drawable.avtar_nav).into(img_FileAttachment2, new ImageLoadedCallback(progress2) {
                                @Override
                                public void onSuccess() {
                                    progress2.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    progress2.setVisibility(View.GONE);
                                }
                            });
                            img_FileAttachment2.invalidate();
                        } else {
                            progress2.setVisibility(View.GONE);
                        }
                        if (FileAttachment3 != null && FileAttachment3.length() > 0) {
                            txt_attach.setVisibility(View.VISIBLE);
                            Picasso.with(getApplicationContext()).load(AppConstants.SU_BASE_URL + "/" + FileAttachment3).transform(new CircleTransform()).resize(AppConstants.profile_image_size, AppConstants.profile_image_size).error(R.drawable.avtar_nav).into(img_FileAttachment3, new ImageLoadedCallback(progress3) {
                                @Override
                                public void onSuccess() {
                                    progress3.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    progress3.setVisibility(View.GONE);
                                }
                            });
                            img_FileAttachment3.invalidate();
                        } else {
                            progress3.setVisibility(View.GONE);
                        }

                        txt_answer.setText(Answerlist);
                        // The shared comment box field now points at this dialog, so addComment
                        // and SaveQuestionComment work on the newest thread dialog.
                        txt_enter_comment=(EditText)dialog.findViewById(R.id.txt_enter_comment);
                        txt_question.setText(AskQuestion);

                        ExpandableListView expListView = (ExpandableListView) dialog.findViewById(R.id.lvExp);
                        // The adapter receives commentlist itself, so changes made by
                        // SaveQuestionComment appear after notifyDataSetChanged.
                        listAdapter = new ExpandableListAdapter(PatCommunicationLog.this,commentlist);
                                expListView.setAdapter(listAdapter);
                        Button btn_close = (Button) dialog.findViewById(R.id.btn_close);
                        Button btn_postComment = (Button) dialog.findViewById(R.id.btn_postComment);
                        dialog.show();

                        btn_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        btn_postComment.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A comment is sent only when Utility.hasText accepts the field.
                                // The arguments are the question id, the comment text, the patient
                                // name and the other participant's name, in the order
                                // SaveQuestionComment reads them.
                                if (Utility.hasText((EditText) dialog.findViewById(R.id.txt_enter_comment), (TextInputLayout) dialog.findViewById(R.id.lyr_comment))) {
                                    new SaveQuestionComment().execute(PatientAskQuestionId,txt_enter_comment.getText().toString(),PatientName,Name);
                                }
                            }
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Puts the next post into reply mode for the comment group at groupPosition and moves focus to
     * the comment box. It needs a thread dialog to have been built, because txt_enter_comment is
     * only assigned there.
     */
    public void addComment(int groupPosition, int groupid,String replyQuestions) {
        txt_enter_comment.requestFocus();
        this.groupPosition=groupPosition;
        this.groupid=groupid;
        Log.e("GroupId", ""+this.groupid);
        Log.e("groupPosition", ""+this.groupPosition);

        replyQuestion=replyQuestions;
    }

    /**
     * Builds the comment-list request for one question from its id and the saved device id.
     */
    public JSONObject getCommunicationParameterss(String id) {
        JSONObject json = new JSONObject();
        try {
            json.put("QuestionId", id);
            json.put("DeviceId", user_settings.loadSavedPreferences_string(user_settings.device_id, mcontext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("doctor list json", json.toString());
        return json;
    }


    /**
     * Saves one comment or reply and, for status "1", adds it to commentlist in the same shape the
     * dialog's adapter shows, without reloading the thread.
     */
    class SaveQuestionComment extends AsyncTask<String, String, String> {
        String patientName,Name,comment;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Progressdialog pr = new Progressdialog();
            pr.loader(mcontext, AppConstants.load_msg);
        }

        @Override
        protected String doInBackground(String... params) {

            String responsedata = null;
            try {
                // The two names are kept for onPostExecute, which uses them to label the saved
                // comment's author.
                patientName=params[2];
                Name=params[3];

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
              // The request body is built from the reply state at the moment the task runs, so a
              // later addComment call can change which group the post targets.
              nameValuePairs.add(new BasicNameValuePair("json", getSaveCommentParameters(params[0],params[1]).toString()));
                JSONParser js = new JSONParser();
                String url = AppConstants.BASE_URL + AppConstants.PhysicianApi + AppConstants.SaveQuestionsComment;
                responsedata = js.HttpRequestString(url, AppConstants.Method_type, nameValuePairs, mcontext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("doctor list ", "result:" + responsedata);
            return responsedata;
        }

        @Override
        protected void onPostExecute(String result) {

            Progressdialog pr = new Progressdialog();
            pr.unloader(mcontext);
            ((ProgressWheel) findViewById(R.id.progress_wheel)).setVisibility(View.GONE);
            if (result != null) {

                try {

                    System.out.println("Response = " + result);
                    Utility m = new Utility();
                    String status = m.GetStatus(mcontext, result);
                    if (status.equalsIgnoreCase("1")) {
                        txt_enter_comment.clearFocus();
                        JSONObject jsonObject = new JSONObject(result);
                        // Data is a single object here. Each key below is read with getString, so
                        // a missing key throws, the exception is logged and nothing is added.
                        JSONObject jobj = jsonObject.getJSONObject("Data");
                        String AskQuestionId = jobj.getString("AskQuestionId");
                        String Comment = jobj.getString("Comment");
                        String CommentId=jobj.getString("CommentId");
                        String CreatedDate=jobj.getString("CreatedDate");
                        String DoctorSendAnswerId=jobj.getString("DoctorSendAnswerId");
                        String IsActive=jobj.getString("IsActive");
                        String IsReplyComment=jobj.getString("IsReplyComment");
                        String Status=jobj.getString("Status");
                        String UserProfileId=jobj.getString("UserProfileId");
                        String Id=jobj.getString("Id");


                        ArrayList<CommentListEntity.InnerCommentList> innerCommentLists = new ArrayList<CommentListEntity.InnerCommentList>();
                        CommentListEntity.InnerCommentList commentList = new CommentListEntity.InnerCommentList();
                        commentList.setComment(Comment);
                        Date date=stringToDate(CreatedDate);

                        // Example: CreatedDate "2020-03-05T14:07:09.123" becomes "Mar 05 2020
                        // 02:07PM" in an English default locale.
                        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy hh:mma");
                        String date2 = sdf.format(date);
                        commentList.setDate(date2);
                        // A response UserProfileId equal to the saved user profile id marks the
                        // comment as the patient's own. Any other id uses the other participant's
                        // name.
                        if(UserProfileId.equalsIgnoreCase(user_settings.loadSavedPreferences_string(user_settings.userProfileId, mcontext))) {
                            commentList.setUserName1(patientName);
                        }else{
                            commentList.setUserName1(Name);
                        }

                        // In reply mode the new comment goes under the group at groupPosition.
                        // Otherwise it becomes a new top-level group.
                        if(replyQuestion.equals("reply")){
                            if(commentlist.get(groupPosition).getInnercomment()!=null&&commentlist.get(groupPosition).getInnercomment().size()>0) {
                                ArrayList<CommentListEntity.InnerCommentList> dummyComment = commentlist.get(groupPosition).getInnercomment();
                                Log.e("SizesssssC", commentlist.get(groupPosition).getInnercomment().size() + "");
                                // Inserting at index size appends, so the reply becomes the last
                                // one in its group. The list is then set back on the group.
                                dummyComment.add(commentlist.get(groupPosition).getInnercomment().size(), commentList);
                                commentlist.get(groupPosition).setInnercomment(dummyComment);
                                Log.e("SizesssssC1", commentlist.get(groupPosition).getInnercomment().size() + "");

                            }
                            else{
                            // A group with no replies, whether null or empty, gets a new
                            // one-element list.
                            innerCommentLists.add(commentList);
                            commentlist.get(groupPosition).setInnercomment(innerCommentLists);
                        }
                        }else {


                            // A new top-level group carries the response's Id as its comment id
                            // and an AnswerId of "0".
                            CommentListEntity comment = new CommentListEntity();
                            comment.setComment(Comment);
                            if(UserProfileId.equalsIgnoreCase(user_settings.loadSavedPreferences_string(user_settings.userProfileId, mcontext))) {
                                comment.setUserName(patientName);
                            }else{
                                comment.setUserName(Name);
                            }
                            comment.setDate(sdf.format(stringToDate(CreatedDate)));
                            comment.setId(Id);
                            comment.setAnswerId("0");
                            // Both branches append at the end, for an empty list as well as a
                            // non-empty one.
                            if (commentlist.size() > 0) {
                                commentlist.add(commentlist.size(), comment);
                            } else {
                                commentlist.add(comment);
                            }
                        }
                        // After the list is refreshed, reply mode is cleared and the box emptied,
                        // so the next post is top-level unless addComment runs again.
                        listAdapter.notifyDataSetChanged();
                        replyQuestion="";
                        txt_enter_comment.setText("");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Exception", e.getMessage());
                }
            }
        }
    }

    /**
     * Builds the request for saving a comment. groupPosition and replyQuestion must already be set
     * by addComment for a reply; for a new top-level comment they keep the values set since the
     * thread was opened, where groupPosition starts at 0.
     */
    public JSONObject getSaveCommentParameters(String QuestionId,String comment) {
        JSONObject json = new JSONObject();
        try {

            json.put("AskQuestionId", QuestionId);
            // An empty thread sends SendAnswerId "0". Otherwise the answer id of the group at
            // groupPosition is sent, which must be a valid index of commentlist.
            if(commentlist.size()==0) {
                json.put("SendAnswerId", "0");
            }else{
                json.put("SendAnswerId",commentlist.get(groupPosition).getAnswerId());
            }
            json.put("Comments", comment);
            json.put("UserProfileId", user_settings.loadSavedPreferences_string(user_settings.userProfileId, cntxt));
            json.put("IsActive",true);
            // An empty replyQuestion sends a top-level comment with CommentId "0". "reply" sends
            // IsReplyComment "true" with the id of group groupPosition; for example groupPosition
            // 2 sends commentlist[2].getId(). Any other value adds neither field. Both flags are
            // sent as strings, while IsActive is a JSON boolean.
            if(replyQuestion.equalsIgnoreCase("")){
                json.put("IsReplyComment", "false");
                json.put("CommentId","0");
            }else
            if(replyQuestion.equals("reply")){
                json.put("IsReplyComment", "true");
                json.put("CommentId",commentlist.get(groupPosition).getId());
            }
            json.put("Status", "Sent");


        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("doctor list json", json.toString());
        return json;
    }

    /**
     * Parses a server timestamp of the form yyyy-MM-ddTHH:mm:ss.fff into a Date in the device's
     * default time zone. The input must contain a "T", otherwise the split throws; the ".fff" part
     * may be missing. For example, "2020-03-05T14:07:09.123" gives year 2020, month
     * index 2, day 5, 14:07:09. Milliseconds are dropped from the text, but the calendar keeps the
     * millisecond value of the current time because that field is never set.
     */
    public Date stringToDate(String time)
    {
        Date date = new Date();

        // Only the parts before and after the first "T" are used. Text after a second "T" is
        // ignored.
        String[] times = time.split("T");
        String tempdate= times[0];
        String temptime= times[1];
        // Cuts off everything from the first "." in the time part, so "14:07:09.123" becomes
        // "14:07:09"; a time part without "." is kept whole.
        String tt=temptime;
        if (tt.contains(".")) {
            tt = tt.substring(0, tt.indexOf("."));
        }

        String[] dates = tempdate.split("-");
        // The time must have at least hour, minute and second fields, and the date at least three
        // "-" fields. Fewer fields throw ArrayIndexOutOfBoundsException, and non-numeric fields
        // throw NumberFormatException.
        String[] newtimes = tt.split(":");

        int year   = Integer.parseInt(dates[0]);
        int month  = Integer.parseInt(dates[1]);
        int day    = Integer.parseInt(dates[2]);

        int hour   = Integer.parseInt(newtimes[0]);
        int min    = Integer.parseInt(newtimes[1]);
        int sec    = Integer.parseInt(newtimes[2]);

        // The calendar starts at the current time in the default time zone, and is lenient by
        // default, so out-of-range values roll over. For example, "2021-04-31T00:00:00" becomes
        // May 1.
        Calendar cal = Calendar.getInstance();

        cal.set(Calendar.YEAR,    year);  // 4 digits year
        cal.set(Calendar.MONTH,   month-1);  // months are 0-based: 0-11
        cal.set(Calendar.DATE,    day);  // start at 1
        cal.set(Calendar.HOUR_OF_DAY,  hour);  // 0-23
        cal.set(Calendar.MINUTE,  min);  // 0-59
        cal.set(Calendar.SECOND,  sec);

        Log.e("date convert",cal.getTime().toString());
        date = cal.getTime();

        return date;
    }
}
