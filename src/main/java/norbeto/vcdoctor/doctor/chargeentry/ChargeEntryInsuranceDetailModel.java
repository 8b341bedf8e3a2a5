/*
 * Holds a payer id, which can be set but has no getter.
 */
package norbeto.vcdoctor.doctor.chargeentry;

public class ChargeEntryInsuranceDetailModel {

    String PayerId;

    public void setPayerId(String payerId) {
        PayerId = payerId;
    }
}
