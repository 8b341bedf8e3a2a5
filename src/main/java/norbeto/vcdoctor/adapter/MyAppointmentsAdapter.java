/*
 * Shows appointment entries in RecyclerView rows, splitting each entry's from and to time strings
 * into a date plus start and end times. The list can be swapped with notifyData, which rebinds
 * every row.
 */
package norbeto.vcdoctor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import norbeto.vcdoctor.R;
import norbeto.vcdoctor.entity.MyAppointmentsEntity;

import java.util.ArrayList;

public class MyAppointmentsAdapter extends RecyclerView.Adapter<MyAppointmentsAdapter.MyViewHolder> {
    Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder  {
        public TextView txt_title,txt_date,txt_from_time,txt_to_time,txt_status;


        public MyViewHolder(View view ) {
            super(view );

            txt_title = (TextView) view.findViewById(R.id.txt_title);
            txt_date = (TextView) view.findViewById(R.id.txt_date);
            txt_from_time = (TextView) view.findViewById(R.id.txt_from_time);
            txt_to_time = (TextView) view.findViewById(R.id.txt_to_time);
            txt_status = (TextView) view.findViewById(R.id.txt_status);
        }

    }


    ArrayList<MyAppointmentsEntity> mEntries;
    public MyAppointmentsAdapter(ArrayList<MyAppointmentsEntity> mEntries, Context context) {
        this.mEntries=mEntries;
        this.context=context;
    }

    /**
     * Swaps in a new list, by reference, together with a context, then refreshes all rows rather
     * than reporting single changes.
     */
    public void notifyData(Context context,ArrayList<MyAppointmentsEntity> mEntries) {
        this.mEntries=mEntries;
        this.context=context;
        notifyDataSetChanged();
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_appointents_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        holder.txt_title.setText(mEntries.get(position).getName());

        // getFromTime must hold at least three space-separated tokens: date, then time, then
        // suffix. For example, "05/03/2019 10:30 AM" gives the date "05/03/2019" and the start
        // "10:30 AM". Fewer tokens throw ArrayIndexOutOfBoundsException.
        String dateonly[]=mEntries.get(position).getFromTime().split(" ");
        holder.txt_date.setText(dateonly[0]);
        String from_time[]=mEntries.get(position).getFromTime().split(" ");
        holder.txt_from_time.setText(from_time[1]+" "+from_time[2]);
        // Only tokens 1 and 2 of getToTime are shown; its date token is dropped, so the row
        // assumes the same day as the start.
        String to_time[]=mEntries.get(position).getToTime().split(" ");
        holder.txt_to_time.setText(to_time[1]+" "+to_time[2]);
        holder.txt_status.setText(mEntries.get(position).getStatus());
        // getDate is only printed to standard output on each bind; the date on screen comes from
        // getFromTime.
        System.out.println("Date = "+mEntries.get(position).getDate());



    }
    @Override
    public int getItemCount() {
        return mEntries.size();
    }

}
