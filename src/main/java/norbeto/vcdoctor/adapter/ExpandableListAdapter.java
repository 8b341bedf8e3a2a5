/*
 * Adapts a list of comment entities for an ExpandableListView, with each top-level comment as a
 * group row and its inner replies as child rows. Group and child rows are filled from the entity
 * getters, and both kinds of date go through getconvertdate1 to become MM/dd/yyyy. Each group is
 * expanded as its row is drawn, so replies show without a tap. The reply icon on a group row
 * passes the group position back to whichever of the two communication-log activities is the
 * adapter's context, and that activity handles adding the comment.
 */
package norbeto.vcdoctor.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import norbeto.vcdoctor.R;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.doctor.DocCommunicationLog;
import norbeto.vcdoctor.entity.CommentListEntity;
import norbeto.vcdoctor.patient.PatCommunicationLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This Class ctreated to display list of comments
 * **/
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Used to inflate rows. The reply click handler also checks it against the two activity types
     * to pick the callback target.
     */
    private Context _context;
    /**
     * Held by reference, not copied. Group positions index straight into this list, and each
     * entry's getInnercomment list supplies that group's children.
     */
    private List<CommentListEntity> _listDataHeader;
    User_settings useer_setting = new User_settings();
    public ExpandableListAdapter(Activity activity, ArrayList<CommentListEntity> comments) {
        this._context = activity;
        this._listDataHeader = comments;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Returns the group's reply count boxed as an Integer, not a reply. getChildView reads
        // replies from the list itself and never calls this.
        return this._listDataHeader.get(groupPosition).getInnercomment().size();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // Reuses a recycled row when one is passed in. A fresh row is inflated with no parent, so
        // the layout_ params on its XML root are not applied.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.child_list_item, null);
        }

        TextView txtComment = (TextView) convertView.findViewById(R.id.txt_comment1);
        TextView txt_commentDate = (TextView) convertView.findViewById(R.id.txt_commentDate1);
        TextView txt_name = (TextView) convertView.findViewById(R.id.txt_namess);

        // The child position is in range of getInnercomment because getChildrenCount reports that
        // same list's size.
        txtComment.setText(_listDataHeader.get(groupPosition).getInnercomment().get(childPosition).getComment());
        txt_name.setText(_listDataHeader.get(groupPosition).getInnercomment().get(childPosition).getUserName1());
        txt_commentDate.setText(getconvertdate1(_listDataHeader.get(groupPosition).getInnercomment().get(childPosition).getDate()));
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<CommentListEntity.InnerCommentList> childList=this._listDataHeader.get(groupPosition).getInnercomment();
        // A null or empty reply list gives zero children, so groups without replies draw no child
        // rows. Otherwise the size is also logged at error level on every call.
        if(childList!=null && childList.size()>0) {
            Log.e("Sizeeee",""+childList.size());
            return childList.size();
        }
        else {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        CommentListEntity entry = (CommentListEntity) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_comment_item, null);
        }

        TextView txtComment = (TextView) convertView.findViewById(R.id.txt_comment);
        TextView txt_patName = (TextView) convertView.findViewById(R.id.txt_patEname);
        TextView txt_commentDate = (TextView) convertView.findViewById(R.id.txt_commentDate);
        final ImageView img_replyComment = (ImageView) convertView.findViewById(R.id.img_replycomment);

        // The parent is cast to ExpandableListView, so this adapter only works inside one.
        // Expanding here on every draw re-opens a group the user collapsed as soon as it is
        // redrawn.
        ExpandableListView mExpandableListView = (ExpandableListView) parent;
        mExpandableListView.expandGroup(groupPosition);

        // A new listener is attached on every bind so the captured groupPosition matches the row
        // now shown. The id passed along is the icon's own view id. If the context is neither
        // activity type, the click does nothing.
        img_replyComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_context instanceof PatCommunicationLog){
                    ((PatCommunicationLog)_context).addComment(groupPosition,view.getId(),"reply");
                }
                else if (_context instanceof DocCommunicationLog){
                    ((DocCommunicationLog)_context).addComment(groupPosition,view.getId(),"reply");
                }

            }
        });

        txtComment.setText(entry.getComment());
        txt_patName.setText(entry.getUserName());
        txt_commentDate.setText(getconvertdate1(entry.getDate()));


        return convertView;
    }


    /**
     * Parses a 12-hour timestamp with an English month name, read as UTC, and re-formats it as a
     * date only, in the device's default zone. For example, "Jan-02-2020 10:15AM" gives
     * "01/02/2020", but "Jan-02-2020 11:30PM" shows the next day in zones more than half an hour
     * ahead of UTC.
     */
    public String getconvertdate1(String getdate) {

        DateFormat inputFormat = new SimpleDateFormat("MMM-dd-yyyy hh:mma", Locale.ENGLISH);
        inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        DateFormat outputFormat = new SimpleDateFormat("MM/dd/yyyy");
        // Fallback: if parsing fails, the stack trace is printed and the current date is formatted
        // instead.
        Date date = new Date();
        try {
            date = inputFormat.parse(getdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String outputText = outputFormat.format(date);
        return outputText;
    }

    @Override
    public boolean hasStableIds() {
        // IDs are only positions, so they are declared unstable.
        return false;
    }


    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }


}
