package norbeto.vcdoctor.AsyncTaskN;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.interfaceN.AsyncResponse;
import norbeto.vcdoctor.parser.JSONParser;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The charge entry look-ups ("payers", "billingCodes"): a GET of OrthoApi/apiName with the
 * attributes as the query string. Callers encode the values themselves (spaces as "%20"), so they
 * go into the URL as given. The raw body goes to the callback; nothing is shown meanwhile.
 */
public class ChargeEntryAsyncTask extends AsyncTask<String, Void, String> {

    private AsyncResponse asyncResponse;
    private HashMap<String, String> attributes;
    private String apiName;

    public ChargeEntryAsyncTask(Context context, AsyncResponse asyncResponse, HashMap<String, String> attributes, String apiName) {
        this.asyncResponse = asyncResponse;
        this.attributes = attributes;
        this.apiName = apiName;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        StringBuilder url = new StringBuilder(AppConstants.BASE_URL + AppConstants.OrthoApi + apiName);
        String separator = "?";
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            url.append(separator).append(attribute.getKey()).append("=").append(attribute.getValue());
            separator = "&";
        }
        Log.e("ChargeEntryAsyncTask", url.toString());
        HttpClient httpClient = JSONParser.client();
        try {
            HttpResponse response = httpClient.execute(new HttpGet(url.toString()));
            result = EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        asyncResponse.processFinish(result);
    }
}
