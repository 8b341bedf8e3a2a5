/*
 * Shows comments in a RecyclerView, one row per top-level comment, each row holding the comment's
 * text and date plus a single reply slot. Binding parses the date from a pattern with an English
 * month abbreviation and rewrites it in a numeric month/day/year form. It then hands the comment's
 * inner replies to addChildView, which writes them into the reply slot in order, so the last reply
 * is the one left visible. Rows without replies have the reply slot cleared, so recycled holders
 * do not keep showing another comment's reply.
 */
package norbeto.vcdoctor.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import norbeto.vcdoctor.R;
import norbeto.vcdoctor.entity.CommentListEntity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CommentListAdapter extends RecyclerView.Adapter<CommentListAdapter.MyViewHolder> {

    /**
     * Holds the parent comment's text and date and the single reply text and date of one row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txt_commentDate,txt_comment;
        TextView txt_commentDate1,txt_comment1;


        RecyclerView recycle_child_comment_listt;

        public MyViewHolder(View view) {
            super(view);
            txt_commentDate=(TextView)view.findViewById(R.id.txt_commentDate);
            txt_comment=(TextView)view.findViewById(R.id.txt_comment);

            txt_commentDate1=(TextView)view.findViewById(R.id.txt_commentDate1);
            txt_comment1=(TextView)view.findViewById(R.id.txt_comment1);
        }
    }

    ArrayList<CommentListEntity> commentlist;
    Context context;

    public CommentListAdapter(ArrayList<CommentListEntity> commentlist, Activity context) {
        this.commentlist=commentlist;
        this.context=context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_comment_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder,final int position) {


        CommentListEntity commentListEntity=commentlist.get(position);
        ArrayList<CommentListEntity.InnerCommentList> innercommentList=commentlist.get(position).getInnercomment();

        holder.txt_comment.setText(commentListEntity.getComment());



        // Parsing uses an English locale, so month abbreviations in the data must be English ones;
        // the output pattern turns the result into two-digit month and day, four-digit year and
        // 24-hour time, separated by slashes and a colon.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("MMM dd yyyy HH:mm", Locale.ENGLISH);
        DateFormat dateFormatee = new SimpleDateFormat("MM/dd/yyyy HH:mm");

        Date newDate = new Date();
        String date = null;
        // If parsing fails, the date field is cleared.
        try {
            // A null date makes parse throw a NullPointerException, which the ParseException catch
            // below does not handle.
            newDate= dateFormatter.parse(commentListEntity.getDate());
            date=dateFormatee.format(newDate);
            holder.txt_commentDate.setText(date);

        } catch (ParseException e) {
            e.printStackTrace();
            holder.txt_commentDate.setText("");
        }


        // Rows with no replies have their reply fields cleared.
        if(commentlist.get(position).getInnercomment().size()>0){
            addChildView(commentlist.get(position).getInnercomment(),holder);
        } else {
            holder.txt_comment1.setText("");
            holder.txt_commentDate1.setText("");
        }




    }

    // Writes the inner comments into the row's reply fields; each one replaces the previous.
    private void addChildView(ArrayList<CommentListEntity.InnerCommentList> commentlistentities, MyViewHolder holder) {

        // The reply text is set before its date is parsed, so a reply whose date fails to parse
        // still shows its text, with an empty date.
        for(int i=0;i<commentlistentities.size();i++){
            SimpleDateFormat dateFormatter = new SimpleDateFormat("MMM dd yyyy HH:mm", Locale.ENGLISH);
            DateFormat dateFormatee = new SimpleDateFormat("MM/dd/yyyy HH:mm");

            String date = null;
            holder.txt_comment1.setText(commentlistentities.get(i).getComment());
            Date newDate = null;
            try {
                newDate= dateFormatter.parse(commentlistentities.get(i).getDate());
                date=dateFormatee.format(newDate);

                // Set when parsing succeeds; a bad date clears the field.
                holder.txt_commentDate1.setText(date);

            } catch (ParseException e) {
                e.printStackTrace();
                holder.txt_commentDate1.setText("");
            }



        }



    }







    @Override
    public int getItemCount() {
        // The row count is the number of top-level comments; replies add no rows of their own.
        return commentlist.size();
    }
}
