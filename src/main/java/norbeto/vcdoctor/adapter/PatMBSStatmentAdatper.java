/*
 * Lists account statements in a RecyclerView, showing each entry's description, statement date and
 * serial number. As in the receipt list, each row's action icon carries the row's data object as
 * its tag and shares the listener passed to the constructor. The caller finds the chosen statement
 * from the clicked view rather than from a position.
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
import norbeto.vcdoctor.entity.MBSStatementEntity;

import java.util.ArrayList;

public class PatMBSStatmentAdatper extends RecyclerView.Adapter<PatMBSStatmentAdatper.MyViewHolder> {

    private ArrayList<MBSStatementEntity.Data> mEntries;
    private Context context;
    private View.OnClickListener onClickListener;

    public PatMBSStatmentAdatper(ArrayList<MBSStatementEntity.Data> mEntries, Context context, View.OnClickListener onClickListener) {
        this.mEntries = mEntries;
        this.context = context;
        this.onClickListener = onClickListener;
    }


    @Override
    public PatMBSStatmentAdatper.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_pat_mbs_statment, parent, false);


        return new PatMBSStatmentAdatper.MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final PatMBSStatmentAdatper.MyViewHolder holder, final int position) {


        holder.descritpion.setText(mEntries.get(position).getDescription());
        holder.txt_date.setText(mEntries.get(position).getStatementDate());
        holder.txt_sno.setText(mEntries.get(position).getSno());
        // The tag is rewritten on each bind so that a recycled icon points at the statement the
        // row currently shows.
        holder.img_action.setTag(mEntries.get(position));
        holder.img_action.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        return mEntries.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txt_sno, descritpion, txt_date;
        ImageView img_action;

        MyViewHolder(View view) {
            super(view);
            txt_sno = (TextView) view.findViewById(R.id.txt_sno);
            descritpion = (TextView) view.findViewById(R.id.descritpion);
            txt_date = (TextView) view.findViewById(R.id.txt_date);
            // In the statement row layout, the action icon is found under the id txt_action.
            img_action = (ImageView) view.findViewById(R.id.txt_action);
        }
    }
}
