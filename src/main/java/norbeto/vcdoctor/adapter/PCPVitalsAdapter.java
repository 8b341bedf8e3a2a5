/*
 * Shows a list of patient vitals entries in a RecyclerView. onCreateViewHolder inflates a row
 * layout that holds medication, allergy and vitals sections, and MyViewHolder looks up those
 * sections and the vitals text fields once for each inflated row. onBindViewHolder then copies the
 * weight, height, body temperature, heart rate and onset date of the entry at the given position
 * into them. The constructor keeps a reference to the caller's list rather than a copy, so
 * getItemCount and binding read whatever that list holds at the time.
 */
package norbeto.vcdoctor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import norbeto.vcdoctor.R;
import norbeto.vcdoctor.entity.PatVitalsEntity;

import java.util.ArrayList;

public class PCPVitalsAdapter extends RecyclerView.Adapter<PCPVitalsAdapter.MyViewHolder> {

    ArrayList<PatVitalsEntity> mEntries;
      Context context;


    /**
     * Caches the three section layouts and the five vitals fields so that binding does not search
     * the view tree again for each row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_weight,txt_height, txt_body_temp, txt_heart_rate,txt_vtl_onset_date;
        LinearLayout lyr_medication,lyr_allery,lyr_vitals;

        public MyViewHolder(View view) {
            super(view);

            lyr_medication = (LinearLayout) view.findViewById(R.id.lyr_medication);
            lyr_allery =  (LinearLayout) view.findViewById(R.id.lyr_allery);
            lyr_vitals =  (LinearLayout) view.findViewById(R.id.lyr_vitals);

            txt_weight = (TextView) view.findViewById(R.id.txt_weight);
            txt_height = (TextView) view.findViewById(R.id.txt_height);
            txt_body_temp = (TextView) view.findViewById(R.id.txt_body_temp);
            txt_heart_rate = (TextView) view.findViewById(R.id.txt_heart_rate);
            txt_vtl_onset_date = (TextView) view.findViewById(R.id.txt_vtl_onset_date);

        }
    }


    public PCPVitalsAdapter(ArrayList<PatVitalsEntity> mEntries, Context context) {
        this.mEntries = mEntries;
        this.context = context;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_pcp_adapter_items, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        System.out.println("name = "+mEntries.get(position).getWeight());

        // The row layout carries three sections, and only the vitals one is shown here. It is set
        // on every bind so that each row shows just vitals, whatever the layout's defaults or a
        // recycled view's earlier state.
        holder.lyr_medication.setVisibility(View.GONE);
        holder.lyr_allery.setVisibility(View.GONE);
        holder.lyr_vitals.setVisibility(View.VISIBLE);

        holder.txt_weight.setText(mEntries.get(position).getWeight());
        holder.txt_height.setText(mEntries.get(position).getHeight());
        holder.txt_body_temp.setText(mEntries.get(position).getBodyTemperature());
        holder.txt_heart_rate.setText(mEntries.get(position).getHeartRate());
        holder.txt_vtl_onset_date.setText(mEntries.get(position).getonSetDate());

    }

    @Override
    public int getItemCount() {
        // The count follows the list's current size, so a change to the list shows up only after
        // the adapter is notified of it.
        return mEntries.size();
    }
}
