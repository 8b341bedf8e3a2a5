package norbeto.vcdoctor.entity;

import java.util.List;

/**
 * Read-only reply holding a status and a list of payments, each with a date, transaction id and
 * amount as strings.
 */
public class MBSReceiptInvoiceEntity {

    String Status;
    List<Data> Data;

    public String getStatus() {
        return Status;
    }

    /**
     * Returns the list field itself, not a copy, and null until it is filled.
     */
    public List<Data> getData() {
        return Data;
    }

    public static class Data {

        String PaymentDate;
        String TransactionId;
        String PaymentAmount;

        public String getPaymentDate() {
            return PaymentDate;
        }

        public String getTransactionId() {
            return TransactionId;
        }

        public String getPaymentAmount() {
            return PaymentAmount;
        }
    }
}
