/*
 * Pull-to-refresh container tinted with colorPrimary that stops intercepting a gesture once the
 * finger has moved sideways more than the system touch slop. Horizontal drags then go to the child
 * views, while vertical pulls still reach the refresh handling.
 */
package norbeto.vcdoctor.Utils;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import norbeto.vcdoctor.R;

public class AppRefreshLayout extends SwipeRefreshLayout {
    private float mPrevX;

    /**
     * Distance in pixels, scaled for the device, that a finger may travel before the movement
     * counts as a drag.
     */
    private int mTouchSlop;

    public AppRefreshLayout(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setColor();
    }

    public AppRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setColor();
    }

    private void setColor()
    {
        //get color colorPrimary from xml
        setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
    }

    // horizontal drags beyond the touch slop are not intercepted
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPrevX = MotionEvent.obtain(ev).getX();
                break;

            case MotionEvent.ACTION_MOVE:
                final float eventX = ev.getX();
                // Measured from the down point, not from the last move, so slow sideways drift
                // adds up. With a slop of 16 px, a 20 px sideways move returns false and the child
                // keeps the gesture; anything less leaves the decision to SwipeRefreshLayout.
                float xDiff = Math.abs(eventX - mPrevX);

                if (xDiff > mTouchSlop) {
                    return false;
                }
        }

        return super.onInterceptTouchEvent(ev);
    }
}
