package norbeto.vcdoctor.Utils.bennerslider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The banner slider of the landing screen: shows its FlipperViews one after another.
 */
public class FlipperLayout extends ViewFlipper {

    public FlipperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(3000);
        setInAnimation(context, android.R.anim.fade_in);
        setOutAnimation(context, android.R.anim.fade_out);
    }

    public void addFlipperView(FlipperView flipperView) {
        addView(flipperView);
        if (getChildCount() > 1) {
            startFlipping();
        }
    }
}
