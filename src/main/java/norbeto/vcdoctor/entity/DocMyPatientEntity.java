/*
 * Holds one patient list entry: name, patient id, thumbnail path and user profile id as strings,
 * plus online and blocked flags. Accessors set and return the fields directly.
 */
package norbeto.vcdoctor.entity;

public class DocMyPatientEntity {

    String Name;
    String patientId;
    String TumbImagePath;
    String UserProfileId;
    /**
     * Both flags are primitive booleans, so they read false until set rather than null.
     */
    boolean isUserOnline;
    boolean isblocked;

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public boolean isUserOnline() {
        return isUserOnline;
    }

    public void setUserOnline(boolean userOnline) {
        isUserOnline = userOnline;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getUserProfileId() {
        return UserProfileId;
    }

    public void setUserProfileId(String userProfileId) {
        UserProfileId = userProfileId;
    }

    public String getTumbImagePath() {
        return TumbImagePath;
    }

    public void setTumbImagePath(String tumbImagePath) {
        TumbImagePath = tumbImagePath;
    }

    /**
     * The getter is named isblocked() and its setter setIsblocked, following the field name.
     */
    public boolean isblocked() {
        return isblocked;
    }

    public void setIsblocked(boolean isblocked) {
        this.isblocked = isblocked;
    }
}
