package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class TicketUpdateItem implements Serializable {
    private List<SdkTicketPayment> updateSdkTicketPayments;
    private String sn;
    private boolean localOrderNo;
    private boolean externalOrderNo;
    private boolean remarksStr;
    private boolean forceComplete;
    private CashCouponPaySummary cashCouponPaySummary;
    private String extInfo;
    private boolean markNo;
    private long ticketUid;

    public List<SdkTicketPayment> getUpdateSdkTicketPayments() {
        return updateSdkTicketPayments;
    }

    public String getSn() {
        return sn;
    }

    public boolean getLocalOrderNo() {
        return localOrderNo;
    }

    public boolean getExternalOrderNo() {
        return externalOrderNo;
    }

    public boolean getRemarksStr() {
        return remarksStr;
    }

    public boolean isForceComplete() {
        return forceComplete;
    }

    public CashCouponPaySummary getCashCouponPaySummary() {
        return cashCouponPaySummary;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public boolean getMarkNo() {
        return markNo;
    }

    public long getTicketUid() {
        return ticketUid;
    }
}
