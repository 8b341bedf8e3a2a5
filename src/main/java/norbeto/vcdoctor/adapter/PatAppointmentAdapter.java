/*
 * Fills an AdapterView with appointment slots, each shown as a green label in the form start-end.
 * getView inflates a row only when no view is offered for reuse, and it keeps a ViewHolder in the
 * view's tag. When a view is reused, it takes the holder back from that tag. The label keeps only
 * the text after the first space of the start and end strings and strips their spaces. For
 * example, start "Mon 09:00 AM" and end "Mon 09:30 AM" give "09:00AM-09:30AM".
 */
package norbeto.vcdoctor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import norbeto.vcdoctor.R;
import norbeto.vcdoctor.entity.DocSideAppointmentEntity;

import java.util.ArrayList;

public class PatAppointmentAdapter extends BaseAdapter {

    Context context;
    ArrayList<DocSideAppointmentEntity.AppointmentModel> arrayList;
    public PatAppointmentAdapter(Context context, ArrayList<DocSideAppointmentEntity.AppointmentModel> slot_names) {
        this.context = context;
        this.arrayList = slot_names;

    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public DocSideAppointmentEntity.AppointmentModel getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the index of the first element equal to the item at this position, so equal
        // duplicates all share the first one's id.
        return arrayList.indexOf(getItem(position));
    }

    static class ViewHolder {
        TextView slotname;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A holder is built on every call, but it is replaced by the tagged one when a view is
        // reused. Only a newly inflated view has its holder stored.
        ViewHolder holder = new ViewHolder();

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent, the layout's root layout parameters are not applied when it is
            // inflated.
            convertView = layoutInflater.inflate(R.layout.docside_appointment_griditems, null);
            holder.slotname = (TextView) convertView.findViewById(R.id.slotname);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {

            DocSideAppointmentEntity.AppointmentModel model = getItem(position);

            String strt = model.getAppointmentStart();
            String end = model.getAppointmentEnd();

            // keep only the time part after the first space
            String strst = strt.substring( strt.indexOf(" ") + 1 );
            // If there is no space, indexOf gives -1 and +1 makes 0, so the whole string is kept;
            // the start value above behaves the same way.
            String strend = end.substring( end.indexOf(" ") + 1 );

            String	trim_endstr = strend.replace( " ", "" );

            holder.slotname.setText(strst.replace( " ", "" )+"-"+trim_endstr);
            holder.slotname.setTextColor(context.getResources().getColor(R.color.white));
            holder.slotname.setBackgroundColor(Color.parseColor("#008000"));

        } catch (Exception e) {
            // A null start or end ends up here. The label is blanked so that a reused view does
            // not keep another slot's text.
            holder.slotname.setText("");
            e.printStackTrace();
        }
        return convertView;
    }
}
