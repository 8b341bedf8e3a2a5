package norbeto.vcdoctor.entity;

/**
 * Mutable search result for one doctor: ids, name, image address, list and block flags,
 * experience, hourly rate, speciality and online state. Every field has a getter and a setter.
 */
public class SearchDoctorEntity {

    String Id;
    String Name;
    String ImgUrl;
    String ProfileId;
    String IsInMyList;
    String Expierence;
    /**
     * IsInMyList and Isblocked are strings, so their truth rests on the text given; nothing here
     * turns them into booleans.
     */
    String Isblocked;
    String HourlyRate;
    String Speciality;
    /**
     * The only boolean field: it starts false, while the string fields start null.
     */
    boolean Online;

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

    public String getImgUrl() {
        return ImgUrl;
    }

    public void setImgUrl(String imgUrl) {
        ImgUrl = imgUrl;
    }

    public String getProfileId() {
        return ProfileId;
    }

    public void setProfileId(String profileId) {
        ProfileId = profileId;
    }

    public String getIsInMyList() {
        return IsInMyList;
    }

    public void setIsInMyList(String isInMyList) {
        IsInMyList = isInMyList;
    }

    public String getExpierence() {
        return Expierence;
    }

    public void setExpierence(String expierence) {
        Expierence = expierence;
    }

    public String getIsblocked() {
        return Isblocked;
    }

    public void setIsblocked(String isblocked) {
        Isblocked = isblocked;
    }

    public String getHourlyRate() {
        return HourlyRate;
    }

    public void setHourlyRate(String hourlyRate) {
        HourlyRate = hourlyRate;
    }

    public String getSpeciality() {
        return Speciality;
    }

    public void setSpeciality(String speciality) {
        Speciality = speciality;
    }

    public boolean isOnline() {
        return Online;
    }

    public void setOnline(boolean online) {
        Online = online;
    }
}
