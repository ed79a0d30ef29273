package cn.valririo.www.hardware.payment_equipment;

import java.util.List;

import cn.valririo.www.mo.SdkThirdPartyPayment;

/** A reversal (void) sent to a payment terminal: the third-party payments of the sale it concerns. */
public class ReverseData {
    private List<SdkThirdPartyPayment> thirdPartyPayments;

    public List<SdkThirdPartyPayment> getThirdPartyPayments() {
        return thirdPartyPayments;
    }
}
