/*
 * Shows a doctor's communication log as a paged list. For a chosen row it opens a full-screen
 * dialog with the question, its answer, up to three attachments and a comment thread. onCreate
 * reads an optional patient id, starts the first list fetch and adds a scroll listener that
 * fetches more pages of ten, and the search button restarts at page one. Each
 * CommunicationAsynctask builds its request from getCommunicationParameters; page one replaces the
 * adapter and later pages append to it. show_subject runs GetCommentList, whose dialog posts
 * either an answer through PostAnswer or a comment through SaveQuestionComment. The fields
 * commentlist, groupPosition, replyQuestion and last_pos carry state between these steps.
 */
package norbeto.vcdoctor.doctor;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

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
import norbeto.vcdoctor.adapter.DocCommunicationAdapter;
import norbeto.vcdoctor.adapter.ExpandableListAdapter;
import norbeto.vcdoctor.entity.CommentListEntity;
import norbeto.vcdoctor.entity.DocCommunicationLogEntity;
import norbeto.vcdoctor.parser.CommentListParser;
import norbeto.vcdoctor.parser.DocCommunicationLogParser;
import norbeto.vcdoctor.parser.JSONParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the search button only; onClick handles no other view id.
 */
public class DocCommunicationLog extends BaseActivityApp implements View.OnClickListener {
    /**
     * Rows shown in the list. findViews and each page-one response replace it with a new list, and
     * later pages append to that same list. show_subject and GetCommentList index into it by the
     * row position, which they pass around as a string.
     */
    ArrayList<DocCommunicationLogEntity> mEntries;
    RecyclerView recycle_commun_list;
    LinearLayoutManager mLayoutManager;
    Activity mcontext;
    /**
     * Set only by page-one responses. Later pages call notifyDataSetChanged on it, so a page-one
     * response must have set it before a later page adds rows.
     */
    DocCommunicationAdapter mAdapter;
    /**
     * Its selected position indexes status_list to pick the status key sent with each list
     * request.
     */
    Spinner sp_status;
    /**
     * 1-based page number sent as pageIndex. Page one also decides whether the blocking loader is
     * shown and whether the list is rebuilt.
     */
    int pageindex = 1;
    /**
     * Gates paging in the scroll listener. It is false while a list request is running and true
     * again once the current one answers.
     */
    private boolean loading = true;
    /**
     * Counts search-button presses. Each CommunicationAsynctask keeps the value it saw when
     * created, and onPostExecute drops its result if the count has moved on since. Example: a
     * page-2 task starts with 0 and the user then searches, making it 1. The page-2 reply is
     * ignored, so it cannot be appended to the new search's rows.
     */
    private int searchGeneration = 0;
    /**
     * Indexed by the spinner's selected position, so its entries line up one-to-one with the
     * spinner's items.
     */
    List<String> status_list;
    /**
     * Scratch values from the latest downward scroll, written and read only inside the scroll
     * listener.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    ExpandableListAdapter listAdapter;
    ExpandableListView comment_expListview;
    EditText txt_enter_comment;
    User_settings user_settings = new User_settings();
    /**
     * Empty for a new top-level comment, or "reply" as set through addComment, which makes the
     * next save a reply to the thread at groupPosition. It is cleared after a successful save and
     * whenever a thread is loaded.
     */
    String replyQuestion = "";
    /**
     * Top-level comments of the thread in the open dialog, each of which may hold a list of
     * replies. GetCommentList fills it and SaveQuestionComment appends to it.
     */
    ArrayList<CommentListEntity> commentlist;
    /**
     * groupPosition indexes commentlist, both for the reply target and for the SendAnswerId of a
     * new comment. groupid is only stored and logged.
     */
    int groupPosition, groupid;
    /**
     * Sent as patientId with every list request. It stays "0" unless the launching intent carries
     * a PatientId extra.
     */
    String patientId = "0";
    /**
     * Row position of the last opened entry. A successful PostAnswer uses it to reopen the same
     * row, then resets it to null.
     */
    String last_pos = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_communication_log);
        super.load_menu_bar(this, this, "Communication Logs");
        mcontext = this;
        // Has to run before the first fetch and before the scroll listener is added, since both
        // use recycle_commun_list and mLayoutManager.
        findViews();
        // Built before any list task starts, because getCommunicationParameters reads it for the
        // status key.
        status_list = new ArrayList<>(Arrays.asList(cntxt.getResources().getStringArray(R.array.all_status_listkey_doc)));
        ((Button) findViewById(R.id.btn_search)).setOnClickListener(this);
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // getString with a default returns patientId unchanged when the extra is absent,
                // so the value only changes if the key is present.
                patientId = bundle.getString("PatientId", patientId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        /**check net connection**/
        if (Utility.isConnectingToInternet(mcontext)) {
            ((ProgressWheel) findViewById(R.id.progress_wheel)).setVisibility(View.GONE);
            // The first page has pageindex 1, so the task shows the blocking loader and hides
            // nothing else; the wheel is hidden here for that reason. Without a connection nothing
            // is fetched and the list stays empty until the search button is used.
            new CommunicationAsynctask().execute();
        } else {
            Utility.showToast(mcontext, AppConstants.net_error);
        }
        // findViews always installs a LinearLayoutManager, so this check passes; the listener
        // below reads mLayoutManager.
        if (recycle_commun_list.getLayoutManager() instanceof LinearLayoutManager) {
            recycle_commun_list.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Upward scrolls and purely horizontal ones never load a page.
                    if (dy > 0) //check for scroll down
                    {
                        visibleItemCount = mLayoutManager.getChildCount();
                        totalItemCount = mLayoutManager.getItemCount();
                        pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                        if (loading) {
                            // Loads the next page once the last loaded row is visible. Example: 5
                            // rows visible, starting at position 5, with 10 loaded gives 5 + 5 >=
                            // 10. loading stays false until that page answers, so further
                            // downward scrolls at the bottom wait for it.
                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                /**check net connection**/
                                if (Utility.isConnectingToInternet(mcontext)) {
                                    // The page number only goes up when a fetch starts.
                                    pageindex += 1;
                                    loading = false;
                                    ((ProgressWheel) findViewById(R.id.progress_wheel)).setVisibility(View.VISIBLE);
                                    // Since pageindex is now above 1, onPreExecute skips the
                                    // loader dialog and only the progress wheel shows.
                                    new CommunicationAsynctask().execute();
                                } else {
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
     * Fills the list with an adapter over an empty mEntries, so the view has an adapter before any
     * response arrives. That first adapter is replaced when page one answers.
     */
    private void findViews() {
        mEntries = new ArrayList<>();
        sp_status = (Spinner) findViewById(R.id.sp_doctor);
        recycle_commun_list = (RecyclerView) findViewById(R.id.recycle_commun_list);
        /*** initialze recyclyerview data ***/
        mLayoutManager = new LinearLayoutManager(mcontext);
        recycle_commun_list.setLayoutManager(mLayoutManager);
        recycle_commun_list.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recycle_commun_list.setAdapter(new DocCommunicationAdapter(mEntries, mcontext));
    }

    /**
     * Builds the list request body. status comes from status_list at the spinner's position and
     * pageSize is fixed at 10. patientName is the trimmed search text, so an empty box sends an
     * empty string. A JSONException is only printed, and the object keeps the keys put before it.
     */
    public JSONObject getCommunicationParameters() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("status", status_list.get(sp_status.getSelectedItemPosition()));
            jsonObj.put("pageSize", 10);
            jsonObj.put("pageIndex", pageindex);
            jsonObj.put("DeviceId", user_settings.loadSavedPreferences_string(user_settings.device_id, mcontext));
            jsonObj.put("doctorId", user_settings.loadSavedPreferences_string(user_settings.userId, mcontext));
            jsonObj.put("patientName", ((EditText) findViewById(R.id.txt_patient_name)).getText().toString().trim());
            jsonObj.put("patientId", (patientId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("communication json", jsonObj.toString());
        return jsonObj;
    }

    /******************************* Communication AsyncTask**************************/
    class CommunicationAsynctask extends AsyncTask<String, Void, String> {
        /**
         * Taken when the task object is created, before execute, so it reflects the search that
         * was current at that moment.
         */
        private final int generation = searchGeneration;

        /**
         * Only page one shows the blocking loader. Later pages rely on the progress wheel that the
         * scroll listener shows.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            /*** show dialog ***/
            if (pageindex == 1)
                new Progressdialog().loader(mcontext, AppConstants.load_msg);
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            // Any exception in the request is printed and leaves result null, which onPostExecute
            // treats as nothing to show.
            try {
                List<NameValuePair> pairs = new ArrayList<>();
                pairs.add(new BasicNameValuePair("json", getCommunicationParameters().toString()));
                result = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.PhysicianApi + AppConstants.GetAskquestion, AppConstants.Method_type, pairs, mcontext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("doctor list ", "result:" + result);
            return result;
        }

        protected void onPostExecute(String file_url) {
            // A stale result returns before loading, the dialogs or the list are touched, so it
            // changes nothing. The newer search's task resets loading when it answers.
            if (generation != searchGeneration) {
                return;
            }
            // Reopens paging whether or not the response turns out to be usable; pageindex keeps
            // the value it was advanced to.
            loading = true;
            new Progressdialog().unloader(mcontext);
            ((ProgressWheel) findViewById(R.id.progress_wheel)).setVisibility(View.GONE);
            if (file_url != null) {
                try {
                    System.out.println("Response = " + file_url);
                    // Rows are handled only when GetStatus returns "1"; any other value leaves the
                    // list unchanged.
                    String loginStatus = new Utility().GetStatus(mcontext, file_url);
                    if (loginStatus.equalsIgnoreCase("1")) {
                        String status_message = new JSONObject(file_url).optString("Message");
                        // On page one the old rows and adapter are dropped before parsing. A
                        // search that finds nothing therefore still clears the list, and it shows
                        // the server's no-record message.
                        if (pageindex == 1) {
                            mEntries = new ArrayList<>();
                            mAdapter = new DocCommunicationAdapter(mEntries, mcontext);
                            recycle_commun_list.setAdapter(mAdapter);
                            if (status_message.equals("No Record Found!!!")) {
                                Utility.showToast(mcontext, status_message);
                            }
                        }
                        // Appends to the list the adapter already holds. A null or empty parse
                        // adds nothing and skips the refresh.
                        ArrayList<DocCommunicationLogEntity> entities = new DocCommunicationLogParser().parseJson(file_url);
                        if (entities != null && entities.size() > 0) {
                            mEntries.addAll(entities);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    // Parse or JSON errors are only printed, and rows added before the error stay
                    // in place.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                // A search restarts at page one and bumps searchGeneration so that page fetches
                // still running from the previous search are dropped. Clearing loading makes
                // scrolling wait for this search's reply.
                pageindex = 1;
                searchGeneration += 1;
                loading = false;
                new CommunicationAsynctask().execute();
                break;
        }
    }

    /********************get subject**************************/
    public void show_subject(String pos) {
        // pos is the row position as a decimal string, parsed here and again in GetCommentList to
        // index mEntries. It is stored first so PostAnswer can reopen the same row.
        last_pos = pos;
        /**check net connection**/
        if (Utility.isConnectingToInternet(this)) {
            // Passes the row's question id and its position, which GetCommentList reads as
            // params[0] and params[1].
            new GetCommentList().execute(mEntries.get(Integer.parseInt(pos)).getId(), pos);
        } else {
            Utility.showToast(mcontext, AppConstants.net_error);
        }
    }

    /**
     * Sends the doctor's answer to a question. On success it reopens the last shown row so a fresh
     * dialog loads with the answer in place.
     */
    class PostAnswer extends AsyncTask<Void, Void, String> {

        String answer;
        String questionid;
        String Name;
        String PatientName;

        /**
         * Argument order is question id first, then answer text, matching what getPostAnswerPrms
         * expects.
         */
        PostAnswer(String questionid, String answer) {
            this.answer = answer;
            this.questionid = questionid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Unlike the list task, it shows the blocking loader every time.
            new Progressdialog().loader(mcontext, AppConstants.load_msg);
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            try {
                List<NameValuePair> pairs = new ArrayList<>();
                pairs.add(new BasicNameValuePair("json", getPostAnswerPrms(questionid, answer).toString()));
                result = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.PhysicianApi + AppConstants.Answer, AppConstants.Method_type, pairs, mcontext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            new Progressdialog().unloader(mcontext);
            Log.e("PostAnser response", "onPostExecute: " + result);
            if (result != null) {
                try {
                    System.out.println("SaveQuestionComment " + result);
                    String loginStatus = new Utility().GetStatus(mcontext, result);
                    if (loginStatus.equalsIgnoreCase("1")) {
                        // Reopens through show_subject, which loads the thread again and builds a
                        // new dialog. The dialog the answer was typed in was already dismissed
                        // before this task started.
                        if (last_pos != null) {
                            show_subject(String.valueOf(last_pos));
                        }
                        // Cleared after any successful answer, whether or not a reopen happened.
                        last_pos = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Body for the answer request: the doctor id from saved preferences, the question id and the
     * answer text.
     */
    public JSONObject getPostAnswerPrms(String askQuestionId, String comment) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("DoctorId", user_settings.loadSavedPreferences_string(user_settings.userId, mcontext));
            jsonObj.put("QuestionId", askQuestionId);
            jsonObj.put("Answer", comment);
            Log.e("postanswer json", jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * Body for loading one question's comment thread; only the question id and the device id are
     * sent.
     */
    public JSONObject getCommunicationParameterss(String questionId) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("QuestionId", questionId);
            jsonObj.put("DeviceId", user_settings.loadSavedPreferences_string(user_settings.device_id, mcontext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("doctor list json", jsonObj.toString());
        return jsonObj;
    }

    /*********************Save comment *************************/
    class SaveQuestionComment extends AsyncTask<String, String, String> {

        /**
         * patientName and Name are filled from params[2] and params[3] in doInBackground, then
         * read on the UI thread in onPostExecute to label the new comment.
         */
        String comment;
        String Name;
        String patientName;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            /*** show diloag***/
            new Progressdialog().loader(mcontext, AppConstants.load_msg);
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            // Expects four params: question id, comment text, patient name and Name, in the order
            // the Post Comment button passes them. Fewer would throw before the try block.
            patientName=params[2];
            Name=params[3];
            try {
                List<NameValuePair> pairs = new ArrayList<>();
                // getSaveCommentParameters reads replyQuestion, groupPosition and commentlist at
                // this point, so they must still describe the target thread when the task runs.
                pairs.add(new BasicNameValuePair("json", getSaveCommentParameters(params[0], params[1]).toString()));
                result = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.PhysicianApi + AppConstants.SaveQuestionsComment, AppConstants.Method_type, pairs, mcontext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("doctor list ", "result:" + result);
            return result;
        }

        protected void onPostExecute(String file_url) {
            new Progressdialog().unloader(mcontext);
            ((ProgressWheel) findViewById(R.id.progress_wheel)).setVisibility(View.GONE);
            if (file_url != null) {
                try {
                    System.out.println("SaveQuestionComment " + file_url);
                    String loginStatus = new Utility().GetStatus(mcontext, file_url);
                    if (loginStatus.equalsIgnoreCase("1")) {
                        txt_enter_comment.clearFocus();
                        // The saved comment is read back from Data and added locally instead of
                        // reloading the thread. A missing key throws JSONException, which the
                        // catch only logs, so nothing is added and the text box keeps its text.
                        JSONObject jsonObject = new JSONObject(file_url);
                        JSONObject DataObject = jsonObject.getJSONObject("Data");
                        String AskQuestionId = DataObject.getString("AskQuestionId");
                        String Comment = DataObject.getString("Comment");
                        String CommentId = DataObject.getString("CommentId");
                        String CreatedDate = DataObject.getString("CreatedDate");
                        String DoctorSendAnswerId = DataObject.getString("DoctorSendAnswerId");
                        String IsActive = DataObject.getString("IsActive");
                        String IsReplyComment = DataObject.getString("IsReplyComment");
                        String Status = DataObject.getString("Status");
                        String UserProfileId = DataObject.getString("UserProfileId");
                        String Id = DataObject.getString("Id");
                        ArrayList<CommentListEntity.InnerCommentList> innercommentlist = new ArrayList<>();

                        CommentListEntity.InnerCommentList commentdata = new CommentListEntity.InnerCommentList();
                        commentdata.setComment(Comment);

                        // The hh:mma pattern shows a 12-hour hour next to an AM/PM marker, e.g.
                        // 02:05PM.
                        SimpleDateFormat formatter = new SimpleDateFormat("MMM dd yyyy hh:mma", Locale.getDefault());
                        // CreatedDate goes through stringToDate, so it needs a T between its date
                        // and time parts.
                        String finalDate = formatter.format(stringToDate(CreatedDate));
                        commentdata.setDate(finalDate);

                        // A comment whose UserProfileId matches the saved profile id is labelled
                        // with Name, the thread's Name value. Any other comment is labelled with
                        // the patient name.
                        if (UserProfileId.equalsIgnoreCase(user_settings.loadSavedPreferences_string(user_settings.userProfileId, mcontext))) {
                            commentdata.setUserName1(Name);
                        } else {
                            commentdata.setUserName1(patientName);
                        }

                        // Reply mode adds the comment as a child of the thread at groupPosition;
                        // otherwise it becomes a new top-level comment.
                        if (replyQuestion.equals("reply")) {
                            if (commentlist.get(groupPosition).getInnercomment() != null && commentlist.get(groupPosition).getInnercomment().size() > 0) {
                                ArrayList<CommentListEntity.InnerCommentList> innercommentlist_reply;
                                innercommentlist_reply = commentlist.get(groupPosition).getInnercomment();

                                Log.e("SizesssssC", "" + commentlist.get(groupPosition).getInnercomment().size());
                                // Adding at index size() appends at the end; the list is then set
                                // back on the entity.
                                innercommentlist_reply.add(commentlist.get(groupPosition).getInnercomment().size(), commentdata);
                                commentlist.get(groupPosition).setInnercomment(innercommentlist_reply);
                                Log.e("SizesssssC1", "" + commentlist.get(groupPosition).getInnercomment().size());

                            }
                            /**inner comment is not available**/
                            else {
                                // A thread without replies gets a new one-element list holding
                                // this comment.
                                innercommentlist.add(commentdata);
                                commentlist.get(groupPosition).setInnercomment(innercommentlist);
                            }
                            // Passes the new child count as the index. Example: a thread that had
                            // 2 replies now has 3, and 3 is passed.
                            comment_expListview.setSelectedChild(groupPosition, (commentlist.get(groupPosition).getInnercomment().size()), true);
                        } else {
                            // A new top-level entry takes AnswerId "0" and the server's Id, which
                            // later replies to it send as CommentId.
                            CommentListEntity commentListEntity = new CommentListEntity();
                            commentListEntity.setComment(Comment);

                            if (UserProfileId.equalsIgnoreCase(user_settings.loadSavedPreferences_string(user_settings.userProfileId, mcontext))) {
                                commentListEntity.setUserName(Name);
                            } else {
                                commentListEntity.setUserName(patientName);
                            }

                            SimpleDateFormat formatter2 = new SimpleDateFormat("MMM dd yyyy hh:mma", Locale.getDefault());
                            String finalDate2 = formatter2.format(stringToDate(CreatedDate));
                            commentListEntity.setDate(finalDate2);

                            commentListEntity.setDate(finalDate2);
                            commentListEntity.setId(Id);
                            commentListEntity.setAnswerId("0");
                            // Both branches append the entry at the end of the list.
                            if (commentlist.size() > 0) {
                                commentlist.add(commentlist.size(), commentListEntity);
                            } else {
                                commentlist.add(commentListEntity);
                            }
                            comment_expListview.setSelection(commentlist.size());
                        }

                        // Refreshes the dialog's list, then leaves reply mode and empties the text
                        // box, so the next comment starts as top-level.
                        listAdapter.notifyDataSetChanged();
                        replyQuestion = "";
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
     * Parses a timestamp of the form year-month-day, T, then hour:minute:second, optionally
     * followed by fractional seconds. The result is a Date in the device's default time zone. Each
     * part must be a plain integer, and input without a T or with too few parts throws.
     */
    public Date stringToDate(String aDate) {
        Date date = new Date();
        String dPart = aDate.split("T")[0];
        // Any fractional seconds after a "." in the time part are cut off.
        String tPart = aDate.split("T")[1];
        if (tPart.contains(".")) {
            tPart = tPart.substring(0, tPart.indexOf("."));
        }
        String[] dArry = dPart.split("-");
        String[] tArry = tPart.split(":");

        // Example: date parts "2020", "03" and "07" give year 2020, month 3 and day 7.
        int year = Integer.parseInt(dArry[0]);
        int month = Integer.parseInt(dArry[1]);
        int day = Integer.parseInt(dArry[2]);
        int hour = Integer.parseInt(tArry[0]);
        int minutes = Integer.parseInt(tArry[1]);
        int seconds = Integer.parseInt(tArry[2]);

        // getInstance starts at the current moment, and milliseconds are never set afterwards, so
        // they carry over from that moment.
        Calendar scheduleTimer = Calendar.getInstance();

        scheduleTimer.set(Calendar.YEAR, year);
        // Calendar months are 0-based, so month 3 from the string becomes index 2.
        scheduleTimer.set(Calendar.MONTH, month - 1);
        scheduleTimer.set(Calendar.DAY_OF_MONTH, day);
        // HOUR_OF_DAY takes the 24-hour value, e.g. 14 for two in the afternoon.
        scheduleTimer.set(Calendar.HOUR_OF_DAY, hour);
        scheduleTimer.set(Calendar.MINUTE, minutes);
        scheduleTimer.set(Calendar.SECOND, seconds);
        Log.e("date convert", scheduleTimer.getTime().toString());
        return scheduleTimer.getTime();
    }

    /**
     * Body for saving a comment. SendAnswerId is "0" for an empty thread; otherwise it is the
     * AnswerId of the comment at groupPosition, which is 0 after a thread loads unless addComment
     * moved it.
     */
    public JSONObject getSaveCommentParameters(String askQuestionId, String comment) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("AskQuestionId", askQuestionId);
            if (commentlist.size() == 0) {
                jsonObj.put("SendAnswerId", "0");
            } else {
                jsonObj.put("SendAnswerId", commentlist.get(groupPosition).getAnswerId());
            }
            jsonObj.put("Comments", comment);
            jsonObj.put("UserProfileId", user_settings.loadSavedPreferences_string(user_settings.userProfileId, cntxt));
            jsonObj.put("IsActive", true);
            // In reply mode the target comment's Id is sent as CommentId. A replyQuestion other
            // than empty or "reply" adds neither IsReplyComment nor CommentId.
            if (replyQuestion.equalsIgnoreCase("")) {
                jsonObj.put("IsReplyComment", "false");
                jsonObj.put("CommentId", "0");
            } else if (replyQuestion.equals("reply")) {
                jsonObj.put("IsReplyComment", "true");
                jsonObj.put("CommentId", commentlist.get(groupPosition).getId());
            }
            jsonObj.put("Status", "Sent");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("doctor list json", jsonObj.toString());
        return jsonObj;
    }


    /*********************Get comment details *************************/
    class GetCommentList extends AsyncTask<String, Void, String> {
        /**
         * Row index string from params[1]. It is set in doInBackground and read in onPostExecute
         * to label the dialog from mEntries.
         */
        String position;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            /*** show diloag***/
            new Progressdialog().loader(mcontext, AppConstants.load_msg);
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            position = params[1];
            try {
                List<NameValuePair> pairs = new ArrayList<>();
                pairs.add(new BasicNameValuePair("json", getCommunicationParameterss(params[0]).toString()));
                // This request goes to the patient API path, while the other requests here use the
                // physician path.
                result = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.PatientApi + AppConstants.GetquestionComment, AppConstants.Method_type, pairs, mcontext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("doctor list ", "result:" + result);
            return result;
        }

        protected void onPostExecute(final String file_url) {
            new Progressdialog().unloader(mcontext);
            ((ProgressWheel) findViewById(R.id.progress_wheel)).setVisibility(View.GONE);
            if (file_url != null) {
                try {
                    System.out.println("Response = " + file_url);
                    String loginStatus = new Utility().GetStatus(mcontext, file_url);
                    if (loginStatus.equalsIgnoreCase("1")) {
                        // commentlist is replaced on each open, and the reply target from the
                        // earlier thread is cleared.
                        commentlist = new CommentListParser().parseJson(file_url);
                        groupPosition = 0;
                        replyQuestion = "";
                        Log.e("Size", "" + commentlist.size());
                        JSONObject jsonObject1;
                        jsonObject1 = new JSONObject(file_url);
                        // Only the first element of Data supplies the question, answer text,
                        // attachments and question id. getString throws if AskQuestion or
                        // PatientAskQuestionId is missing, and the catch then skips the dialog.
                        JSONObject jsonObject = jsonObject1.getJSONArray("Data").getJSONObject(0);
                        String askQuestion = jsonObject.getString("AskQuestion");
                        String answerList = jsonObject.optString("Answerlist");
                        String fileAtachmet1 = jsonObject.optString("FileAttachment1");
                        String fileAtachmet2 = jsonObject.optString("FileAttachment2");
                        String fileAtachmet3 = jsonObject.optString("FileAttachment3");
                        String PatientAskQuestionId = jsonObject.getString("PatientAskQuestionId");

                        // A new dialog is built on every open and sized to fill the window.
                        final Dialog dialog = new Dialog(DocCommunicationLog.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_show_subject);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
                        Window window = dialog.getWindow();
                        WindowManager.LayoutParams wlp = window.getAttributes();
                        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
                        wlp.windowAnimations = R.style.dialog_animation;
                        window.setAttributes(wlp);
                        TextView patientname_tv = (TextView) dialog.findViewById(R.id.name_tv);
                        patientname_tv.setText("Patient Name");
                        LinearLayout answer_layout = (LinearLayout) dialog.findViewById(R.id.answer_layout);
                        final EditText answer_edittext = (EditText) dialog.findViewById(R.id.answer_edittext);
                        LinearLayout answer_text_layout = (LinearLayout) dialog.findViewById(R.id.answer_text_layout);
                        LinearLayout comment_layout = (LinearLayout) dialog.findViewById(R.id.comment_layout);
                        TextView txt_doctorName = (TextView) dialog.findViewById(R.id.txt_doctorName);
                        // position is read against mEntries as it stands now, so a page-one reload
                        // since show_subject changes which row it names.
                        txt_doctorName.setText(mEntries.get(Integer.parseInt(position)).getName());
                        TextView txt_subject = (TextView) dialog.findViewById(R.id.txt_subject);
                        txt_subject.setText(mEntries.get(Integer.parseInt(position)).getSubject());
                        TextView txt_question = (TextView) dialog.findViewById(R.id.txt_question);
                        TextView txt_answer = (TextView) dialog.findViewById(R.id.txt_answer);
                        ImageView img_FileAttachment1 = (ImageView) dialog.findViewById(R.id.img_FileAttachment1);
                        ImageView img_FileAttachment2 = (ImageView) dialog.findViewById(R.id.img_FileAttachment2);
                        ImageView img_FileAttachment3 = (ImageView) dialog.findViewById(R.id.img_FileAttachment3);


                        final ProgressBar progress1 = (ProgressBar) dialog.findViewById(R.id.progress1);
                        final ProgressBar progress2 = (ProgressBar) dialog.findViewById(R.id.progress2);
                        final ProgressBar progress3 = (ProgressBar) dialog.findViewById(R.id.progress3);
                        String patientName=jsonObject.optString("PatientName");
                        String patientName1=jsonObject.optString("Name");
                        TextView txt_attach = (TextView) dialog.findViewById(R.id.txt_attach);
                        // Each attachment loads only when its path is non-empty. optString gives
                        // an empty string for a missing key, in which case that progress bar is
                        // hidden at once. Any loaded attachment makes the attachment label
                        // visible.
                        if (fileAtachmet1 != null && fileAtachmet1.length() > 0) {
                            txt_attach.setVisibility(View.VISIBLE);
                            // Picasso loads the path under SU_BASE_URL, crops it to a circle and
                            // resizes it. Both callbacks hide this attachment's progress bar, and
                            // a failed load shows the default avatar.
                            Picasso.with(getApplicationContext())
                                    .load(AppConstants.SU_BASE_URL + "/" + fileAtachmet1)
                                    .transform(new CircleTransform())
                                    .resize(AppConstants.profile_image_size, AppConstants.profile_image_size)
                                    .error(R.drawable.avtar_nav)
                                    .into(img_FileAttachment1, new ImageLoadedCallback(progress1) {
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
                        } else
                            progress1.setVisibility(View.GONE);

                        if (fileAtachmet2 != null && fileAtachmet2.length() > 0) {
                            txt_attach.setVisibility(View.VISIBLE);
                            Picasso.with(getApplicationContext())
                                    .load(AppConstants.SU_BASE_URL + "/" + fileAtachmet2)
                                    .transform(new CircleTransform())
                                    .resize(AppConstants.profile_image_size, AppConstants.profile_image_size)
                                    .error(R.drawable.avtar_nav)
                                    .into(img_FileAttachment2, new ImageLoadedCallback(progress2) {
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
                        } else
                            progress2.setVisibility(View.GONE);

                        if (fileAtachmet3 != null && fileAtachmet3.length() > 0) {
                            txt_attach.setVisibility(View.VISIBLE);
                            Picasso.with(getApplicationContext())
                                    .load(AppConstants.SU_BASE_URL + "/" + fileAtachmet3)
                                    .transform(new CircleTransform())
                                    .resize(AppConstants.profile_image_size, AppConstants.profile_image_size)
                                    .error(R.drawable.avtar_nav)
                                    .into(img_FileAttachment3, new ImageLoadedCallback(progress3) {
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
                        } else
                            progress3.setVisibility(View.GONE);

                        final Button btn_postComment = (Button) dialog.findViewById(R.id.btn_postComment);
                        txt_answer.setText(answerList);
                        // txt_enter_comment and comment_expListview are fields so
                        // SaveQuestionComment and addComment can reach this dialog's views later.
                        // Each opened dialog replaces them.
                        txt_enter_comment = (EditText) dialog.findViewById(R.id.txt_enter_comment);
                        txt_enter_comment.requestFocus();
                        txt_question.setText(askQuestion);
                        comment_expListview = (ExpandableListView) dialog.findViewById(R.id.lvExp);
                        // Stops parent views from taking over the touch so the comment list can
                        // scroll inside the dialog. Returning false lets the list still handle the
                        // event itself.
                        comment_expListview.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                                return false;
                            }
                        });
                        listAdapter = new ExpandableListAdapter(DocCommunicationLog.this, commentlist);
                        comment_expListview.setAdapter(listAdapter);
                        // Starts scrolled to the last comment; for an empty list this passes -1.
                        comment_expListview.setSelection(commentlist.size() - 1);
                        Button dialog_close = (Button) dialog.findViewById(R.id.btn_close);
                        // An empty answer or the placeholder text means the question is still
                        // unanswered, so the dialog offers an answer box. Otherwise it shows the
                        // answer and the button posts comments.
                        if (answerList.isEmpty() || answerList.equalsIgnoreCase("Still awating for answer.")) {
                            answer_layout.setVisibility(View.VISIBLE);
                            answer_text_layout.setVisibility(View.GONE);
                            btn_postComment.setText("Post Answer");
                            answer_edittext.requestFocus();
                            btn_postComment.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (answer_edittext != null) {
                                        String ANSWERR = answer_edittext.getText().toString().trim();
                                        if (ANSWERR.length() > 0) {
                                            // The dialog is dismissed before posting; on success
                                            // PostAnswer reopens the row through last_pos.
                                            dialog.dismiss();
                                            PostAnswer post_ANSWERR = new PostAnswer(PatientAskQuestionId, ANSWERR);
                                            post_ANSWERR.execute();
                                        } else {
                                            Utility.showToast(mcontext, "Please Enter Answer");
                                        }
                                    }
                                }
                            });
                        } else {
                            answer_layout.setVisibility(View.GONE);
                            answer_text_layout.setVisibility(View.VISIBLE);
                            btn_postComment.setText("Post Comment");
                            btn_postComment.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The text is trimmed only for this emptiness check; the
                                    // untrimmed text is what gets sent.
                                    if (txt_enter_comment != null && txt_enter_comment.getText().toString().trim().length() > 0) {
                                        SaveQuestionComment saveQuestionComment = new SaveQuestionComment();
                                        // Passes question id, comment text, PatientName and Name
                                        // in the order doInBackground reads them.
                                        saveQuestionComment.execute(PatientAskQuestionId, txt_enter_comment.getText().toString(),patientName,patientName1);
                                    } else {
                                        Utility.showToast(mcontext, "Please Enter Comment");
                                    }
                                }
                            });
                        }
                        dialog.show();
                        dialog_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any exception while building the dialog is only printed, and no dialog
                    // appears.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Switches the next save to reply mode for the thread at position. Only the name "reply" makes
     * the save code treat it as a reply, and Id is stored in groupid and only logged.
     * txt_enter_comment must already have been set by an opened dialog.
     */
    public void addComment(int position, int Id, String name) {
        txt_enter_comment.requestFocus();
        Log.d(getClass().getName(), "addComment: ");

        groupPosition = position;
        groupid = Id;
        Log.e("GroupId", "" + groupid);
        Log.e("groupPosition", "" + groupPosition);
        replyQuestion = name;
    }

}
