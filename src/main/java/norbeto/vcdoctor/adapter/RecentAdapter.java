/*
 * Shows recent entries in a RecyclerView, one row per RecentEntity with a name and a detail line.
 * The list is held by reference, so the caller must notify the adapter after changing it.
 */
package norbeto.vcdoctor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import norbeto.vcdoctor.R;
import norbeto.vcdoctor.entity.RecentEntity;

import java.util.ArrayList;

public class RecentAdapter extends RecyclerView.Adapter<RecentAdapter.MyViewHolder> {

    ArrayList<RecentEntity> mEntries;
    Context context;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_doc_name, txt_detail;

        public MyViewHolder(View view) {
            super(view);
            txt_doc_name = (TextView) view.findViewById(R.id.txt_doc_name);
            txt_detail = (TextView) view.findViewById(R.id.txt_detail);
        }
    }

    public RecentAdapter(ArrayList<RecentEntity> mEntries, Context context) {
        this.mEntries = mEntries;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because the RecyclerView adds each row to the parent
        // itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recent_row_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Each bind sets both text fields, so a recycled row never shows the previous entry's
        // text.
        holder.txt_doc_name.setText(mEntries.get(position).getName());
        holder.txt_detail.setText(mEntries.get(position).getDetail());
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows.
        return mEntries.size();
    }
}
