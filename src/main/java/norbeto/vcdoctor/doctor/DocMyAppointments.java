/*
 * Shows a doctor's appointments as a paged list, filtered by doctor name, an optional from/to date
 * range and a status picked in a spinner. onCreate wires the views, presets the spinner from the
 * "status" intent extra and fetches page 1. A scroll listener then asks for the next page once the
 * last row comes into view. Focusing a date field opens a picker that writes the chosen date back
 * into the field named by date_type. The search button copies and validates the dates, then
 * restarts at page 1. GetAppointmentList builds its JSON request from the current fields and
 * pageindex, and on success it replaces or extends mEntries.
 */
package norbeto.vcdoctor.doctor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import norbeto.vcdoctor.BaseActivityApp;
import norbeto.vcdoctor.R;
import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.DividerItemDecoration;
import norbeto.vcdoctor.Utils.ProgressWheel;
import norbeto.vcdoctor.Utils.Progressdialog;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.adapter.MyDocAppointmentsAdapter;
import norbeto.vcdoctor.entity.MyAppointmentsEntity;
import norbeto.vcdoctor.parser.JSONParser;
import norbeto.vcdoctor.parser.MyDocAppointmentParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance handles clicks on the search image and focus changes on both date fields.
 */
public class DocMyAppointments extends BaseActivityApp implements
		android.view.View.OnClickListener, View.OnFocusChangeListener {
	RecyclerView recycle_doc_my_appoint_list;
	LinearLayoutManager mLayoutManager;
	ImageView img_search_doctor;
	/**
	 * Passed to showDialog and matched again in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 0;// select date

	Activity mcontext;
	/**
	 * 0 targets the From field and 1 the To field; onFocusChange sets it before the picker opens
	 * and updateDisplay reads it.
	 */
	int date_type = 0;// from selected or to selected
	TextView txt_from_date, txt_to_date;
	Spinner sp_doctor;

	/**
	 * Before the picker opens these hold today's date with a zero-based month; after onDateSet the
	 * month is one-based for display.
	 */
	int pYear;
	int pMonth;
	int pDay;
	User_settings user_settings = new User_settings();
	/**
	 * Starts at 1, is raised by one for each scroll-triggered fetch and is reset to 1 by a search.
	 */
	int pageindex = 1;
	private boolean loading = true;
	int pastVisiblesItems, visibleItemCount, totalItemCount;
	List<String> appoint_status_list;

	MyDocAppointmentsAdapter mAdapter;
	ArrayList<MyAppointmentsEntity> mEntries;
	/**
	 * Stay empty until the search button runs getData, so the fetch from onCreate sends no date
	 * range.
	 */
	String fromDate = "", toDate = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_doc_my_appointments);
		/*menu bar header set*/
		super.load_menu_bar(this, this, "My Appointments");

		mcontext = this;
		txt_from_date=(EditText) findViewById(R.id.txt_from_date);
		txt_to_date=(EditText) findViewById(R.id.txt_to_date);
		mEntries = new ArrayList<MyAppointmentsEntity>();
		img_search_doctor = (ImageView) findViewById(R.id.img_search_doctor);
		img_search_doctor.setOnClickListener(this);

		recycle_doc_my_appoint_list = (RecyclerView) findViewById(R.id.recycle_doc_my_appoint_list);
		mLayoutManager = new LinearLayoutManager(mcontext);
		recycle_doc_my_appoint_list.setLayoutManager(mLayoutManager);
		recycle_doc_my_appoint_list.addItemDecoration(new DividerItemDecoration(
				mcontext, 1));
		// Not attached to the RecyclerView here; rows appear only once onPostExecute installs a
		// new adapter for page 1.
		mAdapter = new MyDocAppointmentsAdapter(mEntries, mcontext);

		// select date from/To
		((EditText) findViewById(R.id.txt_from_date)).setOnFocusChangeListener(this);
		((EditText) findViewById(R.id.txt_to_date)).setOnFocusChangeListener(this);
		sp_doctor=(Spinner) findViewById(R.id.sp_doctor);

		// "Accept" selects spinner position 5, and "" or "ALL" select position 0; any other value
		// keeps the spinner's default position.
		if (getIntent().getStringExtra("status").equalsIgnoreCase("Accept")) {
			sp_doctor.setSelection(5);
		} else if (getIntent().getStringExtra("status").equalsIgnoreCase("")) {
			sp_doctor.setSelection(0);
		}
		else if (getIntent().getStringExtra("status").equalsIgnoreCase("ALL")) 
		{
			sp_doctor.setSelection(0);
		}

		// Built before the first fetch, whose request reads it; the spinner position must stay a
		// valid index into it.
		appoint_status_list = new ArrayList<String>(Arrays.asList(cntxt
				.getResources().getStringArray(
						R.array.appointment_status_list_key)));
		// pageindex is still 1 here, so this first request shows the blocking loader dialog.
		if (Utility.isConnectingToInternet(mcontext)) {
			// appointment list
			new GetAppointmentList().execute();
		} else {
			Utility.showToast(mcontext, AppConstants.net_error);
		}

		// Pagination for dynamic loading
		if (recycle_doc_my_appoint_list.getLayoutManager() instanceof LinearLayoutManager) {

			recycle_doc_my_appoint_list
					.addOnScrollListener(new RecyclerView.OnScrollListener() {
						@Override
						public void onScrolled(RecyclerView recyclerView,
								int dx, int dy) {

							if (dy > 0) // check for scroll down
							{
								visibleItemCount = mLayoutManager
										.getChildCount();
								totalItemCount = mLayoutManager.getItemCount();
								pastVisiblesItems = mLayoutManager
										.findFirstVisibleItemPosition();

								// Cleared while a page request runs and after an empty page, so
								// only one request is in flight and no pages past the end are fetched.
								if (loading) {
									// Example: with 5 rows on screen, the first visible at
									// position 15 and 20 in total, 5 + 15 >= 20 triggers the next
									// page.
									if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
										// Do pagination.. i.e. fetch new data
										if (Utility
												.isConnectingToInternet(mcontext)) {
											// Raised before execute so that the request built in
											// the background asks for the next page.
											pageindex = pageindex + 1;
											((ProgressWheel) findViewById(R.id.progress_wheel))
													.setVisibility(View.VISIBLE);
											loading = false;
											// network call
											new GetAppointmentList().execute();
										} else {
											Utility.showToast(mcontext,
													AppConstants.net_error);
										}
									}
								}
							}
						}
					});
		}

	}

	// shows the date picker for the selected date field
	public void selectdob() {
		// The picker opens on today's date.
		Calendar cal = Calendar.getInstance();
		pYear = cal.get(Calendar.YEAR);
		pMonth = cal.get(Calendar.MONTH);
		pDay = cal.get(Calendar.DAY_OF_MONTH);

		showDialog(DATE_DIALOG_ID); // date dialoge

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// showDialog calls this only the first time for an id and reuses that dialog
			// afterwards; pMonth is still zero-based here, as DatePickerDialog expects.
			return new DatePickerDialog(this, myDateListener, pYear, pMonth,
					pDay);
		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			pYear = year;
			// The picker's month is zero-based, so picking March gives 2, which is stored as 3.
			pMonth = month + 1;
			pDay = day;
			updateDisplay();
		}
	};

	// showing date in edittext
	private void updateDisplay() {

		// Writes the date as month/day/year with a trailing space, e.g. 3/7/2024 followed by a
		// space, which validation later parses back with the Date string constructor.
		if (date_type == 0) {
			((EditText) findViewById(R.id.txt_from_date)).setText(new StringBuilder().append(pMonth)
							.append("/").append(pDay).append("/")
							.append(pYear).append(" "));
		}
		if (date_type == 1) {
			((EditText) findViewById(R.id.txt_to_date)).setText(new StringBuilder().append(pMonth)
							.append("/").append(pDay).append("/")
							.append(pYear).append(" "));

		}
		((EditText) findViewById(R.id.txt_doc_name)).requestFocus();

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == R.id.txt_from_date) {
			if (hasFocus) {
				date_type = 0;
				// Opens the picker only when the date field gains focus.
				selectdob();
			}
		}
		if (v.getId() == R.id.txt_to_date) {
			if (hasFocus) {
				date_type = 1;
				selectdob();
			}
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.img_search_doctor) {
			// Must run before validation, which checks only the copied fromDate and toDate.
			getData();
			if (validation()) {
				// Back to page 1 so that onPostExecute replaces the list instead of appending to
				// it.
				pageindex = 1;
				if (Utility.isConnectingToInternet(mcontext)) {
					// appointment list
					new GetAppointmentList().execute();
				} else {
					Utility.showToast(mcontext, AppConstants.net_error);
				}
			}

		}
	}

	public void getData() {
		fromDate = txt_from_date.getText().toString();
		toDate = txt_to_date.getText().toString();

	}

	public boolean validation() {
		// Both dates empty passes with no date filter, and exactly one empty fails. When both are
		// set the start may not be after the end; an equal start and end passes, because after()
		// is false.
		if (!fromDate.isEmpty() && toDate.isEmpty()) {
			Utility.showToast(this, "Select To Date");
			return false;
		} else if (!toDate.isEmpty() && fromDate.isEmpty()) {
			Utility.showToast(this, "Select From Date");
			return false;
		} else if (!fromDate.isEmpty() && !toDate.isEmpty()) {
			Date startDate;
			Date endDate;
			try {
				// The deprecated Date(String) parser throws IllegalArgumentException on text it
				// cannot read; "3/7/2024 " from the picker parses.
				startDate = new Date(fromDate);
				endDate = new Date(toDate);
			} catch (IllegalArgumentException e) {
				Utility.showToast(this, "Select Correct Date");
				return false;
			}
			if (startDate.after(endDate)) {

				Utility.showToast(this, "Select Correct Date");
				return false;
			}
		}
		return true;
	}
	/**
	 * Called from doInBackground. The dates are added only when the copies made by getData are
	 * both non-empty, but the values sent are read again from the fields at that moment.
	 */
	public JSONObject getDoctorListParameters() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("TimeZone", user_settings.loadSavedPreferences_string(
					user_settings.timeZone, mcontext));
			jsonObject.put("Name", ((EditText)findViewById(R.id.txt_doc_name)).getText()
					.toString());
			jsonObject.put("UserProfileId", user_settings.loadSavedPreferences_string(
					user_settings.userProfileId, mcontext));
			jsonObject.put("pageIndex", pageindex);
			if (fromDate.length()>0 && toDate.length()>0) {
				jsonObject.put("FromDate", ((EditText)findViewById(R.id.txt_from_date)).getText()
						.toString());
				jsonObject.put("ToDate", ((EditText)findViewById(R.id.txt_to_date)).getText()
						.toString());
			}
			// The spinner position indexes the status keys loaded in onCreate, so both must have
			// matching order and length.
			jsonObject.put("AppointmentStatus", appoint_status_list.get(((Spinner)findViewById(R.id.sp_doctor))
							.getSelectedItemPosition()));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("doctor list json", jsonObject.toString());
		return jsonObject;
	}

	// appointment list service call
	class GetAppointmentList extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Later pages show the progress wheel instead, which the scroll listener made visible.
			if (pageindex == 1) {
				new Progressdialog().loader(mcontext, AppConstants.load_msg);
			}
		}

		protected String doInBackground(String... params) {
			String result = null;
			try {
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("json",
						getDoctorListParameters().toString()));
				// result stays null if the request throws, and onPostExecute then changes no data.
				result = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.PhysicianApi
						+ AppConstants.MyAppointment, AppConstants.Method_type, parameters,
						mcontext);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.e("doctor list ", "result:" + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Hides both indicators, whichever one this request showed.
			new Progressdialog().unloader(mcontext);
			((ProgressWheel) findViewById(R.id.progress_wheel))
					.setVisibility(View.GONE);
			// Cleared again below only by an empty page; after a failed request the next scroll
			// may ask again.
			loading = true;
			if (result != null) {
				try {
					System.out.println("Response = " + result);
					String status = new Utility().GetStatus(mcontext, result);
					// Only status "1" changes the list; any other status leaves the current rows
					// in place.
					if (status.equalsIgnoreCase("1")) {
						// Page 1 gets a fresh list and adapter; later pages add to the current
						// list, and an empty page ends paging.
						if (pageindex == 1) {
							// A new list and adapter drop the rows of any earlier search.
							mEntries = new ArrayList<MyAppointmentsEntity>();
							mAdapter = new MyDocAppointmentsAdapter(mEntries,
									mcontext);
							recycle_doc_my_appoint_list.setAdapter(mAdapter);
						}
						ArrayList<MyAppointmentsEntity> tempmEntries = new MyDocAppointmentParser()
								.parseJson(result);
						// A null or empty page adds nothing and clears loading, so scrolling stops
						// fetching.
						if (tempmEntries != null && tempmEntries.size() > 0) {
							mEntries.addAll(tempmEntries);
							mAdapter.notifyDataSetChanged();
						} else {
							loading = false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}
}
