/*
 * Modal dialog that shows a title and a message and reports the user's choice through
 * DialogResponse. The constructor decides the mode: the first two select a close-only mode with a
 * red message, and the four-argument one selects a yes/no mode with default text for blank input.
 * onCreate inflates dialog_remove_slots, sizes the window and shows the matching button group.
 * onClick reports true for yes and false for no or close, then dismisses the dialog.
 */
package norbeto.vcdoctor.Utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import norbeto.vcdoctor.R;

/**
 * Dialog that either asks for a yes/no confirmation or shows a message
 * with a single close button.
 */
public class ConfirmDialog extends Dialog implements android.view.View.OnClickListener {
    String msgString = "";
    Button yes,no,btn_cancel;
    DialogResponse dialogResponse = null;
    String titleString = "";
    FrameLayout yesno_layout,close_layout;
    TextView title_tv,msg_tv;
    /**
     * True selects the close-only mode; false selects the yes/no mode.
     */
    boolean isFlagForslotPassed = false;
    public interface DialogResponse {
        void response(boolean yesNoAnswer);
    }

    public ConfirmDialog(Context context, DialogResponse dialogResponse){
        super(context);
        this.dialogResponse=dialogResponse;
        // This form leaves msgString empty, so onCreate shows the default passed-time message.
        this.titleString = context.getString(R.string.app_name)+" says...";
        isFlagForslotPassed = true;
    }
    public ConfirmDialog(Context context, DialogResponse dialogResponse,String msg){
        super(context);
        this.dialogResponse=dialogResponse;
        this.titleString = context.getString(R.string.app_name);
        isFlagForslotPassed = true;
        this.msgString = msg;

    }

    public ConfirmDialog(Context context, String title, String msg, DialogResponse dialogResponse){
        super(context);
        this.dialogResponse=dialogResponse;
        // A title or message made only of spaces counts as empty and is replaced by a default; any
        // other value is kept untrimmed.
        this.titleString=(title.trim().length()>0) ? title : context.getString(R.string.app_name)+" says...";
        this.msgString = (msg.trim().length()>0) ? msg : "Are You Sure?";
        isFlagForslotPassed = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_remove_slots);
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Back presses and outside taps do not close the dialog, so it only closes through the
        // buttons, and each of them calls dialogResponse.
        setCancelable(false);
        // Full screen width, with the height fitted to the content.
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);

        title_tv = (TextView) findViewById(R.id.title_tv);
        msg_tv = (TextView) findViewById(R.id.msg_tv);
        title_tv.setText(titleString);

        yesno_layout = (FrameLayout) findViewById(R.id.yesno_layout);
        close_layout =(FrameLayout) findViewById(R.id.close_layout);

               if (isFlagForslotPassed) {
                yesno_layout.setVisibility(View.GONE);
                close_layout.setVisibility(View.VISIBLE);
                // An empty message falls back to the default text here.
                msg_tv.setText( this.msgString.length()>0 ? this.msgString : "The time or date has already passed");
                msg_tv.setTextColor(this.getContext().getResources().getColor(R.color.red));
            } else {
                msg_tv.setTextColor(this.getContext().getResources().getColor(R.color.black));
                yesno_layout.setVisibility(View.VISIBLE);
                close_layout.setVisibility(View.GONE);
                msg_tv.setText(this.msgString);
            }



        yes = (Button) findViewById(R.id.btn_yes);
        no = (Button) findViewById(R.id.btn_no);
        btn_cancel  =(Button) findViewById(R.id.btn_cancel);
        // All three buttons are wired in both modes; the visibility of their layouts decides which
        // ones the user sees.
        btn_cancel.setOnClickListener(this);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // dialogResponse must be non-null, since every branch calls it. Close reports false, the
        // same as no.
        switch(view.getId()){
            case R.id.btn_yes:{
                // The callback runs before dismiss, while the dialog is still showing.
                dialogResponse.response(true);
                dismiss();
                break;
            }
            case R.id.btn_no:{
                dialogResponse.response(false);
                dismiss();
                break;
            }
            case R.id.btn_cancel: {
                dialogResponse.response(false);
                dismiss();
                break;
            }
        }
    }
}
