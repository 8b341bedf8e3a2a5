package norbeto.vcdoctor.entity;

/**
 * Mutable record of one set of patient vitals, with weight, height, temperature and heart rate
 * held as strings with no units attached or checked. The patient id pId has a setter but no
 * getter.
 */
public class PatVitalsEntity {

    String Id;
    String pId;
    String Weight;
    String Height;
    String BodyTemperature;
    String HeartRate;
    String onSetDate;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getWeight() {
        return Weight;
    }

    public void setWeight(String weight) {
        Weight = weight;
    }

    public String getHeight() {
        return Height;
    }

    public void setHeight(String height) {
        Height = height;
    }

    public String getBodyTemperature() {
        return BodyTemperature;
    }

    public void setBodyTemperature(String bodyTemperature) {
        BodyTemperature = bodyTemperature;
    }

    public String getHeartRate() {
        return HeartRate;
    }

    public void setHeartRate(String heartRate) {
        HeartRate = heartRate;
    }

    /**
     * Named getonSetDate and setonSetDate after the lower-case field, the same spelling
     * PatAllergiesEntity uses.
     */
    public String getonSetDate() {
        return onSetDate;
    }

    public void setonSetDate(String onSetDate) {
        this.onSetDate = onSetDate;
    }
}
