/*
 * Binds a list of doctor entries to swipeable RecyclerView rows, each showing name, speciality,
 * fee, experience, a circular photo and a status dot, with action buttons revealed by dragging
 * from the right or tapping the more icon. The runtime type of the hosting Context decides
 * behaviour. When it is a PatSearchDoctor or PatMyCareTeam screen, the add, remove, question and
 * schedule actions call back into that screen with the row position as a string, and the screen
 * does the follow-up work. Each bind also builds a question dialog, whose image picker and submit
 * buttons are wired when the question action is tapped. For a doctor flagged as blocked, the
 * action is replaced by relabelling the tapped button "Blocked".
 */
package norbeto.vcdoctor.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.squareup.picasso.Picasso;

import norbeto.vcdoctor.R;
import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.CircleTransform;
import norbeto.vcdoctor.Utils.ConfirmDialog;
import norbeto.vcdoctor.Utils.ImageLoadedCallback;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.entity.SearchDoctorEntity;
import norbeto.vcdoctor.patient.PatMyCareTeam;
import norbeto.vcdoctor.patient.PatSchedules;
import norbeto.vcdoctor.patient.PatSearchDoctor;

import java.util.ArrayList;

/**
 * Extends the swipe library's adapter so that mItemManger can track which rows are open, and
 * getSwipeLayoutResourceId tells it which child view is the SwipeLayout.
 */
public class SearchDoctorAdapter extends RecyclerSwipeAdapter<SearchDoctorAdapter.MyViewHolder> {


    /**
     * Backing list, held by the reference passed in rather than copied; the position strings sent
     * to the host screens are indexes into it.
     */
    ArrayList<SearchDoctorEntity> mEntries;
    /**
     * Host screen: whether it is PatSearchDoctor or PatMyCareTeam selects which buttons show and
     * where callbacks go; it is also the context for dialogs, Picasso and started activities.
     */
    Context context;
    int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    Dialog dialog;
    SearchDoctorAdapter mAdapter;
    String imagepath = "";


    /**
     * Caches a row's views once per inflated item so that each rebind reuses them instead of
     * repeating findViewById lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout lyr_schedule, lyr_question, lyr_add, lyr_remove;
        LinearLayout bottom_wrapper;
        public TextView txt_schedule, txt_question, txt_add, txt_remove;
        TextView txt_hourly_rate;
        public TextView txt_name;
        public TextView txt_speciality;
        public TextView txt_experience;
        public TextView block_patient_txt1;
        public ImageView img_profile;
        ProgressBar progress;
        ImageView img_more;
        TextView status_user;


        SwipeLayout swipeLayout;

        public MyViewHolder(View view) {
            super(view);

            // This id must be the one returned by getSwipeLayoutResourceId, since the item manager
            // locates the swipe view by it.
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);

            lyr_schedule = (RelativeLayout) view.findViewById(R.id.lyr_schedule);
            lyr_question = (RelativeLayout) view.findViewById(R.id.lyr_question);
            lyr_add = (RelativeLayout) view.findViewById(R.id.lyr_add);
            lyr_remove = (RelativeLayout) view.findViewById(R.id.lyr_remove);
            bottom_wrapper = (LinearLayout) view.findViewById(R.id.bottom_wrapper);

            txt_schedule = (TextView) view.findViewById(R.id.txt_schedule);
            txt_question = (TextView) view.findViewById(R.id.txt_question);
            txt_add = (TextView) view.findViewById(R.id.txt_add);
            txt_remove = (TextView) view.findViewById(R.id.txt_remove);
            txt_hourly_rate = (TextView) view.findViewById(R.id.txt_hourly_rate);
            txt_name = (TextView) view.findViewById(R.id.txt_name);
            txt_speciality = (TextView) view.findViewById(R.id.txt_speciality);
            txt_experience = (TextView) view.findViewById(R.id.txt_experience);
            block_patient_txt1 = (TextView) view.findViewById(R.id.block_patient_txt1);
            img_profile = (ImageView) view.findViewById(R.id.profileImage);
            progress = (ProgressBar) view.findViewById(R.id.progress);
            img_more = (ImageView) view.findViewById(R.id.img_more);

            status_user = (TextView) view.findViewById(R.id.status_user);
        }

    }

    public SearchDoctorAdapter(ArrayList<SearchDoctorEntity> mEntries, Context context) {
        this.mEntries = mEntries;
        this.context = context;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false so RecyclerView attaches the row itself while the
        // parent's layout params still apply.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_doctor_item, parent, false);
        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        System.out.println("name = " + mEntries.get(position).getName());

        holder.txt_name.setText(mEntries.get(position).getName());
        // The speciality object is shown through its toString form.
        holder.txt_speciality.setText(mEntries.get(position).getSpeciality().toString());
        // Fee and experience are concatenated with fixed suffixes, e.g. a rate of 50 becomes "50
        // Consultation Fee" and 5 becomes "5 Years Of Experience".
        holder.txt_hourly_rate.setText(mEntries.get(position).getHourlyRate() + " Consultation Fee");
        holder.txt_experience.setText(mEntries.get(position).getExpierence() + " Years Of Experience");


        // The URL is the server base plus the entry's relative image path; Picasso crops the image
        // to a circle, scales it to the square list size and falls back to the default avatar if
        // loading fails.
        Picasso.with(context)
                .load(AppConstants.SU_BASE_URL + mEntries.get(position).getImgUrl())
                .transform(new CircleTransform())
                .resize(AppConstants.list_image_size, AppConstants.list_image_size)
                .error(R.drawable.avtar_nav)
                .into(holder.img_profile, new ImageLoadedCallback(holder.progress) {
                    // Both outcomes hide the row's progress bar, so the spinner goes away whether
                    // the photo loads or the error avatar is used.
                    @Override
                    public void onSuccess() {

                        holder.progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        holder.progress.setVisibility(View.GONE);
                    }
                });

        holder.img_profile.invalidate();
        // PullOut slides the action buttons in beside the row surface instead of revealing them
        // beneath it.
        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

        // Drag from the right edge to reveal the action buttons
        holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.swipeLayout.findViewById(R.id.bottom_wrapper));


        // The more icon drives the same drag: a closed row opens, and any other state, open or
        // mid-swipe, closes.
        holder.img_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.swipeLayout.getOpenStatus() == SwipeLayout.Status.Close) {
                    holder.swipeLayout.open();
                } else {
                    holder.swipeLayout.close();
                }
            }
        });


        // Visibility is reset on every bind because holders are recycled; otherwise a row could
        // keep the add/remove state of the doctor shown in it before.
        if (context instanceof PatMyCareTeam) {
            holder.lyr_add.setVisibility(View.GONE);
        } else holder.lyr_add.setVisibility(View.VISIBLE);
        if (context instanceof PatSearchDoctor) {

            // The membership flag is a string compared case-sensitively: only exactly "False"
            // shows add, and any other value shows remove instead.
            if (mEntries.get(position).getIsInMyList().equals("False")) {
                holder.lyr_add.setVisibility(View.VISIBLE);
                holder.lyr_remove.setVisibility(View.GONE);
            } else {
                holder.lyr_add.setVisibility(View.GONE);
                holder.lyr_remove.setVisibility(View.VISIBLE);
            }
        }

        // A new dialog is built on every bind and captured by this row's listeners, so repeated
        // question taps on the row reuse the same instance until the row is bound again.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_adddoctor_caremlist);


        ImageView crossImage = (ImageView) dialog.findViewById(R.id.img_cross);
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        final Button btn_submit = (Button) dialog.findViewById(R.id.btn_submit);
        final TextView txt_text = (TextView) dialog.findViewById(R.id.txt_text);
        final TextView txt_headertext = (TextView) dialog.findViewById(R.id.txt_headertext);
        final TextView subjectView = (TextView) dialog.findViewById(R.id.txt_subject);
        final EditText txt_question = (EditText) dialog.findViewById(R.id.txt_question);
        final EditText txt_enter_sub = (EditText) dialog.findViewById(R.id.txt_enter_sub);
        final TextView amountView = (TextView) dialog.findViewById(R.id.txt_amount);
        final Button btn_selectimage = (Button) dialog.findViewById(R.id.btn_selectimage);
        final Button btn_removeimg = (Button) dialog.findViewById(R.id.btn_removeimg);
        final LinearLayout lyr_chooseimage = (LinearLayout) dialog.findViewById(R.id.lyr_chooseimage1);
        final LinearLayout lyr_container = (LinearLayout) dialog.findViewById(R.id.lyr_container);
        final TextView txt_imagePath = (TextView) dialog.findViewById(R.id.txt_imagePath);


        // Cancel empties the image preview container before closing, so attached previews are gone
        // when the dialog is next shown.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lyr_container.removeAllViews();
                dialog.dismiss();
            }
        });

        // A transparent window background lets the layout's own shape show; the width is the
        // screen width minus 50 pixels, e.g. 1080 becomes 1030.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the current attributes first so that only the width changes when they are set
        // back on the window.
        lp.copyFrom(dialog.getWindow()
                .getAttributes());

        int width = wm.getDefaultDisplay().getWidth();
        lp.width = width - 50;
        dialog.getWindow().setAttributes(lp);
        // The animation style is written into the window's live attributes after setAttributes,
        // not into the copied lp.
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;

        // Add asks for confirmation. If it is confirmed on the search screen, the host is told to
        // add the doctor at this position, with empty question and subject strings.
        holder.txt_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                ConfirmDialog confirmDialog = new ConfirmDialog(context, "My Care Team", "Are you sure you want to add the doctor to My Care Team?",

                        new ConfirmDialog.DialogResponse() {

                            @Override
                            public void response(boolean isOk) {

                                if (isOk && context instanceof PatSearchDoctor)
                                {

                                    // Only the exact, case-sensitive "True" counts as blocked. The
                                    // button is then relabelled "Blocked" in white and nothing is
                                    // sent to the host.
                                    if (mEntries.get(position).getIsblocked().equals("True")) {
                                        holder.txt_add.setText("Blocked");
                                        holder.txt_add.setTextColor(Color.WHITE);
                                    } else {
                                        ((PatSearchDoctor) context).add_removeteam(String.valueOf(position), "add", "", "");
                                    }
                                }
                                if (context instanceof PatMyCareTeam) {

                                    if (mEntries.get(position).getIsblocked().equals("True")) {
                                        holder.txt_remove.setText("Blocked");
                                        holder.txt_remove.setTextColor(Color.WHITE);
                                    } else {
                                        ((PatSearchDoctor) context).add_removeteam(String.valueOf(position), "add", "", "");
                                    }
                                }
                            }

                        });
                confirmDialog.show();
            }
        });

        // Remove works like add but is gated on confirmation for both screens; each screen gets
        // its own add_removeteam call with the action "remove".
        holder.txt_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmDialog confirmDialog = new ConfirmDialog(context, "My Care Team", "Are you sure you want to remove the doctor from My Care Team?",

                        new ConfirmDialog.DialogResponse() {
                            @Override
                            public void response(boolean isOk) {

                                if (isOk)
                                {
                                    if (context instanceof PatSearchDoctor)
                                    {
                                        if (mEntries.get(position).getIsblocked().equals("True")) {
                                            holder.txt_remove.setText("Blocked");
                                            holder.txt_remove.setTextColor(Color.WHITE);
                                        } else {
                                            ((PatSearchDoctor) context).add_removeteam(String.valueOf(position), "remove", "", "");
                                        }
                                    }
                                    else if (context instanceof PatMyCareTeam)
                                    {
                                        if (mEntries.get(position).getIsblocked().equals("True")) {
                                            holder.txt_remove.setText("Blocked");
                                            holder.txt_remove.setTextColor(Color.WHITE);
                                        } else {
                                            ((PatMyCareTeam) context).add_removeteam(String.valueOf(position), "remove", "", "");
                                        }
                                    }
                                }
                            }


                        });
                confirmDialog.show();
            }
        });

        // First switches the shared dialog to its question layout: header, free-question notice,
        // subject and question fields, and image chooser. The host's show_availableQuestion then
        // receives the position, notice view and dialog, unless the doctor is blocked.
        holder.txt_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lyr_chooseimage.setVisibility(View.VISIBLE);
                txt_headertext.setText("Communication Log");
                txt_text.setText("You are availing free question service.");
                txt_question.setVisibility(View.VISIBLE);
                txt_enter_sub.setVisibility(View.VISIBLE);
                txt_text.setGravity(Gravity.LEFT);

                if (context instanceof PatSearchDoctor)
                {
                    if (mEntries.get(position).getIsblocked().equals("True")) {
                        holder.txt_question.setText("Blocked");
                        holder.txt_question.setTextColor(Color.WHITE);
                    } else {
                        ((PatSearchDoctor) context).show_availableQuestion(String.valueOf(position), txt_text, dialog);
                    }

                }
                else if (context instanceof PatMyCareTeam) {

                    if (mEntries.get(position).getIsblocked().equals("True")) {
                        holder.txt_question.setText("Blocked");
                        holder.txt_question.setTextColor(Color.WHITE);
                    } else {
                        ((PatMyCareTeam) context).show_availableQuestion(String.valueOf(position), txt_text, dialog);
                    }
                }

                // The select, submit and remove handlers are reassigned on every question tap.
                // Since setOnClickListener replaces the previous listener, each button still holds
                // only one handler.
                btn_selectimage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // My Care Team uses show_dialog1 and search uses show_dialog. Each gets
                        // the path label, preview container, the literal "one" and the remove
                        // button.
                        if (context instanceof PatMyCareTeam) {
                            ((PatMyCareTeam) context).show_dialog1(txt_imagePath, lyr_container, "one", btn_removeimg);

                        }
                        if (context instanceof PatSearchDoctor) {
                            ((PatSearchDoctor) context).show_dialog(txt_imagePath, lyr_container, "one", btn_removeimg);

                        }


                    }
                });


                btn_submit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // These lookups return the same subject and question EditTexts captured
                        // above, together with their TextInputLayouts, which Utility.hasText needs
                        // for validation.
                        TextInputLayout subLayout = (TextInputLayout)dialog.findViewById(R.id.lyr_subject);
                        EditText subject = (EditText)dialog.findViewById(R.id.txt_enter_sub);

                        TextInputLayout quesLayout = (TextInputLayout)dialog.findViewById(R.id.lyr_question);
                        EditText question = (EditText)dialog.findViewById(R.id.txt_question);

                        // Both fields must pass Utility.hasText before anything is sent; because
                        // of the short-circuit &&, the question is not checked while the subject
                        // fails.
                        if(Utility.hasText(subject,subLayout) && Utility.hasText(question,quesLayout)) {

                            if (context instanceof PatSearchDoctor) {

                                // Dismisses before handing the question and subject to the host,
                                // then clears both fields so the reused dialog opens empty next
                                // time.
                                dialog.dismiss();
                                ((PatSearchDoctor) context).add_removeteam(String.valueOf(position), "question", txt_question.getText().toString(), txt_enter_sub.getText().toString());

                                txt_question.setText("");
                                txt_enter_sub.setText("");
                            }

                            else if (context instanceof PatMyCareTeam) {

                                dialog.dismiss();
                                ((PatMyCareTeam) context).add_removeteam(String.valueOf(position), "question", txt_question.getText().toString(), txt_enter_sub.getText().toString());

                                txt_question.setText("");
                                txt_enter_sub.setText("");
                            }
                        }

                    }

                });

                // Tells the host to drop its chosen image, then hides this button, resets the path
                // label to "No File Chosen" and empties the preview container.
                btn_removeimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (context instanceof PatSearchDoctor) {
                            ((PatSearchDoctor) context).removeImage();
                            btn_removeimg.setVisibility(View.GONE);
                            txt_imagePath.setText("No File Chosen");
                            lyr_container.removeAllViewsInLayout();

                        } else if (context instanceof PatMyCareTeam) {

                            ((PatMyCareTeam) context).removeImage();
                            btn_removeimg.setVisibility(View.GONE);
                            txt_imagePath.setText("No File Chosen");
                            lyr_container.removeAllViewsInLayout();

                        }
                    }
                });

            }
        });

        // Schedule opens PatSchedules for this doctor, passing the profile id and fee as extras,
        // unless the doctor is blocked.
        holder.txt_schedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (context instanceof PatSearchDoctor)
                {
                    if (mEntries.get(position).getIsblocked().equals("True")) {
                        holder.txt_schedule.setText("Blocked");
                        holder.txt_schedule.setTextColor(Color.WHITE);
                    } else {
                        Intent intent = new Intent(context, PatSchedules.class);
                        intent.putExtra("docprofileid", mEntries.get(position).getProfileId());
                        intent.putExtra("docfees",mEntries.get(position).getHourlyRate());
                        view.getContext().startActivity(intent);
                    }

                }
                else if (context instanceof PatMyCareTeam) {

                    if (mEntries.get(position).getIsblocked().equals("True")) {
                        holder.txt_schedule.setText("Blocked");
                        holder.txt_schedule.setTextColor(Color.WHITE);
                    } else {
                        Intent intent = new Intent(context, PatSchedules.class);
                        intent.putExtra("docprofileid", mEntries.get(position).getProfileId());
                        intent.putExtra("docfees", mEntries.get(position).getHourlyRate());
                        view.getContext().startActivity(intent);
                    }
                }

            }
        });

        // The cast requires the status_user background to be a GradientDrawable (a shape
        // drawable), or it throws ClassCastException.
        GradientDrawable drawable = (GradientDrawable) holder.status_user.getBackground();


        // Blocked takes precedence and shows red before the online flag is read; otherwise the dot
        // is green when online and grey when not.
        if(mEntries.get(position).getIsblocked().equals("True")) {
            drawable.setColor(context.getResources().getColor(R.color.red));
        }
        else {

            if(mEntries.get(position).isOnline()) {
                drawable.setColor(context.getResources().getColor(R.color.green_online));
            }
            else {
                drawable.setColor(context.getResources().getColor(R.color.greyed_out));
            }
        }

        // Has the swipe item manager apply the stored open or closed state for this position, so a
        // recycled holder doesn't show another row's open buttons.
        mItemManger.bindView(holder.itemView, position);

    }

    @Override
    public int getItemCount() {
        return mEntries.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same SwipeLayout id, the one the holder looks up.
        return R.id.swipe;
    }

}
