/*
 * Lists payment receipts or invoices in a RecyclerView, showing each entry's payment date,
 * transaction id and amount. Each row's action icon gets the row's data object as its tag and the
 * constructor's listener as its click handler. The caller therefore works out which entry was
 * tapped from the clicked view's tag, not from a position.
 */
package norbeto.vcdoctor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import norbeto.vcdoctor.R;
import norbeto.vcdoctor.entity.MBSReceiptInvoiceEntity;

import java.util.ArrayList;

public class PatMBSReciptInvoiceAdatper extends RecyclerView.Adapter<PatMBSReciptInvoiceAdatper.MyViewHolder> {


    private ArrayList<MBSReceiptInvoiceEntity.Data> mEntries;
    private Context context;
    private View.OnClickListener onClickListener;

    public PatMBSReciptInvoiceAdatper(ArrayList<MBSReceiptInvoiceEntity.Data> mEntries, Context context, View.OnClickListener onClickListener) {
        this.mEntries = mEntries;
        this.context = context;
        this.onClickListener = onClickListener;
    }


    @Override
    public PatMBSReciptInvoiceAdatper.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_pat_mbs_receipt_invoice, parent, false);


        return new PatMBSReciptInvoiceAdatper.MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final PatMBSReciptInvoiceAdatper.MyViewHolder holder, final int position) {


        holder.date.setText(mEntries.get(position).getPaymentDate());
        holder.txt_id.setText(mEntries.get(position).getTransactionId());
        holder.amount.setText(mEntries.get(position).getPaymentAmount());
        // The tag is reset on every bind, so a recycled icon always refers to the entry the row
        // now shows.
        holder.img_action.setTag(mEntries.get(position));
        holder.img_action.setOnClickListener(onClickListener);
    }


    @Override
    public int getItemCount() {
        return mEntries.size();
    }


    /**
     * Looks up the three text fields and the action icon once for each inflated row, so binding
     * only sets values.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txt_id, date, amount;
        ImageView img_action;

        MyViewHolder(View view) {
            super(view);
            txt_id = (TextView) view.findViewById(R.id.txt_id);
            date = (TextView) view.findViewById(R.id.date);
            amount = (TextView) view.findViewById(R.id.amount);
            img_action = (ImageView) view.findViewById(R.id.img_action);
        }
    }
}
