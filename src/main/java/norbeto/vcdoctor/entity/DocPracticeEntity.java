/*
 * Holds one practice record as strings: id, name, doctor id, who created and updated it, an active
 * flag and a practice code. Each accessor reads or writes its field directly.
 */
package norbeto.vcdoctor.entity;

public class DocPracticeEntity {


    /**
     * id is this record's own key and is separate from DoctorId.
     */
    String id;
    String PracticeName;
    String DoctorId;
    String UpdatedBy;
    String CreatedBy;
    /**
     * The active flag is a String, not a boolean, so callers must compare its text to read it.
     */
    String IsActive;
    String PracticeCode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDoctorId() {
        return DoctorId;
    }

    public void setDoctorId(String doctorId) {
        DoctorId = doctorId;
    }

    public String getPracticeName() {
        return PracticeName;
    }

    public void setPracticeName(String practiceName) {
        PracticeName = practiceName;
    }

    public String getUpdatedBy() {
        return UpdatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        UpdatedBy = updatedBy;
    }

    public String getCreatedBy() {
        return CreatedBy;
    }

    public void setCreatedBy(String createdBy) {
        CreatedBy = createdBy;
    }

    public String getIsActive() {
        return IsActive;
    }

    public void setIsActive(String isActive) {
        IsActive = isActive;
    }

    public String getPracticeCode() {
        return PracticeCode;
    }

    public void setPracticeCode(String practiceCode) {
        PracticeCode = practiceCode;
    }
}
