package norbeto.vcdoctor.Utils.custom_calender;

import java.util.Date;

/**
 * Gets the date and time picked in a SlideDateTimePicker.
 */
public interface SlideDateTimeListener {

    void onDateTimeSet(Date date);
}
