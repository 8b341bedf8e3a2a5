/*
 * Mutable record of one subscription plan: id, name, activation and expiration dates, description,
 * duration and several charge and fee amounts, each a string with a plain getter and setter. Being
 * Serializable, a whole plan can be passed between screens as an Intent or Bundle extra.
 */
package norbeto.vcdoctor.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the fields; adding or renaming a
 * field makes older serialized plans unreadable.
 */
public class PatPlanEntity implements Serializable {

    String Id;
    String Name;
    String ActivationDate;
    String Description;
    String Duration;
    /**
     * Charges and fees are strings, so a caller must parse them before any arithmetic; a null or
     * non-numeric value is not caught here.
     */
    String QuestionCharges;
    String ExpirationDate;
    /**
     * Also text; a count stored here is never checked to be a number.
     */
    String FreeQuestion;
    String MonthlyCharge;
    String InitFee;
    String VisitCharge;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getActivationDate() {
        return ActivationDate;
    }

    public void setActivationDate(String activationDate) {
        ActivationDate = activationDate;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getDuration() {
        return Duration;
    }

    public void setDuration(String duration) {
        Duration = duration;
    }

    public String getQuestionCharges() {
        return QuestionCharges;
    }

    public void setQuestionCharges(String questionCharges) {
        QuestionCharges = questionCharges;
    }

    public String getExpirationDate() {
        return ExpirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        ExpirationDate = expirationDate;
    }

    public String getFreeQuestion() {
        return FreeQuestion;
    }

    public void setFreeQuestion(String freeQuestion) {
        FreeQuestion = freeQuestion;
    }

    public String getMonthlyCharge() {
        return MonthlyCharge;
    }

    public void setMonthlyCharge(String monthlyCharge) {
        MonthlyCharge = monthlyCharge;
    }

    public String getInitFee() {
        return InitFee;
    }

    public void setInitFee(String initFee) {
        InitFee = initFee;
    }

    public String getVisitCharge() {
        return VisitCharge;
    }

    public void setVisitCharge(String visitCharge) {
        VisitCharge = visitCharge;
    }
}
