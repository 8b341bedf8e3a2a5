package norbeto.vcdoctor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import norbeto.vcdoctor.R;
import norbeto.vcdoctor.doctor.DocCommunicationLog;
import norbeto.vcdoctor.entity.DocCommunicationLogEntity;

import java.util.ArrayList;

/**
 * List of communication log entries; subject taps are sent to the hosting activity.
 */
public class DocCommunicationAdapter extends RecyclerView.Adapter<DocCommunicationAdapter.MyViewHolder>{
	ArrayList<DocCommunicationLogEntity> mEntries;
	public class MyViewHolder extends RecyclerView.ViewHolder
	{
		public TextView txt_title,txt_subject,txt_status,txt_date;
		View status_line;

		public MyViewHolder(View view) {
			super(view);
			txt_title 		= (TextView)view.findViewById(R.id.txt_title);
			txt_subject 	= (TextView)view.findViewById(R.id.txt_subject);
			txt_status 		= (TextView)view.findViewById(R.id.txt_status);
			txt_date 		= (TextView)view.findViewById(R.id.txt_date);
			status_line 	= view.findViewById(R.id.status_line);
		}
	}
	Context context;
	public DocCommunicationAdapter(ArrayList<DocCommunicationLogEntity> mEntries, Context context) {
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
		viewHolder.txt_title.setText(mEntries.get(position).getName());
		viewHolder.txt_subject.setText(mEntries.get(position).getSubject());
		viewHolder.txt_status.setText(mEntries.get(position).getStatus());
		viewHolder.txt_date.setText(mEntries.get(position).getDate());

		viewHolder.txt_subject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((DocCommunicationLog) context).show_subject(String.valueOf(position));
			}
		});
	}

	@Override
	public int getItemCount() {
		return mEntries.size();
	}



}
