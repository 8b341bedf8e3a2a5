/*
 * Lists a patient's uploaded documents in a RecyclerView using the shared profile list item
 * layout. Each row shows the document's name, description, created date and an active status. The
 * active flag arrives as a string, and binding turns it into a boolean that sets both the switch
 * state and a green Active or red In Active label. The download icon and the switch both take the
 * row's model as their tag and share the listener passed to the constructor. That listener tells
 * them apart by the clicked view and reads the model from its tag.
 */
package norbeto.vcdoctor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import norbeto.vcdoctor.R;
import norbeto.vcdoctor.entity.ProfileUploadDocModel;

import java.util.List;

public class PatProfileUploadDocumentAdapter extends RecyclerView.Adapter<PatProfileUploadDocumentAdapter.MyViewHolder> {

    List<ProfileUploadDocModel> mEntries;
      Context context;
    private View.OnClickListener onClickListener;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_doc_name, tv_doc_comments, txt_al_status, tv_date;
        ImageView img_doc_download;
        LinearLayout lyr_uplao_doc;
        Switch toggle_switch;


        public MyViewHolder(View view) {
            super(view);

            tv_doc_name = (TextView) view.findViewById(R.id.tv_doc_name);
            tv_doc_comments = (TextView) view.findViewById(R.id.tv_doc_comments);
            txt_al_status = (TextView) view.findViewById(R.id.txt_doc_status);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            img_doc_download = (ImageView) view.findViewById(R.id.img_doc_download);
            lyr_uplao_doc = (LinearLayout) view.findViewById(R.id.lyr_uplao_doc);
            toggle_switch = (Switch) view.findViewById(R.id.toggle_switch);
            // Shows the upload-document section of the shared layout. Doing this once per inflated
            // view is enough because binding never hides it.
            lyr_uplao_doc.setVisibility(View.VISIBLE);
        }
    }


    public PatProfileUploadDocumentAdapter(List<ProfileUploadDocModel> mEntries, Context context, View.OnClickListener onClickListener) {
        this.mEntries = mEntries;
        this.context = context;
        this.onClickListener = onClickListener;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pat_profile_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final ProfileUploadDocModel model = mEntries.get(position);

        holder.tv_doc_name.setText(model.getDocumentName());
        holder.tv_doc_comments.setText(model.getDescription());
        holder.tv_date.setText(model.getCreatedDate());

        try {
            // A null flag counts as active. Boolean.parseBoolean returns true only for "true" in
            // any letter case, so "TRUE" shows Active while "Yes" or "1" show In Active.
            final String isCheck = model.getIsActive() == null ? "true" : model.getIsActive();
            final boolean aptment_status = Boolean.parseBoolean(isCheck);
            // The switch is set on every bind so that a recycled row does not keep an earlier
            // document's state.
            holder.toggle_switch.setChecked(aptment_status);
            if (aptment_status == true) {
                holder.txt_al_status.setText("Active");
                holder.txt_al_status.setTextColor(context.getResources().getColor(R.color.green));
            } else {
                holder.txt_al_status.setText("In Active");
                holder.txt_al_status.setTextColor(context.getResources().getColor(R.color.red));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.img_doc_download.setTag(mEntries.get(position));
        holder.img_doc_download.setOnClickListener(onClickListener);

        holder.toggle_switch.setTag(mEntries.get(position));
        // This is a click listener, not a checked-change listener, so the setChecked call above
        // does not reach it; only user taps do.
        holder.toggle_switch.setOnClickListener(onClickListener);


    }


    @Override
    public int getItemCount() {
        return mEntries.size();
    }
}
