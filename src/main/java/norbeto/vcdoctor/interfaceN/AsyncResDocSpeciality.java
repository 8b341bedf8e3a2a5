package norbeto.vcdoctor.interfaceN;

/**
 * Callback with one method that delivers a single output string to its implementer.
 */
public interface AsyncResDocSpeciality {
    void processDocSpeciality(String output);
}
