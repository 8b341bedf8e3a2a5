package norbeto.vcdoctor.entity;

/**
 * Read-only pair of a name and a detail string, both null until filled.
 */
public class RecentEntity {

    String Name;
    String Detail;

    public String getName() {
        return Name;
    }

    public String getDetail() {
        return Detail;
    }
}
