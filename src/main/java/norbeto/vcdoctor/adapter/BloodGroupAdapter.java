/*
 * Supplies spinner views for a list of TimeZoneEntity items, showing each entry's name. The closed
 * spinner and its drop-down both go through getCustomView, which inflates a new row from one of
 * three layouts and fills its title from the entry at that position. Drop-down rows always use the
 * selector layout. The closed view uses the signup layout or the search layout, depending on mode.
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

public class BloodGroupAdapter extends ArrayAdapter {

    Context context;
    ArrayList<TimeZoneEntity> mEntries;
    LayoutInflater inflater;
    String mode;
    public BloodGroupAdapter(Context context, int layoutResourceId, ArrayList<TimeZoneEntity> mEntries, String mode) {

        super(context, layoutResourceId, mEntries);


        this.context = context;
        this.mEntries =mEntries;
        System.out.println("mEntries"+mEntries.toString());
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mode=mode;
    }



    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // The view type 1 marks a drop-down row; getView passes 2, and any value other than 1 gets
        // the closed-view layouts.
        return getCustomView(position, convertView, parent,1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return getCustomView(position, convertView, parent,2);
    }



    public View getCustomView(int position, View convertView,
                              ViewGroup parent,int view_type) {

        View view;
        if (view_type == 1) {
            view = inflater.inflate(R.layout.spinner_item_selector, parent, false);
        }
        else {
            // Compared without regard to case; any mode other than Signup gets the search layout,
            // and a null mode throws here.
            if (mode.equalsIgnoreCase("Signup")) {
                view = inflater.inflate(R.layout.spinner_item, parent, false);
            } else {
                view = inflater.inflate(R.layout.spinner_item_search, parent, false);
            }
        }


        TextView txt_title = (TextView) view.findViewById(R.id.txt_title);

        // Any exception while reading the entry or setting its name is printed and swallowed, so
        // the row is still returned with whatever text its layout holds.
        try{
            TimeZoneEntity dataModel;

            System.out.println("dataModel.getName("+position+")");
            {
                    dataModel = mEntries.get(position);
                    System.out.println("dataModel.getName("+position+")"+dataModel.getName());

                    txt_title.setText(dataModel.getName());



            }
        }catch (Exception e){
            e.printStackTrace();
        }


        return view;
    }
}
