package cn.valririo.www.hardware.payment_equipment;

import java.util.List;

import cn.valririo.www.mo.SdkThirdPartyPayment;

/** A reprint of a terminal slip: the third-party payments of the sale it concerns. */
public class ReprintData {
    private List<SdkThirdPartyPayment> thirdPartyPayments;

    public List<SdkThirdPartyPayment> getThirdPartyPayments() {
        return thirdPartyPayments;
    }
}
