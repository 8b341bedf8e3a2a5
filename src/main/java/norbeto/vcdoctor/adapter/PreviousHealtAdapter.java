/*
 * Binds previous-health records to RecyclerView rows whose layout is shared with other record
 * types, showing only the previous-health section. Each row shows short and long descriptions, a
 * creation date and an active status. Every row's edit icon is wired to one click listener from
 * the caller, which tells rows apart by the icon's id and tag.
 */
package norbeto.vcdoctor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import norbeto.vcdoctor.R;
import norbeto.vcdoctor.entity.PreviousHealthModel;

import java.util.List;

public class PreviousHealtAdapter extends RecyclerView.Adapter<PreviousHealtAdapter.MyViewHolder> {

    List<PreviousHealthModel> mEntries;
    Context context;
    /**
     * One listener for every row's edit icon; it receives the icon view and must read its id or
     * tag to know which record was tapped.
     */
    private View.OnClickListener onClickListener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_al_status, txt_short_description, txt_long_description, txt_created_on;
        ImageView img_al_edit;
        LinearLayout lyr_medication, lyr_allery, lyr_vitals, lyr_previous_healt;

        public MyViewHolder(View view) {
            super(view);

            lyr_medication = (LinearLayout) view.findViewById(R.id.lyr_medication);
            lyr_allery = (LinearLayout) view.findViewById(R.id.lyr_allery);
            lyr_vitals = (LinearLayout) view.findViewById(R.id.lyr_vitals);
            lyr_previous_healt = (LinearLayout) view.findViewById(R.id.lyr_previous_healt);


            txt_al_status = (TextView) view.findViewById(R.id.txt_ph_status);
            txt_short_description = (TextView) view.findViewById(R.id.txt_short_description);
            txt_long_description = (TextView) view.findViewById(R.id.txt_long_description);
            txt_created_on = (TextView) view.findViewById(R.id.txt_created_on);

            img_al_edit = (ImageView) view.findViewById(R.id.img_ph_edit);
        }
    }

    public PreviousHealtAdapter(List<PreviousHealthModel> mEntries, Context context, View.OnClickListener onClickListener) {
        this.mEntries = mEntries;
        this.context = context;
        this.onClickListener = onClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pat_profile_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The shared layout also holds medication, allergy and vitals sections; each bind hides
        // all three and shows the previous-health one, so a recycled row never keeps another
        // section's visibility.
        holder.lyr_medication.setVisibility(View.GONE);
        holder.lyr_allery.setVisibility(View.GONE);
        holder.lyr_vitals.setVisibility(View.GONE);
        holder.lyr_previous_healt.setVisibility(View.VISIBLE);

        holder.txt_short_description.setText(mEntries.get(position).getShortDesc());
        // The long description is parsed as HTML, so markup in it renders as formatting rather
        // than as literal tags.
        holder.txt_long_description.setText(Html.fromHtml(mEntries.get(position).getLongDescription()));
        holder.txt_created_on.setText(mEntries.get(position).getCreatedOn());

        // isActive is a string: "true" in any letter case counts as active, and any other value,
        // including null, shows "In Active" in red.
        if (Boolean.parseBoolean(mEntries.get(position).getIsActive())) {
            holder.txt_al_status.setText("Active");
            holder.txt_al_status.setTextColor(context.getResources().getColor(R.color.green));
        } else {
            holder.txt_al_status.setText("In Active");
            holder.txt_al_status.setTextColor(context.getResources().getColor(R.color.red));
        }

        // Overwriting the icon's view id with the row position and tagging it with the record lets
        // the shared listener identify the row, for example id 2 for the third record.
        holder.img_al_edit.setId(position);
        holder.img_al_edit.setTag(mEntries.get(position));
        holder.img_al_edit.setOnClickListener(onClickListener);

    }

    @Override
    public int getItemCount() {
        return mEntries.size();
    }
}
