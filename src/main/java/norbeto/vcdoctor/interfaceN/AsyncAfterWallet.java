/*
 * Callback with one method that passes one result string back to the caller.
 */
package norbeto.vcdoctor.interfaceN;

public interface AsyncAfterWallet {
    void AfterWallet(String result);
}
