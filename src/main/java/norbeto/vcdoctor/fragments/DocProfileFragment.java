/*
 * Shows the doctor's saved specialities in a vertical list and forwards edit and remove taps to
 * the hosting DocProfile activity. onAttach keeps the context that onCreateView then uses to read
 * the stored specialities through SharedPreference and build a DocSpecialityAdapter. The adapter
 * is attached only when there is at least one entry. Item actions arrive as a string and a
 * position, and the position indexes the same list handed to the adapter.
 */
package norbeto.vcdoctor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import norbeto.vcdoctor.R;
import norbeto.vcdoctor.Utils.SharedPreference;
import norbeto.vcdoctor.adapter.DocSpecialityAdapter;
import norbeto.vcdoctor.doctor.DocProfile;
import norbeto.vcdoctor.entity.DocSpecialityEntity;

import java.util.ArrayList;

public class DocProfileFragment extends Fragment {
    Context mContext;
    RecyclerView recycle_profile_list;
    ArrayList<DocSpecialityEntity> docSpecialityEntity = new ArrayList<>();
    SharedPreference sharedPreference = new SharedPreference();
    DocSpecialityAdapter docSpecialityAdapter;
    int type = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for onCreateView, which the framework calls after onAttach, so mContext is set by
        // then.
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_fragment, null);
        recycle_profile_list = (RecyclerView) view.findViewById(R.id.recycle_profile_list);
        recycle_profile_list.setLayoutManager(new LinearLayoutManager(mContext));
        docSpecialityEntity = sharedPreference.getDSpeciality(mContext);
        // Built even when the list is null or empty, so registering the click listener below never
        // hits a null adapter. In that case the adapter is simply never attached to the view.
        docSpecialityAdapter = new DocSpecialityAdapter(docSpecialityEntity, mContext);
        if (docSpecialityEntity != null && docSpecialityEntity.size() > 0) {
            docSpecialityAdapter = new DocSpecialityAdapter(docSpecialityEntity, mContext);
            recycle_profile_list.setAdapter(docSpecialityAdapter);
        }
        recycle_profile_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.e("RecyclerView", "onScrollStateChanged");
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        docSpecialityAdapter.SetOnItemClickListener(new DocSpecialityAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String action, int position) {
                // getActivity() is cast to DocProfile, so hosting this fragment in any other
                // activity throws ClassCastException on the first edit or remove tap.
                if (action.equalsIgnoreCase("edit")) {
                    ((DocProfile) getActivity()).Speciality_dialog(docSpecialityEntity.get(position), position);
                }
                if (action.equalsIgnoreCase("remove")) {
                    ((DocProfile) getActivity()).delete_speciality(docSpecialityEntity.get(position).getId(), position);
                }
            }
        });
        return view;
    }

}
