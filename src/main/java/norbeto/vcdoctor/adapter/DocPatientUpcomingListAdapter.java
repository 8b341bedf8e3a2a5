package norbeto.vcdoctor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import norbeto.vcdoctor.R;
import norbeto.vcdoctor.entity.DocUpcomingAppointmentEntity;

import java.util.ArrayList;

/**
 * Upcoming appointments shown in the communication log row layout: start in the title slot, end in
 * the subject slot, description in the status slot and the appointment status in the date slot.
 */
public class DocPatientUpcomingListAdapter extends RecyclerView.Adapter<DocPatientUpcomingListAdapter.MyViewHolder> {
    ArrayList<DocUpcomingAppointmentEntity> mEntries;
    Context context;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView txt_title, txt_subject, txt_status, txt_date;
            View status_line;

            public MyViewHolder(View view) {
                super(view);
                txt_title = (TextView) view.findViewById(R.id.txt_title);
                txt_subject = (TextView) view.findViewById(R.id.txt_subject);
                txt_status = (TextView) view.findViewById(R.id.txt_status);
                txt_date = (TextView) view.findViewById(R.id.txt_date);
                status_line = view.findViewById(R.id.status_line);
                // The title colour is set once per holder and stays the same when the holder is
                // reused.
                txt_title.setTextColor(Color.parseColor("#000000"));
            }
        }
        public DocPatientUpcomingListAdapter(ArrayList<DocUpcomingAppointmentEntity> mEntries, Context context) {
            this.mEntries = mEntries;
            this.context = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.comun_log_list_item, viewGroup, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder viewHolder, final int position) {
            viewHolder.txt_title.setText(mEntries.get(position).getAppointmentStart());
            viewHolder.txt_subject.setText(mEntries.get(position).getAppointmentEnd());
            viewHolder.txt_status.setText(mEntries.get(position).getDescription());
            viewHolder.txt_date.setText(mEntries.get(position).getAppointmentStatus());
        }

        @Override
        public int getItemCount() {
            return mEntries.size();
        }
    }
