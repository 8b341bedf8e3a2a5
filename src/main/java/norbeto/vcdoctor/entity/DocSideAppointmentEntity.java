/*
 * Groups appointments under one date. The outer object holds a date string and a list of
 * AppointmentModel entries, and each entry holds one appointment's times, description, ids,
 * status, duration and patient details as strings. Accessors store and return values directly, and
 * the list is returned as the same object that was set.
 */
package norbeto.vcdoctor.entity;

import java.util.ArrayList;

public class DocSideAppointmentEntity {

    String Date;
    /**
     * The field and the nested class share the name AppointmentModel; the accessors spell the
     * element type with its full qualified name.
     */
    ArrayList<AppointmentModel> AppointmentModel;

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    /**
     * Returns the stored list itself, or null if setAppointmentModel was never called.
     */
    public ArrayList<norbeto.vcdoctor.entity.DocSideAppointmentEntity.AppointmentModel> getAppointmentModel() {
        return AppointmentModel;
    }

    public void setAppointmentModel(ArrayList<norbeto.vcdoctor.entity.DocSideAppointmentEntity.AppointmentModel> appointmentModel) {
        AppointmentModel = appointmentModel;
    }

    /**
     * Static, so appointment entries can be created without an outer DocSideAppointmentEntity
     * instance.
     */
    public static class AppointmentModel {

        /**
         * Start, end and duration are separate strings; Duration is set by its own setter and is
         * not computed from AppointmentStart and AppointmentEnd.
         */
        String AppointmentEnd;
        String Description;
        String AppointmentStart;
        String AppointmentId;
        String FromUserProfileId;
        /**
         * Status is free text, with no set of allowed values in this class.
         */
        String Status;
        String Duration;
        String PatientName;
        String PatientImage;

        public String getDuration() {
            return Duration;
        }

        public void setDuration(String duration) {
            Duration = duration;
        }

        public String getPatientName() {
            return PatientName;
        }

        public void setPatientName(String patientName) {
            PatientName = patientName;
        }

        public String getPatientImage() {
            return PatientImage;
        }

        public void setPatientImage(String patientImage) {
            PatientImage = patientImage;
        }

        public String getDescription() {
            return Description;
        }

        public void setDescription(String description) {
            Description = description;
        }

        public String getAppointmentStart() {
            return AppointmentStart;
        }

        public void setAppointmentStart(String appointmentStart) {
            AppointmentStart = appointmentStart;
        }

        public String getAppointmentEnd() {
            return AppointmentEnd;
        }

        public void setAppointmentEnd(String appointmentEnd) {
            AppointmentEnd = appointmentEnd;
        }

        public String getAppointmentId() {
            return AppointmentId;
        }

        public void setAppointmentId(String appointmentId) {
            AppointmentId = appointmentId;
        }

        public String getFromUserProfileId() {
            return FromUserProfileId;
        }

        public void setFromUserProfileId(String fromUserProfileId) {
            FromUserProfileId = fromUserProfileId;
        }

        public String getStatus() {
            return Status;
        }

        public void setStatus(String status) {
            Status = status;
        }
    }
}
