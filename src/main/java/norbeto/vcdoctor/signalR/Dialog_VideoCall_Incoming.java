/*
 * Shows a non-cancelable, full-width call dialog in one of two modes: incoming, built from a JSON
 * message that is parsed for the other party's profile id, name, image and appointment id, with
 * the default ringtone started at construction; or outgoing, built from explicit fields, with no
 * ringtone and with the accept button and mute toggle hidden. onCreate reads the local user's
 * profile id and role from saved preferences, loads the other party's picture and sets the texts.
 * Each button stops the ringtone, dismisses the dialog and forwards accept, reject or cancel to
 * VideoHubConnection with both profile ids and the appointment id.
 */
package norbeto.vcdoctor.signalR;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import norbeto.vcdoctor.R;
import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.CircleTransform;
import norbeto.vcdoctor.Utils.ImageLoadedCallback;
import norbeto.vcdoctor.Utils.User_settings;

import org.json.JSONArray;
import org.json.JSONObject;

public class Dialog_VideoCall_Incoming extends Dialog implements View.OnClickListener {
    String TAG = "VideoCall_Incoming";
    Button accept, reject;
    Context context;
    TextView user_name_call;
    int appointmentId;

    /**
     * ofUserProfileId is the other party, from the JSON or the outgoing constructor;
     * byUserProfileId is the local user, filled only in onCreate.
     */
    int ofUserProfileId, byUserProfileId;
    String UserName, UserImageUrl;
    ProgressBar progress;

    ImageView profileImage;
    String jsonData = "";
    /**
     * True only for the outgoing constructor; it hides accept and mute and turns the red button
     * into a cancel instead of a reject.
     */
    boolean iswhat = false;
    String userRole;
    TextView title_tv_call;
    MediaPlayer player = null;
    User_settings user_settings = new User_settings();
    ImageView img_mute_ringtone;
    String Dialog_title = "";
    /**
     * Starts true because the incoming constructor has already started the ringtone; flipped by
     * the mute toggle.
     */
    boolean isRinging = true;

    public Dialog_VideoCall_Incoming(Context context) {
        super(context);
    }

    /**
     * Parsing runs before the player is created, so a malformed message still rings but leaves ids
     * at 0 and name and image null.
     */
    public Dialog_VideoCall_Incoming(Context context, String jsondata) {
        super(context);
        Log.e(TAG, "Dialog_VideoCall_Incoming: " + jsondata);
        this.context = context;
        this.jsonData = jsondata;
        iswhat = false;

        ParseJsonData();
        Dialog_title = "Incoming call...";
        // MediaPlayer.create returns null when it cannot prepare the URI, which is why both start
        // and stopRing check for null.
        player = MediaPlayer.create(context,
                Settings.System.DEFAULT_RINGTONE_URI);
        try {
            if (player != null) {
                player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No player is created here, so player stays null and stopRing does nothing for outgoing
     * calls.
     */
    public Dialog_VideoCall_Incoming(Context context, String UserName, String UserImage,
                                     int ofUserProfileId, int appointmentId) {
        super(context);
        this.context = context;
        this.iswhat = true;
        this.UserImageUrl = UserImage;
        this.UserName = UserName;
        this.ofUserProfileId = ofUserProfileId;
        Dialog_title = "Calling...";
        this.appointmentId = appointmentId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, since Android rejects window features once content is
        // set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_incoming_call);
        this.setCancelable(false);
        // parseInt throws if the saved id is empty or not numeric; nothing here catches it.
        byUserProfileId = Integer.parseInt(user_settings.loadSavedPreferences_string(user_settings.userProfileId, context));
        android.view.WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        params.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(params);
        initView();

        // The image path is relative and appended to the base URL; on a failed load avtar_nav is
        // shown, and both callbacks hide the spinner.
        Picasso.with(context)
                .load(AppConstants.SU_BASE_URL + UserImageUrl)
                .transform(new CircleTransform())
                .resize(AppConstants.list_image_size, AppConstants.list_image_size)
                .error(R.drawable.avtar_nav)
                .into(profileImage, new ImageLoadedCallback(progress) {
                    @Override
                    public void onSuccess() {
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        progress.setVisibility(View.GONE);
                    }
                });
        user_name_call.setText(UserName);


        if (iswhat == true) {
            accept.setVisibility(View.GONE);
            img_mute_ringtone.setVisibility(View.GONE);
        } else {
            img_mute_ringtone.setVisibility(View.VISIBLE);
            accept.setVisibility(View.VISIBLE);
        }
        userRole = user_settings.loadSavedPreferences_string(user_settings.user_role, context);
        title_tv_call.setText(Dialog_title);
    }

    public void initView() {
        img_mute_ringtone = (ImageView) findViewById(R.id.img_mute_ringtone);
        title_tv_call = (TextView) findViewById(R.id.title_tv_call);
        user_name_call = (TextView) findViewById(R.id.user_name_call);
        progress = (ProgressBar) findViewById(R.id.progress);
        profileImage = (ImageView) findViewById(R.id.profileImage);
        accept = (Button) findViewById(R.id.call_accept);
        reject = (Button) findViewById(R.id.call_cancel);
        accept.setOnClickListener(this);
        reject.setOnClickListener(this);
        img_mute_ringtone.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.call_accept:
                stopRing();
                this.dismiss();
                // The dialog is dismissed before the hub is told, so the call screen is not
                // covered by it.
                VideoHubConnection.onAcceptCall(byUserProfileId, ofUserProfileId, appointmentId);
                Log.d("VideoBackgroubd task", "VideoBackgroubd");
                break;
            case R.id.call_cancel:
                stopRing();
                dismiss();

                // The callee rejects, the caller cancels; only cancel is given the context.
                if (!iswhat) {
                    VideoHubConnection.OnCallReject(byUserProfileId, ofUserProfileId, appointmentId, userRole);
                } else {
                    VideoHubConnection.OnCallCancel(context, byUserProfileId, ofUserProfileId, appointmentId, userRole);

                }

                break;
            case R.id.img_mute_ringtone:

                try {
                    if (isRinging) {
                        isRinging = false;
                        img_mute_ringtone.setImageResource(R.drawable.mute_ringtone);
                        // Rewinding after the pause makes unmuting restart the ringtone from its
                        // beginning.
                        player.pause();
                        player.seekTo(0);
                    } else {
                        player.start();
                        isRinging = true;

                        img_mute_ringtone.setImageResource(R.drawable.unmute_ringtone);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * Expects an object whose array "A" holds user objects followed by the appointment id at index
     * 2. The first user whose UserProfileId differs from the local one supplies name and image;
     * e.g. A = [{local}, {caller}, 42] stops at index 1 and sets appointmentId to 42.
     */
    public void ParseJsonData() {
        try {
            if (jsonData != null && jsonData.length() > 0) {
                JSONObject obj_main = new JSONObject(jsonData);
                String M = obj_main.optString("M");
                JSONArray A = obj_main.optJSONArray("A");

                // A missing "A" makes A null, so this throws and the catch below leaves all fields
                // unchanged.
                Log.e(TAG, "" + A.length());
                if (A.length() > 0) {
                    for (int i = 0; i < A.length(); i++) {
                        JSONObject obj_user_data = A.getJSONObject(i);
                        // Overwritten for every entry checked, so if no entry differs the last one
                        // read remains and the name stays null.
                        ofUserProfileId = Integer.parseInt(obj_user_data.getString("UserProfileId"));
                        if (ofUserProfileId != Integer.parseInt(new User_settings().loadSavedPreferences_string(new User_settings().userProfileId, context))) {
                            UserName = obj_user_data.getString("UserName");
                            UserImageUrl = obj_user_data.getString("UserProfileImage");
                            break;

                        }
                    }
                    // Only reached if the loop broke before index 2; reading index 2 as an object
                    // would throw first and leave appointmentId at 0.
                    appointmentId = A.getInt(2);

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Does nothing unless the dialog is showing, and swallows any exception, unlike dismissDialog,
     * which releases the player unconditionally and lets exceptions reach the caller.
     */
    public void DismissVideoDialog() {

        try {
            if (isShowing()) {
                dismiss();
                stopRing();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopRing() {
        if (player != null) {
            // The reference is kept after release, so the player must not be started or paused
            // again afterwards.
            player.release();
        }
    }

    public void dismissDialog() throws Exception {
        stopRing();

        if (isShowing()) {
            this.dismiss();
        }
    }
}
