package cn.valririo.www.hostclient.objects;

import java.math.BigDecimal;

/**
 * A store coupon used on a pending order: the coupon (as JSON), what it paid, who took it and when.
 */
public class PendingOrderCouponCost {
    private long uid;
    /** The pending order the coupon was used on. */
    private long pendingOrderUid;
    private long cashierUid;
    private BigDecimal paidAmount;
    private String promotionCouponStr;
    private String consumeDate;

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public BigDecimal getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(BigDecimal paidAmount) {
        this.paidAmount = paidAmount;
    }

    public String getPromotionCouponStr() {
        return promotionCouponStr;
    }

    public void setPromotionCouponStr(String promotionCouponStr) {
        this.promotionCouponStr = promotionCouponStr;
    }

    public String getConsumeDate() {
        return consumeDate;
    }

    public void setConsumeDate(String consumeDate) {
        this.consumeDate = consumeDate;
    }

    public long getPendingOrderUid() {
        return pendingOrderUid;
    }
}
