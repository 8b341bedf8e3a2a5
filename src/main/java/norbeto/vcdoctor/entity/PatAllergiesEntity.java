package norbeto.vcdoctor.entity;

import java.util.ArrayList;

/**
 * Mutable record of one patient allergy: ids, allergen, reaction, dates and status as strings,
 * plus a list of comments. The patient id pId can be set but not read back through a method here.
 */
public class PatAllergiesEntity {

    String Id;
    String pId;
    String AlName;
    String Reaction;
    String onSetDate;
    String LastDate;
    String AlStatus;
    ArrayList<CommentEntity> Commentlist;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getAlName() {
        return AlName;
    }

    public void setAlName(String alName) {
        AlName = alName;
    }

    public String getReaction() {
        return Reaction;
    }

    public void setReaction(String reaction) {
        Reaction = reaction;
    }

    /**
     * The accessor names keep the field's lower-case start, getonSetDate and setonSetDate, so
     * callers must use that exact spelling.
     */
    public String getonSetDate() {
        return onSetDate;
    }

    public void setonSetDate(String onSetDate) {
        this.onSetDate = onSetDate;
    }

    public String getLastDate() {
        return LastDate;
    }

    public void setLastDate(String lastDate) {
        LastDate = lastDate;
    }

    public String getAlStatus() {
        return AlStatus;
    }

    public void setAlStatus(String alStatus) {
        AlStatus = alStatus;
    }

    public ArrayList<CommentEntity> getCommentlist() {
        return Commentlist;
    }

    /**
     * Stores the list reference as given, with no copy, so later changes to the caller's list show
     * here; null is kept as null.
     */
    public void setCommentlist(ArrayList<CommentEntity> commentlist) {
        Commentlist = commentlist;
    }
}
