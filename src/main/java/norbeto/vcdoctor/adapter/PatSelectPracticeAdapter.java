/*
 * Shows a list of practice entries in a RecyclerView, one row per SelectPracticeEntity.Data, each
 * with a name, an amount and a pay button. The adapter holds the caller's list and reads it on
 * every bind and count. Changes the caller makes to that list appear only after it notifies the
 * adapter.
 */
package norbeto.vcdoctor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import norbeto.vcdoctor.R;
import norbeto.vcdoctor.entity.SelectPracticeEntity;

import java.util.ArrayList;

public class PatSelectPracticeAdapter extends RecyclerView.Adapter<PatSelectPracticeAdapter.MyViewHolder> {

    /**
     * Backing list held by reference, not copied; its size is the row count and each index binds
     * to the same row position.
     */
    ArrayList<SelectPracticeEntity.Data> mEntries;
    Context context;


    /**
     * Looks up the row's views once per holder so later binds reuse them instead of searching the
     * layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txt_name, txt_amount;
        Button btn_pay;

        public MyViewHolder(View view) {
            super(view);
            txt_name = (TextView) view.findViewById(R.id.txt_name);
            txt_amount = (TextView) view.findViewById(R.id.txt_amount);
            btn_pay = (Button) view.findViewById(R.id.btn_pay);
        }

    }

    public PatSelectPracticeAdapter(ArrayList<SelectPracticeEntity.Data> mEntries, Context context) {
        this.mEntries = mEntries;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches each row to the
        // parent itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_pat_select_practice, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.txt_name.setText(mEntries.get(position).getPracticename());

        holder.txt_amount.setText(mEntries.get(position).getAmount());


        holder.btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }

    @Override
    public int getItemCount() {
        return mEntries.size();
    }
}
