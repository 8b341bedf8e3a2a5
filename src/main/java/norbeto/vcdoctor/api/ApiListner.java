/*
 * Receives an API call's outcome, either the response string or the exception, together with the
 * progress dialog.
 */
package norbeto.vcdoctor.api;

import android.app.ProgressDialog;

public interface ApiListner {

    void onSuccess(ProgressDialog progressDialog,String jsonString);
    void onFailure(ProgressDialog progressDialog,Exception exception);

}
