/*
 * Uploads a new physician image as a multipart POST and, on success, stores the server's thumbnail
 * path in user preferences. The constructor keeps the request JSON and a file path, doInBackground
 * sends them as the json and userfile parts, and onPostExecute reads the reply. Nothing is
 * returned to a caller; the outcome shows only as a toast and the saved preference.
 */
package norbeto.vcdoctor.AsyncTaskN;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.Progressdialog;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.parser.JSONParser;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateImageAsyncTask extends AsyncTask<String, Void, String> {
    Context mContext;
    JSONObject jsonObject;
    String image_path;
    /**
     * Used in onPostExecute to write the returned image path under the tumbImagePath key.
     */
    User_settings us = new User_settings();

    public UpdateImageAsyncTask(Context context, JSONObject reqObj, String filepath) {
        this.mContext = context;
        this.jsonObject = reqObj;
        this.image_path = filepath;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        new Progressdialog().loader(mContext, "Uploading image. please wait....");
    }

    @Override
    protected String doInBackground(String... arg0) {
        String result = null;
        try {


            System.out.println("img parms = "+jsonObject.toString());
            MultipartEntity reqEntity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE);
            reqEntity.addPart("json", new StringBody(jsonObject.toString(), Charset.forName("UTF-8")));
            // FileBody reads the file only when the entity is written, so the file at image_path
            // must still exist when the request is sent.
            reqEntity.addPart("userfile", new FileBody(new File(image_path)));
            result = JSONParser.HttpRequestImage(AppConstants.BASE_URL + AppConstants.PhysicianApi + "UpdatePhysicianImage", AppConstants.Method_type, reqEntity, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("update", "result:" + result);
        return result;
    }

    @Override
    protected void onPostExecute(final String response) {
        new Progressdialog().unloader(mContext);
        // A null response, meaning the upload threw, only closes the loader: there is no toast and
        // no temp-image cleanup.
        if (response != null) {
            try {
                System.out.println("Response = " + response);
                String status = new Utility().GetStatus(mContext, response);

                if (status.equalsIgnoreCase("1")) {
                    JSONObject object = new JSONObject(response);

                    if (object.has("Message")) {
                        Utility.showToast(mContext, object.getString("Message"));
                    }
                    if (object.has("Data")) {
                       JSONArray arr = object.getJSONArray("Data");
                        // Only the first element of the Data array is kept; an empty array throws
                        // JSONException, which also skips the temp-image deletion below.
                        us.savePreferences(us.tumbImagePath,arr.getString(0), mContext);
                    }

                }
                // Runs for any non-null reply that was handled without an exception, whatever its
                // status.
                new Utility().deleteSmallSizeTempImage(mContext);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
}
