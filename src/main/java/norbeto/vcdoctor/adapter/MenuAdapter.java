/*
 * Fills navigation menu rows with a title, a leading icon from a parallel TypedArray and, for some
 * rows, a count badge read from saved preferences. Which rows carry a badge depends on the stored
 * user role. For a doctor, position 3 shows unread appointments and position 5 shows questions.
 * For a patient, positions 4 and 5 do. Counts are read at bind time, so a new count only appears
 * once rows rebind.
 */
package norbeto.vcdoctor.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import norbeto.vcdoctor.R;
import norbeto.vcdoctor.Utils.User_settings;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MyViewHolder> {
    Context context;
    /**
     * Indexed by the same positions as mEntries, so it needs at least as many entries as the menu
     * has titles.
     */
    TypedArray testArrayIcon;
    /**
     * Gives access to the stored role and the count preferences used for the badges.
     */
    User_settings usr=new User_settings();
    public class MyViewHolder extends RecyclerView.ViewHolder  {
        public TextView txt_title,txt_tot_label;
        RelativeLayout lyr_label;
        public MyViewHolder(View view ) {
            super(view );
            txt_title = (TextView) view.findViewById(R.id.txt_title);
            txt_tot_label = (TextView) view.findViewById(R.id.txt_tot_label);
            lyr_label = (RelativeLayout) view.findViewById(R.id.lyr_label);

        }

    }

    List<String> mEntries;
    public MenuAdapter(List<String> mEntries, TypedArray testArrayIcon, Context context) {
        this.mEntries=mEntries;
        this.context=context;
        this.testArrayIcon=testArrayIcon;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.txt_title.setText(mEntries.get(position));
        // Puts the position's icon on the left edge only. -1 is the fallback getResourceId returns
        // when that slot holds no resource.
        holder.txt_title.setCompoundDrawablesWithIntrinsicBounds(testArrayIcon.getResourceId(position,-1),0,0,0);
        // The badge shows only when the stored count is neither empty nor "0", so "4" shows 4 and
        // "0" hides it. The two role checks are independent: a role matching neither leaves the
        // badge as the recycled holder last had it.
        if (usr.loadSavedPreferences_string(usr.user_role,context).equalsIgnoreCase(usr.user_doctor))
        {
            if (position==3) {
                String count_str=usr.loadSavedPreferences_string(usr.unreadAppointmentCount,context);
                if (!count_str.equalsIgnoreCase("")&&!count_str.equalsIgnoreCase("0")) {

                    holder.txt_tot_label.setText(usr.loadSavedPreferences_string(usr.unreadAppointmentCount, context));
                    holder.lyr_label.setVisibility(View.VISIBLE);
                }
                else {
                    holder.lyr_label.setVisibility(View.GONE);

                }
            }
            else if (position==5) {
                String count_str=usr.loadSavedPreferences_string(usr.questionCount,context);
                if (!count_str.equalsIgnoreCase("")&&!count_str.equalsIgnoreCase("0")) {
                    holder.txt_tot_label.setText(usr.loadSavedPreferences_string(usr.questionCount, context));
                    holder.lyr_label.setVisibility(View.VISIBLE);
                }
                else {
                    holder.lyr_label.setVisibility(View.GONE);

                }
            }
            else{
                // Every non-badge row hides the badge itself, since holders move between
                // positions.
                holder.lyr_label.setVisibility(View.GONE);
            }
        }
        // The patient menu puts appointments one slot later than the doctor menu, at 4, while
        // questions stay at 5.
        if (usr.loadSavedPreferences_string(usr.user_role,context).equalsIgnoreCase(usr.user_patient))
        {
            if (position==4) {
                String count_str=usr.loadSavedPreferences_string(usr.unreadAppointmentCount,context);
                if (!count_str.equalsIgnoreCase("")&&!count_str.equalsIgnoreCase("0")) {
                    holder.txt_tot_label.setText(usr.loadSavedPreferences_string(usr.unreadAppointmentCount, context));
                    holder.lyr_label.setVisibility(View.VISIBLE);
                }
                else {
                    holder.lyr_label.setVisibility(View.GONE);
                }
            }
            else if (position==5) {
                String count_str=usr.loadSavedPreferences_string(usr.questionCount,context);
                if (!count_str.equalsIgnoreCase("")&&!count_str.equalsIgnoreCase("0")) {
                    holder.txt_tot_label.setText(usr.loadSavedPreferences_string(usr.questionCount, context));
                    holder.lyr_label.setVisibility(View.VISIBLE);
                }
                else {
                    holder.lyr_label.setVisibility(View.GONE);
                }
            }
            else{
                holder.lyr_label.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public int getItemCount() {
        return mEntries.size();
    }

}
