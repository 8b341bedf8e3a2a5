/*
 * Generic response envelope holding a status code, a message and a payload of type T, read and
 * written through plain getters and setters.
 */
package norbeto.vcdoctor.api;

public class ResponseModel<T> {
    Integer Status;
    String Message;
    T Data;

    public Integer getStatus() {
        return Status;
    }

    public void setStatus(Integer status) {
        Status = status;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public T getData() {
        return Data;
    }

    public void setData(T data) {
        Data = data;
    }
}
