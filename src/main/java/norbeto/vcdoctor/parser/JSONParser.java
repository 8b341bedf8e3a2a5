package norbeto.vcdoctor.parser;

import android.content.Context;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.List;

/**
 * Blocking HTTP calls for the background tasks: posts a form (UTF-8) or a multipart body and
 * returns the response body as text. The method is always AppConstants.Method_type, "POST".
 */
public class JSONParser {

    public static String HttpRequestString(String url, String method, List<NameValuePair> params, Context context) throws IOException {
        return post(url, new UrlEncodedFormEntity(params, "UTF-8"));
    }

    public static String HttpRequestImage(String url, String method, MultipartEntity entity, Context context) throws IOException {
        return post(url, entity);
    }

    /** A client with the 20000 ms (50 * 400) timeouts the app's Volley requests use. */
    public static HttpClient client() {
        HttpClient httpClient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 50 * 400);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), 50 * 400);
        return httpClient;
    }

    private static String post(String url, HttpEntity entity) throws IOException {
        HttpClient httpClient = client();
        try {
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(entity);
            HttpResponse response = httpClient.execute(httpPost);
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
}
