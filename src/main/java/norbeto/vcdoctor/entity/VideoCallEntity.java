package norbeto.vcdoctor.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Mutable, Serializable summary of one video call: id, name, duration, day and time strings, plus
 * a list of TreatmentEntity advice.
 */
public class VideoCallEntity implements Serializable {

    String Id;
    String Name;
    String Duration;
    String DayDate;
    String Time;
    /**
     * ArrayList and TreatmentEntity are both Serializable, so the whole record serializes.
     * setAdvice keeps the caller's list without copying it.
     */
    ArrayList<TreatmentEntity> Advice;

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

    public String getDuration() {
        return Duration;
    }

    public void setDuration(String duration) {
        Duration = duration;
    }

    public String getDayDate() {
        return DayDate;
    }

    public void setDayDate(String dayDate) {
        DayDate = dayDate;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public ArrayList<TreatmentEntity> getAdvice() {
        return Advice;
    }

    public void setAdvice(ArrayList<TreatmentEntity> advice) {
        Advice = advice;
    }
}
