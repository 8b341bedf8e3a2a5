/*
 * Binds speciality entries to tiles showing an icon and a name, plus one extra "More" tile at the
 * end. Every tile's tap goes to a single caller-supplied listener, which tells tiles apart by the
 * position stored as the view tag. The adapter remembers the RecyclerView it is attached to so its
 * holders can scroll it.
 */
package norbeto.vcdoctor.appnewhome;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import norbeto.vcdoctor.R;
import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.entity.NewHomeScreenEntitry;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    private ArrayList<NewHomeScreenEntitry.Speciality> specialityList;
    private View.OnClickListener onClickListener;
    private Context mContext;
    /**
     * Set in onAttachedToRecyclerView and null until then; ViewHolder.onClick depends on it.
     */
    private RecyclerView parentRecycler;

    public CategoryAdapter(Context mContext, ArrayList<NewHomeScreenEntitry.Speciality> specialityList, View.OnClickListener onClickListener) {
        this.specialityList = specialityList;
        this.mContext = mContext;
        this.onClickListener = onClickListener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        parentRecycler = recyclerView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_new_cat_choose, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only position specialityList.size(), the "More" tile, reaches the else branch.
        if (position < specialityList.size()) {
            NewHomeScreenEntitry.Speciality speciality = specialityList.get(position);
            String errorUrl = AppConstants.SU_BASE_URL + "/data/specialityicons/default.png";
            // Icon files follow the speciality name, e.g. "Cardiology" loads SU_BASE_URL +
            // "/data/specialityicons/Cardiology.png". The default icon is requested as a thumbnail
            // so something shows while that loads.
            String url = AppConstants.SU_BASE_URL + "/data/specialityicons/" + speciality.getName() + ".png";

            Log.e("TAG", "setUpCategoryViews: " + url + " = " + errorUrl);
            int color = ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimary);

            Glide.with(mContext).load(url).thumbnail(
                    Glide.with(mContext).load(errorUrl)
            ).into(holder.catImage);


            holder.catName.setText(speciality.getName());
            // The tag carries the position so the shared listener can tell which tile was tapped.
            // Tag and listener are reset on each bind because holders are recycled.
            holder.container.setTag(position);
            holder.container.setOnClickListener(onClickListener);
        } else {
            holder.catImage.setImageResource(R.drawable.next_month);

            holder.catName.setText("More");
            holder.container.setTag(position);
            holder.container.setOnClickListener(onClickListener);
        }
    }

    @Override
    public int getItemCount() {
        // One extra item for the trailing "More" entry
        return specialityList == null ? 0 : specialityList.size() + 1;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView catImage;
        FrameLayout container;
        TextView catName;

        public ViewHolder(View itemView) {
            super(itemView);
            catImage = (ImageView) itemView.findViewById(R.id.cat_img);
            catName = (TextView) itemView.findViewById(R.id.cat_name);
            container = (FrameLayout) itemView.findViewById(R.id.container);
        }

        /**
         * Scrolls the parent list to this holder's position, then forwards the tap to the shared
         * listener.
         */
        public void onClick(View view) {
            parentRecycler.smoothScrollToPosition(getAdapterPosition());
            onClickListener.onClick(view);
        }

        public void showText() {
            int parentHeight = ((View) catImage.getParent()).getHeight();
            int diff = parentHeight - catName.getHeight();
            // The scale makes the icon fill the parent height left over after the name. For
            // example, a parent of 120 px, a name of 20 px and an icon of 80 px give (120-20)/80 =
            // 1.25.
            float mScaleY = (float) diff / (float) catImage.getHeight();
            catImage.setPivotX(catImage.getWidth() * .4f);
            // The pivot sits at 40% of the width on the top edge, so the icon grows downward from
            // there. The name becomes visible only when the 100 ms animation ends.
            catImage.setPivotY(0);
            catImage.animate().scaleX(mScaleY).withEndAction(new Runnable() {
                @Override
                public void run() {
                    catName.setVisibility(View.VISIBLE);
                }
            }).scaleY(mScaleY).setDuration(100).start();


        }

        public void hideText() {
            // The name hides at once, before the icon shrinks back to scale 1.
            catName.setVisibility(View.INVISIBLE);
            catImage.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
        }

    }


}
