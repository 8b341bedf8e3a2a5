/*
 * Shows a patient's insurance plans in a RecyclerView. Each plan's name, payer id, order of
 * benefits and effective dates are written into a row of the shared profile list item layout. Edit
 * taps are handled outside this class: the listener given to the constructor is set on each row's
 * edit icon. The icon's tag carries the row's data object and its id carries the row position, so
 * the listener can read both from the clicked view.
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
import norbeto.vcdoctor.entity.PatInsuranceModel;

import java.util.List;

public class PatInsuranceAdapter extends RecyclerView.Adapter<PatInsuranceAdapter.MyViewHolder> {

    List<PatInsuranceModel.Data> mEntries;
    Context context;
    private View.OnClickListener onClickListener;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_plan_name, tv_payer_id, tv_ob, tv_effect_from, tv_effect_to;
        ImageView img_insurnace_edit;
        LinearLayout lyr_insurance;


        public MyViewHolder(View view) {
            super(view);

            tv_plan_name = (TextView) view.findViewById(R.id.tv_plan_name);
            tv_payer_id = (TextView) view.findViewById(R.id.tv_payer_id);
            tv_ob = (TextView) view.findViewById(R.id.tv_ob);
            tv_effect_from = (TextView) view.findViewById(R.id.tv_effect_from);
            tv_effect_to = (TextView) view.findViewById(R.id.tv_effect_to);
            img_insurnace_edit = (ImageView) view.findViewById(R.id.img_insurnace_edit);
            lyr_insurance = (LinearLayout) view.findViewById(R.id.lyr_insurance);
            // The profile item layout is shared by several lists. Showing the insurance section
            // picks it for this adapter, and doing it once per inflated view is enough because
            // binding never hides it.
            lyr_insurance.setVisibility(View.VISIBLE);
        }
    }


    public PatInsuranceAdapter(List<PatInsuranceModel.Data> mEntries, Context context, View.OnClickListener onClickListener) {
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

        final PatInsuranceModel.Data model = mEntries.get(position);

        holder.tv_plan_name.setText(model.getPlanname());
        holder.tv_payer_id.setText(model.getPayerId());
        holder.tv_ob.setText(model.getOrderofbenefits());
        holder.tv_effect_from.setText(model.getEffectivefrom());
        holder.tv_effect_to.setText(model.getEffectiveto());
        // The icon's resource id is overwritten with the position, so row 3 gives the icon id 3.
        // After that, findViewById with R.id.img_insurnace_edit on this row no longer matches it,
        // while the holder keeps its own reference.
        holder.img_insurnace_edit.setId(position);
        holder.img_insurnace_edit.setTag(mEntries.get(position));
        holder.img_insurnace_edit.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        return mEntries.size();
    }
}
