/*
 * Serves as a shared base activity for patient and doctor screens. It builds the toolbar and a
 * navigation drawer whose menu depends on the saved user role, sends menu taps to screens, and
 * handles sign-out and a double-press back exit. While resumed, it listens for call broadcasts:
 * incoming, accepted, rejected and end-of-call. After a call, a doctor gets a treatment advice
 * form that posts to the server and then asks whether to take payment. Subclasses must call
 * load_menu_bar from onCreate, because onStart and onPostCreate read the cntxt and mDrawerToggle
 * fields that it sets.
 */
package norbeto.vcdoctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import norbeto.vcdoctor.AsyncTaskN.DocInitPaymentAsync;
import norbeto.vcdoctor.R;
import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.CircleTransform;
import norbeto.vcdoctor.Utils.ConfirmDialog;
import norbeto.vcdoctor.Utils.DividerItemDecoration;
import norbeto.vcdoctor.Utils.ImageLoadedCallback;
import norbeto.vcdoctor.Utils.Progressdialog;
import norbeto.vcdoctor.Utils.SharedPreference;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.adapter.MenuAdapter;
import norbeto.vcdoctor.doctor.DocAppointment;
import norbeto.vcdoctor.doctor.DocCommunicationLog;
import norbeto.vcdoctor.doctor.DocDashboard;
import norbeto.vcdoctor.doctor.DocMyAppointments;
import norbeto.vcdoctor.doctor.DocMyPatient;
import norbeto.vcdoctor.doctor.DocProfile;
import norbeto.vcdoctor.doctor.DocVideoCallHistory;
import norbeto.vcdoctor.entity.DocSpecialityEntity;
import norbeto.vcdoctor.entity.PatAllergiesEntity;
import norbeto.vcdoctor.entity.PatMedicationEntity;
import norbeto.vcdoctor.entity.PatVitalsEntity;
import norbeto.vcdoctor.interfaceN.CommonAsyncInterface;
import norbeto.vcdoctor.parser.JSONParser;
import norbeto.vcdoctor.patient.MbsHomeActivity;
import norbeto.vcdoctor.patient.PatAccountBalance;
import norbeto.vcdoctor.patient.PatCommunicationLog;
import norbeto.vcdoctor.patient.PatDashboard;
import norbeto.vcdoctor.patient.PatMyAppointments;
import norbeto.vcdoctor.patient.PatMyCareTeam;
import norbeto.vcdoctor.patient.PatPlans;
import norbeto.vcdoctor.patient.PatProfile;
import norbeto.vcdoctor.patient.PatSearchDoctor;
import norbeto.vcdoctor.patient.PatVideoCallHistory;
import norbeto.vcdoctor.services.SignalRService;
import norbeto.vcdoctor.signalR.Dialog_VideoCall_Incoming;
import norbeto.vcdoctor.signalR.GetOpenTokKeyService;
import norbeto.vcdoctor.signalR.SignalRHubConnection;
import norbeto.vcdoctor.signalR.VideoCallingView;
import norbeto.vcdoctor.signalR.VideoHubConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivityApp  extends AppCompatActivity {
	ImageView profileImage1;
	Toolbar toolbar;
	RecyclerView recyclerView_menu;
	MenuAdapter adapter;
	TypedArray testArrayIcon;
	public Context cntxt;
	public Activity host_activity;
	/**
	 * Static, so every instance shares it. It is replaced when a call arrives or a retry starts,
	 * and dismissed by the accept and reject broadcasts.
	 */
	public static Dialog_VideoCall_Incoming dialog_video;
	TextView txt_user_name;
	/**
	 * Reads and removes saved user settings; each call takes cntxt or this activity as its
	 * context.
	 */
	User_settings usr=new User_settings();
	private DrawerLayout mDrawerLayout;
	private LinearLayout left_drawer;
	/**
	 * Labels of the drawer entries for the current role. The adapter shows them, and openActivity
	 * maps a tapped position back to a label.
	 */
	List<String> menu_list_patient;
	/**
	 * A field, so onResume adds the same four actions to this one filter each time it runs.
	 */
	IntentFilter intentFilter = new IntentFilter();
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Drives MyCallingTask retries started from the treatment form. It is cancelled when the form
	 * closes, on destroy, or once the video hub reports ready.
	 */
	private Timer timer;
	private String TAG=BaseActivityApp.class.getSimpleName();
	/**
	 * Set by the first back press and cleared by a delayed runnable three seconds later; a second
	 * press inside that window leaves the app.
	 */
	private Boolean exit = false;

	/**
	 * The post-call treatment form; showEndCallDialog keeps at most one of these on screen.
	 */
	Dialog treatAdviceDialog;

	/**
	 * Must run after the content view is set, since every view here is looked up by id. Stores the
	 * context and host activity that navigation, broadcasts and onStart use later, then builds the
	 * toolbar, drawer, role-specific menu, profile header and sign-out handler.
	 */
	protected void load_menu_bar(Context cntxt,Activity host_activity,String title){
		this.cntxt=cntxt;
		this.host_activity=host_activity;
		toolbar = (Toolbar) findViewById(R.id.toolbar);

		// PatProfile keeps the toolbar colour from its layout; every other host gets the fixed
		// blue.
		if(!(host_activity instanceof PatProfile)) {
			toolbar.setBackgroundColor(Color.parseColor("#0064AB"));
		}
		setSupportActionBar(toolbar);
		if (toolbar != null) {
			toolbar.setNavigationIcon(R.drawable.ic_action_back);

			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
		getSupportActionBar().setTitle(title);

		// Creates an initial dialog bound to this activity, so the static field is non-null before
		// any call broadcast arrives.
		dialog_video=new Dialog_VideoCall_Incoming(this);
		// Display width in pixels; Utility.width_value turns it into the drawer width applied just
		// below.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		left_drawer = (LinearLayout) findViewById(R.id.left_drawer);
		mDrawerLayout= (DrawerLayout) findViewById(R.id.drawer_layout);

		DrawerLayout.LayoutParams params1 = (DrawerLayout.LayoutParams) left_drawer.getLayoutParams();
		params1.width = Utility.width_value(width);
		left_drawer.setLayoutParams(params1);

		// Ties the drawer to the toolbar button; onPostCreate calls syncState so the indicator
		// matches the drawer's current state.
		mDrawerToggle = new ActionBarDrawerToggle(this,
				mDrawerLayout,
				toolbar,
				R.string.drawer_open,
				R.string.drawer_close);

		mDrawerToggle.setDrawerIndicatorEnabled(true);
		mDrawerLayout.setDrawerListener(mDrawerToggle);

        recyclerView_menu = (RecyclerView) findViewById(R.id.menu_list);
        recyclerView_menu.setLayoutManager(new LinearLayoutManager(cntxt));

		// A patient whose RequestFrom is MBS gets the full patient menu, and other patients get
		// the variant without MBS. Any other role gets the doctor menu. Labels and icons come from
		// paired resource arrays chosen together in each case.
		if(usr.loadSavedPreferences_string(usr.user_role,cntxt).equalsIgnoreCase(usr.user_patient)){
			if(usr.loadSavedPreferences_string(usr.RequestFrom,cntxt).equalsIgnoreCase("MBS")) {
				menu_list_patient = new ArrayList<>(Arrays.asList(cntxt.getResources().getStringArray(R.array.menu_list_patient)));
				testArrayIcon = getResources().obtainTypedArray(R.array.menu_icon_patient);
			}else {
				menu_list_patient = new ArrayList<>(Arrays.asList(cntxt.getResources().getStringArray(R.array.menu_list_patient_wihoutmbs)));
				testArrayIcon = getResources().obtainTypedArray(R.array.menu_icon_patient_wihoutmbs);
			}
		}else{
			menu_list_patient = new ArrayList<>(Arrays.asList(cntxt.getResources().getStringArray(R.array.menu_list_doctor)));
			testArrayIcon = getResources().obtainTypedArray(R.array.menu_icon_doctor);
		}
		
		profileImage1=(ImageView)findViewById(R.id.profileImage1);
		txt_user_name=(TextView)findViewById(R.id.txt_user_name);

		// The header shows the saved first and last names joined by one space.
		txt_user_name.setText(usr.loadSavedPreferences_string(usr.first_name,cntxt) + " " + usr.loadSavedPreferences_string(usr.last_name,cntxt));

		// Loads the saved thumbnail path relative to SU_BASE_URL, crops it to a circle at 80 by
		// 80, and falls back to the avatar drawable on error. Both callbacks hide the spinner, so
		// it never stays visible after a failed load.
		Picasso.with(getApplicationContext())
				.load(AppConstants.SU_BASE_URL + usr.loadSavedPreferences_string(usr.tumbImagePath,cntxt))
				.transform(new CircleTransform())
				.resize(80, 80)
				.error(R.drawable.avtar_nav)
				.into(profileImage1, new ImageLoadedCallback((ProgressBar) findViewById(R.id.progressBar1)) {
					@Override
					public void onSuccess() {
						((ProgressBar) findViewById(R.id.progressBar1)).setVisibility(View.GONE);
					}

					@Override
					public void onError() {
						((ProgressBar) findViewById(R.id.progressBar1)).setVisibility(View.GONE);
					}
				});
		profileImage1.invalidate();

        recyclerView_menu.addItemDecoration(new DividerItemDecoration(cntxt, LinearLayoutManager.VERTICAL));
		adapter = new MenuAdapter(menu_list_patient,testArrayIcon,cntxt);
		recyclerView_menu.setAdapter(adapter);


		
		// RecyclerTouchListener reports the tapped child position. That position indexes
		// menu_list_patient, and openActivity matches the resulting label text.
		recyclerView_menu.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView_menu, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
            	adapter.notifyDataSetChanged();
            	openActivity(menu_list_patient.get(position));
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
		
		  // Sign-out starts LogutAsyncTask, which calls the server and then clears local state. If
		  // the saved profile id does not parse as an int, parseInt throws before execute runs and
		  // the empty catch ends the click.
		  Button button = (Button) findViewById(R.id.btn_signout);
		  button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				 try {
					 User_settings usr=new User_settings();
					 HashMap<String,Integer> para=new HashMap<>();
					 para.put("",Integer.parseInt(usr.loadSavedPreferences_string(usr.userProfileId,cntxt)));
					 new LogutAsyncTask().execute();
				} catch (Exception e) {
				}
			}
		});
	}
	
	/**
	 * Lets subclasses redraw the drawer entries; adapter exists only after load_menu_bar has run.
	 */
	protected void update_menu(){
		adapter.notifyDataSetChanged();
	}

	/**
	 * When planStatus is false, the menu is hidden on PatPlans and shown on every other screen.
	 * When it is true, the list keeps whatever visibility it already had.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mDrawerToggle.syncState();
		if (!usr.loadSavedPreferences(usr.planStatus, cntxt)) {
			if (cntxt instanceof PatPlans) {
				recyclerView_menu.setVisibility(View.GONE);
			} else {
				recyclerView_menu.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Compares the label case-insensitively with fixed strings that must match the menu resource
	 * arrays. Each test is a separate if, so only matching labels start a screen. An unmatched
	 * label starts nothing, but the drawer still closes at the end.
	 */
	void openActivity(String menu_name){
		
		
		// Role-dependent entries send the patient role to the patient screen and any other role to
		// the doctor screen.
		if(menu_name.equalsIgnoreCase("Dashboard")){
			if (usr.loadSavedPreferences_string(usr.user_role, cntxt).equalsIgnoreCase(usr.user_patient)) {
				Intent i = new Intent(host_activity, PatDashboard.class);
				i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
			} else {
				Intent i = new Intent(host_activity, DocDashboard.class);
				i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
			}
		}
		if(menu_name.equalsIgnoreCase("My Profile")){
			if (usr.loadSavedPreferences_string(usr.user_role, cntxt).equalsIgnoreCase(usr.user_patient)) {
				Intent i = new Intent(host_activity, PatProfile.class);
				i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
			} else {
				Intent i = new Intent(host_activity, DocProfile.class);
				i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
			}
		}
		if(menu_name.equalsIgnoreCase("Search Doctors")){
			Intent i = new Intent(host_activity, PatSearchDoctor.class);
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
		}
		
		if(menu_name.equalsIgnoreCase("My Care Team")){
			Intent i = new Intent(host_activity, PatMyCareTeam.class);
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
		}
		
		// Both appointment screens receive status ALL as an extra.
		if(menu_name.equalsIgnoreCase("My Appointments")){
			if (usr.loadSavedPreferences_string(usr.user_role, cntxt).equalsIgnoreCase(usr.user_patient)) {
				Intent i = new Intent(host_activity, PatMyAppointments.class);
				i.putExtra("status","ALL");
				i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
			} else {
				Intent i = new Intent(host_activity, DocMyAppointments.class);
				i.putExtra("status","ALL");
				i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
			}
		}
		if(menu_name.equalsIgnoreCase("Communication Logs")){
			if (usr.loadSavedPreferences_string(usr.user_role, cntxt).equalsIgnoreCase(usr.user_patient)) {
				Intent i = new Intent(host_activity, PatCommunicationLog.class);
				i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
			}else {
				Intent i = new Intent(host_activity, DocCommunicationLog.class);
				i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
			}
				
		}
		
		if(menu_name.equalsIgnoreCase("Account Balance")){
			Intent i = new Intent(host_activity, PatAccountBalance.class);
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
		}

		if(menu_name.equalsIgnoreCase("Video Call History")){

			if (usr.loadSavedPreferences_string(usr.user_role, cntxt).equalsIgnoreCase(usr.user_patient)) {
				Intent i = new Intent(host_activity, PatVideoCallHistory.class);
				i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
			}else {
				Intent i = new Intent(host_activity, DocVideoCallHistory.class);
				i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
			}

		}

		if(menu_name.equalsIgnoreCase("My Patients")){
			Intent i = new Intent(host_activity, DocMyPatient.class);
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
		}
		if(menu_name.equalsIgnoreCase("Calendar")){
			Intent i = new Intent(host_activity, DocAppointment.class);
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
		}
		if(menu_name.equalsIgnoreCase("Contact Us")){
			Intent i = new Intent(host_activity, ContactUs.class);
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
		}

		if(menu_name.equalsIgnoreCase("MBS")){
			Intent i = new Intent(host_activity, MbsHomeActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
		}
		
		// Runs after every tap, matched or not, so the drawer never stays open after a selection.
		close_drawer();
	}
	
	void close_drawer(){		
		mDrawerLayout.closeDrawer(left_drawer);
	}

    /**
     * Takes an argument, so it is not the framework back callback; subclasses call it themselves.
     * An open drawer is closed first. Otherwise 0 means the double-press exit and any other value
     * just finishes this screen.
     */
    public void onBackPressed(int i_value) {
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            close_drawer();
        } else if (i_value == 0) {
            // A second press within three seconds opens the home screen, finishes this activity
            // and ends the process.
            if (exit) {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startMain);
                finish();
                System.exit(0);
            } else {
                Toast.makeText(this, "Press Back again to Exit.",
                        Toast.LENGTH_SHORT).show();
                exit = true;
                // The Handler posts to the thread that created it, which is the main thread here.
                // For example, presses at 0 s and 2 s exit, but presses at 0 s and 4 s only show
                // the toast twice.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        exit = false;
                    }
                }, 3 * 1000);
            }
        }else{
            finish();
        }
    }


    
    /**
     * Called only from LogutAsyncTask.onPostExecute, whether or not the server call succeeded. It
     * leaves the video hub, removes each saved setting, empties the stored lists, then restarts at
     * SplashScreen and ends the process.
     */
    void logout(){

		// Must come before userProfileId is removed below, because it reads that id.
		VideoHubConnection.LeaveVideoHub(usr.loadSavedPreferences_string(usr.userProfileId, cntxt));

		usr.removePreferences(usr.login_status, cntxt);
        usr.removePreferences(usr.user_role, cntxt);
        usr.removePreferences(usr.userId, cntxt);
    	usr.removePreferences(usr.first_name, cntxt);
    	usr.removePreferences(usr.last_name, cntxt);
        usr.removePreferences(usr.email, cntxt);
        usr.removePreferences(usr.mobile, cntxt);	
        usr.removePreferences(usr.gender, cntxt);
        usr.removePreferences(usr.address, cntxt);
        usr.removePreferences(usr.phone, cntxt);
        usr.removePreferences(usr.zipcode, cntxt);
        usr.removePreferences(usr.dob, cntxt);
        usr.removePreferences(usr.city, cntxt);
        usr.removePreferences(usr.state, cntxt);
        usr.removePreferences(usr.userProfileId, cntxt);
        usr.removePreferences(usr.stateId, cntxt);
        usr.removePreferences(usr.bloodGroupType, cntxt);
        usr.removePreferences(usr.timeZone, cntxt);
        usr.removePreferences(usr.tumbImagePath, cntxt);
        usr.removePreferences(usr.npi_number, cntxt);
        usr.removePreferences(usr.DeviceStatus, cntxt);
        usr.removePreferences(usr.unreadAppointmentCount, cntxt);
        usr.removePreferences(usr.questionCount, cntxt);


        // Each list is re-read after removing index 0 until storage reports it empty; a null list
        // is skipped. An exception skips the clearing of the remaining lists, but the restart
        // below still runs.
        SharedPreference sh = new SharedPreference();
        ArrayList<PatMedicationEntity> MedicationArray =sh.getPMedication(cntxt);
        ArrayList<PatAllergiesEntity> AllergiesArray =sh.getPAllergies(cntxt);
        ArrayList<PatVitalsEntity> VitalsArray =sh.getPVitals(cntxt);
        ArrayList<DocSpecialityEntity> DocSpecialityArray =sh.getDSpeciality(cntxt);

        try{
            if (MedicationArray != null) {
                while (MedicationArray.size() > 0 ) {
                    sh.removePMedication(cntxt,MedicationArray.get(0),0);
                    MedicationArray = sh.getPMedication(cntxt);
                }
            }
            if (AllergiesArray != null) {
                while (AllergiesArray.size() > 0 ) {
                    PatAllergiesEntity obj = AllergiesArray.get(0);
                    sh.removePAllergies(cntxt,obj,0);
                    AllergiesArray = sh.getPAllergies(cntxt);
                }
            }
            if (VitalsArray != null) {
                while (VitalsArray.size() > 0 ) {
                    PatVitalsEntity obj = VitalsArray.get(0);
                    sh.removePVitals(cntxt,obj,0);
                    VitalsArray = sh.getPVitals(cntxt);
                }
            }

            if (DocSpecialityArray != null) {
                while (DocSpecialityArray.size() > 0 ) {
                    sh.removeDSpeciality(cntxt,0);
                    DocSpecialityArray = sh.getDSpeciality(cntxt);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // Relaunches SplashScreen, then ends the process so no screen of the signed-in session
        // stays in memory.
        Intent i= new Intent(new Intent(host_activity,SplashScreen.class));
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
        System.exit(0);
    }

    private boolean mBound = false;

    /**
     * Callback for item taps and long presses, each given the touched child view and its adapter
     * position.
     */
    public static interface ClickListener{
        public void onClick(View view, int position);
        public void onLongClick(View view, int position);
    }
    
    /**
     * Turns raw touches on a RecyclerView into item taps and long presses by passing them through
     * a GestureDetector, without consuming them.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener{

        private GestureDetector gestureDetector;
        private ClickListener clickListener;


        public RecyclerTouchListener(final Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;

            // onSingleTapUp returns true, so the detector's onTouchEvent returns true on the
            // finger-up event of a tap. onInterceptTouchEvent relies on that to recognise a tap.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                // Long presses are reported from inside the detector, using the child under the
                // press point; a press on empty space is ignored.
                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if(child!=null && clickListener!=null){
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                    }

                }
            });
        }

        /**
         * The detector is fed only when a child lies under the pointer and a listener exists,
         * because the condition short-circuits. Returning false leaves scrolling and child touch
         * handling to the RecyclerView.
         */
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if(child!=null && clickListener!=null && gestureDetector.onTouchEvent(e)){
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }
    }


	/**
	 * Dispatches on the broadcast action. Incoming shows a call dialog built from the json extra,
	 * accept dismisses it and opens VideoCallingView, and reject dismisses it. The show-treatment
	 * action opens the treatment form for doctors only.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, Intent intent) {

			if(intent.getAction()!=null && intent.getAction().equals(SignalRService.ACTION_INCOMING_CALL)){
				Bundle myData = intent.getExtras();
				String jsonObject = myData.getString("json");

				// A missing json extra shows an Error toast instead of a dialog.
				if(jsonObject!=null) {
					dialog_video = new Dialog_VideoCall_Incoming(BaseActivityApp.this, jsonObject);
					dialog_video.show();
				}else{
					Utility.showToast(BaseActivityApp.this,"Error");
				}

			}else if(intent.getAction()!=null && intent.getAction().equals(SignalRService.ACTION_ACCEPT_CALL)){

				if(dialog_video!=null){
					dialog_video.DismissVideoDialog();
				}

				Bundle myData = intent.getExtras();
				if(myData!=null){
					String jsonObject = myData.getString("json");
					Intent i=new Intent(BaseActivityApp.this,VideoCallingView.class);
					i.putExtra("json",jsonObject);
					startActivity(i);
				}
			}else if(intent.getAction()!=null && intent.getAction().equals(SignalRService.ACTION_REJECT_CALL)){
				if(dialog_video!=null){
					dialog_video.DismissVideoDialog();
				}
			}else if(intent.getAction()!=null && intent.getAction().equals(VideoCallingView.ACTION_SHOW_TREAT)){


				Bundle myData = intent.getExtras();
				User_settings user_settings = usr;
				String userRole =user_settings.loadSavedPreferences_string(user_settings.user_role,BaseActivityApp.this);
				// Compared case-sensitively here, unlike the equalsIgnoreCase role checks
				// elsewhere; a patient never gets the form.
				if(userRole.equals(user_settings.user_doctor)) {

					if (myData != null) {
						String seconds= myData.getString("seconds");
						String appointmentid= myData.getString("appointmentid");
						String PatientUserProfileId= myData.getString("patientid");
						String PatientName= myData.getString("patientName");
						String imageUrl= myData.getString("imageurl");
						String conversionId= myData.getString("conversionId");
						showEndCallDialog(PatientUserProfileId,appointmentid,seconds,PatientName,imageUrl,conversionId);
					}
				}
		    }
		}
	};
	
	
	/**
	 * The receiver is registered only while resumed and unregistered in onPause, so call
	 * broadcasts sent while this screen is paused do not reach it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		intentFilter.addAction(SignalRService.ACTION_INCOMING_CALL);
		intentFilter.addAction(SignalRService.ACTION_ACCEPT_CALL);
		intentFilter.addAction(SignalRService.ACTION_REJECT_CALL);
		intentFilter.addAction(VideoCallingView.ACTION_SHOW_TREAT);
		registerReceiver(mReceiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();


		unregisterReceiver(mReceiver);
	}
	
	/**
	 * Runs before onResume on each start. It logs into the SignalR hub, joins the video hub,
	 * starts GetOpenTokKeyService and broadcasts ACTION_CONNECTIVITY. It relies on cntxt already
	 * being set by load_menu_bar.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		SignalRHubConnection signalRHubConnection = new SignalRHubConnection();
		signalRHubConnection.logingInSignalR(cntxt);

		VideoHubConnection.JoinVideoHub(cntxt);

		Intent intent1 = new Intent(this, GetOpenTokKeyService.class);
		startService(intent1);


        Intent i=new Intent();
        i.setAction(SignalRService.ACTION_CONNECTIVITY);
        sendBroadcast(i);
	}

	@Override
	protected void onStop() {
		super.onStop();

    	}
	
	/**
	 * Stops any pending call retries, then leaves the online and video hubs using the saved
	 * profile id before the activity goes away.
	 */
	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
    	 User_settings usr1=new User_settings();
    	 SignalRHubConnection.LeaveOnlineHub(usr1.loadSavedPreferences_string(usr1.userProfileId, cntxt));
    	 VideoHubConnection.LeaveVideoHub(usr1.loadSavedPreferences_string(usr1.userProfileId, cntxt));
		super.onDestroy();
	}

	/**
	 * Runs on the Timer thread, first after 1 s and then every 2 s. It starts the call only when
	 * both VideoHubConnection flags are true; otherwise it requests connectivity and waits for the
	 * next tick. For example, if the hub becomes ready at 4.5 s, the ticks at 1 s and 3 s
	 * broadcast and the tick at 5 s starts the call.
	 */
	private class MyCallingTask extends TimerTask {

		int userid ,otheruserid,appointmentid;
		MyCallingTask(int userid ,int otheruserid,int appointmentid){
			this.userid=userid;
			this.otheruserid=otheruserid;
			this.appointmentid=appointmentid;
			Log.e(TAG,"MyCallingTask: Const"+userid +"  ==   "+otheruserid+"   ==   "+appointmentid);
		}
		public void run(){

			Log.e(TAG, "run: "+VideoHubConnection.isVideoClassConnected+" "+VideoHubConnection.isVideoJoinHubMethodConnected);
			if(VideoHubConnection.isVideoClassConnected && VideoHubConnection.isVideoJoinHubMethodConnected) {
				// Cancelled before the call starts, so no later tick starts it again; the current
				// run still completes.
				timer.cancel();
				VideoHubConnection.OnCallInitiate(BaseActivityApp.this,userid,otheruserid,appointmentid);
			}else{
				Log.e(TAG, "request run:");
				Intent i=new Intent();
				i.setAction(SignalRService.ACTION_CONNECTIVITY);
				sendBroadcast(i);
			}

		}
	}



	/**
	 * Any form already showing is dismissed first, so only one stays visible. Cancel confirms with
	 * the user and reports cancel to DocInitPaymentAsync, submit validates four fields and posts
	 * them, and retry restarts the call attempts.
	 */
	private void showEndCallDialog(final String patientid, final String appointmentId, final String seconds, final String patientName, final String userimageurl, final String conversionId) {
		Log.e(TAG, "showEndCallDialog: "+patientid+" == "+appointmentId+" "+seconds );
		if(treatAdviceDialog!=null && treatAdviceDialog.isShowing()){
			treatAdviceDialog.dismiss();
		}
		treatAdviceDialog = new Dialog(BaseActivityApp.this);
		treatAdviceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		treatAdviceDialog.setContentView(R.layout.dialog_treatment_advice);
		// A transparent window background lets the layout's own shape show through.
		treatAdviceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		treatAdviceDialog.setCancelable(false);


		// set width of dialog
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(treatAdviceDialog.getWindow().getAttributes());
		// Width is the display width minus 50 pixels, for example 1080 becomes 1030.
		lp.width = wm.getDefaultDisplay().getWidth()-50;
		treatAdviceDialog.getWindow().setAttributes(lp);
		treatAdviceDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;// for animation

		EditText txt_diagnosis=(EditText)treatAdviceDialog.findViewById(R.id.txt_diagnosis);
		EditText txt_medications=(EditText)treatAdviceDialog.findViewById(R.id.txt_medications);
		EditText txt_recommendations=(EditText)treatAdviceDialog.findViewById(R.id.txt_recommendations);
		EditText txt_instruction=(EditText)treatAdviceDialog.findViewById(R.id.txt_instruction);
		Button btn_submit= (Button) treatAdviceDialog.findViewById(R.id.btn_submit);
		Button btn_cancel= (Button) treatAdviceDialog.findViewById(R.id.btn_cancel1);

		Button btn_retry= (Button) treatAdviceDialog.findViewById(R.id.btn_retry);

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ConfirmDialog(BaseActivityApp.this,getString(R.string.app_name)+" say...", getString(R.string.TreatmentAdviceMsg), new ConfirmDialog.DialogResponse() {
					@Override
					public void response(boolean isConfirmed) {
						if(isConfirmed){
							treatAdviceDialog.dismiss();
							if(Utility.isConnectingToInternet(BaseActivityApp.this)){
							String Loginuserprofileid=usr.loadSavedPreferences_string(usr.userProfileId, BaseActivityApp.this);
							// The ids arrive as strings from the broadcast extras and are parsed
							// to int here; a non-numeric value throws NumberFormatException.
							new DocInitPaymentAsync(BaseActivityApp.this,Integer.parseInt(Loginuserprofileid),Integer.parseInt(patientid),Integer.parseInt(appointmentId),"cancel", new CommonAsyncInterface() {
								@Override
								public void onFinish(boolean isitsuccess, String status) {
									if (!isitsuccess) {
										Utility.showToast(BaseActivityApp.this, status);
									}
									// recreate needs API 11 or later. Dashboard hosts dismiss
									// their own dialog and rebuild so their data reloads.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
										if(cntxt instanceof PatDashboard) {
											((PatDashboard) cntxt).dimissDialog();
											((PatDashboard) cntxt).recreate();
										}
										if(cntxt instanceof DocDashboard) {
											((DocDashboard) cntxt).dismisDialog();
											((DocDashboard) cntxt).recreate();
										}
									}
								}
							}).execute();
						}else {
							Utility.showToast(BaseActivityApp.this, AppConstants.net_error);
						}
						}
					}
				}).show();
			}
		});

		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Evaluation stops at the first field for which hasText returns false, and the
				// post only starts when all four pass.
				if(Utility.hasText((EditText)treatAdviceDialog.findViewById(R.id.txt_diagnosis),(TextInputLayout)treatAdviceDialog.findViewById(R.id.lyr_diagnosis)) &&
						Utility.hasText((EditText)treatAdviceDialog.findViewById(R.id.txt_medications),(TextInputLayout)treatAdviceDialog.findViewById(R.id.lyr_medications)) &&
						Utility.hasText((EditText)treatAdviceDialog.findViewById(R.id.txt_recommendations),(TextInputLayout)treatAdviceDialog.findViewById(R.id.lyr_recommendations)) &&
						Utility.hasText((EditText)treatAdviceDialog.findViewById(R.id.txt_instruction),(TextInputLayout)treatAdviceDialog.findViewById(R.id.lyr_instruction))){
					if(Utility.isConnectingToInternet(BaseActivityApp.this)) {
						// Argument order must match the indexes SaveTreatmentAdvice reads: 0
						// diagnosis, 1 patient id, 2 medications, 3 recommendations, 4
						// instruction, 5 appointment id, 6 seconds, 7 conversation id.
						new SaveTreatmentAdvice().execute(txt_diagnosis.getText().toString().trim(), patientid,
								txt_medications.getText().toString().trim(), txt_recommendations.getText().toString().trim(),
								txt_instruction.getText().toString().trim(), appointmentId, seconds, conversionId);
					}else {
						Utility.showToast(BaseActivityApp.this, AppConstants.net_error);
					}
				}
			}
		});

		btn_retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears SignalRService.isSELF and replaces any running timer, so only one retry
				// loop runs. It schedules MyCallingTask with a 1000 ms delay and a 2000 ms period,
				// then shows the outgoing call dialog for the patient.
				if(Utility.isConnectingToInternet(BaseActivityApp.this)) {
					SignalRService.isSELF = false;
					if (timer != null) {
						timer.cancel();
					}
					timer = new Timer();
					User_settings user_settings = new User_settings();
					int UserProfileId = Integer.parseInt(user_settings.loadSavedPreferences_string(user_settings.userProfileId, BaseActivityApp.this));
					timer.schedule(new MyCallingTask(UserProfileId, Integer.parseInt(patientid), Integer.parseInt(appointmentId)), 1000, 2000);
					dialog_video = new Dialog_VideoCall_Incoming(BaseActivityApp.this, patientName, userimageurl, Integer.parseInt(patientid), Integer.parseInt(appointmentId));
					dialog_video.show();
				}else {
					Utility.showToast(BaseActivityApp.this, AppConstants.net_error);
				}
			}
		});

		// Closing the form stops any retry loop. The form is not cancelable, so onCancel fires
		// only on a direct cancel call.
		treatAdviceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(timer!=null){
					timer.cancel();
				}
			}
		});

		treatAdviceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(timer!=null){
					timer.cancel();
				}
			}
		});

		treatAdviceDialog.show();
	}


	/**
	 * Builds the request body. Ids, text and duration go in as strings, while IsActive and
	 * IsPaymentInitiate are true booleans, and the doctor id comes from saved settings. On
	 * JSONException the partly filled object is still returned.
	 */
	public JSONObject getTreatmentAdviseParameters(String Diagnosis,String PatientUserProfileId,
	                                               String Medications,String Recommendations,
	                                               String Instruction,String Appointmentid,
	                                               String seconds,String ConversionId) {

		JSONObject jsonObject = new JSONObject();
		try{
			jsonObject.put("PatientUserProfileId", PatientUserProfileId);
			jsonObject.put("DoctoruserProfileId",usr.loadSavedPreferences_string(usr.userProfileId, BaseActivityApp.this));
			jsonObject.put("Diagnosis",Diagnosis);
			jsonObject.put("Medications",Medications);
			jsonObject.put("Instructions",Instruction);
			jsonObject.put("Recommendations",Recommendations);
			jsonObject.put("ConversationId",ConversionId);
			jsonObject.put("IsActive", true);//boolean
			jsonObject.put("IsPaymentInitiate", true);//boolean
			jsonObject.put("AppointmentId", Appointmentid);
			jsonObject.put("Duration", seconds);
		}catch (JSONException e) {
			e.printStackTrace();
		}
		// Logs 11 when every value was non-null, since JSONObject.put with a null value removes
		// the key instead of adding it.
		Log.i("TreatmentAdvise json","fields: "+jsonObject.length());
		return jsonObject;
	}


	/**
	 * Receives the eight form values in the index order set by the submit handler. It keeps the
	 * patient and appointment ids in fields for the payment step in onPostExecute.
	 */
	class SaveTreatmentAdvice extends AsyncTask<String,String,String> {
		String PatientUserProfileId,Appointmentid;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Progressdialog p=new Progressdialog();
			p.loader(BaseActivityApp.this, AppConstants.load_msg);
		}

		@Override
		protected String doInBackground(String... params) {

			PatientUserProfileId = params[1];
			Appointmentid = params[5];
			String json_string=null;

			try{
				List<NameValuePair> nvp = new ArrayList<>();
				nvp.add(new BasicNameValuePair("json", getTreatmentAdviseParameters(params[0],params[1],params[2],params[3],params[4],params[5],params[6],params[7]).toString()));
				String method_name=AppConstants.BASE_URL+AppConstants.PhysicianApi+AppConstants.SaveTreatmentAdvice;
				// Any exception leaves json_string null, which onPostExecute reports as a network
				// error.
				json_string= JSONParser.HttpRequestString(method_name, AppConstants.Method_type, nvp,BaseActivityApp.this);

			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return json_string;
		}
		/**
		 * Hides the loader first. A null response shows the network error. Status 1 closes the
		 * form and asks about payment. Any other status leaves the form open so the doctor can
		 * submit again.
		 */
		@Override
		protected void onPostExecute(String json_string) {
			Progressdialog p=new Progressdialog();
			p.unloader(BaseActivityApp.this);

			try{
				Log.e("BAseActivityApp","onPostExecute: "+json_string);
				if(json_string!=null){
					Utility u = new Utility();
					if(u.GetStatus(BaseActivityApp.this, json_string).equalsIgnoreCase("1")){
						treatAdviceDialog.dismiss();
						//Fire Init Payment Async Asktask
						ConfirmDialog con=new ConfirmDialog(BaseActivityApp.this,getString(R.string.app_name),"Do you want to receive payment?", new ConfirmDialog.DialogResponse() {

							@Override
							public void response(boolean isConfirmed) {
								// Both answers call DocInitPaymentAsync, passing yes or no, and
								// refresh the dashboard host the same way afterwards.
								if(isConfirmed){
									if(Utility.isConnectingToInternet(BaseActivityApp.this)){
										String Loginuserprofileid=usr.loadSavedPreferences_string(usr.userProfileId, BaseActivityApp.this);
										new DocInitPaymentAsync(BaseActivityApp.this,Integer.parseInt(Loginuserprofileid),Integer.parseInt(PatientUserProfileId),Integer.parseInt(Appointmentid),"yes", new CommonAsyncInterface() {
											@Override
											public void onFinish(boolean isitsuccess, String status) {
												if (!isitsuccess) {
													Utility.showToast(BaseActivityApp.this, status);
												}
												if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
													if(cntxt instanceof PatDashboard) {
														((PatDashboard) cntxt).dimissDialog();
														((PatDashboard) cntxt).recreate();
													}
													if(cntxt instanceof DocDashboard) {
														((DocDashboard) cntxt).dismisDialog();
														((DocDashboard) cntxt).recreate();
													}
												}
											}
										}).execute();
									}else {
										Utility.showToast(BaseActivityApp.this, AppConstants.net_error);
									}
								}else{
									if(Utility.isConnectingToInternet(BaseActivityApp.this)){
										String Loginuserprofileid=usr.loadSavedPreferences_string(usr.userProfileId, BaseActivityApp.this);
										new DocInitPaymentAsync(BaseActivityApp.this,Integer.parseInt(Loginuserprofileid),Integer.parseInt(PatientUserProfileId),Integer.parseInt(Appointmentid),"no", new CommonAsyncInterface() {
											@Override
											public void onFinish(boolean isitsuccess, String status) {
												if (!isitsuccess) {
													Utility.showToast(BaseActivityApp.this, status);
												}
												if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
													if(cntxt instanceof PatDashboard) {
														((PatDashboard) cntxt).dimissDialog();
														((PatDashboard) cntxt).recreate();
													}
													if(cntxt instanceof DocDashboard) {
														((DocDashboard) cntxt).dismisDialog();
														((DocDashboard) cntxt).recreate();
													}
												}
											}
										}).execute();
									}else {
										Utility.showToast(BaseActivityApp.this, AppConstants.net_error);
									}
								}
							}
						});
						con.show();
					}

				}else{
					Utility.showToast(BaseActivityApp.this, AppConstants.net_error);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	

	/**
	 * Posts the saved email as json to the logout endpoint. Afterwards it leaves both hubs and
	 * always clears local state through logout.
	 */
	private class LogutAsyncTask extends AsyncTask<String, Void, String>{

		JSONObject jsonobj=new JSONObject();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Progressdialog p=new Progressdialog();
			// Uses cntxt rather than this activity, so it depends on load_menu_bar having set it.
			p.loader(cntxt, "Logout Please wait...");
		}
	
		@Override
		protected String doInBackground(String... params) {
			String json_Str=null;
			try{
				jsonobj.put("Email",usr.loadSavedPreferences_string(usr.email, cntxt));
				List<NameValuePair> nvp = new ArrayList<>();
				nvp.add(new BasicNameValuePair("json", jsonobj.toString()));
				String method_name= AppConstants.BASE_URL+AppConstants.AccountApi+ AppConstants.Logout;
				json_Str= JSONParser.HttpRequestString(method_name, AppConstants.Method_type, nvp,cntxt);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		 return json_Str;
		}

		@Override
		protected void onPostExecute(String result) {
		 Progressdialog p=new Progressdialog();
		 p.unloader(cntxt);

			// Hub exit runs before logout, while userProfileId is still saved, because logout
			// removes it.
			SignalRHubConnection SC = new SignalRHubConnection(cntxt);
			SC.LeaveOnlineHub(usr.loadSavedPreferences_string(usr.userProfileId, cntxt));

			VideoHubConnection VC = new VideoHubConnection();
			VC.LeaveVideoHub(usr.loadSavedPreferences_string(usr.userProfileId, cntxt));

		 if(result!=null){
			 try{
				if(result.length() >0){
					System.out.println("Response = " + result);
					Utility u=new Utility();
					u.GetStatus(cntxt, result).equalsIgnoreCase("1");
				}
			 }catch (Exception e) {
				e.printStackTrace();
			 }
		 }
		 // Runs for null, empty and failed responses alike, so local sign-out does not depend on
		 // the server reply.
		 logout();
		}
	}

}
