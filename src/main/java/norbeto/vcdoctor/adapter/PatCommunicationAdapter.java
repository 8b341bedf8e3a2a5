/*
 * Lists communication log entries in a RecyclerView, showing each entry's name, subject, status
 * and date in a row inflated from the log item layout. The subject is underlined and works as a
 * link. Tapping it casts the adapter's context to PatCommunicationLog and calls show_subject with
 * the row position as a string, so the adapter must be built with that activity as its context.
 */
package norbeto.vcdoctor.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import norbeto.vcdoctor.R;
import norbeto.vcdoctor.entity.PatCommunicationLogEntity;
import norbeto.vcdoctor.patient.PatCommunicationLog;

import java.util.ArrayList;

public class PatCommunicationAdapter extends RecyclerView.Adapter<PatCommunicationAdapter.MyViewHolder> {

    ArrayList<PatCommunicationLogEntity> mEntries;
      Context context;



    /**
     * Finds the four text fields and the status line once for each inflated row.
     */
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

        }
    }


    public PatCommunicationAdapter(ArrayList<PatCommunicationLogEntity> mEntries, Context context) {
        this.mEntries = mEntries;
        this.context = context;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comun_log_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.txt_title.setText(mEntries.get(position).getName());
        // OR-ing in the underline flag keeps the view's other paint flags, and repeating it on a
        // recycled row changes nothing.
        holder.txt_subject.setPaintFlags(holder.txt_subject.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        holder.txt_subject.setText(mEntries.get(position).getSubject());
        holder.txt_status.setText(mEntries.get(position).getStatus());
        holder.txt_date.setText(mEntries.get(position).getDate());

        // A new listener replaces the row's previous one on each bind. It captures the position
        // given to this bind, so the index passed on is the one the row was last bound with.
        holder.txt_subject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PatCommunicationLog)context).show_subject(String.valueOf(position));
                Log.e("POSITION",""+position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mEntries.size();
    }
}
