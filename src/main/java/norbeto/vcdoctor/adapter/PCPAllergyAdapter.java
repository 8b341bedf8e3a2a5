/*
 * Shows a patient's allergies in a RecyclerView using the shared PCP item layout, which holds
 * separate sections for medication, allergy and vitals. Each bind shows only the allergy section
 * and fills in the name, onset date, last date and reaction from the entry at that position.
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
import norbeto.vcdoctor.entity.PatAllergiesEntity;

import java.util.ArrayList;

public class PCPAllergyAdapter extends RecyclerView.Adapter<PCPAllergyAdapter.MyViewHolder> {

    ArrayList<PatAllergiesEntity> mEntries;
    Context context;

    /**
     * Finds all three section containers as well as the allergy fields, so the two unused sections
     * can be hidden.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_alname, txt_alonset_date, txt_allast_date, txt_al_reaction;

        LinearLayout lyr_medication, lyr_allery, lyr_vitals;

        public MyViewHolder(View view) {
            super(view);

            lyr_medication = (LinearLayout) view.findViewById(R.id.lyr_medication);
            lyr_allery = (LinearLayout) view.findViewById(R.id.lyr_allery);
            lyr_vitals = (LinearLayout) view.findViewById(R.id.lyr_vitals);
            txt_alname = (TextView) view.findViewById(R.id.txt_alname);
            txt_alonset_date = (TextView) view.findViewById(R.id.txt_alonset_date);
            txt_allast_date = (TextView) view.findViewById(R.id.txt_allast_date);
            txt_al_reaction = (TextView) view.findViewById(R.id.txt_al_reaction);
        }
    }

    /**
     * Holds the caller's list by reference; getItemCount reads its size, so the list must not be
     * null.
     */
    public PCPAllergyAdapter(ArrayList<PatAllergiesEntity> mEntries, Context context) {
        this.mEntries = mEntries;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // This layout is shared with the medication and previous-health adapters.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_pcp_adapter_items, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Prints the allergy name to standard output on every bind.
        System.out.println("name = " + mEntries.get(position).getAlName());
        // The shared layout contains every section, so the medication and vitals sections are
        // hidden on each bind.
        holder.lyr_medication.setVisibility(View.GONE);
        holder.lyr_allery.setVisibility(View.VISIBLE);
        holder.lyr_vitals.setVisibility(View.GONE);
        holder.txt_alname.setText(mEntries.get(position).getAlName());
        holder.txt_alonset_date.setText(mEntries.get(position).getonSetDate());
        holder.txt_allast_date.setText(mEntries.get(position).getLastDate());
        holder.txt_al_reaction.setText(mEntries.get(position).getReaction());

    }


    @Override
    public int getItemCount() {
        // Returns the row count, which is the number of allergies in the list.
        return mEntries.size();
    }

}
