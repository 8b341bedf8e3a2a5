package norbeto.vcdoctor.AsyncTaskN;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.Progressdialog;
import norbeto.vcdoctor.interfaceN.AsyncResponse;
import norbeto.vcdoctor.parser.JSONParser;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Uploads a patient document as a multipart request with the JSON parameters in the "json" part
 * and the file in the "PatientDocument" part, then hands the raw response to the delegate.
 */
public class PatUploadProfileDocAsync extends AsyncTask<String, Void, String> {
    Context mContext;
    private AsyncResponse delegate = null;
    private String parameters = "", docPath;

    public PatUploadProfileDocAsync(Context context, String params, String path, AsyncResponse responsedelegate) {
        this.mContext = context;
        this.parameters = params;
        this.delegate = responsedelegate;
        this.docPath = path;


    }

    // can use UI thread here
    protected void onPreExecute() {
        super.onPreExecute();
        // The loader shown here is closed in onPostExecute, so every path through doInBackground
        // must return rather than hang.
        new Progressdialog().loader(mContext, "");
    }

    // automatically done on worker thread (separate from UI thread)
    @Override
    protected String doInBackground(String... arg0) {
        String result = null;
        try {
        /* Add post parameters on json key + parameters
            to pass necessary parameters in RequestString */

            MultipartEntity reqEntity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE);

            reqEntity.addPart("json", new StringBody(parameters, Charset.forName("UTF-8")));
            // The file is read only when the entity is written during the request, so a path that
            // does not exist fails inside the call, is caught below, and leads to a null result.
            reqEntity.addPart("PatientDocument",new FileBody(new File(docPath)));

            Log.e("TAG", "doInBackground: "+parameters+" =\n =  "+docPath );
            /* Calling of HttpRequest method to get data */
            result = JSONParser.HttpRequestImage(AppConstants.BASE_URL+AppConstants.AccountApi+AppConstants.UploadDocuements,AppConstants.Method_type, reqEntity,mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null here means the request failed or threw; onPostExecute then passes null to the
        // delegate.
        return result;
    }

    // can use UI thread here
    protected void onPostExecute(final String response) {
        new Progressdialog().unloader(mContext);
        // A null response reaches the delegate as null; an exception thrown by the delegate for a
        // non-null response is caught and printed, not passed on.
        if (response != null) {
            try {
                Log.e("TAG", "onPostExecute: "+response );
                delegate.processFinish(response);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            delegate.processFinish(null);
        }

    }

}
