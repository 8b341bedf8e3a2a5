package norbeto.vcdoctor.interfaceN;

public interface CommonAsyncInterface {

    /**
     * isSuccess is true when the request succeeded; message is the server's or a fixed error text.
     */
    void onFinish(boolean isSuccess, String message);
}
