package norbeto.vcdoctor.entity;

/**
 * Mutable time zone record of an id, a name and an abbreviation as strings. Nothing checks that
 * the abbreviation matches the name.
 */
public class TimeZoneEntity {

    String Id;
    String Name;
    String Abbreviation;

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

    public String getAbbreviation() {
        return Abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        Abbreviation = abbreviation;
    }
}
