package norbeto.vcdoctor.interfaceN;

/**
 * General callback with one method that receives a single output string.
 */
public interface AsyncResponse {
    void processFinish(String output);
}
