package norbeto.vcdoctor.Utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The blocking "please wait" loader. Callers make a new instance for every call, so the dialog on
 * screen is kept in a static field where the next unloader finds it.
 */
public class Progressdialog {

    private static ProgressDialog dialog;

    public void loader(Context context, String msg) {
        unloader(context);
        try {
            dialog = new ProgressDialog(context);
            dialog.setMessage(msg);
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unloader(Context context) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog = null;
    }
}
