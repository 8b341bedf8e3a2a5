package norbeto.vcdoctor.entity;

/**
 * Mutable entry of a patient communication log, all strings. Only id, status, subject, date and
 * name can be read back; the ids of patient, doctor, updater and profile, the thumbnail path and
 * the paid flag have setters only.
 */
public class PatCommunicationLogEntity {

    String Id;
    String PatientId;
    String DoctorId;
    String Status;
    String UpdatedBy;
    String Subject;
    String Date;
    String Name;
    String TumbImagePath;
    /**
     * A String, not a boolean, so what counts as paid depends on the text passed to setIsPaid;
     * nothing here converts it.
     */
    String IsPaid;
    String UserProfileId;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setPatientId(String patientId) {
        PatientId = patientId;
    }

    public void setDoctorId(String doctorId) {
        DoctorId = doctorId;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public void setUpdatedBy(String updatedBy) {
        UpdatedBy = updatedBy;
    }

    public String getSubject() {
        return Subject;
    }

    public void setSubject(String subject) {
        Subject = subject;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setTumbImagePath(String tumbImagePath) {
        TumbImagePath = tumbImagePath;
    }

    public void setIsPaid(String isPaid) {
        IsPaid = isPaid;
    }

    public void setUserProfileId(String userProfileId) {
        UserProfileId = userProfileId;
    }
}
