/*
 * Shows a patient's medications in a RecyclerView using the shared PCP item layout, which holds
 * separate sections for medication, allergy and vitals. Each bind shows only the medication
 * section and fills in the name, onset date, last date, strength and dosage from the entry at that
 * position.
 */
package norbeto.vcdoctor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import norbeto.vcdoctor.R;
import norbeto.vcdoctor.entity.PatMedicationEntity;

import java.util.ArrayList;

public class PCPMedicationAdapter extends RecyclerView.Adapter<PCPMedicationAdapter.MyViewHolder> {

    ArrayList<PatMedicationEntity> mEntries;
    Context context;

    /**
     * Finds all three section containers as well as the medication fields, so the two unused
     * sections can be hidden.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_mname, txt_monset_date, txt_mlast_date, txt_mstrength, txt_mdosage;

        LinearLayout lyr_medication, lyr_allery, lyr_vitals;

        public MyViewHolder(View view) {
            super(view);

            lyr_medication = (LinearLayout) view.findViewById(R.id.lyr_medication);
            lyr_allery = (LinearLayout) view.findViewById(R.id.lyr_allery);
            lyr_vitals = (LinearLayout) view.findViewById(R.id.lyr_vitals);
            txt_mname = (TextView) view.findViewById(R.id.txt_mname);
            txt_monset_date = (TextView) view.findViewById(R.id.txt_monset_date);
            txt_mlast_date = (TextView) view.findViewById(R.id.txt_mlast_date);
            txt_mstrength = (TextView) view.findViewById(R.id.txt_mstrength);
            txt_mdosage= (TextView) view.findViewById(R.id.txt_mdosage);
        }
    }

    /**
     * Holds the caller's list by reference; getItemCount reads its size, so the list must not be
     * null.
     */
    public PCPMedicationAdapter(ArrayList<PatMedicationEntity> mEntries, Context context) {
        this.mEntries = mEntries;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // This layout is shared with the allergy and previous-health adapters.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_pcp_adapter_items, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The shared layout contains every section, so the allergy and vitals sections are hidden
        // on each bind.
        holder.lyr_medication.setVisibility(View.VISIBLE);
        holder.lyr_allery.setVisibility(View.GONE);
        holder.lyr_vitals.setVisibility(View.GONE);
        holder.txt_mname.setText(mEntries.get(position).getMName());
        holder.txt_monset_date.setText(mEntries.get(position).getOnsetDate());
        holder.txt_mlast_date.setText(mEntries.get(position).getLastDate());
        holder.txt_mstrength.setText(mEntries.get(position).getStrength());
        holder.txt_mdosage.setText(mEntries.get(position).getDosage());

        // Logs each bound position at error level under the tag TAG.
        Log.e("TAG", "onBindViewHolder: "+position );
    }


    @Override
    public int getItemCount() {
        // Returns the row count, which is the number of medications in the list.
        return mEntries.size();
    }

}
