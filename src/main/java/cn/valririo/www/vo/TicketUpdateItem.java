/*
 * Serializable update for one ticket: replacement payments, sn, local and external order numbers,
 * remarks, a force-complete flag, a cash coupon pay summary, extra info and a mark number. Fields
 * are read through getters and written only by the forceComplete factory, which fills ticket uid,
 * sn, payments, remark and the flag and leaves the rest null.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class TicketUpdateItem implements Serializable {
    private List<SdkTicketPayment> updateSdkTicketPayments;
    private String sn;
    private String localOrderNo;
    private String externalOrderNo;
    private String remarksStr;
    /**
     * A boxed Integer read through isForceComplete, so callers get an Integer that may be null,
     * not a boolean.
     */
    private Integer forceComplete;
    private CashCouponPaySummary cashCouponPaySummary;
    private String extInfo;
    private String markNo;
    private long ticketUid;

    public List<SdkTicketPayment> getUpdateSdkTicketPayments() {
        return updateSdkTicketPayments;
    }

    public String getSn() {
        return sn;
    }

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public String getExternalOrderNo() {
        return externalOrderNo;
    }

    public String getRemarksStr() {
        return remarksStr;
    }

    public Integer isForceComplete() {
        return forceComplete;
    }

    public CashCouponPaySummary getCashCouponPaySummary() {
        return cashCouponPaySummary;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public String getMarkNo() {
        return markNo;
    }

    public long getTicketUid() {
        return ticketUid;
    }

    /** An update that marks the ticket force-completed (completeType 1), keeping its payments. */
    public static TicketUpdateItem forceComplete(long ticketUid, String sn, List<SdkTicketPayment> payments, String remark) {
        TicketUpdateItem item = new TicketUpdateItem();
        item.ticketUid = ticketUid;
        item.sn = sn;
        // The caller's payment list is stored itself, not copied.
        item.updateSdkTicketPayments = payments;
        item.remarksStr = remark;
        item.forceComplete = 1;
        return item;
    }
}
