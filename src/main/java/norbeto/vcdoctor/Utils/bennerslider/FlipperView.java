/*
 * ImageView that center-crops a banner image loaded by Picasso from a URL. Taps are reported
 * through its own listener interface, which passes the view back.
 */
package norbeto.vcdoctor.Utils.bennerslider;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * One banner of a FlipperLayout: an image loaded from a URL.
 */
public class FlipperView extends ImageView {

    public interface OnFlipperClickListener {
        void onFlipperClick(FlipperView flipperView);
    }

    public FlipperView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setImageUrl(String url) {
        // Picasso loads asynchronously, so the image appears later; a newer call for this view
        // replaces any load still pending.
        Picasso.with(getContext()).load(url).into(this);
    }

    public void setOnFlipperClickListener(final OnFlipperClickListener listener) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view itself is passed, so one listener can tell several banners apart.
                listener.onFlipperClick(FlipperView.this);
            }
        });
    }
}
