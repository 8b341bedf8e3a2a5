/*
 * Month calendar widget: a header with previous and next arrows above a grid of 42 day cells.
 * Inflation wires up the child views and click handlers, then updateCalendar rebuilds the cell
 * dates and a fresh CalendarAdapter for the month held in currentDate. An arrow tap moves
 * currentDate by one month, notifies the EventHandler and rebuilds the grid. A cell tap repaints
 * that cell, restores the previously tapped one and reports the date. updateSlotsColor passes in
 * appointment entities whose dates get a dot, and must be called again after every rebuild because
 * the adapter constructor empties that list.
 */
package norbeto.vcdoctor.Utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import norbeto.vcdoctor.R;
import norbeto.vcdoctor.entity.DocSideAppointmentEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

public class CalenderView extends LinearLayout
{
    // for logging
    private static final String LOGTAG = "Calendar View";

    private static final String DATE_FORMAT = "MMMM yyyy";

    // seasons' rainbow
    int[] rainbow = new int[]{
            R.color.summer,
            R.color.fall,
            R.color.winter,
            R.color.spring
    };
    /**
     * Grid position of the last tapped cell. It is -1 until the first tap and is not reset when
     * the month changes.
     */
    int previousSelectedPosition = -1;
    // month-season association
    int[] monthSeason = new int[]{2, 2, 3, 3, 3, 0, 0, 0, 1, 1, 1, 2};

    // how many days to show, defaults to six weeks, 42 days
    private static final int DAYS_COUNT = 42;

    // current displayed month
    private Calendar currentDate = Calendar.getInstance();

    //event handling
    private EventHandler eventHandler = null;

    // internal components
    private LinearLayout header;
    private ImageView btnPrev;
    private ImageView btnNext;
    private TextView txtDate;
    private GridView grid;
    /**
     * Title text: the abbreviated month name and the four-digit year, written by updateCalendar.
     */
    String currentmonth;
    /**
     * Appointment entities that drive the slot dots. updateSlotsColor replaces this list, and each
     * new CalendarAdapter resets it to an empty one.
     */
    ArrayList<DocSideAppointmentEntity> arrayListForSlotsColor;
    /**
     * Replaced on every updateCalendar call, so the tap handler and updateSlotsColor reach the
     * adapter for the month now shown.
     */
    CalendarAdapter calendarAdapter;

    public CalenderView(Context context)
    {
        super(context);
    }

    public CalenderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // initControl inflates the layout and fills the grid; every later call depends on the
        // views it assigns.
        initControl(context, attrs);
    }

    public CalenderView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initControl(context, attrs);
    }

    /**
     * Load control xml layout
     */
    private void initControl(Context context, AttributeSet attrs)
    {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Attaches control_calendar with this LinearLayout as root, so the findViewById calls that
        // follow can find its children.
        inflater.inflate(R.layout.control_calendar, this);

        assignUiElements();
        assignClickHandlers();

        // currentDate starts at the current moment, so the widget first opens on this month.
        updateCalendar();
    }

    private void assignUiElements()
    {
        // layout is inflated, assign local variables to components
        header = (LinearLayout)findViewById(R.id.calendar_header);
        btnPrev = (ImageView)findViewById(R.id.calendar_prev_button);
        btnNext = (ImageView)findViewById(R.id.calendar_next_button);
        txtDate = (TextView)findViewById(R.id.calendar_date_display);
        grid = (GridView)findViewById(R.id.calendar_grid);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Assumes each cell's root is a LinearLayout whose first child is the day
                // TextView; the casts fail otherwise.
                LinearLayout linearLayout = (LinearLayout) view;
                linearLayout.setBackgroundColor(getResources().getColor(R.color.red));
                TextView textView = (TextView) linearLayout.getChildAt(0);
                textView.setTextColor(Color.parseColor("#FFFFFF"));

                // restore the look of the previously selected cell
                LinearLayout pre_layout = (LinearLayout) grid.getChildAt(previousSelectedPosition);
                // Skipped on the first tap. Tapping the same cell twice leaves it red, because
                // restoring only happens when the positions differ. A previous cell holding
                // today's date gets back the highlight that getView gives today; any other cell
                // goes back to a transparent background with black text.
                if (previousSelectedPosition != -1) {

                    // Both dates are compared as M/d/yyyy text, so the time of day does not
                    // matter.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("M/d/yyyy");
                    String current_date = simpleDateFormat.format(new Date());
                    String pre_date = simpleDateFormat.format(calendarAdapter.getItem(previousSelectedPosition));
                    TextView ll_date_text = (TextView) pre_layout.getChildAt(0);

                    if (previousSelectedPosition != position) {
                        if (pre_date.equals(current_date)) {

                            pre_layout.setBackgroundColor(Color.parseColor("#0064AB"));
                            ll_date_text.setTextColor(getResources().getColor(R.color.white));

                        } else {
                            pre_layout.setSelected(false);
                            pre_layout.setBackgroundColor(Color.TRANSPARENT);
                            ll_date_text.setTextColor(getResources().getColor(R.color.black));
                        }
                    }
                }
                previousSelectedPosition = position;
                // Passes on the date behind the tapped cell, which can belong to the previous or
                // next month.
                eventHandler.onDateClick(calendarAdapter.getItem(position));
            }
        });

    }

    private void assignClickHandlers()
    {
        // add one month and refresh UI
        btnNext.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Moves one month and then sets the day to today's day of the month, capped at
                // the new month's last day.
                currentDate.add(Calendar.MONTH, 1);
                // Example: today is the 31st and the view moves into a 30-day month. add lands in
                // that month, then DATE becomes min(31, 30) = 30. The day comes from the real
                // today, not from the day that currentDate held before.
                currentDate.set(currentDate.DATE,Math.min(new Date().getDate(), currentDate.getActualMaximum(Calendar.DATE)));
                // The handler runs before the grid rebuilds and receives the live currentDate
                // object, so any change it makes carries into updateCalendar.
                eventHandler.onMonthChange(currentDate);
                updateCalendar();
            }
        });

        // subtract one month and refresh UI
        btnPrev.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                currentDate.add(Calendar.MONTH, -1);
                // Same day rule as the next button, one month back.
                currentDate.set(currentDate.DATE,Math.min(new Date().getDate(), currentDate.getActualMaximum(Calendar.DATE)));
                eventHandler.onMonthChange(currentDate);
                updateCalendar();
            }
        });
    }

    /**
     * Display dates correctly in grid
     */
    public void updateCalendar()
    {
        // Rebuilds with no event-day set.
        updateCalendar(null);
    }

    /**
     * Display dates correctly in grid
     */
    public void updateCalendar(HashSet<Date> events)
    {
        Locale locale = Locale.getDefault();
        ArrayList<Date> cells = new ArrayList<>();
        // Works on a clone, so stepping back to the start of the grid leaves currentDate where it
        // is.
        Calendar calendar = (Calendar)currentDate.clone();

        // determine the cell for current month's beginning
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK is 1 for Sunday, so this counts the days from the preceding Sunday to the
        // 1st. A month starting on a Wednesday (4) gives 3, and the grid opens with the last three
        // days of the previous month.
        int monthBeginningCell = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        Log.i("Month begning cell",""+monthBeginningCell);
        // move calendar backwards to the beginning of the week
        calendar.add(Calendar.DAY_OF_MONTH, -monthBeginningCell);

        // fill cells
        while (cells.size() < DAYS_COUNT)
        {
            // Collects 42 consecutive dates. With 3 leading days, a 31-day month fills cells 3 to
            // 33, and cells 34 to 41 come from the following month.
            cells.add(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // update grid
        calendarAdapter = new CalendarAdapter(getContext(), cells, events, currentDate);
        // Building a new adapter also empties arrayListForSlotsColor, so slot dots disappear until
        // updateSlotsColor is called again.
        grid.setAdapter(calendarAdapter);

        String stringDateDate = DateFormat.format("MMM", currentDate).toString();
        String stringDate = DateFormat.format("yyyy", currentDate).toString();
        // The abbreviated month name and the year are formatted in the default locale and joined
        // with a space.
        currentmonth = String.format("%s %s", stringDateDate, stringDate);
        // update title
        txtDate.setText((currentmonth));
        // MONTH is 0-based, and monthSeason maps it to an index into rainbow. June (5) maps to 0,
        // the summer color; January (0) maps to 2, the winter color.
        int m = currentDate.get(Calendar.MONTH);
        int currentSeason = rainbow[monthSeason[m]];
        header.setBackgroundColor(getResources().getColor(currentSeason));

    }

    /**
     * Assign event handler to be passed needed events
     */
    public void setEventHandler(EventHandler eventHandler)
    {
        // Must be set before the user taps a cell or an arrow, because those handlers call
        // eventHandler without a null check and it starts as null.
        this.eventHandler = eventHandler;
    }
    /**
     * This interface defines what events to be reported to
     * the outside world
     */
    public interface EventHandler
    {
        /**
         * Called on each arrow tap, after currentDate has moved and before the grid rebuilds.
         */
        void onMonthChange(Calendar calendar);
        void onDateClick(Date date);
    }

    /**
     * Adapter for filling each day's cell
     */
    public class CalendarAdapter extends ArrayAdapter<Date>
    {
        // events
        private HashSet<Date> eventDays;

        // for view inflation
        private LayoutInflater inflater;
        /**
         * The same Calendar object as the view's currentDate, passed in rather than copied, so it
         * follows later month moves.
         */
        Calendar calendar;
        /**
         * Scratch references that each getView call reassigns; they only hold the views of the
         * cell being bound.
         */
        TextView dateText;
        TextView dot_color;
        LinearLayout upr_layout;
        public CalendarAdapter(Context context, ArrayList<Date> days, HashSet<Date> eventDays, Calendar calendar)
        {
            super(context, R.layout.control_calendar_day, days);
            this.eventDays = eventDays;
            inflater = LayoutInflater.from(context);
            this.calendar = calendar;
            // Constructing an adapter discards any slot list set earlier on the view.
            arrayListForSlotsColor = new ArrayList<>();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // day in question
            Date date = getItem(position);
            int day = date.getDate();
            // getYear returns the year minus 1900 on both sides of the comparison below, so the
            // offset cancels out.
            int month = date.getMonth();
            int year = date.getYear();

            // displayed month
            Date today = calendar.getTime();
            Date current_date = Calendar.getInstance().getTime();
            //for checking selected date is equal with current date
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("M/d/yyyy");
            String current_date_text = simpleDateFormat.format(current_date);
            String clicked_date_text = simpleDateFormat.format(getItem(position));

            // inflate item if it does not exist yet
            if (convertView == null)
                convertView = inflater.inflate(R.layout.control_calendar_day, parent, false);


            dateText = (TextView)convertView.findViewById(R.id.calday);
            dot_color = (TextView)convertView.findViewById(R.id.dot_color);
            upr_layout =  (LinearLayout)convertView.findViewById(R.id.upr_layout);

            // The dot's background must be a GradientDrawable for this cast to work; setting its
            // color tints the dot red.
            GradientDrawable drawable = (GradientDrawable) dot_color.getBackground();

            // Cells in the displayed month get the styling below. Cells from the neighboring
            // months get white text, no click listener and a hidden dot.
            if ((month == today.getMonth()) && (year == today.getYear()))
            {
                //highlight the current date
                if (current_date_text.equals(clicked_date_text)) {

                    // Today's cell gets bold white text on the highlight background, the same look
                    // onItemClick restores for today.
                    dateText.setTypeface(null, Typeface.BOLD);
                    upr_layout.setBackgroundColor(Color.parseColor("#0064AB"));
                    dateText.setTextColor(getResources().getColor(R.color.white));
                    drawable.setColor(getResources().getColor(R.color.red));
                    // The dot shows only if the slot list holds this day with at least one
                    // appointment.
                    if (isSlotsPresent(getItem(position)))
                        dot_color.setVisibility(View.VISIBLE);
                    else
                        dot_color.setVisibility(View.INVISIBLE);
                }
                else{
                    //for changing textview color to normal black
                    drawable.setColor(getResources().getColor(R.color.red));
                    if (isSlotsPresent(getItem(position)))
                        dot_color.setVisibility(View.VISIBLE);
                    else
                        dot_color.setVisibility(View.INVISIBLE);

                    dateText.setTypeface(null, Typeface.NORMAL);
                    dateText.setTextColor(Color.BLACK);
                }
            }
            else
            {
                //for other month text color to white
                 dateText.setTextColor(Color.parseColor("#ffffff"));
                convertView.setOnClickListener(null);
                dot_color.setVisibility(View.INVISIBLE);
            }

            // Every cell shows its day-of-month number, whichever month it belongs to.
            dateText.setText(String.valueOf(date.getDate()));
            // Both the cell and its inner layout are tagged with the grid position.
            convertView.setTag(position);
            upr_layout.setTag(position);
            return convertView;
        }

        /**
         * Formats the cell date as M/d/yyyy, with no leading zeros, and compares it with the text
         * before the first space of each entity's date. So "3/7/..." can match, but a zero-padded
         * "03/07/..." does not. Returns true at the first match whose appointment list is
         * non-empty, and false when the list is null or empty.
         */
        boolean isSlotsPresent(Date date) {
            boolean isAvail = false;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("M/d/yyyy");
            String current_date_text = simpleDateFormat.format(date);
            if (arrayListForSlotsColor != null) {
                if (arrayListForSlotsColor.size() > 0) {
                    for (int lk = 0; lk < arrayListForSlotsColor.size(); lk++) {
                        String appoint_list = arrayListForSlotsColor.get(lk).getDate().split(" ")[0];
                        if (appoint_list.equals(current_date_text)) {
                            if (arrayListForSlotsColor.get(lk).getAppointmentModel().size() > 0) {
                                isAvail = true;
                                break;
                            }
                        }
                    }
                }
            }
            return isAvail;
        }
    }
    /**
     * Replaces the slot list and rebinds the visible cells so their dots redraw. calendarAdapter
     * must already exist, which updateCalendar ensures once the layout is inflated. Call this
     * again after any month change, because the rebuild resets the list.
     */
    public void updateSlotsColor(ArrayList<DocSideAppointmentEntity> list){
        arrayListForSlotsColor = list;
        calendarAdapter.notifyDataSetChanged();
    }
}
