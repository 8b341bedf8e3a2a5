/*
 * Searches diagnosis codes by the text typed into a field and lists the matches. Each text change
 * cancels any unfinished search task, builds a new ChargeEntryAsyncTask through
 * callPayerIdSerchApi, clears the list and executes the task. The callback strips the escaping
 * from the response, parses it with Gson and refills the shared codeList that the adapter
 * displays. The watcher and the builder share the task field, so the builder must run before
 * execute is called on it.
 */
package norbeto.vcdoctor.doctor.chargeentry;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;

import norbeto.vcdoctor.AsyncTaskN.ChargeEntryAsyncTask;
import norbeto.vcdoctor.R;
import norbeto.vcdoctor.adapter.DocDiagnosisCodeSearchAdatper;
import norbeto.vcdoctor.entity.chargeentry.SearchDiagnosisCodeModel;
import norbeto.vcdoctor.interfaceN.AsyncResponse;

import java.util.ArrayList;
import java.util.HashMap;

public class DocSearchDiagnosisCodeActivity extends AppCompatActivity implements View.OnClickListener {

    Activity mActivity;
    ProgressBar progress_payerid;
    EditText ed_search_code;
    private static final String TAG = "DiagnosisCode";
    RecyclerView recycler_d_code;
    DocDiagnosisCodeSearchAdatper adaper;
    /**
     * The same list instance is handed to the adapter and is cleared and refilled in place, never
     * replaced, so the adapter always sees the current results.
     */
    ArrayList<SearchDiagnosisCodeModel.DiagnosisCode> codeList;
    ChargeEntryAsyncTask chargeEntryAsyncTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvitity_doc_search_diagnosis_code);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Diagnosis code");
        }
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mActivity = this;
        initViews();
        // This only builds a task with an empty search string and does not execute it, so no
        // request goes out until the field gets text.
        callPayerIdSerchApi("");
    }


    private void initViews() {
        progress_payerid = findViewById(R.id.progress_payerid);
        ed_search_code = findViewById(R.id.ed_search_code);
        ed_search_code.addTextChangedListener(textWatcher);
        recycler_d_code = findViewById(R.id.recycler_d_code);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recycler_d_code.setHasFixedSize(true);
        recycler_d_code.setLayoutManager(layoutManager);
        codeList = new ArrayList<>();

        adaper = new DocDiagnosisCodeSearchAdatper(codeList, this);
        recycler_d_code.setAdapter(adaper);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {

    }

    // Builds the search task; the caller is responsible for executing it.
    private void callPayerIdSerchApi(String serch) {
        // Spaces are encoded by hand, so "E11 9" becomes "E11%209". The trim below then finds no
        // inner spaces left to touch.
        serch = serch.replace(" ", "%20");

        HashMap<String, String> attribute = new HashMap<>();
        // Every request asks for page 1 with a page size of 20, so at most the first 20 matches
        // reach the list.
        attribute.put("Pageindex", "1");
        attribute.put("PageSize", "20");
        attribute.put("searchstring", serch.trim());
        attribute.put("Codetype", "ICD10DIG");

        chargeEntryAsyncTask = new ChargeEntryAsyncTask(mActivity, new AsyncResponse() {
            @Override
            public void processFinish(String output) {
                // The spinner is hidden before parsing, so it goes away even when parsing throws.
                progress_payerid.setVisibility(View.GONE);

                try {
                    // The response arrives as an escaped, quoted JSON string
                    String o2 = output.replace("\\", "");
                    // Only a body with a quote at both ends is unwrapped. substring(1, length)
                    // drops the first character and the next line drops the last, so a quoted abc
                    // yields abc.
                    if (o2.startsWith("\"") && o2.endsWith("\"")) {
                        String res = o2.substring(1, o2.length());
                        o2 = res.substring(0, res.length() - 1);
                    }
                    Log.e(TAG, "processFinish: " + o2);

                    Gson gson = new Gson();
                    SearchDiagnosisCodeModel diagnosisCodeModel = gson.fromJson(o2, SearchDiagnosisCodeModel.class);

                    // A null model or a null or empty list leaves codeList untouched. Because the
                    // watcher clears the list before executing, such a result shows an empty list.
                    if (diagnosisCodeModel != null && diagnosisCodeModel.getList() != null && diagnosisCodeModel.getList().size() > 0) {
                        Log.e(TAG, "Size: " + diagnosisCodeModel.getList().size());
                        codeList.clear();
                        codeList.addAll(diagnosisCodeModel.getList());
                        adaper.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // Any parse failure ends here with a short toast, and the list keeps whatever
                    // it held.
                    e.printStackTrace();
                    Toast.makeText(mActivity, "Unable to load diagnosis codes", Toast.LENGTH_SHORT).show();
                }
            }
        }, attribute, "billingCodes");
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.e(TAG, "onTextChanged: " + s.toString());
            if (s.toString().length() > 0) {
                // A previous task that has not finished is cancelled before a new one replaces it
                // in the shared field.
                if (chargeEntryAsyncTask != null) {
                    if (chargeEntryAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                        chargeEntryAsyncTask.cancel(true);
                    }
                }

                progress_payerid.setVisibility(View.VISIBLE);
                // This call must come before execute, because it assigns the fresh task to
                // chargeEntryAsyncTask. An AsyncTask can run only once, so each text change needs
                // a new instance.
                callPayerIdSerchApi(s.toString().trim());
                // Old results are cleared while the new request is in flight, so stale matches are
                // not shown for the new text.
                codeList.clear();
                adaper.notifyDataSetChanged();
                chargeEntryAsyncTask.execute();
            } else {
                // Clearing the field cancels any unfinished task, hides the spinner, leaves the
                // previous results in place, and starts no request.
                if (chargeEntryAsyncTask != null && chargeEntryAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                    chargeEntryAsyncTask.cancel(true);
                }
                // The spinner is hidden here because no request will follow to hide it in the
                // callback.
                progress_payerid.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
