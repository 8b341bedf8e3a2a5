package norbeto.vcdoctor.entity;

/**
 * Read-only record of one past health entry with type, short and long descriptions, creation date
 * and an active flag as text. No setters, so only code in this package or reflection fills it.
 */
public class PreviousHealthModel {

    String Id;
    String RecordType;
    String ShortDesc;
    String LongDescription;
    String CreatedOn;
    String IsActive;

    public String getId() {
        return Id;
    }

    public String getRecordType() {
        return RecordType;
    }

    public String getShortDesc() {
        return ShortDesc;
    }

    public String getLongDescription() {
        return LongDescription;
    }

    public String getCreatedOn() {
        return CreatedOn;
    }

    public String getIsActive() {
        return IsActive;
    }
}
