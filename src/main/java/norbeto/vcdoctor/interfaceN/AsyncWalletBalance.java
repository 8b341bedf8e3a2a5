package norbeto.vcdoctor.interfaceN;

/**
 * Callback with one method that receives a balance passed as a string.
 */
public interface AsyncWalletBalance {
    void WalletBalance(String balance);
}
