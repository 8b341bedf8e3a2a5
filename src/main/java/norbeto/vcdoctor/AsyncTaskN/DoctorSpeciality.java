/*
 * Loads the doctor speciality list from the master API in the background while a loader is shown.
 * It then passes the raw response string to an AsyncResDocSpeciality listener on the UI thread,
 * without parsing it or checking its status.
 */
package norbeto.vcdoctor.AsyncTaskN;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.Progressdialog;
import norbeto.vcdoctor.interfaceN.AsyncResDocSpeciality;
import norbeto.vcdoctor.parser.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class DoctorSpeciality extends
		AsyncTask<String, Void, String> {

	public AsyncResDocSpeciality asyncResDocSpeciality = null;
	Context mContext ;

	public DoctorSpeciality(Context context, AsyncResDocSpeciality asyncResponse) {
		mContext = context;
		this.asyncResDocSpeciality = asyncResponse;
	}

	protected void onPreExecute() {
		super.onPreExecute();
		new Progressdialog().loader(mContext, AppConstants.load_msg);
	}


	/**
	 * The params are ignored because the task needs no input. Any exception is logged and result
	 * stays null.
	 */
	protected String doInBackground(String... params) {
		String result = null;
		try {

			// The speciality list request takes no parameters
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			 result = JSONParser
					.HttpRequestString(
							AppConstants.BASE_URL + AppConstants.MasterApi + AppConstants.GetSpecialityApi,
							AppConstants.Method_type, nameValuePairs, mContext);


		} catch (Exception e) {
			e.printStackTrace();

		}

		Log.e("speciality", "result:" + result);

		return result;
	}


	protected void onPostExecute(String result) {
		// The loader is dismissed before the listener runs. An exception thrown by the listener is
		// caught and logged here rather than leaving onPostExecute.
		new Progressdialog().unloader(mContext);
		// The listener also gets null when the request failed, so the caller learns of the failure.
		try {
			asyncResDocSpeciality.processDocSpeciality(result);
			System.out.println("Response = "+result);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
