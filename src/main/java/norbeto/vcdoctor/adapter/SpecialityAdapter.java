/*
 * Feeds a spinner from a list of TimeZoneEntity records, showing each record's name. getView and
 * getDropDownView both go through getCustomView, passing 1 for the dropdown list and 2 for the
 * closed spinner. The dropdown uses the selector layout, while the closed view picks a signup or
 * search layout from mode. Each call inflates a new row rather than reusing convertView.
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

public class SpecialityAdapter extends ArrayAdapter{
    String mode;
    Context context;
    LayoutInflater inflater;
    ArrayList<TimeZoneEntity> mEntries;


    /**
     * The mode "Signup", in any letter case, selects the signup layout for the closed view; any
     * other value selects the search layout.
     */
    public SpecialityAdapter(Context context, int textViewResourceId, ArrayList<TimeZoneEntity> mEntries,String mode ) {
        super(context, textViewResourceId,mEntries);
        this.context=context;
        this.mEntries=mEntries;
        System.out.println("mEntries"+mEntries.toString());
        inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mode=mode;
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
        // Each of the three layouts must contain a txt_title TextView, as this lookup is shared by
        // all of them.
        TextView s_title=(TextView)row.findViewById(R.id.txt_title);

        s_title.setText(mEntries.get(position).getName());

        return row;
    }
}
