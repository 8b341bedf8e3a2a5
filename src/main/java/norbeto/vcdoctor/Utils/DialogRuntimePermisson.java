/*
 * Modal alert titled with the app name that shows the given message and a single OK button;
 * pressing OK calls the listener's one method.
 */
package norbeto.vcdoctor.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import norbeto.vcdoctor.R;

/**
 * Explains why a permission is needed; OK hands on to the listener, which asks for it again.
 */
public class DialogRuntimePermisson extends AlertDialog {

    public interface RuntimePermissionDialogListener {
        void onRuntimePermissionDialogListener();
    }

    public DialogRuntimePermisson(Context context, String alertMsg, final RuntimePermissionDialogListener listener) {
        super(context);
        setTitle(context.getString(R.string.app_name));
        setMessage(alertMsg);
        // Not cancelable, so back or an outside tap cannot close it; the only way out is OK, which
        // reaches the listener.
        setCancelable(false);
        setButton(BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener must be non-null. AlertDialog buttons dismiss the dialog after
                // their handler runs.
                listener.onRuntimePermissionDialogListener();
            }
        });
    }
}
