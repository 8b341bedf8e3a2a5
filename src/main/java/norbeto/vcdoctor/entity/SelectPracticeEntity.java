package norbeto.vcdoctor.entity;

import java.util.ArrayList;

/**
 * Reply holding a list of practices, each a name and an amount as strings; getData returns that
 * list itself, null until filled.
 */
public class SelectPracticeEntity {

    ArrayList<Data> Data;

    public ArrayList<Data> getData() {
        return Data;
    }

    public static class Data {

        String Practicename;
        String Amount;

        public String getPracticename() {
            return Practicename;
        }

        public String getAmount() {
            return Amount;
        }
    }
}
