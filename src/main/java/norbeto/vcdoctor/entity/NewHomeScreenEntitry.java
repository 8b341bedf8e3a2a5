package norbeto.vcdoctor.entity;

import java.util.List;

/**
 * Home screen reply: a list of specialities, each a name and abbreviation, plus a list of banner
 * strings.
 */
public class NewHomeScreenEntitry {

    /**
     * Public, unlike BannerList, so code in any package can replace this list directly.
     */
    public List<Speciality> Data;
    List<String> BannerList;

    public List<Speciality> getData() {
        return Data;
    }

    public List<String> getBannerList() {
        return BannerList;
    }

    public static class Speciality {

        String Name;
        String Abbreviation;

        public String getName() {
            return Name;
        }

        public String getAbbreviation() {
            return Abbreviation;
        }
    }
}
