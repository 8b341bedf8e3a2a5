/*
 * Binds a list of video-call records into RecyclerView rows, one per call, showing name, day and
 * date, time and duration, and can hide the PCP link. Each row has two click targets. The note
 * label opens a dialog that lists the call's treatment advice through a TreatmentsPatientAdapter.
 * The PCP label starts PatPCPInfo with the whole call record in its extras. The hidePCP flag is
 * fixed at construction and is read both by the holder and on each bind.
 */
package norbeto.vcdoctor.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import norbeto.vcdoctor.R;
import norbeto.vcdoctor.Utils.DividerItemDecoration;
import norbeto.vcdoctor.entity.TreatmentEntity;
import norbeto.vcdoctor.entity.VideoCallEntity;
import norbeto.vcdoctor.patient.PatPCPInfo;

import java.util.ArrayList;

public class VideoCallAdapter extends RecyclerView.Adapter<VideoCallAdapter.MyViewHolder> {

    /**
     * The list is held by reference, not copied, so later changes to the caller's list appear once
     * the adapter is notified.
     */
    ArrayList<VideoCallEntity> mEntries;
    Context context;
    /**
     * When true, the PCP label is GONE, so it takes no space in the row and cannot be tapped.
     */
    boolean hidePCP;

    public VideoCallAdapter(ArrayList<VideoCallEntity> mEntries, Context context, boolean hidePCP) {
        this.mEntries = mEntries;
        this.context = context;
        this.hidePCP = hidePCP;

    }

    @Override
    public VideoCallAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.videocall_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final MyViewHolder myViewHolder = holder;

        // Visibility is set again on every bind, matching the holder constructor, so a recycled
        // holder always follows this adapter's flag.
        myViewHolder.txt_pcp.setVisibility(hidePCP ? View.GONE : View.VISIBLE);
        myViewHolder.txt_title.setText(mEntries.get(position).getName());
        myViewHolder.txt_day_date.setText(mEntries.get(position).getDayDate());
        myViewHolder.txt_time.setText(mEntries.get(position).getTime());
        myViewHolder.txt_duration.setText(mEntries.get(position).getDuration());
        // The note label always shows the fixed text "Treatment Advice" and works as a button; the
        // advice itself appears only in the dialog.
        myViewHolder.txt_note.setText("Treatment Advice");
        myViewHolder.txt_note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position captured at bind time picks which call's advice list the dialog
                // shows.
                treatmentDialog(context, mEntries.get(position).getAdvice());

            }
        });

        myViewHolder.txt_pcp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PatPCPInfo receives the whole call record under the key "treatment";
                // putSerializable requires VideoCallEntity to be Serializable.
                Intent intentProfile = new Intent(context, PatPCPInfo.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("treatment", mEntries.get(position));
                intentProfile.putExtras(bundle);
                context.startActivity(intentProfile);
            }
        });

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mEntries.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_title, txt_time, txt_duration, txt_note, txt_pcp, txt_day_date;


        public MyViewHolder(View view) {
            super(view);
            txt_title = (TextView) view.findViewById(R.id.txt_title);
            txt_day_date = (TextView) view.findViewById(R.id.txt_day_date);
            txt_time = (TextView) view.findViewById(R.id.txt_time);
            txt_duration = (TextView) view.findViewById(R.id.txt_duration);
            txt_note = (TextView) view.findViewById(R.id.txt_note);
            txt_pcp = (TextView) view.findViewById(R.id.txt_pcp);
            txt_pcp.setVisibility(hidePCP ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * Builds a dialog with no title that lists the given treatments, and shows it only when the
     * list is non-empty. With zero entries a toast appears instead and the dialog is never
     * displayed. The list must not be null, since its size is read before anything else.
     */
    public void treatmentDialog(Context context, ArrayList<TreatmentEntity> treatmentEntity) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_treatment);
        Log.i("arraylist", "" + treatmentEntity.size());

        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.recycleview_treats);
        final Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Window attributes are set before the dialog is shown, so it spans the full width, fits
        // its height to the content and uses the dialog_animation style for its transitions.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.windowAnimations = R.style.dialog_animation;

        window.setAttributes(wlp);

        if (treatmentEntity.size() > 0) {
            TreatmentsPatientAdapter treatmentsPatientAdapter = new TreatmentsPatientAdapter(treatmentEntity, context);
            // The layout manager, divider and adapter are attached only in this branch, so an
            // empty list leaves the RecyclerView unconfigured.
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
            recyclerView.setAdapter(treatmentsPatientAdapter);
            dialog.show();

        } else {
            Toast.makeText(context, "No Treatments Advice", Toast.LENGTH_SHORT).show();
        }
    }
}
