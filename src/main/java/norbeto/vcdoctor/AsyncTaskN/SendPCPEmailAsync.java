package norbeto.vcdoctor.AsyncTaskN;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.Progressdialog;
import norbeto.vcdoctor.interfaceN.AsyncResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

// asynctask to request the PDF of the patient's PCP details by e-mail
public class SendPCPEmailAsync extends AsyncTask<String, Void, String> {
    /**
     * Asks the server to e-mail a PDF of the patient's PCP details with a plain GET, bypassing the
     * JSONParser helper the other tasks use.
     */
    Context mContext;
    private AsyncResponse delegate = null;
    private String parameters = "";

    // constructor to get the parameter value to the local variable
    public SendPCPEmailAsync(Context context, String params, AsyncResponse responsedelegate) {
        this.mContext = context;
        this.parameters = params;
        this.delegate = responsedelegate;
    }

    // can use UI thread here
    protected void onPreExecute() {
        super.onPreExecute();
        new Progressdialog().loader(mContext, "");
    }

    // automatically done on worker thread (separate from UI thread)
    @Override
    protected String doInBackground(String... arg0) {
        String result = null;
        try {
            List<NameValuePair> param = new ArrayList<NameValuePair>();

            // The caller's parameters are appended raw as the query string, so they must already
            // be in "key=value&key=value" form.
            String timeZone = AppConstants.SU_BASE_URL + "/MyPcpApi/" + AppConstants.SendPDFofMyPCP + "?" + parameters;
            // Only spaces are escaped; for example "name=John Smith" becomes "name=John%20Smith",
            // while other reserved characters pass through unchanged.
            timeZone = timeZone.replace(" ", "%20");

            Log.e("UpdatePatientHistory", "" + timeZone);
            /* Calling of HttpRequest method to get data */
            HttpClient httpClient = new DefaultHttpClient();
            ByteArrayOutputStream out;

            try {
                HttpResponse response = httpClient.execute(new HttpGet(timeZone));
                StatusLine statusLine = response.getStatusLine();
                // Only status 200 yields a body; any other status closes the entity stream so the
                // connection can be released, then throws.
                if (statusLine.getStatusCode() == 200) {
                    out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    result = out.toString();
                } else {
                    response.getEntity().getContent().close();
                    // This IOException is logged by the inner catch, so a non-200 reply
                    // leaves result null.
                    throw new IOException(statusLine.getReasonPhrase());
                }

            } catch (IOException e) {
                Log.e("SendPCPEmailAsync", "PCP e-mail request failed", e);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null on any failure, in which case the delegate is called with null.
        return result;
    }

    // can use UI thread here
    protected void onPostExecute(final String response) {
        new Progressdialog().unloader(mContext);
        if (response != null) {
            try {
                Log.e("TAG", "onPostExecute: " + response);
                delegate.processFinish(response);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            delegate.processFinish(null);
        }

    }
}
