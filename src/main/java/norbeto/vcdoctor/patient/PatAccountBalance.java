/*
 * Shows a patient's account screen with two tabs, a paged list of plans and a paged list of
 * deposits, plus a wallet balance and buttons that open a plan-detail dialog or other screens.
 * onCreate wires the views through int_var, and onResume resets both page indexes and lists,
 * selects the plans tab and requests the first plan page. Each list's scroll listener advances its
 * page index and starts GetPlanListHandler or GetDepositListHandler. These post the index inside a
 * JSON form field, parse the reply and append it to the shared list. The first plan response after
 * each resume also starts a wallet balance request, whose result arrives through WalletBalance.
 */
package norbeto.vcdoctor.patient;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import norbeto.vcdoctor.AsyncTaskN.WalletBalanceAsyncTask;
import norbeto.vcdoctor.BaseActivityApp;
import norbeto.vcdoctor.R;
import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.ProgressWheel;
import norbeto.vcdoctor.Utils.Progressdialog;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.adapter.AccountBalanceAdapter;
import norbeto.vcdoctor.adapter.PatPlanAdapter;
import norbeto.vcdoctor.entity.AccountBalanceEntity;
import norbeto.vcdoctor.interfaceN.AsyncWalletBalance;
import norbeto.vcdoctor.parser.JSONParser;
import norbeto.vcdoctor.parser.MyDepositParser;
import norbeto.vcdoctor.parser.MyPlanParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PatAccountBalance extends BaseActivityApp implements View.OnClickListener,AsyncWalletBalance {
    Button btn_deposit,btn_my_plans;
    LinearLayout lyr_deposit,lyr_my_plans;
    RecyclerView recycle_my_plan_list,recycle_deposit_list;
    /**
     * myplanlist and depositlist collect every page fetched so far; onResume replaces both with
     * new empty lists.
     */
    ArrayList<AccountBalanceEntity> myplanlist,depositlist;

    AccountBalanceAdapter depositAdapter;
    PatPlanAdapter patPlanAdapter;
    User_settings us = new User_settings();
    /**
     * Zero-based page numbers sent as PageIndex; each scroll-triggered load increments first, so
     * after page 0 the next request asks for page 1.
     */
    int planindex =0;
    int depositIndex =0;
    /**
     * Scroll state for the plan list. While p_loading is true, a page request is running and the
     * plan scroll listener starts no further page loads.
     */
    private int p_totalItemCount;
    private int p_lastVisibleItem;
    private boolean p_loading;
    /**
     * A load starts when the item count is at most the last visible position plus this threshold;
     * e.g. with 20 items it starts once position 10 is visible.
     */
    private int p_visibleThreshold = 10;

    /**
     * Same scroll state for the deposit list, with d_loading stopping overlapping deposit
     * requests.
     */
    private int d_totalItemCount;
    private int d_lastVisibleItem;
    private boolean d_loading;
    private int d_visibleThreshold = 10;
    /**
     * Set in onResume; GetPlanListHandler.onPostExecute reads it to decide whether to start the
     * wallet balance request.
     */
    private boolean loadWallet = true;
    Activity mcontext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pat_account_balance);
        super.load_menu_bar(PatAccountBalance.this, PatAccountBalance.this, "Account Balance");
        // mcontext must be assigned before int_var, since the layout managers, adapters and
        // connectivity checks there use it.
        mcontext = this;
        int_var();
    }

    /**
     * Binds the buttons and both lists, gives each list a LinearLayoutManager and an adapter over
     * the list fields, hides both progress wheels and attaches the paging scroll listeners.
     */
    void int_var(){
        btn_my_plans = (Button)findViewById(R.id.btn_my_plans);
        btn_deposit = (Button)findViewById(R.id.btn_deposit);
        lyr_my_plans = (LinearLayout)findViewById(R.id.lyr_my_plans);
        lyr_deposit = (LinearLayout)findViewById(R.id.lyr_deposit);
        btn_my_plans.setOnClickListener(this);
        btn_deposit.setOnClickListener(this);

        ((Button)findViewById(R.id.btn_plan_detail)).setOnClickListener(this);
        ((Button)findViewById(R.id.btn_update_plan)).setOnClickListener(this);
        ((Button)findViewById(R.id.btn_add_funds)).setOnClickListener(this);

        recycle_my_plan_list = (RecyclerView)findViewById(R.id.recycle_my_plan_list);
        recycle_deposit_list = (RecyclerView)findViewById(R.id.recycle_deposit_list);

        myplanlist = new ArrayList<>();
        depositlist = new ArrayList<>();

        recycle_my_plan_list.setLayoutManager(new LinearLayoutManager(mcontext));
        patPlanAdapter = new PatPlanAdapter(myplanlist,mcontext);
        recycle_my_plan_list.setAdapter(patPlanAdapter);

        recycle_deposit_list.setLayoutManager(new LinearLayoutManager(mcontext));
        // This deposit adapter is replaced by a new AccountBalanceAdapter on every deposit page
        // that returns items.
        recycle_deposit_list.setAdapter(new AccountBalanceAdapter(depositlist,mcontext,1));

        ((ProgressWheel)findViewById(R.id.progress_my_plan)).setVisibility(View.GONE);
        ((ProgressWheel)findViewById(R.id.progress_deposit)).setVisibility(View.GONE);

        // The check holds because a LinearLayoutManager was just set; the cast gives the listener
        // access to position queries.
        if (recycle_my_plan_list.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recycle_my_plan_list.getLayoutManager();

            recycle_my_plan_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    p_totalItemCount = linearLayoutManager.getItemCount();
                    p_lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // onScrolled fires for every scroll step, so p_loading is what keeps a second
                    // request from starting while one is in flight.
                    if (!p_loading && p_totalItemCount <= (p_lastVisibleItem + p_visibleThreshold)) {
                        planindex++;
                        if (Utility.isConnectingToInternet(mcontext)) {
                            ((ProgressWheel)findViewById(R.id.progress_my_plan)).setVisibility(View.VISIBLE);
                            new GetPlanListHandler().execute();
                            // Set once a page request has been sent; cleared when it returns.
                            p_loading = true;
                        } else {
                            // Undo the increment so the same page is asked for again once the
                            // connection is back.
                            planindex--;
                            Utility.showToast(mcontext, AppConstants.net_error);
                        }
                    }
                }
            });
        }
        if (recycle_deposit_list.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recycle_deposit_list.getLayoutManager();

            recycle_deposit_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    d_totalItemCount = linearLayoutManager.getItemCount();
                    d_lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Same rule as the plan list: e.g. 30 deposits load the next page once
                    // position 20 is visible.
                    if (!d_loading && d_totalItemCount <= (d_lastVisibleItem + d_visibleThreshold)) {
                        depositIndex++;
                        if (Utility.isConnectingToInternet(mcontext)) {
                            ((ProgressWheel)findViewById(R.id.progress_deposit)).setVisibility(View.VISIBLE);
                            new GetDepositListHandler().execute();
                            // Cleared in GetDepositListHandler.onPostExecute, whether or not the
                            // request succeeded.
                            d_loading = true;
                        } else {
                            depositIndex--;
                            Utility.showToast(mcontext, AppConstants.net_error);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paging restarts from page 0 each time the screen returns to the foreground, e.g. after
        // adding funds or changing plan.
        planindex =0;
        depositIndex = 0;
        loadWallet = true;
        myplanlist = new ArrayList<>();
        depositlist = new ArrayList<>();
        set_my_plans();
        // The list was just replaced by an empty one, so this condition holds and the first plan
        // page is requested on every resume.
        if(myplanlist != null && myplanlist.size()<=0)
            new GetPlanListHandler().execute();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_my_plans){
            // Only fetch when the tab has no data yet; later pages come from scrolling.
            if(myplanlist != null && myplanlist.size()<=0)
                new GetPlanListHandler().execute();
            set_my_plans();
        }
        if(v.getId() == R.id.btn_deposit){
            if(depositlist != null && depositlist.size()<=0)
                new GetDepositListHandler().execute();
            set_deposit();
        }
        if(v.getId() == R.id.btn_plan_detail){
            DialogMsg();
        }
        if(v.getId() == R.id.btn_update_plan){
            startActivity(new Intent(PatAccountBalance.this,PatPlans.class));
        }
        if(v.getId() == R.id.btn_add_funds){
            startActivity(new Intent(PatAccountBalance.this,PatFund.class));
        }
    }

    /**
     * Styles the plans button as selected and the deposit button as not, and shows only the plans
     * layout; set_deposit does the reverse.
     */
    void set_my_plans(){
        try {
            btn_my_plans.setBackgroundResource(R.drawable.myplans_selected);
            btn_deposit.setBackgroundResource(R.drawable.deposit_de_selected);
            btn_my_plans.setTextColor(getResources().getColor(R.color.white));
            btn_deposit.setTextColor(getResources().getColor(R.color.colorPrimary));
            lyr_my_plans.setVisibility(View.VISIBLE);
            lyr_deposit.setVisibility(View.GONE);
        }catch (Exception ex){ex.printStackTrace();}
    }

    void set_deposit(){
        try{
            btn_my_plans.setBackgroundResource(R.drawable.myplans_de_selected);
            btn_deposit.setBackgroundResource(R.drawable.deposit_selected);
            btn_my_plans.setTextColor(getResources().getColor(R.color.colorPrimary));
            btn_deposit.setTextColor(getResources().getColor(R.color.white));
            lyr_my_plans.setVisibility(View.GONE);
            lyr_deposit.setVisibility(View.VISIBLE);
        }catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Fetches one page of deposits for the current depositIndex and appends it to depositlist.
     */
    class GetDepositListHandler extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            new Progressdialog().loader(mcontext, AppConstants.load_msg);
        }

        @Override
        protected String doInBackground(String... arg0) {
            String res = null;
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // The server takes the whole request as one form field named json holding the
                // parameter object.
                nameValuePairs.add(new BasicNameValuePair("json", getDepositParameters().toString()));
                res = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.PatientApi + AppConstants.ShowsMyDeposit, AppConstants.Method_type, nameValuePairs,mcontext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }


        protected void onPostExecute(String res) {
            // Runs on the UI thread; the loading flag is cleared even when res is null, so a later
            // scroll can retry.
            new Progressdialog().unloader(mcontext);
            ((ProgressWheel)findViewById(R.id.progress_deposit)).setVisibility(View.GONE);
            d_loading = false;

            if (res!= null) {
                try {
                    System.out.println("Response = " + res);
                    // Only a status of 1 counts as success; any other reply is dropped without
                    // changing the list.
                    if(new Utility().GetStatus(mcontext, res).equalsIgnoreCase("1")){
                        ArrayList<AccountBalanceEntity> list = new MyDepositParser().parseJson(res);
                        if(list!= null && list.size()>0){
                            depositlist.addAll(list);
                            depositAdapter = new AccountBalanceAdapter(depositlist, mcontext,1);
                            // Scroll position is saved and restored around setAdapter, since
                            // attaching a new adapter would otherwise move the list back to the
                            // top.
                            Parcelable scrollState = recycle_deposit_list.getLayoutManager().onSaveInstanceState();
                            recycle_deposit_list.setAdapter(depositAdapter);
                            recycle_deposit_list.getLayoutManager().onRestoreInstanceState(scrollState);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called from doInBackground, so PageIndex holds depositIndex as it is when the worker thread
     * runs.
     */
    public JSONObject getDepositParameters(){
        JSONObject p = new JSONObject();
        try {
            p.put("DeviceId", us.loadSavedPreferences_string(us.device_id, mcontext));
            p.put("UserProfileId", us.loadSavedPreferences_string(us.userProfileId, mcontext));
            p.put("PageIndex",depositIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("doctor list json", p.toString());
        return p;
    }

    class GetPlanListHandler extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            new Progressdialog().loader(mcontext, AppConstants.load_msg);
        }

        @Override
        protected String doInBackground(String... arg0) {
            String res = null;
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("json", getMyPlanParameters().toString()));
                res = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.PatientApi + AppConstants.ShowsMyPlan, AppConstants.Method_type, nameValuePairs,mcontext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }


        protected void onPostExecute(String res) {
            new Progressdialog().unloader(mcontext);
            ((ProgressWheel)findViewById(R.id.progress_my_plan)).setVisibility(View.GONE);
            p_loading = false;

            if (res!= null) {
                try {
                    System.out.println("Response = " + res);
                    if(new Utility().GetStatus(mcontext, res).equalsIgnoreCase("1")){
                        // Plan items use MyPlanParser but share the AccountBalanceEntity type with
                        // deposits.
                        ArrayList<AccountBalanceEntity> list = new MyPlanParser().parseJson(res);
                        if(list!= null && list.size()>0){
                            myplanlist.addAll(list);
                            // The plan adapter is reused and handed the grown list, rather than
                            // recreated as the deposit adapter is.
                            patPlanAdapter.updateReceiptsList(myplanlist);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // the wallet balance is fetched only once after each resume
            if(loadWallet){
                new WalletBalanceAsyncTask(mcontext,(AsyncWalletBalance)PatAccountBalance.this).execute();
                loadWallet = false;
            }
        }
    }

    /**
     * Plans are looked up by PatientId from the saved userId, whereas deposits use UserProfileId.
     */
    public JSONObject getMyPlanParameters(){
        JSONObject p = new JSONObject();
        try {
            p.put("DeviceId", us.loadSavedPreferences_string(us.device_id, mcontext));
            p.put("PatientId", us.loadSavedPreferences_string(us.userId, mcontext));
            p.put("PageIndex",planindex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("doctor list json", p.toString());
        return p;
    }

    /**
     * Callback from WalletBalanceAsyncTask; the result text is shown unchanged after a dollar
     * sign.
     */
    @Override
    public void WalletBalance(String result) {
        ((Button)findViewById(R.id.btn_balance)).setText("Balance : $"+result);
    }

    /**
     * Builds the plan-detail dialog from plan values already saved in preferences, with no network
     * call.
     */
    void DialogMsg(){
        final Dialog dialog = new Dialog(PatAccountBalance.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_plan_detail);
        ((TextView)dialog.findViewById(R.id.txt_plan_name)).setText(us.loadSavedPreferences_string(us.PLName,mcontext));
        ((TextView)dialog.findViewById(R.id.txt_initial_fee)).setText(us.loadSavedPreferences_string(us.InitFee,mcontext));
        ((TextView)dialog.findViewById(R.id.txt_activation_date)).setText(us.loadSavedPreferences_string(us.ActivationDate,mcontext));
        ((TextView)dialog.findViewById(R.id.txt_expiration_date)).setText(us.loadSavedPreferences_string(us.ExpirationDate,mcontext));
        ((TextView)dialog.findViewById(R.id.txt_visit_charges)).setText(us.loadSavedPreferences_string(us.VisitCharge,mcontext));
        ((TextView)dialog.findViewById(R.id.txt_monthly_charges)).setText(us.loadSavedPreferences_string(us.MonthlyCharge,mcontext));
        ((TextView)dialog.findViewById(R.id.txt_commitment_period)).setText(us.loadSavedPreferences_string(us.Duration,mcontext)+"Month");
        ((TextView)dialog.findViewById(R.id.txt_email_charges)).setText(us.loadSavedPreferences_string(us.QuestionCharges, mcontext));
        ((Button)dialog.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // A transparent window background lets the layout's own shape show through.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        int width = manager.getDefaultDisplay().getWidth();
        // Dialog width is the display width minus 50 pixels, e.g. 1030 on a 1080-pixel-wide
        // screen.
        lp.width = width - 50;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialog.show();
    }


}
