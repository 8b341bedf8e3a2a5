package norbeto.vcdoctor.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinning wheel the list screens show while a page loads.
 */
public class ProgressWheel extends ProgressBar {

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
