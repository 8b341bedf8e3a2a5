package norbeto.vcdoctor.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Reply holding a patient's insurance policies as a list of records, each with payer, plan,
 * benefit order, insured id, type, relationship, effective period and the subscriber's name, birth
 * date, gender and address, all strings. Only the nested record is Serializable, so single
 * policies can be put into an Intent or Bundle as a Serializable extra, while the outer holder
 * cannot.
 */
public class PatInsuranceModel {

    List<Data> Data;

    /**
     * Returns the list field itself, not a copy, and null until filled.
     */
    public List<Data> getData() {
        return Data;
    }

    /**
     * No serialVersionUID is declared, so Java derives one from the class shape; adding or
     * changing fields makes copies serialized before the change fail to read back.
     */
    public static class Data implements Serializable {

        String Id;
        String payerId;
        String payername;
        String planname;
        String orderofbenefits;
        String insuredId;
        String insurancetype;
        String relationship;
        /**
         * Effective dates are plain text; nothing here parses them or checks that effectivefrom
         * comes before effectiveto.
         */
        String effectivefrom;
        String effectiveto;
        String subscriberfirstname;
        String subscribermiddlename;
        String subscriberlastname;
        String subscriberdob;
        String subscribergender;
        String subscriberstate;
        String subscribercity;
        String subscriberaddress;
        String subscriberzip;

        public String getId() {
            return Id;
        }

        public String getPayerId() {
            return payerId;
        }

        public String getPayername() {
            return payername;
        }

        public String getPlanname() {
            return planname;
        }

        public String getOrderofbenefits() {
            return orderofbenefits;
        }

        public String getInsuredId() {
            return insuredId;
        }

        public String getInsurancetype() {
            return insurancetype;
        }

        public String getRelationship() {
            return relationship;
        }

        public String getEffectivefrom() {
            return effectivefrom;
        }

        public String getEffectiveto() {
            return effectiveto;
        }

        public String getSubscriberfirstname() {
            return subscriberfirstname;
        }

        public String getSubscribermiddlename() {
            return subscribermiddlename;
        }

        public String getSubscriberlastname() {
            return subscriberlastname;
        }

        public String getSubscriberdob() {
            return subscriberdob;
        }

        public String getSubscribergender() {
            return subscribergender;
        }

        public String getSubscriberstate() {
            return subscriberstate;
        }

        public String getSubscribercity() {
            return subscribercity;
        }

        public String getSubscriberaddress() {
            return subscriberaddress;
        }

        public String getSubscriberzip() {
            return subscriberzip;
        }
    }
}
