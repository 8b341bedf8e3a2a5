/*
 * Holds a payment response: a message, a status, and a Data object whose only field is the balance
 * string Bal. Accessors read and write the fields directly.
 */
package norbeto.vcdoctor.entity;

public class MBSPaymentEntity {

    private String Message;
    /**
     * The field and its type are both named Data; the accessors spell the type as
     * MBSPaymentEntity.Data.
     */
    private Data Data;
    private String Status;

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        this.Status = status;
    }


    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        this.Message = message;
    }

    public MBSPaymentEntity.Data getData() {
        return Data;
    }

    public void setData(MBSPaymentEntity.Data data) {
        this.Data = data;
    }

    /**
     * Data is a non-static inner class, so creating one with new needs an enclosing instance, as
     * in entity.new Data().
     */
    public class Data {

        String Bal;

        public String getBal() {
            return Bal;
        }

        public void setBal(String bal) {
            this.Bal = bal;
        }
    }
}
