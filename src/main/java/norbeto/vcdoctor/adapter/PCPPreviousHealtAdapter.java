/*
 * Shows a patient's previous health records in a RecyclerView using the shared PCP item layout,
 * which also holds the medication, allergy and vitals sections. Each bind hides those three
 * sections, shows the previous-health section, and fills in the short description, the HTML long
 * description and the creation date.
 */
package norbeto.vcdoctor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import norbeto.vcdoctor.R;
import norbeto.vcdoctor.entity.PreviousHealthModel;

import java.util.List;

public class PCPPreviousHealtAdapter extends RecyclerView.Adapter<PCPPreviousHealtAdapter.MyViewHolder> {

    List<PreviousHealthModel> mEntries;
    Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_short_description, txt_long_description, txt_created_on;

        /**
         * Finds the four section containers so that only the previous-health one stays visible.
         */
        LinearLayout lyr_medication, lyr_allery, lyr_vitals, lyr_previous_healt;

        public MyViewHolder(View view) {
            super(view);

            lyr_medication = (LinearLayout) view.findViewById(R.id.lyr_medication);
            lyr_allery = (LinearLayout) view.findViewById(R.id.lyr_allery);
            lyr_vitals = (LinearLayout) view.findViewById(R.id.lyr_vitals);
            lyr_previous_healt = (LinearLayout) view.findViewById(R.id.lyr_previous_healt);
            txt_short_description = (TextView) view.findViewById(R.id.txt_short_description);
            txt_long_description = (TextView) view.findViewById(R.id.txt_long_description);
            txt_created_on = (TextView) view.findViewById(R.id.txt_created_on);
        }
    }

    /**
     * Takes any List implementation and holds it by reference; getItemCount reads its size, so the
     * list must not be null.
     */
    public PCPPreviousHealtAdapter(List<PreviousHealthModel> mEntries, Context context) {
        this.mEntries = mEntries;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // This layout is shared with the allergy and medication adapters.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_pcp_adapter_items, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The other three sections are hidden on each bind because the shared layout contains all
        // of them.
        holder.lyr_medication.setVisibility(View.GONE);
        holder.lyr_allery.setVisibility(View.GONE);
        holder.lyr_vitals.setVisibility(View.GONE);
        holder.lyr_previous_healt.setVisibility(View.VISIBLE);
        holder.txt_short_description.setText(mEntries.get(position).getShortDesc());

        // The long description is parsed as HTML, so its markup shows as styled text; the short
        // description and creation date are set as plain strings.
        holder.txt_long_description.setText(Html.fromHtml(mEntries.get(position).getLongDescription()));
        holder.txt_created_on.setText(mEntries.get(position).getCreatedOn());

    }


    @Override
    public int getItemCount() {
        // Returns the row count, which is the number of previous health records in the list.
        return mEntries.size();
    }

}
