/*
 * DialogFragment that opens a date dialog on today's date, bounded by the optional minimum and
 * maximum. The chosen date goes to the host activity along with the EditText it belongs to.
 * Callers chain the setters before showing it.
 */
package norbeto.vcdoctor.Utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;

/**
 * Date picker dialog for one EditText. The picked date goes to the host activity, which
 * implements DateSelectListener. A limit of 0 means none.
 */
public class CustomDatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface DateSelectListener {
        void onDateSelectLintener(EditText targetEditText, DatePicker datePicker, int year, int month, int dayOfMonth);
    }

    /**
     * Epoch milliseconds, as DatePicker takes them; zero or any negative value leaves that side
     * open.
     */
    long minDate = 0, maxDate = 0;
    EditText targetEditText;

    /**
     * Each setter returns this so the calls can be chained before show.
     */
    public CustomDatePicker setMinDate(long minDate) {
        this.minDate = minDate;
        return this;
    }

    public CustomDatePicker setMaxDate(long maxDate) {
        this.maxDate = maxDate;
        return this;
    }

    public CustomDatePicker setTargetEditText(EditText targetEditText) {
        this.targetEditText = targetEditText;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, as DatePickerDialog expects them, so no conversion is
        // needed.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (minDate > 0) {
            dialog.getDatePicker().setMinDate(minDate);
        }
        if (maxDate > 0) {
            dialog.getDatePicker().setMaxDate(maxDate);
        }
        return dialog;
    }

    /**
     * The host activity must implement DateSelectListener, or the cast throws. The month arrives
     * zero-based, for example 0 for January.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        ((DateSelectListener) getActivity()).onDateSelectLintener(targetEditText, view, year, month, dayOfMonth);
    }
}
