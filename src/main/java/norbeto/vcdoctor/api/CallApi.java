/*
 * Sends form-encoded POST requests through Volley and reports each outcome to an ApiListner
 * together with a shared progress dialog. The public call overloads wrap a JSON object, or an
 * empty one, into a single "json" form field. They pass it to the private call, which checks
 * connectivity, builds the request and adds it to AppController's queue. uploadImage sends a file
 * with form fields as a multipart request on the Singelton queue. The progress dialog is created
 * once per instance and passed to every callback.
 */
package norbeto.vcdoctor.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.AppController;
import norbeto.vcdoctor.Utils.Utility;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CallApi {

    private static final String JSON = "json";
    private static final String TAG = "RequestUtility";
    private ProgressDialog progressDialog;
    Context context;
    Activity activity;


    /**
     * The dialog cannot be dismissed by the user, and the same activity is stored as both context
     * and activity.
     */
    public CallApi(Activity context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        this.context = context;
        this.activity = context;
    }

    /**
     * The JSON object is sent as text in the form field "json"; for example {"id":5} is sent as
     * json={"id":5}.
     */
    public void call(String tag, JSONObject param, ApiListner listner) {
        Map<String, String> params = new HashMap<>();
        params.put(JSON, param.toString());
        call(tag, params, listner);
    }

    /**
     * Sends the form field "json" with the value "{}" for requests that need no parameters.
     */
    public void call(String tag, ApiListner listner) {
        Map<String, String> params = new HashMap<>();
        params.put(JSON, new JSONObject().toString());
        call(tag, params, listner);
    }


    /**
     * With no connection, only a network-error toast is shown and neither listener method is
     * called. Otherwise Volley's callback forwards the response string or the VolleyError to the
     * listener.
     */
    private void call(final String tag, final Map<String, String> param, final ApiListner listner) {
        Log.i(TAG, "URL: " + tag);
        Log.i(TAG, "PARAM: " + param);


        if (Utility.isConnectingToInternet(context)) {
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    tag, new Response.Listener<String>() {

                @Override
                public void onResponse(String jsonString) {
                    Log.i(TAG, "onResponse: " + jsonString);
                    listner.onSuccess(progressDialog, jsonString);

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    listner.onFailure(progressDialog, error);
                }
            }) {

                // Volley reads getParams to build the body of a POST, so the map's entries are
                // sent form-encoded.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return param;
                };

            };
            // Each attempt times out after 5000 ms, with Volley's default retry count and backoff
            // multiplier.
            DefaultRetryPolicy policy = new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            strReq.setRetryPolicy(policy);

            // Disabling Cache
            strReq.setShouldCache(false);

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq,AppConstants.tag_string_req);

        } else {
            Utility.showToast(context, AppConstants.net_error);
        }




    }

        /**
         * Shows the progress dialog, then uploads the file at filePath together with the form
         * fields; the listener receives the dialog along with the result. The path is wrapped in a
         * File without a check that the file exists.
         */
        private void uploadImage(String yourURL, String filePath, final Map<String, String> param, final ApiListner listner) {

            progressDialog.show();
            Log.i(TAG, "URL: " + yourURL);
            Log.i(TAG, "PARAM: " + param);

            MultipartRequest multipartRequest = new MultipartRequest(
                    yourURL,
                    new File(filePath),
                    param,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String jsonString) {
                            Log.i(TAG, "onResponse: " + jsonString);
                            listner.onSuccess(progressDialog, jsonString);

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            listner.onFailure(progressDialog, error);
                        }
                    }){
            };

            DefaultRetryPolicy policy = new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            multipartRequest.setRetryPolicy(policy);
            // This request is added to the queue obtained from Singelton, not AppController's.
            Singelton.getInstance(context).getRequestQueue().add(multipartRequest);
        }
}
