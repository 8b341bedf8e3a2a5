package norbeto.vcdoctor.interfaceN;

/**
 * Callback with one method that receives one output string from its caller.
 */
public interface AsyncResTimeZone {
    void processFinishTimeZOne(String output);
}
