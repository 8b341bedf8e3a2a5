package norbeto.vcdoctor.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import norbeto.vcdoctor.AsyncTaskN.DocDeclineAppointmentAsync;
import norbeto.vcdoctor.AsyncTaskN.DocRemoveAvailableSlotsAsync;
import norbeto.vcdoctor.R;
import norbeto.vcdoctor.Utils.ConfirmDialog;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.entity.DocSideAppointmentEntity.AppointmentModel;
import norbeto.vcdoctor.interfaceN.CommonAsyncInterface;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid adapter over a doctor's appointment slots; the list is held by reference, so removals in
 * showDeleteDialog change the caller's list too.
 */
public class DocAppointmentAdapter extends BaseAdapter {

    ArrayList<AppointmentModel> arrayList;
    Context context;


    public DocAppointmentAdapter(Context context, ArrayList<AppointmentModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }


    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public AppointmentModel getItem(int i) {
        return arrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // indexOf returns the first equal element, so with duplicate entries the id can be smaller
        // than i.
        return arrayList.indexOf(arrayList.get(i));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The new holder is only kept when a view is inflated; for a recycled view it is replaced
        // by the tag.
        ViewHolder holder = new ViewHolder();
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = mInflater
                    .inflate(R.layout.docside_appointment_griditems, null);
            holder.slotname = (TextView) convertView
                    .findViewById(R.id.slotname);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            // Assumes the item layout's root background is a GradientDrawable; any other type
            // throws here and the catch below skips the whole styling block.
            GradientDrawable cardBackground = (GradientDrawable) convertView.getBackground();
            final AppointmentModel appontment = getItem(position);
            // Slot label: start time without seconds followed by the AM/PM marker
            String result = appontment.getAppointmentStart();
            // Takes everything after the last space of the start string, e.g. "3/4/2020 10:30:00
            // AM" gives "AM".
            String APM = result.substring(result.lastIndexOf(" ")).trim();
            String final_app_end_time;
            String final_app_start_time;
            String App_strt;
            String App_end;
            String Appstart;
            String AppEnd;
            App_strt = appontment.getAppointmentStart();
            App_end = appontment.getAppointmentEnd();

            // Drops the date part up to the first space, e.g. "10:30:00 AM".
            Appstart = App_strt.substring(App_strt.indexOf(" ") + 1);
            // Cuts at the last colon to drop seconds, e.g. "10:30:00 AM" becomes "10:30"; a value
            // with no colon throws and is caught below.
            final_app_start_time = Appstart.substring(0, Appstart.lastIndexOf(":")).trim();

            AppEnd = App_end.substring(App_end.indexOf(" ") + 1);
            // End time loses its date and all spaces, e.g. "11:00:00AM".
            final_app_end_time = AppEnd.replace(" ", "");

            // Log.i throws on a null message, so a null status also lands in the catch.
            Log.i("status", appontment.getStatus());
            if (appontment.getStatus().equals("Available")) {
                holder.slotname.setBackgroundColor(Color.parseColor("#008000"));
                holder.slotname.setText(final_app_start_time + "" + APM + "-" + appontment.getStatus());
            } else if (appontment.getStatus().equals("Accept")) {
                holder.slotname.setBackgroundColor(Color.parseColor("#0000ff"));
                holder.slotname.setText(final_app_start_time + "" + APM + "-" + appontment.getPatientName());
            } else if (appontment.getStatus().equals("Reject")) {
                holder.slotname.setBackgroundColor(Color.parseColor("#ff0000"));
                holder.slotname.setText(final_app_start_time + "" + APM + "-" + appontment.getPatientName());
            } else if (appontment.getStatus().equals("Passed")) {
                holder.slotname.setBackgroundColor(Color.parseColor("#b8860b"));
                // A null patient name is treated as empty, so it reaches the fallback text.
                String name = appontment.getPatientName() == null ? "" : appontment.getPatientName().trim();
                Log.i("Patient Name", "Patient name: " + name);
                if (name != null && name.length() > 0) {
                    holder.slotname.setText(final_app_start_time + "" + APM + "-" + name);
                } else {
                    holder.slotname.setText(final_app_start_time + "" + APM + "-" + "Available");
                }

            } else if (appontment.getStatus().equals("Not-Available")) {
                holder.slotname.setBackgroundColor(Color.parseColor("#808080"));
                holder.slotname.setText(final_app_start_time + "" + APM + "-" + appontment.getStatus());
            } else {
                holder.slotname.setBackgroundColor(Color.parseColor("#008000"));
                holder.slotname.setText(final_app_start_time + "" + APM + "-" + appontment.getStatus());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only Available, Accept, Reject and Passed react to a tap; other statuses do nothing.
        holder.slotname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The status is read again at tap time, so it reflects the list contents then, not
                // at bind time.
                if (getItem(position).getStatus().equals("Available")) {
                    showDeleteDialog(position, "Available");
                } else if (getItem(position).getStatus().equals("Accept")) {
                    showAppointmentDetailsDialog(position, "Accept");
                } else if (getItem(position).getStatus().equals("Reject")) {
                    showAppointmentDetailsDialog(position, "Reject");
                } else if (getItem(position).getStatus().equals("Passed")) {
                    showDeleteDialog(position, "Passed");
                }
            }
        });

        return convertView;
    }

    static class ViewHolder {
        TextView slotname;
    }

    /**
     * Available asks for confirmation and then removes the slot on the server; Passed shows a
     * confirm dialog whose answer is ignored.
     */
    private void showDeleteDialog(final int postion, final String status) {

        if (status.equals("Available")) {
            ConfirmDialog dialog = new ConfirmDialog(context, context.getString(R.string.app_says), "Are you sure to Remove Availibility?", new ConfirmDialog.DialogResponse() {

                @Override
                public void response(boolean val) {
                    if (val) {

                        // The slot is captured when the request starts and removed by reference
                        // when it finishes, so later list changes do not shift it.
                        final AppointmentModel slot = arrayList.get(postion);
                        new DocRemoveAvailableSlotsAsync(context, slot.getAppointmentId(), new DocRemoveAvailableSlotsAsync.RemovingResponse() {
                            @Override
                            public void onFinish(boolean isSuccess, String message) {
                                if (isSuccess) {

                                    arrayList.remove(slot);
                                } else {
                                    Utility.showToast(context, message);
                                }
                                // Runs on success and failure alike, so the grid redraws either
                                // way.
                                notifyDataSetChanged();
                            }
                        }).execute();

                    }
                }
            });
            dialog.show();
        } else if (status.equals("Passed")) {
            ConfirmDialog dialog = new ConfirmDialog(context, new ConfirmDialog.DialogResponse() {

                @Override
                public void response(boolean val) {

                }
            });
            dialog.show();
        }
    }


    /**
     * Shows the status dialog filled with fixed placeholder text.
     */
    void DialogMsg() {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_appoint_status);

        TextView txt_app_with = (TextView) dialog.findViewById(R.id.txt_app_with);
        txt_app_with.setText("hii");
        TextView txt_app_status = (TextView) dialog.findViewById(R.id.txt_app_status);
        txt_app_status.setText("Hello");
        TextView txt_app_start_time = (TextView) dialog.findViewById(R.id.txt_app_start_time);
        txt_app_start_time.setText("sdfd");
        TextView txt_app_end_time = (TextView) dialog.findViewById(R.id.txt_app_end_time);
        txt_app_end_time.setText("sdfd");
        TextView txt_reason = (TextView) dialog.findViewById(R.id.txt_reason);
        txt_reason.setText("sdfd");
        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));


        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        // Dialog width is the screen width less 50 pixels.
        int width = wm.getDefaultDisplay().getWidth() - 50;

        wmlp.width = width;
        dialog.getWindow().setAttributes(wmlp);
        // Changed after setAttributes, so it goes straight into the window's live attributes
        // object.
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialog.show();
    }

    /**
     * Shows one appointment's details; id is an index into arrayList, not an appointment id.
     * Reject hides decline and video and locks the reason field.
     */
    void showAppointmentDetailsDialog(final int id, String status) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_appoint_status);


        TextView txt_app_with = (TextView) dialog.findViewById(R.id.txt_app_with);
        txt_app_with.setText(arrayList.get(id).getPatientName());

        TextView txt_app_status = (TextView) dialog.findViewById(R.id.txt_app_status);
        txt_app_status.setText(arrayList.get(id).getStatus());

        TextView txt_app_start_time = (TextView) dialog.findViewById(R.id.txt_app_start_time);
        txt_app_start_time.setText(arrayList.get(id).getAppointmentStart());

        TextView txt_app_end_time = (TextView) dialog.findViewById(R.id.txt_app_end_time);
        txt_app_end_time.setText(arrayList.get(id).getAppointmentEnd());
        final TextView txt_reason = (TextView) dialog.findViewById(R.id.txt_reason);
        txt_reason.setText(arrayList.get(id).getDescription());


        final EditText edit_declinereason = (EditText) dialog.findViewById(R.id.edit_declinereason);

        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Log.i("on cancel button", "cancel");

                dialog.dismiss();
            }
        });

        final Button btn_descilne = (Button) dialog.findViewById(R.id.btn_descilne);

        final Button btnVideo = (Button) dialog.findViewById(R.id.btn_videoconsltnt);
        // The video button stays hidden but keeps its layout space; for Reject it is removed
        // entirely.
        btnVideo.setVisibility(View.INVISIBLE);
        if (status.equals("Reject")) {
            btn_descilne.setVisibility(View.GONE);
            btnVideo.setVisibility(View.GONE);
            edit_declinereason.setEnabled(false);
        }

        btn_descilne.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                String reason = ((EditText) dialog.findViewById(R.id.edit_declinereason)).getText().toString().trim();
                // An empty reason after trim blocks the decline and shows a toast instead.
                if (reason.length() != 0 && reason != null) {
                    ConfirmDialog appointmentDialog = new ConfirmDialog(context, context.getString(R.string.app_says), "Are you sure to decline appointment?", new ConfirmDialog.DialogResponse() {

                        @Override
                        public void response(boolean val) {
                            if (val) {
                                // The reason is read again after confirmation, so edits made while
                                // the confirm dialog was open are the ones sent.
                                String declineReason = edit_declinereason.getText().toString().trim();
                                new DocDeclineAppointmentAsync(context, getDeclineParameters(id, declineReason), new CommonAsyncInterface() {
                                    @Override
                                    public void onFinish(boolean isSuccess, String message) {
                                        if (isSuccess) {
                                            // The details dialog closes only on success, leaving
                                            // the reason in place for a retry after a failure.
                                            dialog.dismiss();
                                            Utility.showToast(context, message);
                                        } else {
                                            Utility.showToast(context, message);
                                        }
                                    }
                                }).execute();

                            }
                        }
                    });
                    appointmentDialog.show();
                } else {

                    Utility.showToast(context, "Please Enter Reason for decline");

                }
            }
        });

        btnVideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        int width = wm.getDefaultDisplay().getWidth() - 50;

        wmlp.width = width;
        dialog.getWindow().setAttributes(wmlp);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {

                Log.i("onCancel", "cancel");
            }
        });
        dialog.show();
    }

    /**
     * Builds the decline request body; appointid is a list index. A JSONException leaves the keys
     * added so far and still returns the object.
     */
    public JSONObject getDeclineParameters(int appointid, String reason) {
        JSONObject jsonObject = new JSONObject();
        try {
            User_settings settings = new User_settings();
            jsonObject.put("AppointmentId", arrayList.get(appointid).getAppointmentId());
            jsonObject.put("Status", "Reject");
            jsonObject.put("Description", arrayList.get(appointid).getDescription());
            jsonObject.put("DeclineReason", reason);
            jsonObject.put("UserProfileId", settings.loadSavedPreferences_string(settings.userProfileId, context));
            jsonObject.put("TimeZone", settings.loadSavedPreferences_string(settings.timeZone, context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("decline json", jsonObject.toString());
        return jsonObject;
    }


}
