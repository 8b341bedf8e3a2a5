/*
 * Shows account balance records in a RecyclerView, one row per entry, in either a plan form or a
 * deposit form chosen once for the whole list by the constructor's type. Each row inflates the
 * same layout, which holds both a plan section and a deposit section. The holder looks up every
 * field once. Each bind shows one section, hides the other and fills the visible one from the
 * entry at that position, and the row count is the size of the list passed in.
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

public class AccountBalanceAdapter extends RecyclerView.Adapter<AccountBalanceAdapter.MyViewHolder> {

    /**
     * Caches the views of one row so binding needs no further lookups; it holds both sections'
     * fields because one layout carries both.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        LinearLayout lyr_my_plans,lyr_deposit;
        TextView txt_plan_name,txt_plan_amount,txt_plan_transaction_id,txt_plan_subscribed_on,txt_plan_expired_on,txt_plan_invoice_id,txt_deposit_discription,
                txt_deposit_amount,txt_deposit_transaction_id,txt_deposit_date,txt_deposit_invoice_id;
        public MyViewHolder(View view) {
            super(view);
            lyr_my_plans=(LinearLayout) view.findViewById(R.id.lyr_my_plans);
            lyr_deposit=(LinearLayout) view.findViewById(R.id.lyr_deposit);
            txt_plan_name=(TextView) view.findViewById(R.id.txt_plan_name);
            txt_plan_amount=(TextView) view.findViewById(R.id.txt_plan_amount);
            txt_plan_transaction_id=(TextView) view.findViewById(R.id.txt_plan_transaction_id);
            txt_plan_subscribed_on=(TextView) view.findViewById(R.id.txt_plan_subscribed_on);
            txt_plan_expired_on=(TextView) view.findViewById(R.id.txt_plan_expired_on);
            txt_plan_invoice_id=(TextView) view.findViewById(R.id.txt_plan_invoice_id);
            txt_deposit_discription=(TextView) view.findViewById(R.id.txt_deposit_discription);
            txt_deposit_amount=(TextView) view.findViewById(R.id.txt_deposit_amount);
            txt_deposit_transaction_id=(TextView) view.findViewById(R.id.txt_deposit_transaction_id);
            txt_deposit_date=(TextView) view.findViewById(R.id.txt_deposit_date);
            txt_deposit_invoice_id=(TextView) view.findViewById(R.id.txt_deposit_invoice_id);


        }
    }

    /**
     * Held by reference, not copied, so changes the caller makes to this list reach the rows only
     * after the adapter is notified of them.
     */
    ArrayList<AccountBalanceEntity> mEntries;
    Context context;
    /**
     * 0 selects the plan section; any other value selects the deposit section.
     */
    int type=0;

    public AccountBalanceAdapter(ArrayList<AccountBalanceEntity> mEntries, Context context, int type) {
        this.mEntries = mEntries;
        this.context = context;
        this.type=type;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every row uses the same layout whatever the view type, since the form is chosen at bind
        // time; passing the parent with false gives the row the parent's layout params while
        // leaving RecyclerView to attach it.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.acoount_balance_row_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Both visibilities are set on every bind because holders are recycled; a holder last
        // bound in the other form would otherwise keep its old section showing.
        if(type==0){
            holder.lyr_my_plans.setVisibility(View.VISIBLE);
            holder.lyr_deposit.setVisibility(View.GONE);
            holder.txt_plan_name.setText(mEntries.get(position).getName());
            holder.txt_plan_amount.setText(mEntries.get(position).getAmount());
            holder.txt_plan_transaction_id.setText(mEntries.get(position).getTransactionId());
            holder.txt_plan_subscribed_on.setText(mEntries.get(position).getSubscribedOn());
            holder.txt_plan_expired_on.setText(mEntries.get(position).getExpiredOn());
            holder.txt_plan_invoice_id.setText(mEntries.get(position).getInvoice());

        }else {
            // Deposit rows show a description and a date instead of the plan name and subscription
            // dates; amount, transaction id and invoice appear in both forms.
            holder.lyr_my_plans.setVisibility(View.GONE);
            holder.lyr_deposit.setVisibility(View.VISIBLE);

            holder.txt_deposit_discription.setText(mEntries.get(position).getDescription());
            holder.txt_deposit_amount.setText(mEntries.get(position).getAmount());
            holder.txt_deposit_transaction_id.setText(mEntries.get(position).getTransactionId());
            holder.txt_deposit_date.setText(mEntries.get(position).getDate());
            holder.txt_deposit_invoice_id.setText(mEntries.get(position).getInvoice());


        }



    }

    @Override
    public int getItemCount() {
        return mEntries.size();
    }
}
