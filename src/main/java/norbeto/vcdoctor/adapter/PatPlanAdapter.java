/*
 * Shows the patient's subscribed plans in a RecyclerView, built from a list of account balance
 * entries. Each row comes from a layout with a plan section and a deposit section. Binding shows
 * only the plan section and fills in its name, amount, transaction id, subscription and expiry
 * dates and invoice id. The holder also looks up the deposit fields, but nothing here writes them.
 * updateReceiptsList swaps in a new list and redraws every row.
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
import norbeto.vcdoctor.entity.AccountBalanceEntity;

import java.util.ArrayList;

public class PatPlanAdapter extends RecyclerView.Adapter<PatPlanAdapter.MyViewHolder> {

    ArrayList<AccountBalanceEntity> mEntries;
      Context context;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds references for both the plan and deposit fields, so one row layout can serve
         * either section.
         */
        TextView txt_plan_name, txt_plan_amount, txt_plan_transaction_id, txt_plan_subscribed_on,txt_plan_expired_on,
                txt_deposit_discription,txt_deposit_amount,txt_deposit_transaction_id,txt_deposit_date,txt_plan_invoice_id;
        LinearLayout lyr_my_plans,lyr_deposit;


        public MyViewHolder(View view) {
            super(view);
            lyr_my_plans = (LinearLayout) view.findViewById(R.id.lyr_my_plans);
            lyr_deposit = (LinearLayout) view.findViewById(R.id.lyr_deposit);
            txt_plan_name = (TextView) view.findViewById(R.id.txt_plan_name);
            txt_plan_amount = (TextView) view.findViewById(R.id.txt_plan_amount);
            txt_plan_transaction_id = (TextView) view.findViewById(R.id.txt_plan_transaction_id);
            txt_plan_subscribed_on = (TextView) view.findViewById(R.id.txt_plan_subscribed_on);
            txt_plan_expired_on = (TextView) view.findViewById(R.id.txt_plan_expired_on);

            txt_deposit_discription = (TextView) view.findViewById(R.id.txt_deposit_discription);
            txt_deposit_amount = (TextView) view.findViewById(R.id.txt_deposit_amount);
            txt_deposit_transaction_id = (TextView) view.findViewById(R.id.txt_deposit_transaction_id);
            txt_deposit_date = (TextView) view.findViewById(R.id.txt_deposit_date);
            txt_plan_invoice_id = (TextView) view.findViewById(R.id.txt_plan_invoice_id);
        }
    }


    public PatPlanAdapter(ArrayList<AccountBalanceEntity> mEntries, Context context) {
        this.mEntries = mEntries;
        this.context = context;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.acoount_balance_row_item, parent, false);

        return new MyViewHolder(itemView);
    }
    /**
     * Replaces the held list reference rather than copying into it. notifyDataSetChanged then
     * makes the view read getItemCount again and rebind every row; without it, the view could keep
     * the old count and rows.
     */
    public void updateReceiptsList(ArrayList<AccountBalanceEntity> newlist) {
        mEntries = newlist;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Visibility is set on every bind, so every row shows the plan section and hides the
        // deposit one, even when the view is recycled.
        holder.lyr_my_plans.setVisibility(View.VISIBLE);
        holder.lyr_deposit.setVisibility(View.GONE);
         holder.txt_plan_name.setText(mEntries.get(position).getName());
        holder.txt_plan_amount.setText(mEntries.get(position).getAmount());
        holder.txt_plan_transaction_id.setText(mEntries.get(position).getTransactionId());
        holder.txt_plan_subscribed_on.setText(mEntries.get(position).getSubscribedOn());
        holder.txt_plan_expired_on.setText(mEntries.get(position).getExpiredOn());

        // The invoice id sits in the plan section, so it is filled together with the other plan
        // fields.
        holder.txt_plan_invoice_id.setText(mEntries.get(position).getInvoice());

    }

    @Override
    public int getItemCount() {
        return mEntries.size();
    }
}
