/*
 * Read-only holder for a payment receipt reply: a status plus one nested record of practice,
 * contact, receipt, payment and patient details, all strings. The fields are package-private with
 * no setters, so only code in this package or reflection fills them, and each getter returns null
 * until then.
 */
package norbeto.vcdoctor.entity;

public class MBSPaymentReceiptDetailsModel {

    String Status;
    /**
     * The field shares its name with the nested type; Java reads Data as the type in declarations
     * and as this field in expressions.
     */
    Data Data;

    public String getStatus() {
        return Status;
    }

    public Data getData() {
        return Data;
    }

    public static class Data {

        String PracticeName;
        String PAddress;
        String PEmail;
        String Phone;
        String ReceiptNo;
        String PaymentDate;
        String Amount;
        String PatientName;

        public String getPracticeName() {
            return PracticeName;
        }

        public String getPAddress() {
            return PAddress;
        }

        public String getPEmail() {
            return PEmail;
        }

        public String getPhone() {
            return Phone;
        }

        public String getReceiptNo() {
            return ReceiptNo;
        }

        public String getPaymentDate() {
            return PaymentDate;
        }

        public String getAmount() {
            return Amount;
        }

        public String getPatientName() {
            return PatientName;
        }
    }
}
