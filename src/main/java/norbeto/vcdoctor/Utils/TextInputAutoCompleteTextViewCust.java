package norbeto.vcdoctor.Utils;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

/**
 * Autocomplete field that passes the hint of a surrounding TextInputLayout on to the input method,
 * since that layout takes the hint off the child view.
 */
public class TextInputAutoCompleteTextViewCust extends AppCompatAutoCompleteTextView {

    public TextInputAutoCompleteTextViewCust(Context context) {
        super(context);
    }

    public TextInputAutoCompleteTextViewCust(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextInputAutoCompleteTextViewCust(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        // An explicit hint on the field itself is left alone; only a missing one is filled in.
        if (inputConnection != null && outAttrs.hintText == null) {
            // If we don't have a hint and our parent is a TextInputLayout, use it's hint for the EditorInfo.
            // This allows us to display a hint in 'extract mode'.
            final ViewParent parent = getParent();
            if (parent instanceof TextInputLayout) {
                outAttrs.hintText = ((TextInputLayout) parent).getHint();
            }
        }
        return inputConnection;
    }
}
