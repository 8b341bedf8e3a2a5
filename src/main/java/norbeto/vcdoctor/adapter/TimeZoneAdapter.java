/*
 * Spinner adapter over TimeZoneEntity records that displays each abbreviation. When it is built
 * with a timeZone string, it also records the position of a matching record. Both the closed view
 * and the dropdown render through getCustomView, which picks a layout from the dropdown flag and
 * mode. The match is recorded as a side effect of rendering. So getDefaultTimeZoneId returns null
 * until a matching row has been drawn, and afterwards gives the position of the most recently
 * drawn match.
 */
package norbeto.vcdoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import norbeto.vcdoctor.R;
import norbeto.vcdoctor.entity.TimeZoneEntity;

import java.util.ArrayList;

public class TimeZoneAdapter extends ArrayAdapter{
    String mode;
    String timeZone;
    Context context;
    LayoutInflater inflater;
    /**
     * Kept as a boxed Integer so it stays null, rather than 0, until a matching row is rendered.
     */
    Integer defaultTimeZoneId;
    ArrayList<TimeZoneEntity> mEntries;


    public TimeZoneAdapter(Context context, int textViewResourceId, ArrayList<TimeZoneEntity> mEntries,String mode,String timeZone ) {
        super(context, textViewResourceId,mEntries);
        this.context=context;
        this.mEntries=mEntries;
        inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mode=mode;
        this.timeZone=timeZone;
    }
    /**
     * Leaves timeZone null, which turns off default-position matching, so getDefaultTimeZoneId
     * keeps returning null.
     */
    public TimeZoneAdapter(Context context, int textViewResourceId, ArrayList<TimeZoneEntity> mEntries,String mode ) {
        super(context, textViewResourceId,mEntries);
        this.context=context;
        this.mEntries=mEntries;
        inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mode=mode;
        this.timeZone=null;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent, 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent, 2);
    }


    public View getCustomView(int position, View convertView, ViewGroup parent, int dropdown) {

        View row;
        if (dropdown == 1) {

            row = inflater.inflate(R.layout.spinner_item_selector, parent, false);
        }

        else
        {
            if(mode.equalsIgnoreCase("Signup")){
                row = inflater.inflate(R.layout.spinner_item, parent, false);

            }
            else {
                row = inflater.inflate(R.layout.spinner_item_search, parent, false);

            }
        }
        TextView s_title=(TextView)row.findViewById(R.id.txt_title);

        TimeZoneEntity rec=mEntries.get(position);
        // The match is a substring test: with timeZone "EST", the abbreviations "EST" and "(GMT-5)
        // EST" both match, and each later match that is drawn overwrites the position stored
        // earlier.
        if(timeZone!=null && rec.getAbbreviation().contains(timeZone))
        defaultTimeZoneId=position;
        s_title.setText(rec.getAbbreviation());
        System.out.println("ab = " + rec.getAbbreviation());

        return row;
    }

    /**
     * Only meaningful after the spinner has rendered rows; before a match is drawn it returns
     * null.
     */
    public Integer getDefaultTimeZoneId(){
        return defaultTimeZoneId;
    }
}
