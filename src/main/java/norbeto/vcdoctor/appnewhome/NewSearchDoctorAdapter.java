/*
 * Fills a list of doctor search results in which each row is a swipe layout whose bottom_wrapper
 * panel is pulled out from the right edge. onBindViewHolder writes the doctor's text and loads a
 * round profile photo with Picasso. It wires taps on the row or its more icon to open or close the
 * swipe, and forwards taps on the schedule controls, tagged with the row position, to the caller's
 * listener. The inherited item manager is given each bound row and finds its swipe layout through
 * getSwipeLayoutResourceId.
 */
package norbeto.vcdoctor.appnewhome;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.squareup.picasso.Picasso;

import norbeto.vcdoctor.R;
import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.CircleTransform;
import norbeto.vcdoctor.Utils.ImageLoadedCallback;
import norbeto.vcdoctor.entity.SearchDoctorEntity;

import java.util.ArrayList;

public class NewSearchDoctorAdapter extends RecyclerSwipeAdapter<NewSearchDoctorAdapter.MyViewHolder> {
    ArrayList<SearchDoctorEntity> mEntries;

    Context context;
    View.OnClickListener onClickListener;

    public NewSearchDoctorAdapter(ArrayList<SearchDoctorEntity> mEntries, Context context, View.OnClickListener onClickListener) {
        this.mEntries = mEntries;
        this.context = context;
        this.onClickListener = onClickListener;


    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_new_search_doctor, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, final int position) {

        viewHolder.txt_name.setText(mEntries.get(position).getName());
        viewHolder.txt_speciality.setText(mEntries.get(position).getSpeciality());
        // Numbers are shown with fixed suffixes, e.g. an experience of 5 gives "5 Years Of
        // Experience".
        viewHolder.txt_hourly_rate.setText(mEntries.get(position).getHourlyRate() + " Consultation Fee");
        viewHolder.txt_experience.setText(mEntries.get(position).getExpierence() + " Years Of Experience");

        // Image paths are relative to SU_BASE_URL. The photo is cropped round, resized to a
        // list_image_size square, and replaced by the avtar_nav drawable if loading fails.
        Picasso.with(context).load(AppConstants.SU_BASE_URL + mEntries.get(position).getImgUrl())
                .transform(new CircleTransform())
                .resize(AppConstants.list_image_size, AppConstants.list_image_size).error(R.drawable.avtar_nav).into(viewHolder.img_profile, new ImageLoadedCallback(viewHolder.progress) {
            // Both outcomes hide the row's progress spinner, so it does not stay visible once the
            // request finishes.
            @Override
            public void onSuccess() {
                viewHolder.progress.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                viewHolder.progress.setVisibility(View.GONE);
            }
        });

        viewHolder.img_profile.invalidate();


        // In PullOut mode the bottom_wrapper panel slides in alongside the top view as the row is
        // dragged from its right edge.
        viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        viewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, viewHolder.swipeLayout.findViewById(R.id.bottom_wrapper));

        // Both listeners capture this holder and are set again on each bind, so a recycled holder
        // toggles its current row.
        viewHolder.lyr_top_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSwipe(viewHolder);
            }
        });

        viewHolder.img_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSwipe(viewHolder);
            }
        });


        // The tag is the position at bind time, which the shared listener reads to find the doctor
        // in the caller's list.
        viewHolder.lyr_schedule.setTag(position);
        viewHolder.txt_schedule.setTag(position);

        viewHolder.lyr_schedule.setOnClickListener(onClickListener);
        viewHolder.txt_schedule.setOnClickListener(onClickListener);

        viewHolder.status_user.setVisibility(View.GONE);

        // Hands the row and its position to the inherited item manager, which looks up the swipe
        // layout by the R.id.swipe id returned from getSwipeLayoutResourceId.
        mItemManger.bindView(viewHolder.itemView, position);


    }

    private void toggleSwipe(MyViewHolder viewHolder) {
        // Only a fully closed row opens; any other status, including a partly dragged one, closes
        // it.
        if (viewHolder.swipeLayout.getOpenStatus() == SwipeLayout.Status.Close) {
            viewHolder.swipeLayout.open();
        } else {
            viewHolder.swipeLayout.close();
        }
    }

    /**
     * Opens the appointment scheduling screen for the doctor at the given position, passing its
     * profile id and name as the "docprofileid" and "docName" extras.
     */
    private void gotoBookingScreen(int position) {
        Intent intent = new Intent(context, SchedulesAppointmentActivity.class);

        intent.putExtra("docprofileid", mEntries.get(position).getProfileId());
        intent.putExtra("docName", mEntries.get(position).getName());

        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return mEntries.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }


    /**
     * Finds the row's views once, at creation, so binding only has to set values. bottom_wrapper
     * is the panel that the swipe reveals.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        SwipeLayout swipeLayout;
        RelativeLayout lyr_schedule;
        LinearLayout bottom_wrapper;
        LinearLayout lyr_top_item;
        public TextView txt_schedule, txt_name, txt_speciality, txt_experience;
        TextView txt_hourly_rate, status_user;


        public ImageView img_profile;
        ImageView img_more;


        ProgressBar progress;

        public MyViewHolder(View itemView) {
            super(itemView);

            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            lyr_schedule = (RelativeLayout) itemView.findViewById(R.id.lyr_schedule);
            bottom_wrapper = (LinearLayout) itemView.findViewById(R.id.bottom_wrapper);
            lyr_top_item = (LinearLayout) itemView.findViewById(R.id.lyr_top_item);
            txt_schedule = (TextView) itemView.findViewById(R.id.txt_schedule);
            txt_hourly_rate = (TextView) itemView.findViewById(R.id.txt_hourly_rate);
            txt_name = (TextView) itemView.findViewById(R.id.txt_name);
            txt_speciality = (TextView) itemView.findViewById(R.id.txt_speciality);
            txt_experience = (TextView) itemView.findViewById(R.id.txt_experience);

            img_profile = (ImageView) itemView.findViewById(R.id.profileImage);
            progress = (ProgressBar) itemView.findViewById(R.id.progress);

            img_more = (ImageView) itemView.findViewById(R.id.img_more);
            status_user = (TextView) itemView.findViewById(R.id.status_user);
        }
    }
}
