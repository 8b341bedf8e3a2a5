package norbeto.vcdoctor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import norbeto.vcdoctor.R;
import norbeto.vcdoctor.entity.DocSpecialityEntity;

import java.util.ArrayList;

/**
 * Speciality rows with edit and delete icons; clicks go to an optional listener with the action
 * name and the row position.
 */
public class DocSpecialityAdapter extends RecyclerView.Adapter<DocSpecialityAdapter.MyViewHolder> {

	ArrayList<DocSpecialityEntity> mEntries;
	public class MyViewHolder extends RecyclerView.ViewHolder
	{
		public TextView txt_speciality,txt_expierence;
		public ImageView img_exp_edit,img_exp_delete;

		public MyViewHolder(View view) {
			super(view);
			txt_speciality = (TextView)view.findViewById(R.id.txt_speciality);
			txt_expierence = (TextView)view.findViewById(R.id.txt_expierence);
			img_exp_edit 	= (ImageView) view.findViewById(R.id.img_exp_edit);
			img_exp_delete 	= (ImageView) view.findViewById(R.id.img_exp_delete);
		}
	}
	Context context;
	public DocSpecialityAdapter(ArrayList<DocSpecialityEntity> mEntries, Context context) {
		this.mEntries = mEntries;
		this.context  = context;
	}

    @Override
    public DocSpecialityAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
      View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.doc_profile_list_item, viewGroup, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, int position) {
		System.out.println("name = "+mEntries.get(position).getSpeciality());
		viewHolder.txt_speciality.setText(mEntries.get(position).getSpeciality());
		viewHolder.txt_expierence.setText(mEntries.get(position).getExpierence());


		// The view id carries the adapter position for the click callbacks
		viewHolder.img_exp_edit.setId(position);
		viewHolder.img_exp_delete.setId(position);
		viewHolder.img_exp_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no listener set, taps are ignored.
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick("edit", view.getId());
				}
			}
		});

		viewHolder.img_exp_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick("remove",view.getId());
				}
			}
		});

    }

    @Override
    public int getItemCount() {
        return mEntries.size();
    }

	OnItemClickListener mItemClickListener;
	/**
	 * Replaces any earlier listener; passing null turns the callbacks off.
	 */
	public void SetOnItemClickListener(final OnItemClickListener mItemClickListener)
	{
		this.mItemClickListener = mItemClickListener;
	}
	public interface OnItemClickListener {
		public void onItemClick(String action, int position);
	}
}
