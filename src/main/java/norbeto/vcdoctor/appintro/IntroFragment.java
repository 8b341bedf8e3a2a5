/*
 * Shows one tour slide. newInstance puts an image URL into the argument bundle and onCreate reads
 * it back. onCreateView inflates the layout and keeps it in rootView, and onActivityCreated then
 * loads the URL into that layout's image with Glide.
 */
package norbeto.vcdoctor.appintro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import norbeto.vcdoctor.R;

public class IntroFragment extends Fragment {

    private static final String ARG_IMG_URL = "imgUrl";
    private String imgUrl;
    View rootView;

    public IntroFragment() {
        // Required empty public constructor
    }

    /**
     * The URL goes into arguments rather than a field so the framework can restore it when it
     * recreates the fragment through the empty constructor.
     */
    public static IntroFragment newInstance(String imgUrl) {
        IntroFragment fragment = new IntroFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IMG_URL, imgUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, imgUrl stays null.
        if (getArguments() != null && getArguments().size() != 0) {
            imgUrl = getArguments().getString(ARG_IMG_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_intro, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on onCreateView having run first to set rootView.
        ImageView imageView = (ImageView) rootView.findViewById(R.id.image);
        Glide.with(getActivity()).load(imgUrl).into(imageView);
    }

}
