package cn.valririo.www.hardware.payment_equipment;

import java.io.Serializable;
import java.util.List;

import cn.valririo.www.mo.SdkThirdPartyPayment;

/** A reprint of a terminal slip: the third-party payments of the sale it concerns. */
public class ReprintData implements Serializable {
    private List<SdkThirdPartyPayment> thirdPartyPayments;
    private String ticketUid;
    private String accountNumber;
    private String description;

    public List<SdkThirdPartyPayment> getThirdPartyPayments() {
        return thirdPartyPayments;
    }

    public String getTicketUid() {
        return ticketUid;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getDescription() {
        return description;
    }
}
