/*
 * Lists a patient's allergies in a RecyclerView using a shared profile row layout that also
 * carries medication and vitals sections, which are hidden on each bind. Each row shows the
 * allergy's name, dates, reaction and status, with the status text coloured by its value. Each row
 * also has an edit icon whose clicks go to a listener registered through SetOnItemClickListener.
 * The icon's view id is overwritten with the row position, which is how the click handler tells
 * the listener which entry was tapped.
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
import norbeto.vcdoctor.entity.PatAllergiesEntity;

import java.util.ArrayList;

public class AllergyAdapter  extends RecyclerView.Adapter<AllergyAdapter.MyViewHolder> {

    public class MyViewHolder extends RecyclerView.ViewHolder  {


        LinearLayout lyr_medication,lyr_allery,lyr_vitals;

        public TextView txt_alname,txt_alonset_date,txt_allast_date,txt_al_reaction,txt_al_status;
        ImageView img_al_edit;
        /**
         * Saved from the freshly inflated layout so a recycled holder can get back its original
         * status colour after an earlier bind recoloured it green or red.
         */
        ColorStateList alStatusDefaultColors;


        public MyViewHolder(View view) {
            super(view);

            lyr_medication=(LinearLayout) view.findViewById(R.id.lyr_medication);
            lyr_allery=(LinearLayout) view.findViewById(R.id.lyr_allery);
            lyr_vitals=(LinearLayout) view.findViewById(R.id.lyr_vitals);
            txt_alname = (TextView) view.findViewById(R.id.txt_alname);
            txt_alonset_date = (TextView) view.findViewById(R.id.txt_alonset_date);
            txt_allast_date = (TextView) view.findViewById(R.id.txt_allast_date);
            txt_al_reaction = (TextView) view.findViewById(R.id.txt_al_reaction);
            txt_al_status = (TextView) view.findViewById(R.id.txt_al_status);
            alStatusDefaultColors = txt_al_status.getTextColors();
            img_al_edit = (ImageView) view.findViewById(R.id.img_al_edit);

        }
    }

    ArrayList<PatAllergiesEntity> mEntries;
    Context context;
    /**
     * Null until SetOnItemClickListener is called; taps made before then do nothing.
     */
    private OnItemClickListener mItemClickListener;

    public AllergyAdapter(ArrayList<PatAllergiesEntity> mEntries, Context context) {
        this.mEntries = mEntries;
        this.context = context;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pat_profile_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        System.out.println("name = "+mEntries.get(position).getAlName());

       // Only the allergy section is shown; the other two sections of the shared layout are hidden
       // on every bind because a recycled holder keeps whatever visibility its previous row left.
       holder.lyr_medication.setVisibility(View.GONE);
        holder.lyr_allery.setVisibility(View.VISIBLE);
        holder.lyr_vitals.setVisibility(View.GONE);




        holder.txt_alname.setText(mEntries.get(position).getAlName());
        holder.txt_alonset_date.setText(mEntries.get(position).getonSetDate());
        holder.txt_allast_date.setText(mEntries.get(position).getLastDate());
        holder.txt_al_reaction.setText(mEntries.get(position).getReaction());
        holder.txt_al_status.setText(mEntries.get(position).getAlStatus());

        // Throws if the status is null. Any status other than Active or Inactive gets the layout's
        // original colour.
        if(mEntries.get(position).getAlStatus().equalsIgnoreCase("Active")){
            holder.txt_al_status.setTextColor(context.getResources().getColor(R.color.green));
        }
        else if(mEntries.get(position).getAlStatus().equalsIgnoreCase("Inactive")){
            holder.txt_al_status.setTextColor(context.getResources().getColor(R.color.red));
        }
        else {
            holder.txt_al_status.setTextColor(holder.alStatusDefaultColors);
        }


        // The position replaces the icon's id so the click handler can read it back from the
        // tapped view; for the row at position 3, a tap calls onItemClick(icon, 3). A new click
        // listener is attached on every bind, replacing the one from the holder's previous row.
        holder.img_al_edit.setId(position);
        holder.img_al_edit.setOnClickListener(new View.OnClickListener() {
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

    /**
     * Receives the tapped edit icon and its row position, which the adapter takes from the icon's
     * id.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener=mItemClickListener;
    }
}
