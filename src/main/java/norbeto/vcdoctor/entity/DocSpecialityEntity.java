/*
 * Holds one doctor speciality record as strings: record id, doctor id, speciality name, experience
 * and speciality id, each read and written directly.
 */
package norbeto.vcdoctor.entity;

public class DocSpecialityEntity {
    /**
     * id and SpecialityId are separate fields; setting one leaves the other unchanged.
     */
    String id;
    String DoctorId;
    String Speciality;
    /**
     * Experience is kept as text under the name Expierence, with accessors getExpierence and
     * setExpierence.
     */
    String Expierence;
    String SpecialityId;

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

    public String getSpeciality() {
        return Speciality;
    }

    public void setSpeciality(String speciality) {
        Speciality = speciality;
    }

    public String getExpierence() {
        return Expierence;
    }

    public void setExpierence(String expierence) {
        Expierence = expierence;
    }

    public String getSpecialityId() {
        return SpecialityId;
    }

    public void setSpecialityId(String specialityId) {
        SpecialityId = specialityId;
    }
}
