package norbeto.vcdoctor.interfaceN;

/**
 * Callback pair: one method takes a plan name, amount and plan id, the other only an amount.
 */
public interface AsyncBeforePayment {
    void BeforePlanPayment(String planname, String amount, String planId);

    void BeforeWallet(String amount);
}
