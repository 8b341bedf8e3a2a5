/*
 * Holds one log record as strings: patient and doctor ids, status, subject, question, date, name,
 * thumbnail image path, paid flag, user profile id, page count and email. Accessors read and write
 * the fields directly, with no checks or conversion.
 */
package norbeto.vcdoctor.entity;

public class DocCommunicationLogEntity {

    String Id;
    String PatientId;
    String DoctorId;
    String Status;
    /**
     * subject and question are lowercase, unlike the other fields, but their accessors follow the
     * usual getSubject and getQuestion form.
     */
    String subject;
    String question;
    String Date;
    String Name;
    String TumbImagePath;
    /**
     * The paid flag is a String, not a boolean, so callers must compare its text to learn its
     * state.
     */
    String IsPaid;
    String UserProfileId;
    /**
     * The page count is text; using it as a number needs parsing, which fails on null or on
     * non-numeric content.
     */
    String PageCount;
    String Email;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getPatientId() {
        return PatientId;
    }

    public void setPatientId(String patientId) {
        PatientId = patientId;
    }

    public String getDoctorId() {
        return DoctorId;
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

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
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

    public String getTumbImagePath() {
        return TumbImagePath;
    }

    public void setTumbImagePath(String tumbImagePath) {
        TumbImagePath = tumbImagePath;
    }

    public String getIsPaid() {
        return IsPaid;
    }

    public void setIsPaid(String isPaid) {
        IsPaid = isPaid;
    }

    public String getUserProfileId() {
        return UserProfileId;
    }

    public void setUserProfileId(String userProfileId) {
        UserProfileId = userProfileId;
    }

    public String getPageCount() {
        return PageCount;
    }

    public void setPageCount(String pageCount) {
        PageCount = pageCount;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }
}
