/*
 * Renders patient vital-sign records (weight, height, body temperature, heart rate and onset date)
 * into rows of a layout that also holds medication and allergy sections, showing only the vitals
 * section. Each row's edit icon reports taps through an optional OnItemClickListener, which
 * receives the row's position. The listener is checked at tap time, so it can be registered with
 * SetOnItemClickListener before or after rows are bound.
 */
package norbeto.vcdoctor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import norbeto.vcdoctor.R;
import norbeto.vcdoctor.entity.PatVitalsEntity;

import java.util.ArrayList;

public class VitalsAdapter  extends RecyclerView.Adapter<VitalsAdapter.MyViewHolder> {

    ArrayList<PatVitalsEntity> mEntries;
    Context context;

    /**
     * Callback for edit-icon taps; position is the adapter index of the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Stays null until SetOnItemClickListener is called.
     */
    OnItemClickListener mItemClickListener;

    public VitalsAdapter(ArrayList<PatVitalsEntity> mEntries, Context context) {
        this.mEntries = mEntries;
        this.context = context;
    }

    @Override
    public VitalsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pat_profile_list_item, parent, false);
        return new VitalsAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(VitalsAdapter.MyViewHolder holder, final int position) {
        final VitalsAdapter.MyViewHolder myViewHolder = holder;
        System.out.println("name = "+mEntries.get(position).getWeight());

        // pat_profile_list_item holds medication, allergy and vitals sections. Hiding the first
        // two and showing vitals turns the shared layout into a vitals row, and setting all three
        // on every bind keeps recycled rows consistent.
        myViewHolder.lyr_medication.setVisibility(View.GONE);
        myViewHolder.lyr_allery.setVisibility(View.GONE);
        myViewHolder.lyr_vitals.setVisibility(View.VISIBLE);
        myViewHolder.txt_weight.setText(mEntries.get(position).getWeight());
        myViewHolder.txt_height.setText(mEntries.get(position).getHeight());
        myViewHolder.txt_body_temp.setText(mEntries.get(position).getBodyTemperature());
        myViewHolder.txt_heart_rate.setText(mEntries.get(position).getHeartRate());
        myViewHolder.txt_vtl_onset_date.setText(mEntries.get(position).getonSetDate());

        // The row position is stored as the icon's view id so the click handler can recover it:
        // binding row 3 sets id 3, and a tap then calls onItemClick(v, 3).
        myViewHolder.img_vtl_edit.setId(position);
        myViewHolder.img_vtl_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, taps are ignored.
                if(mItemClickListener != null) {
                    mItemClickListener.onItemClick(v,v.getId());
                }
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mEntries.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txt_weight,txt_height,txt_body_temp,txt_heart_rate,txt_vtl_onset_date;
        LinearLayout lyr_allery,lyr_medication,lyr_vitals;
        ImageView img_vtl_edit;


        public MyViewHolder(View view) {
            super(view);

            lyr_medication = (LinearLayout) view.findViewById(R.id.lyr_medication);
            lyr_allery = (LinearLayout) view.findViewById(R.id.lyr_allery);
            lyr_vitals = (LinearLayout) view.findViewById(R.id.lyr_vitals);
            txt_weight = (TextView) view.findViewById(R.id.txt_weight);
            txt_height = (TextView) view.findViewById(R.id.txt_height);
            txt_body_temp = (TextView) view.findViewById(R.id.txt_body_temp);
            txt_heart_rate = (TextView) view.findViewById(R.id.txt_heart_rate);
            txt_vtl_onset_date = (TextView) view.findViewById(R.id.txt_vtl_onset_date);
            img_vtl_edit = (ImageView) view.findViewById(R.id.img_vtl_edit);
        }
    }

    public void SetOnItemClickListener(final VitalsAdapter.OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
}
