/*
 * Holds one account balance or transaction record as string properties: id, name, amount,
 * transaction id, subscription start and expiry, description, date and invoice. Each getter and
 * setter reads or writes its field directly, with no checks or conversion.
 */
package norbeto.vcdoctor.entity;

public class AccountBalanceEntity {

    /**
     * Every field is a String, so amounts and dates are kept as text without parsing or
     * validation, and each stays null until its setter runs.
     */
    String Id;
    String Name;
    String Amount;
    String TransactionId;
    String SubscribedOn;
    String ExpiredOn;
    String Description;
    String Date;
    String Invoice;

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

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public String getTransactionId() {
        return TransactionId;
    }

    public void setTransactionId(String transactionId) {
        TransactionId = transactionId;
    }

    public String getSubscribedOn() {
        return SubscribedOn;
    }

    public void setSubscribedOn(String subscribedOn) {
        SubscribedOn = subscribedOn;
    }

    public String getExpiredOn() {
        return ExpiredOn;
    }

    public void setExpiredOn(String expiredOn) {
        ExpiredOn = expiredOn;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getInvoice() {
        return Invoice;
    }

    public void setInvoice(String invoice) {
        Invoice = invoice;
    }
}
