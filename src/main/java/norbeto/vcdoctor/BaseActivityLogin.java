package norbeto.vcdoctor;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Base of the screens shown before sign-in (sign-in and both sign-ups): a toolbar with a title and
 * a back arrow, and no drawer.
 */
public class BaseActivityLogin extends AppCompatActivity {

	protected void load_menu_bar(Context cntxt, final Activity host_activity, String title) {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (toolbar != null) {
			toolbar.setNavigationIcon(R.drawable.ic_action_back);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					host_activity.onBackPressed();
				}
			});
		}
		getSupportActionBar().setTitle(title);
	}
}
