/*
 * Shows a list of practices with amounts in a vertical RecyclerView. onCreate starts
 * getPracticeList and then prepares the list. The task posts the saved user profile id built by
 * getParams_2 and logs the response. Its onPostExecute then parses a fixed JSON string with Gson
 * into SelectPracticeEntity and hands the Data items to PatSelectPracticeAdapter.
 */
package norbeto.vcdoctor.patient;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.google.gson.Gson;

import norbeto.vcdoctor.BaseActivityApp;
import norbeto.vcdoctor.R;
import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.DividerItemDecoration;
import norbeto.vcdoctor.Utils.Progressdialog;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.adapter.PatSelectPracticeAdapter;
import norbeto.vcdoctor.entity.SelectPracticeEntity;
import norbeto.vcdoctor.parser.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PatSelectPractice extends BaseActivityApp {
    Activity mcontext;
    RecyclerView rview_list;
    SelectPracticeEntity selectPracticeEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pat_select_practice);
        super.load_menu_bar(this, this, "Select Practice");
        mcontext = this;
        // The task is started before init, but onPostExecute runs on the UI thread only after
        // onCreate returns, so rview_list is already set when the adapter is attached.
        if (Utility.isConnectingToInternet(mcontext)) {
            new getPracticeList().execute();
        } else {
            Utility.showToast(mcontext, AppConstants.net_error);
        }
        init();
    }

    private void init() {
        rview_list = (RecyclerView) findViewById(R.id.rview_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mcontext);
        rview_list.setLayoutManager(layoutManager);

        // A divider is drawn between rows of the vertical list.
        rview_list.addItemDecoration(new DividerItemDecoration(mcontext, LinearLayoutManager.VERTICAL));


    }

    /**
     * Performs the network request off the UI thread and fills the list afterwards. The list
     * appears even when the request fails or there is no usable response, because the response is
     * only logged.
     */
    private class getPracticeList extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            new Progressdialog().loader(PatSelectPractice.this, AppConstants.load_msg);
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("json", getParams_2().toString()));
                // The request goes to the slot-availability endpoint with only the user profile
                // id.
                result = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.AppointmentApi + AppConstants.SlotAvailable, AppConstants.Method_type, nameValuePairs, mcontext);

            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("patient list ", "result:" + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            new Progressdialog().unloader(PatSelectPractice.this);
            Log.i("AvailableSlotsreponse", String.valueOf(result));

            // The list is filled from fixed sample data, not from the response
            selectPracticeEntity = new Gson().fromJson("{\n" +
                    "  \"Status\": 1,\n" +
                    "  \"Message\": \"Success!!!\",\n" +
                    "  \"Data\": [\n" +
                    "    {\n" +
                    "      \"Practicename\": \"p1\",\n" +
                    "      \"Amount\": \"$100\"\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"Practicename\": \"p2\",\n" +
                    "      \"Amount\": \"$140\"\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"Practicename\": \"p3\",\n" +
                    "      \"Amount\": \"$80\"\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"Practicename\": \"p4\",\n" +
                    "      \"Amount\": \"$250\"\n" +
                    "    }\n" +
                    "  ]\n" +
                    "}", SelectPracticeEntity.class);

            // Four rows are shown, one per element of Data, each carrying its Practicename and
            // Amount strings such as "p1" and "$100".
            PatSelectPracticeAdapter patSelectPracticeAdapter = new PatSelectPracticeAdapter(selectPracticeEntity.getData(), cntxt);
            rview_list.setAdapter(patSelectPracticeAdapter);
        }
    }

    /**
     * Builds the request body holding only the saved user profile id; a JSONException is logged,
     * and the object is returned as built so far.
     */
    public JSONObject getParams_2() {
        JSONObject obj = new JSONObject();
        try {
            User_settings user_settings = new User_settings();
            obj.put("UserProfileId", user_settings.loadSavedPreferences_string(user_settings.userProfileId, mcontext));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("getParams json", obj.toString());
        return obj;
    }
}
