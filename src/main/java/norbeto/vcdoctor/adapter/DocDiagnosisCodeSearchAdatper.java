package norbeto.vcdoctor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import norbeto.vcdoctor.R;
import norbeto.vcdoctor.entity.chargeentry.SearchDiagnosisCodeModel;

import java.util.ArrayList;

/**
 * Shows diagnosis codes with their short descriptions; onClickListener is never set or used here.
 */
public class DocDiagnosisCodeSearchAdatper extends RecyclerView.Adapter<DocDiagnosisCodeSearchAdatper.MyViewHolder> {
    private ArrayList<SearchDiagnosisCodeModel.DiagnosisCode> mEntries;
    private Context context;
    private View.OnClickListener onClickListener;
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txt_description, txt_code;

        MyViewHolder(View view) {
            super(view);
            txt_description = (TextView) view.findViewById(R.id.txt_description);
            txt_code = (TextView) view.findViewById(R.id.txt_code);
        }
    }

    public DocDiagnosisCodeSearchAdatper(ArrayList<SearchDiagnosisCodeModel.DiagnosisCode> mEntries, Context context) {
        this.mEntries = mEntries;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates with the adapter's context instead of the parent's, so the row theme comes from
        // the context passed in.
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_diagnosis_code_search, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, final int position) {

        viewHolder.txt_code.setText(mEntries.get(position).getDiagnosisCode());
        viewHolder.txt_description.setText(mEntries.get(position).getShortDescription());
    }

    @Override
    public int getItemCount() {
        return mEntries.size();
    }
}
