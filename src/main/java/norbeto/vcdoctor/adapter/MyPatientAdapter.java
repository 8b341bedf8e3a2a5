/*
 * Binds a doctor's patient list into swipeable rows, each showing the patient's name, a circular
 * thumbnail and a status dot; dragging a row from the right reveals its actions. The actions can
 * confirm and then run a block or unblock request, open a dialog that loads upcoming or past
 * appointments into a nested adapter, or start the visit, video-history and communication-log
 * screens. Block results are written back into the shared mEntries list and the whole list is
 * rebound, so the row switches between its Block and Unblock forms. The context is cast to
 * Activity for each connectivity check, so it must be an Activity.
 */
package norbeto.vcdoctor.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.squareup.picasso.Picasso;

import norbeto.vcdoctor.AsyncTaskN.DocPatientBlockAsync;
import norbeto.vcdoctor.AsyncTaskN.DocPatientUpcomingAsync;
import norbeto.vcdoctor.R;
import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.CircleTransform;
import norbeto.vcdoctor.Utils.ConfirmDialog;
import norbeto.vcdoctor.Utils.DividerItemDecoration;
import norbeto.vcdoctor.Utils.ImageLoadedCallback;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.doctor.DocCommunicationLog;
import norbeto.vcdoctor.doctor.DocVideoCallHistory;
import norbeto.vcdoctor.doctor.chargeentry.DocViewVisit;
import norbeto.vcdoctor.entity.DocMyPatientEntity;
import norbeto.vcdoctor.entity.DocUpcomingAppointmentEntity;

import java.util.ArrayList;

/**
 * Extends the swipe library's adapter, which supplies mItemManger. That manager needs
 * getSwipeLayoutResourceId to find each row's SwipeLayout, and needs bindView at the end of each
 * bind to keep open and closed rows straight as views are recycled.
 */
public class MyPatientAdapter extends RecyclerSwipeAdapter<MyPatientAdapter.MyViewHolder> {

    /**
     * Each instance holds its own list of entries.
     */
    ArrayList<DocMyPatientEntity> mEntries;
    /**
     * Used for image loading, resources, toasts, dialogs and starting screens. The listeners and
     * block_UnBlockPatient cast it to Activity, so an application context would throw
     * ClassCastException on the first tap.
     */
    Context context;

    /**
     * Looks up each row view once when a row is inflated, so binding only has to set text, colors
     * and listeners.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_title, txt_detail, txt_last_appointment, txt_upcoming_appointment, txt_video_history, txt_commun_log;
        public TextView txt_block_patient;
        public ImageView img_profile;
        ProgressBar progress;
        RelativeLayout lyr_last_appointment, lyr_upcoming_appointment, lyr_video_history, lyr_commun_log, lyr_block_patient;
        SwipeLayout swipeLayout;
        TextView status_user, view_entry;

        public MyViewHolder(View view) {
            super(view);
            // itemView is the view passed to super, so this lookup matches the others; the id must
            // match the one returned by getSwipeLayoutResourceId.
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            txt_last_appointment = (TextView) view.findViewById(R.id.txt_last_appointment);
            txt_upcoming_appointment = (TextView) view.findViewById(R.id.txt_upcoming_appointment);
            txt_video_history = (TextView) view.findViewById(R.id.txt_video_history);
            txt_commun_log = (TextView) view.findViewById(R.id.txt_commun_log);
            txt_block_patient = (TextView) view.findViewById(R.id.block_patient_txt);
            view_entry = (TextView) view.findViewById(R.id.view_entry);

            lyr_last_appointment = (RelativeLayout) view.findViewById(R.id.lyr_last_appointment);
            lyr_upcoming_appointment = (RelativeLayout) view.findViewById(R.id.lyr_upcoming_appointment);
            lyr_video_history = (RelativeLayout) view.findViewById(R.id.lyr_video_history);
            lyr_commun_log = (RelativeLayout) view.findViewById(R.id.lyr_commun_log);

            txt_title = (TextView) view.findViewById(R.id.txt_name);
            txt_detail = (TextView) view.findViewById(R.id.txt_detail);
            img_profile = (ImageView) view.findViewById(R.id.profileImage);
            progress = (ProgressBar) view.findViewById(R.id.progress);
            status_user = (TextView) view.findViewById(R.id.status_user);
        }

    }


    /**
     * Keeps the caller's list itself rather than a copy, so block results written into it are
     * visible to the caller as well.
     */
    public MyPatientAdapter(ArrayList<DocMyPatientEntity> mEntries, Context context) {
        this.mEntries = mEntries;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row keeps its layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_patient_item, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, final int position) {
        // Every listener below captures the bind-time position. Block and unblock end in
        // notifyDataSetChanged, which rebinds the rows and replaces their listeners with ones
        // holding current positions.
        viewHolder.txt_title.setText(mEntries.get(position).getName());

        // Loads SU_BASE_URL plus the thumbnail path, crops the image to a circle and resizes it to
        // a list_image_size square. On failure it shows avtar_nav, and either outcome hides the
        // row's spinner.
        Picasso.with(context).load(AppConstants.SU_BASE_URL + mEntries.get(position).getTumbImagePath()).transform(new CircleTransform()).resize(AppConstants.list_image_size, AppConstants.list_image_size).error(R.drawable.avtar_nav).into(viewHolder.img_profile, new ImageLoadedCallback(viewHolder.progress) {
            @Override
            public void onSuccess() {
                viewHolder.progress.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                viewHolder.progress.setVisibility(View.GONE);
            }
        });
        viewHolder.img_profile.invalidate();

        // Drag From Right

        viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        // In PullOut mode, the bottom_wrapper action panel slides in beside the row as the row is
        // dragged from the right edge.
        viewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, viewHolder.swipeLayout.findViewById(R.id.bottom_wrapper));

        // The status dot's background must be a GradientDrawable shape. Its color is set below:
        // red when blocked, green when online, grey otherwise.
        GradientDrawable background = (GradientDrawable) viewHolder.status_user.getBackground();

        // Opens DocViewVisit with no extras, so that screen receives no patient from this row.
        viewHolder.view_entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, DocViewVisit.class));
            }
        });


        // Blocked rows show a red dot and a green Unblock action; unblocked rows show an online or
        // offline dot and a red Block action. The action's text, color, icon and listener are set
        // in both branches, so a recycled row keeps none from its previous patient.
        if (mEntries.get(position).isblocked()) {
            background.setColor(context.getResources().getColor(R.color.red));
            Drawable well = context.getResources().getDrawable(R.drawable.unblock);
            // setCompoundDrawables uses the drawable's current bounds, so those are set first: 26
            // by 26 px for this icon and 24 by 24 for the block icon.
            well.setBounds(0, 0, 26, 26);
            viewHolder.txt_block_patient.setText("Unblock Patient");
            viewHolder.txt_block_patient.setBackgroundColor(context.getResources().getColor(R.color.green_online));
            viewHolder.txt_block_patient.setCompoundDrawables(well, null, null, null);

            viewHolder.txt_block_patient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The request runs only when the doctor answers yes in the confirm dialog.
                    new ConfirmDialog(context, "UnBlock Patient", "Are you sure you want to Unblock this Patient?", new ConfirmDialog.DialogResponse() {
                        @Override
                        public void response(boolean response) {
                            if (response) {
                                block_UnBlockPatient(position, "unblock");
                            }
                        }
                    }).show();
                }
            });
        } else {

            Drawable well = context.getResources().getDrawable(R.drawable.block);
            well.setBounds(0, 0, 24, 24);
            viewHolder.txt_block_patient.setText("Block Patient");
            viewHolder.txt_block_patient.setBackgroundColor(context.getResources().getColor(R.color.red));
            viewHolder.txt_block_patient.setCompoundDrawables(well, null, null, null);
            // If reading the online state throws, the trace is printed and the dot keeps whatever
            // color it already had.
            try {
                String profid = mEntries.get(position).getUserProfileId() + "";
                if (mEntries.get(position).isUserOnline())
                    background.setColor(context.getResources().getColor(R.color.green_online));
                else
                    background.setColor(context.getResources().getColor(R.color.greyed_out));
            } catch (Exception e) {
                e.printStackTrace();
            }

            viewHolder.txt_block_patient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new ConfirmDialog(context, "Block Patient", "Are you sure you want to block this Patient?", new ConfirmDialog.DialogResponse() {
                        @Override
                        public void response(boolean b) {
                            if (b) {
                                block_UnBlockPatient(position, "block");
                            }
                        }
                    }).show();
                }
            });
        }

        //****************************** Upcoming Appointments *******************//
        viewHolder.txt_upcoming_appointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both appointment actions share one dialog, and the type string upcoming or last
                // picks its title and its query. Without a connection, only a net_error toast
                // appears.
                if (Utility.isConnectingToInternet((Activity) context))
                    showUpcomingAppointmentDialog("upcoming", mEntries.get(position).getUserProfileId());
                else
                    Utility.showToast(context, AppConstants.net_error);
            }
        });

        //****************************** Last passed Appointments *******************//
        viewHolder.txt_last_appointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utility.isConnectingToInternet((Activity) context))
                    showUpcomingAppointmentDialog("last", mEntries.get(position).getUserProfileId());
                else
                    Utility.showToast(context, AppConstants.net_error);
            }
        });

        //****************************** View Video Call History *******************//
        viewHolder.txt_video_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utility.isConnectingToInternet((Activity) context)) {
                    Intent intent = new Intent(context, DocVideoCallHistory.class);
                    // The video history screen is keyed by the user profile id, while the
                    // communication log below takes the patient id.
                    intent.putExtra("PatientProfileId", mEntries.get(position).getUserProfileId());
                    context.startActivity(intent);
                } else
                    Utility.showToast(context, AppConstants.net_error);
            }
        });

        //****************************** Doctor Communication log *******************//
        viewHolder.txt_commun_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utility.isConnectingToInternet((Activity) context)) {
                    Intent intent = new Intent(context, DocCommunicationLog.class);
                    intent.putExtra("PatientId", mEntries.get(position).getPatientId());
                    context.startActivity(intent);
                } else
                    Utility.showToast(context, AppConstants.net_error);
            }
        });

        // Registers this row with the swipe item manager under this position, so an open row stays
        // open or closes correctly after scrolling.
        mItemManger.bindView(viewHolder.itemView, position);
    }

    Handler mHandler = new Handler();

    @Override
    public int getItemCount() {
        return mEntries.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Returns the same id for every position, since all rows use my_patient_item.
        return R.id.swipe;
    }

    /**
     * Sends a block or unblock request for the row's user profile id. The callback sets isblocked
     * from the flag, toasts the server message if there is one, and rebinds all rows. For example,
     * a successful block returns true, isblocked becomes true, and the row redraws with a red dot
     * and Unblock Patient.
     */
    public void block_UnBlockPatient(final int position, final String action) {
        if (Utility.isConnectingToInternet((Activity) context)) {
            new DocPatientBlockAsync(context, mEntries.get(position).getUserProfileId(), action, new DocPatientBlockAsync.PatientBlockResponse() {
                @Override
                public void onFinish(boolean flag, String string) {
                    // The flag is stored as the blocked state whatever the action;
                    // DocPatientBlockAsync reports false for a successful "unblock".
                    if (flag)
                        mEntries.get(position).setIsblocked(true);
                    else
                        mEntries.get(position).setIsblocked(false);


                    if (string != null)
                        Utility.showToast(context, string);
                    // Rebinds every row rather than a single item, which also refreshes every
                    // captured position.
                    notifyDataSetChanged();
                }
            }).execute();
        } else
            Utility.showToast(context, AppConstants.net_error);
    }


    /**
     * Reassigned each time a dialog opens and again when its data arrives, so it refers only to
     * the list of the latest dialog.
     */
    ArrayList<DocUpcomingAppointmentEntity> appointmentList;

    //**************************** Dialog for view previous Appointments ********************************//
// first parameter for get type - upcoming or last appoinmnet
// last parameter for patient profile id
    private void showUpcomingAppointmentDialog(String type, String prfid) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_doc_upcomingappointment);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // The width, height and animation are set through the window attributes after
        // setContentView, so the dialog spans the screen width instead of wrapping its content.
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.windowAnimations = R.style.dialog_animation;
        window.setAttributes(wlp);

        final LinearLayout mainLayout = (LinearLayout) dialog.findViewById(R.id.mainLayout);
        final TextView norecordTv = (TextView) dialog.findViewById(R.id.norecodfound_tv);
        TextView txt_passed_appointment = (TextView) dialog.findViewById(R.id.txt_passAppointment);
        // Any other type leaves the title from the layout.
        if (type.equalsIgnoreCase("upcoming")) {
            txt_passed_appointment.setText("Upcoming Appointment");
        } else if (type.equalsIgnoreCase("last")) {
            txt_passed_appointment.setText("Passed Appointment");
        }

        final ProgressBar loadProgress = (ProgressBar) dialog.findViewById(R.id.loadProgress);

        Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });

        // An empty adapter is attached first so the list has an adapter while the request runs.
        appointmentList = new ArrayList<>();
        DocPatientUpcomingListAdapter patientAdapter = new DocPatientUpcomingListAdapter(appointmentList, context);
        final RecyclerView recycler_list_view = (RecyclerView) dialog.findViewById(R.id.recycle_upcoming_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recycler_list_view.setLayoutManager(layoutManager);
        recycler_list_view.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        recycler_list_view.setAdapter(patientAdapter);

        new DocPatientUpcomingAsync(context, type, prfid, new DocPatientUpcomingAsync.Response() {
            @Override
            public void onFinsh(boolean flag, ArrayList<DocUpcomingAppointmentEntity> mEntities) {
                if (flag) {
                    loadProgress.setVisibility(View.GONE);
                    if (mEntities != null && mEntities.size() > 0) {
                        // Empties the first list before the field is pointed at the result; a
                        // fresh adapter is then set instead of notifying the old one.
                        appointmentList.clear();
                        appointmentList = mEntities;
                        DocPatientUpcomingListAdapter docPatientUpcomingListAdapter = new DocPatientUpcomingListAdapter(appointmentList, context);
                        recycler_list_view.setAdapter(docPatientUpcomingListAdapter);
                    } else {
                        // Hides the list area and shows the no-record text when the result is
                        // empty.
                        mainLayout.setVisibility(View.GONE);
                        norecordTv.setVisibility(View.VISIBLE);
                    }
                } else {
                    mainLayout.setVisibility(View.GONE);
                    norecordTv.setVisibility(View.VISIBLE);
                }
            }
        }).execute();

        // Shown before the request finishes; the callback later updates this dialog's views in
        // place.
        dialog.show();
    }
    //**************************** End Dialog for view previous Appointments ********************************//

}
