/*
 * Binds patient medication entries to RecyclerView rows built from a layout shared with other
 * profile sections, showing only the medication block. Each bind writes the name, dates, strength,
 * dosage, instructions and status, colours the status, and tags the edit icon with the row
 * position. A click on that icon reports the position to the listener registered through
 * SetOnItemClickListener, if there is one.
 */
package norbeto.vcdoctor.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import norbeto.vcdoctor.R;
import norbeto.vcdoctor.entity.PatMedicationEntity;

import java.util.ArrayList;

//Medication List
public class MedicationAdapter extends RecyclerView.Adapter<MedicationAdapter.MyViewHolder> {
    Context context;
    /**
     * Optional; it stays null until SetOnItemClickListener is called. It is read at click time, so
     * a listener set after binding still receives clicks.
     */
    OnItemClickListener mItemClickListener;
    public interface OnItemClickListener {
        public void onItemClick(View view, int Position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder  {
        public TextView txt_mname,txt_monset_date,txt_mlast_date,txt_mstrength,txt_mdosage,txt_instructions,txt_mstatus;
        ImageView img_med_edit;
        /**
         * The status view's text colours straight from the layout. They are captured once per
         * holder, before any bind recolours the view, so a recycled holder can return to them.
         */
        ColorStateList mStatusDefaultColors;
        LinearLayout lyr_medication,lyr_allery,lyr_vitals;

        public MyViewHolder(View view ) {
            super(view );

            lyr_medication= (LinearLayout) view.findViewById(R.id.lyr_medication);
            lyr_allery    =  (LinearLayout) view.findViewById(R.id.lyr_allery);
            lyr_vitals    =  (LinearLayout) view.findViewById(R.id.lyr_vitals);

            txt_mname = (TextView) view.findViewById(R.id.txt_mname);
            txt_monset_date = (TextView) view.findViewById(R.id.txt_monset_date);
            txt_mlast_date = (TextView) view.findViewById(R.id.txt_mlast_date);
            txt_mstrength = (TextView) view.findViewById(R.id.txt_mstrength);
            txt_mdosage = (TextView) view.findViewById(R.id.txt_mdosage);
            txt_instructions = (TextView) view.findViewById(R.id.txt_instructions);
            txt_mstatus = (TextView) view.findViewById(R.id.txt_mstatus);
            mStatusDefaultColors = txt_mstatus.getTextColors();
            img_med_edit = (ImageView) view.findViewById(R.id.img_med_edit);

        }

    }
    /**
     * Replaces any earlier listener; passing null turns edit clicks off.
     */
    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * Held by reference. Positions index it directly, and getItemCount reports its size.
     */
    ArrayList<PatMedicationEntity> mEntries;
    public MedicationAdapter(ArrayList<PatMedicationEntity> mEntries,Context context) {
        this.mEntries=mEntries;
        this.context=context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pat_profile_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // The item layout also carries allergy and vitals blocks. Each bind sets this visibility
        // mix itself rather than relying on a recycled holder's state.
        holder.lyr_medication.setVisibility(View.VISIBLE);
        holder.lyr_allery.setVisibility(View.GONE);
        holder.lyr_vitals.setVisibility(View.GONE);

        holder.txt_mname.setText(mEntries.get(position).getMName());
        holder.txt_monset_date.setText(mEntries.get(position).getOnsetDate());
        holder.txt_mlast_date.setText(mEntries.get(position).getLastDate());
        holder.txt_mstrength.setText(mEntries.get(position).getStrength());
        holder.txt_mdosage.setText(mEntries.get(position).getDosage());
        holder.txt_instructions.setText(mEntries.get(position).getInstruction());
        holder.txt_mstatus.setText(mEntries.get(position).getmStatus());
        // Only "Active" (green) and "Inactive" (red) change the colour, ignoring case; any other
        // status gets the layout's original colour. A null status throws here.
        if (mEntries.get(position).getmStatus().equalsIgnoreCase("Active"))
        {
            holder.txt_mstatus.setTextColor(context.getResources().getColor(R.color.green));
        }
        else if (mEntries.get(position).getmStatus().equalsIgnoreCase("Inactive"))
        {
            holder.txt_mstatus.setTextColor(context.getResources().getColor(R.color.red));
        }
        else
        {
            holder.txt_mstatus.setTextColor(holder.mStatusDefaultColors);
        }

        // The icon's view id is overwritten with the adapter position at bind time, and the click
        // handler reads it back as the position. It reflects the last bind; for example, the third
        // row reports 2.
        holder.img_med_edit.setId(position);
        holder.img_med_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(view, view.getId());
                }
            }
        });
    }
    @Override
    public int getItemCount() {
        return mEntries.size();
    }

}
