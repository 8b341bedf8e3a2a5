/*
 * Lists subscription plans as swipeable tabs and takes a PayPal payment for the one chosen.
 * onCreate starts PlansAsynctask, which posts the device id and time zone, parses the reply into
 * PatPlanEntity items and builds one UserPlansFragment tab per plan. A purchase runs in order:
 * startPaymentProcess launches BeforePaymentAsyncTask with this activity as listener,
 * BeforePlanPayment stores the item number, name and amount and opens PayPal, onActivityResult
 * posts an approved payment through AfterPaymentAsyncTask, and AfterPlanPayment saves the plan
 * status and opens the dashboard. Payment fields written in one step are read in the next.
 */
package norbeto.vcdoctor.patient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.astuetz.PagerSlidingTabStrip;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import norbeto.vcdoctor.AsyncTaskN.AfterPaymentAsyncTask;
import norbeto.vcdoctor.AsyncTaskN.BeforePaymentAsyncTask;
import norbeto.vcdoctor.BaseActivityApp;
import norbeto.vcdoctor.R;
import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.PaymentConfig;
import norbeto.vcdoctor.Utils.Progressdialog;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.entity.PatPlanEntity;
import norbeto.vcdoctor.fragments.UserPlansFragment;
import norbeto.vcdoctor.interfaceN.AsyncAfterPayment;
import norbeto.vcdoctor.interfaceN.AsyncBeforePayment;
import norbeto.vcdoctor.parser.JSONParser;
import norbeto.vcdoctor.parser.PlanParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PatPlans extends BaseActivityApp implements AsyncBeforePayment, AsyncAfterPayment {

	@Override
	public void BeforeWallet(String membershipid) {

	}

	/**
	 * Pairs the PayPal launch in startPaypal with its result check in onActivityResult.
	 */
	private static final int REQUEST_CODE_PAYMENT = 1;
	String docfees;
	Activity mcontext;
	PagerSlidingTabStrip tabs;
	PayPalPayment thingToBuy;
	private ViewPagerAdapter adapter;
	ViewPager viewPager;

	ArrayList<PatPlanEntity> mEntries = new ArrayList<>();
	User_settings user_settings = new User_settings();

	/**
	 * Written by startPaymentProcess and BeforePlanPayment and read by startPaypal and
	 * onActivityResult, so together they describe the purchase in progress.
	 */
	String sel_plan_id = "", plan_amt = "", item_num = "", plan_name = "";
	String from = "";
	int listPos = 0;
	/**
	 * Booking details read from the extras only when from is "newHome"; AfterPlanPayment forwards
	 * them unchanged to PatDashboard.
	 */
	String speciality = "", docName = "", docprofileid = "", slotePosition = "", selectedTime = "";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pat_plans);
		super.load_menu_bar(this, this, "Plans");
		mcontext = this;

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			from = extras.getString("from");
			// from can be absent even when extras exist, so it is checked for null before equals
			// is called on it.
			if (from != null) {
				if (from.equals("newHome")) {
					docprofileid = extras.getString("docprofileid");
					slotePosition = extras.getString("slotePosition");
					selectedTime = extras.getString("selectedTime");
					docfees = extras.getString("docfees");
				}
			}
		}

		viewPager = (ViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setBackgroundColor(Color.parseColor("#0064AB"));
		tabs.setTextColor(Color.WHITE);
		tabs.setIndicatorColor(Color.WHITE);

		// Plans are requested only when a connection exists; otherwise only a toast is shown and
		// the pager never gets an adapter.
		if (Utility.isConnectingToInternet(mcontext)) {
			new PlansAsynctask().execute();
		} else {
			Utility.showToast(mcontext, AppConstants.net_error);
		}

		// start paypal
		Intent intent = new Intent(this, PayPalService.class);
		// The PayPal service gets the shared configuration here, before startPaypal can open any
		// PaymentActivity.
		intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, PaymentConfig.config);
		startService(intent);
	}

	/**
	 * Fetches the plan catalogue off the main thread between a loader shown in onPreExecute and
	 * dismissed in onPostExecute.
	 */
	class PlansAsynctask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			new Progressdialog().loader(mcontext, AppConstants.load_msg);
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			// The request body is a single form field named "json" holding the device id and time
			// zone; any exception leaves result null.
			try {
				JSONObject obj = new JSONObject();
				obj.put("DeviceId", user_settings.loadSavedPreferences_string(user_settings.device_id, mcontext));
				obj.put("TimeZone", user_settings.loadSavedPreferences_string(user_settings.timeZone, mcontext));

				List<NameValuePair> pairs = new ArrayList<>();
				pairs.add(new BasicNameValuePair("json", obj.toString()));
				result = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.PatientApi + AppConstants.GetPackageMaster, AppConstants.Method_type, pairs, mcontext);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.e("doctor list ", "result:" + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			new Progressdialog().unloader(mcontext);
			// A null result, a status other than "1", an empty list or a parse error all leave the
			// pager without an adapter; the loader is dismissed in every case.
			if (result != null) {
				try {
					System.out.println("Response = " + result);
					Utility obj = new Utility();
					String status = obj.GetStatus(mcontext, result);
					if (status.equalsIgnoreCase("1")) {

						PlanParser parser = new PlanParser();
						try {
							mEntries = parser.parseJson(result);

							if (mEntries != null && mEntries.size() > 0) {
								setupViewPager(viewPager);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Adds one tab per plan in list order, titled by the plan name; for example three entries give
	 * tabs at positions 0, 1 and 2.
	 */
	private void setupViewPager(ViewPager viewPager) {
		adapter = new ViewPagerAdapter(getSupportFragmentManager());

		for (int i = 0; i < mEntries.size(); i++) {
			adapter.addFrag(getUserPlansFragmentObject(mEntries.get(i)), mEntries.get(i).getName());
		}

		viewPager.setAdapter(adapter);
		// The strip is bound only after the adapter is set, because it reads the tab titles
		// through the pager's adapter.
		tabs.setViewPager(viewPager);
	}

	private UserPlansFragment getUserPlansFragmentObject(PatPlanEntity patPlanEntity) {
		Bundle bundle = new Bundle();
		// Each plan reaches its fragment as a Serializable argument under the key "entity".
		bundle.putSerializable("entity", patPlanEntity);
		UserPlansFragment fragment = new UserPlansFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	static class ViewPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Parallel lists: addFrag appends to both, so index i gives a fragment and its tab title.
		 */
		private final List<Fragment> mFragmentList = new ArrayList<>();
		private final List<String> mFragmentTitleList = new ArrayList<>();

		public ViewPagerAdapter(FragmentManager manager) {
			super(manager);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

		public void addFrag(Fragment fragment, String title) {
			mFragmentList.add(fragment);
			mFragmentTitleList.add(title);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mFragmentTitleList.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes ViewPager treat every page as removed whenever the adapter
			// reports a change, so pages are rebuilt rather than reused.
			return POSITION_NONE;
		}
	}

	@Override
	public void BeforePlanPayment(String item_num, String plan_name, String plan_amt) {
		dismiss_diaog();
		this.item_num = item_num;
		this.plan_name = plan_name;
		this.plan_amt = plan_amt;

		startPaypal();
	}

	@Override
	public void AfterPlanPayment(String membershipId) {
		// The activity finishes before the dashboard starts, and planStatus is saved as true
		// before the dashboard opens.
		dismiss_diaog();
		finish();
		user_settings.savePreferences(user_settings.planStatus, true, mcontext);
		Intent in = new Intent(PatPlans.this, PatDashboard.class);
		if (from != null) {
			if (from.equals("newHome")) {
				in.putExtra("from", from);
				in.putExtra("docprofileid", docprofileid);
				in.putExtra("slotePosition", slotePosition);
				in.putExtra("selectedTime", selectedTime);
				in.putExtra("docfees", docfees);
			}
		}
		startActivity(in);
	}

	/**
	 * Takes the amount string and the plan id; the loader shown here is dismissed in
	 * BeforePlanPayment.
	 */
	public void startPaymentProcess(String s, String plan_id) {
		sel_plan_id = plan_id;
		plan_amt = s;
		new Progressdialog().loader(mcontext, "Generating Transaction Id. Please wait.....");
		new BeforePaymentAsyncTask(mcontext, this, sel_plan_id, user_settings.Plan).execute();

	}

	void startPaypal() {
		// plan_amt must be a plain decimal string such as "25.00", or the BigDecimal constructor
		// throws NumberFormatException; the charge is in USD as an immediate sale.
		thingToBuy = new PayPalPayment(new BigDecimal(plan_amt), "USD", plan_name, PayPalPayment.PAYMENT_INTENT_SALE);
		Intent intent = new Intent(PatPlans.this, PaymentActivity.class);
		intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);
		startActivityForResult(intent, REQUEST_CODE_PAYMENT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				// The payment id and state come from the confirmation's "response" object; only
				// the state "approved" starts the server update, which gets the item number stored
				// by BeforePlanPayment and the PayPal payment id. Other states are only logged.
				PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
				if (confirm != null) {
					try {
						String paymentId = confirm.toJSONObject().getJSONObject("response").getString("id");

						String payment_mode = confirm.toJSONObject().getJSONObject("response").getString("state");
						if (payment_mode.equalsIgnoreCase("approved")) {
							new Progressdialog().loader(mcontext, "Updating Payment. Please wait.....");
							new AfterPaymentAsyncTask(mcontext, this, item_num, paymentId).execute();
						}

						Log.e("paypal respone", "paymentId: " + paymentId + ", payment_json: " + confirm.getPayment().toJSONObject().toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Utility.showToast(mcontext, "The user canceled.");
			} else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
				Utility.showToast(mcontext, "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
			}
		}
	}

	void dismiss_diaog() {
		new Progressdialog().unloader(mcontext);
	}
}
