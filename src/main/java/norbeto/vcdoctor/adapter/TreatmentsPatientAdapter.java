/*
 * Shows a patient's treatment records in a RecyclerView, one treatment_list_items row per entry.
 * The holder caches four TextViews, and onBindViewHolder copies the entry's medications,
 * diagnosis, instructions and recommendations into them. getItemCount follows the size of the list
 * passed in, which is kept by reference, so changes made to that list are displayed once the
 * adapter is notified.
 */
package norbeto.vcdoctor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import norbeto.vcdoctor.R;
import norbeto.vcdoctor.entity.TreatmentEntity;

import java.util.ArrayList;

public class TreatmentsPatientAdapter extends RecyclerView.Adapter<TreatmentsPatientAdapter.MyViewHolder> {
    ArrayList<TreatmentEntity> mEntries;

    Context context;




    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView diag_tv,medicaton_tv,instruction_tv,recomnd_tv;

        public MyViewHolder(View view) {
            super(view);

            diag_tv=(TextView)view.findViewById(R.id.diag_tv);
            instruction_tv=(TextView)view.findViewById(R.id.instruction_tv);
            medicaton_tv=(TextView)view.findViewById(R.id.medicaton_tv);
            recomnd_tv=(TextView)view.findViewById(R.id.recomnd_tv);

        }

    }

    public TreatmentsPatientAdapter(ArrayList<TreatmentEntity> mEntries , Context context) {
        this.mEntries = mEntries;
        this.context=context;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.treatment_list_items, parent, false);
        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {


        // All four fields are set on every bind, so a recycled row never keeps the text of the
        // entry shown in it before.
        holder.medicaton_tv.setText(mEntries.get(position).getMedications());
        holder.diag_tv.setText(mEntries.get(position).getDiagnosis());
        holder.instruction_tv.setText(mEntries.get(position).getInstructions());
        holder.recomnd_tv.setText(mEntries.get(position).getRecommendations());


    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows.
        return mEntries.size();
    }


}
