/*
 * Holds one dashboard appointment record as strings: appointment id, start, end, description, date
 * string, status, patient and doctor names, from and to user profile ids, a name, and the patient
 * and doctor time zones. The accessors for id, start, end, status and date string use shortened
 * names such as getAppId and setAppStart, while the fields keep the full Appointment names.
 * Nothing here converts times between time zones.
 */
package norbeto.vcdoctor.entity;

public class DoctorDasboardEntity {

    String AppointmentId;
    String AppointmentStart;
    String AppointmentEnd;
    String Description;
    /**
     * A separate field from AppointmentStart; it is not derived from the start time, so each one
     * must be set on its own.
     */
    String AppointmentDatestring;
    String AppointmentStatus;
    String PatientName;
    String DoctorName;
    /**
     * From and to profile ids are independent fields, with nothing here that ties either one to
     * the patient or the doctor name.
     */
    String FromUserProfileId;
    String ToUserProfileId;
    String Name;
    /**
     * Both time zones are plain text; the start and end values are stored without being adjusted
     * to either zone.
     */
    String patientTimeZone;
    String DoctorTimeZone;

    public String getToUserProfileId() {
        return ToUserProfileId;
    }

    public void setToUserProfileId(String toUserProfileId) {
        ToUserProfileId = toUserProfileId;
    }

    /**
     * Returns AppointmentStart; the shortened accessor name is the only way to reach this field.
     */
    public String getAppStart() {
        return AppointmentStart;
    }

    public void setAppStart(String appStart) {
        AppointmentStart = appStart;
    }

    public String getAppEnd() {
        return AppointmentEnd;
    }

    public void setAppEnd(String appEnd) {
        AppointmentEnd = appEnd;
    }

    public String getAppId() {
        return AppointmentId;
    }

    public void setAppId(String appId) {
        AppointmentId = appId;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getFromUserProfileId() {
        return FromUserProfileId;
    }

    public void setFromUserProfileId(String fromUserProfileId) {
        FromUserProfileId = fromUserProfileId;
    }

    public String getPatientName() {
        return PatientName;
    }

    public void setPatientName(String patientName) {
        PatientName = patientName;
    }

    public String getDoctorName() {
        return DoctorName;
    }

    public void setDoctorName(String doctorName) {
        DoctorName = doctorName;
    }

    public String getAppStatus() {
        return AppointmentStatus;
    }

    public void setAppStatus(String appStatus) {
        AppointmentStatus = appStatus;
    }

    public String getAppDatestring() {
        return AppointmentDatestring;
    }

    public void setAppDatestring(String appDatestring) {
        AppointmentDatestring = appDatestring;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    /**
     * The lowercase p in getpatientTimeZone and setpatientTimeZone matches the field name and
     * differs from getDoctorTimeZone.
     */
    public String getpatientTimeZone() {
        return patientTimeZone;
    }

    public void setpatientTimeZone(String patientTimeZone) {
        this.patientTimeZone = patientTimeZone;
    }

    public String getDoctorTimeZone() {
        return DoctorTimeZone;
    }

    public void setDoctorTimeZone(String doctorTimeZone) {
        DoctorTimeZone = doctorTimeZone;
    }
}
