/*
 * Holds one upcoming appointment as strings: start, id, end, description, status and doctor name.
 * Each accessor reads or writes its field directly.
 */
package norbeto.vcdoctor.entity;

public class DocUpcomingAppointmentEntity {


    /**
     * Start and end times are stored as given, with no parsing, and nothing checks that the start
     * comes before the end.
     */
    String AppointmentStart;
    String AppointmentId;
    String AppointmentEnd;
    String Description;
    /**
     * The status is free text, with no set of allowed values in this class.
     */
    String AppointmentStatus;
    String DoctorName;

    public String getAppointmentStart() {
        return AppointmentStart;
    }

    public void setAppointmentStart(String appointmentStart) {
        AppointmentStart = appointmentStart;
    }

    public String getAppointmentId() {
        return AppointmentId;
    }

    public void setAppointmentId(String appointmentId) {
        AppointmentId = appointmentId;
    }

    public String getAppointmentEnd() {
        return AppointmentEnd;
    }

    public void setAppointmentEnd(String appointmentEnd) {
        AppointmentEnd = appointmentEnd;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getAppointmentStatus() {
        return AppointmentStatus;
    }

    public void setAppointmentStatus(String appointmentStatus) {
        AppointmentStatus = appointmentStatus;
    }

    public String getDoctorName() {
        return DoctorName;
    }

    public void setDoctorName(String doctorName) {
        DoctorName = doctorName;
    }


}
