/*
 * Runs the app's first-launch tour. Slide image URLs come from a JSON array saved in preferences
 * under "getStartImage", and each URL becomes an IntroFragment slide whose background color is
 * picked by its index. Finishing the tour records the "appintro" flag and opens the patient
 * landing screen.
 */
package norbeto.vcdoctor.appintro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.vlonjatg.android.apptourlibrary.AppTour;

import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.appnewhome.PatientLandingNewActivity;

import org.json.JSONArray;

public class IntroActivity extends AppTour {

    private Activity mActivity;
    private User_settings user_settings;


    @Override
    public void init(Bundle savedInstanceState) {

        // Slide i takes colors[i], so these nine entries pair with slides by index.
        int colors[] = new int[9];
        colors[0] = Color.parseColor("#0097A7");
        colors[1] = Color.parseColor("#FFA000");
        colors[2] = Color.parseColor("#26A69A");
        colors[3] = Color.parseColor("#CDDC39");
        colors[4] = Color.parseColor("#FFC107");
        colors[5] = Color.parseColor("#78909C");
        colors[6] = Color.parseColor("#0097A7");
        colors[7] = Color.parseColor("#0091EA");
        colors[8] = Color.parseColor("#0097A7");


        mActivity = this;
        user_settings = new User_settings();
        String getStartImages = user_settings.loadSavedPreferences_string("getStartImage", mActivity);


        // Any exception while parsing or adding ends the loop and is only printed. Slides added
        // before it stay, and an unparsable string adds none.
        try {
            JSONArray jsonArray = new JSONArray(getStartImages);
            Log.e("TAG", "init: " + jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                addSlide(IntroFragment.newInstance(jsonArray.getString(i)), colors[i]);

            }
        }catch (Exception e){
            e.printStackTrace();
        }

        hideSkip();

        setNextButtonColorToWhite();
        setDoneButtonTextColor(Color.WHITE);

    }

    @Override
    public void onSkipPressed() {

    }

    @Override
    public void onDonePressed() {
        // The flag is stored before leaving. REORDER_TO_FRONT brings an existing landing activity
        // in the task forward instead of stacking a new one, and finish drops the tour from the
        // back stack.
        user_settings.savePreferences("appintro", true, mActivity);
        Intent intent = new Intent(mActivity, PatientLandingNewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

}
