package norbeto.vcdoctor.Utils;

import android.view.View;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;

/**
 * Picasso callback that hides the progress bar shown over an image once it loads or fails.
 */
public class ImageLoadedCallback implements Callback {

    ProgressBar progressBar;

    public ImageLoadedCallback(ProgressBar progBar) {
        progressBar = progBar;
    }

    @Override
    public void onSuccess() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError() {
        onSuccess();
    }
}
