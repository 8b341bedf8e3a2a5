package norbeto.vcdoctor.entity;

/**
 * Mutable appointment record whose fields are all strings, with no checks on format or on the from
 * and to times. Image, duration and description have setters but no getters, and Date has a getter
 * but no setter, so only code in this package or reflection sets it.
 */
public class MyAppointmentsEntity {

    String Id;
    String Name;
    String Status;
    String FromTime;
    String ToTime;
    String Date;
    String Image;
    String Duration;
    String Description;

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

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getFromTime() {
        return FromTime;
    }

    public void setFromTime(String fromTime) {
        FromTime = fromTime;
    }

    public String getToTime() {
        return ToTime;
    }

    public void setToTime(String toTime) {
        ToTime = toTime;
    }

    public String getDate() {
        return Date;
    }

    public void setImage(String image) {
        Image = image;
    }

    public void setDuration(String duration) {
        Duration = duration;
    }

    public void setDescription(String description) {
        Description = description;
    }
}
