package norbeto.vcdoctor.entity;

import java.util.ArrayList;

/**
 * Mutable record of one patient medication: ids, name, status, instructions, dosage, strength and
 * dates as strings, plus a comment list. The patient id has a setter only.
 */
public class PatMedicationEntity {

    String Id;
    String pId;
    String MName;
    String mStatus;
    String Instruction;
    String Dosage;
    String Strength;
    String OnsetDate;
    String LastDate;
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

    public String getMName() {
        return MName;
    }

    public void setMName(String mName) {
        MName = mName;
    }

    /**
     * The accessors keep the field's m prefix in their names, getmStatus and setmStatus.
     */
    public String getmStatus() {
        return mStatus;
    }

    public void setmStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    public String getInstruction() {
        return Instruction;
    }

    public void setInstruction(String instruction) {
        Instruction = instruction;
    }

    public String getDosage() {
        return Dosage;
    }

    /**
     * The dosage setter is spelled setdosage, lower-case d, while its getter is getDosage.
     */
    public void setdosage(String dosage) {
        Dosage = dosage;
    }

    public String getStrength() {
        return Strength;
    }

    public void setStrength(String strength) {
        Strength = strength;
    }

    public String getOnsetDate() {
        return OnsetDate;
    }

    /**
     * The date setters are named setsOnsetDate and setsLastDate; they write OnsetDate and
     * LastDate.
     */
    public void setsOnsetDate(String onsetDate) {
        OnsetDate = onsetDate;
    }

    public String getLastDate() {
        return LastDate;
    }

    public void setsLastDate(String lastDate) {
        LastDate = lastDate;
    }

    public ArrayList<CommentEntity> getCommentlist() {
        return Commentlist;
    }

    /**
     * Keeps the caller's list reference without copying it.
     */
    public void setCommentlist(ArrayList<CommentEntity> commentlist) {
        Commentlist = commentlist;
    }
}
