/*
 * Lists a doctor's patients fetched from the server and filters them by name as the user types in
 * a search field. onCreate wires the list and the search view, then starts GePatientListHandler.
 * That task posts the request built by getPatientListParameters and, on success, parses the "Data"
 * array into mEntries and attaches a new adapter. Each query change runs filter over mEntries and
 * swaps in a fresh adapter holding the matches. mAdapter and mEntries are public static, so they
 * are shared by all instances and reachable from other classes, and getBlockListParameters builds
 * the block/unblock request body for one patient.
 */
package norbeto.vcdoctor.doctor;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.daimajia.swipe.util.Attributes;

import norbeto.vcdoctor.BaseActivityApp;
import norbeto.vcdoctor.R;
import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.DividerItemDecoration;
import norbeto.vcdoctor.Utils.ProgressWheel;
import norbeto.vcdoctor.Utils.Progressdialog;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.adapter.MyPatientAdapter;
import norbeto.vcdoctor.entity.DocMyPatientEntity;
import norbeto.vcdoctor.parser.JSONParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocMyPatient extends BaseActivityApp {
	RecyclerView recycle_patient_list;
	LinearLayoutManager mLayoutManager;
	Activity mcontext;
	User_settings user_settings = new User_settings();
	/**
	 * The shown code never changes this, so each request asks for page 1 and shows the loader
	 * dialog.
	 */
	int pageindex = 1;
	private boolean loading = true;
	int pastVisiblesItems, visibleItemCount, totalItemCount;
	/**
	 * Replaced on every response that has patients and on every query change.
	 */
	public static MyPatientAdapter mAdapter;
	public static ArrayList<DocMyPatientEntity> mEntries;
	SearchView searchView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_doc_my_patient);
		/*menu bar header set*/
		super.load_menu_bar(this, this, "My Patients");

		mcontext = this;
		mEntries = new ArrayList<DocMyPatientEntity>();
		recycle_patient_list = (RecyclerView) findViewById(R.id.recycle_patient_list);
		mLayoutManager = new LinearLayoutManager(mcontext);
		recycle_patient_list.setLayoutManager(mLayoutManager);
		recycle_patient_list.addItemDecoration(new DividerItemDecoration(
				mcontext, 1));

		searchView = (SearchView) findViewById(R.id.searchView);
		searchView.setQueryHint("Doctor Name");

		try {
			// Looks up the platform's internal query text view by name. Any failure, such as that
			// view not being found, falls into the catch below so the screen still loads.
			int identifier = searchView.getContext().getResources()
					.getIdentifier("android:id/search_src_text", null, null);
			TextView textView = (TextView) searchView.findViewById(identifier);
			textView.setTextColor(getResources().getColor(R.color.black));

			Field f;

			// reset the cursor drawable of the search text field through reflection
			f = TextView.class.getDeclaredField("mCursorDrawableRes");
			f.setAccessible(true);
			f.set(textView, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			// Returning false leaves submit to the SearchView's default handling; filtering
			// happens only on text changes.
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			public boolean onQueryTextChange(String newText) {
				// Always filters the full list, not the previous matches, so deleting characters
				// widens the results again.
				ArrayList<DocMyPatientEntity> filteredList = filter(mEntries,
						newText);
				mAdapter = new MyPatientAdapter(filteredList, mcontext);
				mAdapter.setMode(Attributes.Mode.Single);
				recycle_patient_list.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				return true;
			}
		});

		if (Utility.isConnectingToInternet(mcontext)) {
			// patient list
			new GePatientListHandler().execute();
		} else {
			Utility.showToast(mcontext, AppConstants.net_error);
		}
	}

	public JSONObject getPatientListParameters() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("DoctorId", user_settings.loadSavedPreferences_string(
					user_settings.userProfileId, mcontext));
			// PatientName is sent empty, so the server is not asked to filter by name; name
			// filtering happens only locally in filter.
			jsonObject.put("pageSize", 10);
			jsonObject.put("DeviceId", user_settings.loadSavedPreferences_string(
					user_settings.device_id, mcontext));
			jsonObject.put("PatientName", "");
			jsonObject.put("pageCount", 10);
			jsonObject.put("pageIndex", pageindex);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("doctor list json", jsonObject.toString());
		return jsonObject;
	}

	// patient list handler call service
	class GePatientListHandler extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Since pageindex stays 1 in this class, the loader dialog is shown for every request.
			if (pageindex <= 1) {
				new Progressdialog().loader(mcontext, AppConstants.load_msg);
			}
		}

		protected String doInBackground(String... params) {
			String result = null;
			try {
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("json",
						getPatientListParameters().toString()));
				result = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.PhysicianApi
						+ AppConstants.GetPatientList, AppConstants.Method_type, parameters,
						mcontext);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.e("patient list ", "result:" + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			new Progressdialog().unloader(mcontext);
			((ProgressWheel) findViewById(R.id.progress_wheel)).setVisibility(View.GONE);
			if (result != null) {
				try {
					System.out.println("Response = " + result);
					String status = new Utility().GetStatus(mcontext, result);
					if (status.equalsIgnoreCase("1")) {
						mEntries.clear();
						// Replaces the static list with the parsed one, so later searches filter
						// only this response.
						mEntries = parsePatientJson(result);

						// An empty response leaves the previously attached adapter on screen.
						if (mEntries != null && mEntries.size() > 0) {
							mAdapter = new MyPatientAdapter(mEntries, mcontext);
							mAdapter.setMode(Attributes.Mode.Single);
							recycle_patient_list.setAdapter(mAdapter);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// parses the patient list response
	public ArrayList<DocMyPatientEntity> parsePatientJson(String result)
			throws JSONException {
		// This local list shadows the static field of the same name.
		ArrayList<DocMyPatientEntity> mEntries = null;
		if (result != null) {
			mEntries = new ArrayList<DocMyPatientEntity>();
			JSONObject main = new JSONObject(result);
			JSONArray res = main.getJSONArray("Data");
			for (int i = 0; i < res.length(); i++) {
				JSONObject jsonObject = res.getJSONObject(i);
				DocMyPatientEntity mEntry = new DocMyPatientEntity();
				// FirstName is required and throws if missing; a missing LastName becomes "",
				// giving "Ann " with a trailing space.
				mEntry.setName(jsonObject.getString("FirstName") + " "
						+ jsonObject.optString("LastName"));
				mEntry.setTumbImagePath(jsonObject.getString("TumbImagePath"));
				mEntry.setUserProfileId(jsonObject.getString("UserProfileId"));
				// Boolean.parseBoolean ignores case, so "true" or "TRUE" block the patient and any
				// other text does not.
				mEntry.setIsblocked(Boolean.parseBoolean(jsonObject.getString("isblocked")));
				mEntry.setPatientId(jsonObject.optString("patientId"));
				mEntries.add(mEntry);
			}
		}
		return mEntries;
	}

	private ArrayList<DocMyPatientEntity> filter(
			List<DocMyPatientEntity> models, String query) {
		// Lowercases both sides so matching ignores case; an empty query matches every patient,
		// because contains("") is true.
		query = query.toLowerCase();

		final ArrayList<DocMyPatientEntity> filteredModelList = new ArrayList<DocMyPatientEntity>();
		for (DocMyPatientEntity model : models) {
			final String text = model.getName().toLowerCase();
			if (text.contains(query)) {
				filteredModelList.add(model);
			}
			Log.i("result", query + " == " + text);
		}
		return filteredModelList;
	}

	// block/unblock request parameters
	public static JSONObject getBlockListParameters(Context mContext,
			String userProfileId) {
		JSONObject jsonObject = new JSONObject();
		try {

			jsonObject.put(
					"DoctorUserId",
					new User_settings().loadSavedPreferences_string(
							new User_settings().userProfileId, mContext));
			jsonObject.put("PatientUserId", userProfileId);
			jsonObject.put(
					"DeviceId",
					new User_settings().loadSavedPreferences_string(
							new User_settings().device_id, mContext));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("blockPatient json", jsonObject.toString());
		return jsonObject;
	}

}
