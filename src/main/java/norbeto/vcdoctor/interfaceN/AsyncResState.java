package norbeto.vcdoctor.interfaceN;

/**
 * Callback with one method that delivers a single output string when invoked.
 */
public interface AsyncResState {
    void processFinishState(String output);
}
