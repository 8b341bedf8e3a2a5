/*
 * Callback with one method that hands a single result string to its implementer.
 */
package norbeto.vcdoctor.interfaceN;

public interface AsyncAfterPayment {
    void AfterPlanPayment(String result);
}
