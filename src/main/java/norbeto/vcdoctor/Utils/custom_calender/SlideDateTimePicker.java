/*
 * Date-then-time picker configured through Builder. show hands the picker to a DateTimeDialog
 * fragment, which opens a date dialog at the initial date or now, with the minimum date as its
 * lower bound. Choosing a date opens a time dialog on the same Calendar, and choosing a time sends
 * the combined Date to the listener. The listener must be set before show, since onTimeSet calls
 * it without a null check.
 */
package norbeto.vcdoctor.Utils.custom_calender;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a date and then a time, starting at the initial date and not before the minimum date, and
 * hands the result to the listener.
 */
public class SlideDateTimePicker {

    private FragmentManager fragmentManager;
    private SlideDateTimeListener listener;
    private Date initialDate;
    /**
     * Only its epoch milliseconds are used, as the date picker's lower bound; null leaves the
     * lower end open.
     */
    private Date minDate;

    /**
     * Private, so instances come only from Builder.
     */
    private SlideDateTimePicker(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void show() {
        DateTimeDialog dialog = new DateTimeDialog();
        dialog.picker = this;
        dialog.show(fragmentManager, "SlideDateTimePicker");
    }

    public static class Builder {

        private SlideDateTimePicker picker;

        public Builder(FragmentManager fm) {
            picker = new SlideDateTimePicker(fm);
        }

        public Builder setListener(SlideDateTimeListener listener) {
            picker.listener = listener;
            return this;
        }

        public Builder setInitialDate(Date initialDate) {
            picker.initialDate = initialDate;
            return this;
        }

        public Builder setMinDate(Date minDate) {
            picker.minDate = minDate;
            return this;
        }

        /**
         * Returns the same picker the setters wrote into, so further setter calls on this Builder
         * still change the built picker.
         */
        public SlideDateTimePicker build() {
            return picker;
        }
    }

    public static class DateTimeDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener,
            TimePickerDialog.OnTimeSetListener {

        SlideDateTimePicker picker;
        /**
         * Starts at the current moment, so without an initial date the dialogs open on now; the
         * seconds and milliseconds of the start carry into the result.
         */
        private final Calendar calendar = Calendar.getInstance();

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (picker == null) {
                // Recreated by the system (rotation, restore) without the picker and its listener,
                // so nothing could take the pick: the dialog closes and is opened again by a tap.
                setShowsDialog(false);
                dismissAllowingStateLoss();
                return null;
            }
            if (picker.initialDate != null) {
                calendar.setTime(picker.initialDate);
            }
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            if (picker.minDate != null) {
                dialog.getDatePicker().setMinDate(picker.minDate.getTime());
            }
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // Only the date fields change here; the hour and minute still come from the initial
            // date or now, and the time dialog opens on them.
            calendar.set(year, month, dayOfMonth);
            // The last argument selects 12-hour display; hourOfDay still comes back in the range 0
            // to 23.
            new TimePickerDialog(getActivity(), this, calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE), false).show();
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            // For example, picking a day and then 2:30 PM gives that day at 14:30, with seconds
            // and milliseconds kept from the starting moment.
            picker.listener.onDateTimeSet(calendar.getTime());
        }
    }
}
