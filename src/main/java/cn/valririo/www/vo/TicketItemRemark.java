/*
 * Serializable remark on a ticket item: free text, a give reason, the uid of the cashier involved
 * and a discount operation time kept as text, each with a getter and setter.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class TicketItemRemark implements Serializable {
    private String remark;
    private String giveReason;
    /**
     * cashierUid is a boxed Long and may be null when no cashier is recorded.
     */
    private Long cashierUid;
    private String operateDiscountDatetime;

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setGiveReason(String giveReason) {
        this.giveReason = giveReason;
    }

    public void setCashierUid(Long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public void setOperateDiscountDatetime(String operateDiscountDatetime) {
        this.operateDiscountDatetime = operateDiscountDatetime;
    }

    public Long getCashierUid() {
        return cashierUid;
    }

    public String getGiveReason() {
        return giveReason;
    }

    public String getOperateDiscountDatetime() {
        return operateDiscountDatetime;
    }

    public String getRemark() {
        return remark;
    }
}
