/*
 * Supplies a RecyclerView with one insurance-detail row for each entry in the list it is given.
 * Each row is inflated from the insurance-details item layout and wrapped in a holder that looks
 * up its eight EditText fields once. The row count follows the list's size, so the list's length
 * alone decides how many rows appear.
 */
package norbeto.vcdoctor.doctor.chargeentry;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import norbeto.vcdoctor.R;

import java.util.ArrayList;

public class ChargeEntryInsuranceDetailAdatper extends RecyclerView.Adapter<ChargeEntryInsuranceDetailAdatper.MyViewHolder> {
    private Context context;
    /**
     * Holds the caller's list by reference, so once the adapter is notified, later additions or
     * removals by the caller change the row count.
     */
    private ArrayList<ChargeEntryInsuranceDetailModel> mEntries;

    public ChargeEntryInsuranceDetailAdatper(ArrayList<ChargeEntryInsuranceDetailModel> mEntries, Context context) {
        this.mEntries = mEntries;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the RecyclerView attach the row itself while
        // still applying the parent's layout parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_charge_entry_insurance_details, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return mEntries.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {

        EditText ed_pid, ed_payer_name, ed_plan_name, ed_ob, ed_effect_from, ed_effect_to, ed_insurance_id,ed_insurance_type;

        /**
         * These lookups run once per holder rather than once per bind, so recycled rows reuse the
         * same field references.
         */
        MyViewHolder(View itemView) {
            super(itemView);
            ed_pid = (EditText)itemView.findViewById(R.id.ed_pid);
            ed_payer_name = (EditText)itemView.findViewById(R.id.ed_payer_name);
            ed_plan_name = (EditText)itemView.findViewById(R.id.ed_plan_name);
            ed_ob = (EditText)itemView.findViewById(R.id.ed_ob);
            ed_effect_from = (EditText)itemView.findViewById(R.id.ed_effect_from);
            ed_effect_to = (EditText)itemView.findViewById(R.id.ed_effect_to);
            ed_insurance_id = (EditText)itemView.findViewById(R.id.ed_insurance_id);
            ed_insurance_type = (EditText)itemView.findViewById(R.id.ed_insurance_type);

        }
    }
}
