/*
 * Fetches the OpenTok client id from the server on the IntentService worker thread and stores it
 * in preferences under AppConstants.OpenTokKey. On HTTP 200 the body is read whole, parsed as JSON
 * and Data.ClientId saved; any other status closes the body and throws IOException, which, like
 * parse and network errors, is only logged, so nothing is saved then. The HTTP client is shut down
 * after every request.
 */
package norbeto.vcdoctor.signalR;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.User_settings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class GetOpenTokKeyService extends IntentService {

    public GetOpenTokKeyService() {
        // IntentService uses this name for its worker thread.
        super("");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String link = AppConstants.BASE_URL + AppConstants.Commonapi +AppConstants.GetOpenTokSessionKey;
        Log.e("TAG", "onHandleIntent: " + link );
        String data = "";
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpGet httpGet = new HttpGet(link);
            HttpResponse httpResponse = httpClient.execute(httpGet);
            StatusLine statusLine = httpResponse.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            // Only exactly 200 counts as success; any other code, 204 included, takes the error
            // path.
            if (statusCode == 200) {
                HttpEntity httpEntity = httpResponse.getEntity();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // The whole body is buffered in memory and converted with the platform default
                // charset.
                httpEntity.writeTo(byteArrayOutputStream);
                data = byteArrayOutputStream.toString();
                byteArrayOutputStream.close();
                JSONObject jsonObject = new JSONObject(data);
                JSONObject jsonObject1 = jsonObject.getJSONObject("Data");
                Log.e("TAG", "onHandleIntent: " + data);
                User_settings user_settings = new User_settings();
                user_settings.savePreferences(AppConstants.OpenTokKey,jsonObject1.getString("ClientId"),GetOpenTokKeyService.this);
            } else {
                // Closing the content releases the connection before the exception leaves the
                // block.
                httpResponse.getEntity().getContent().close();
                throw new IOException(statusLine.getReasonPhrase());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
}
