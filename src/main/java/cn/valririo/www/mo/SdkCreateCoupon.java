/*
 * Describes one coupon to create: its code, send state and send count, the coupon promotion uid,
 * and the customer and ticket uids it ties to. All fields go through plain accessors with no
 * checks.
 */
package cn.valririo.www.mo;

public class SdkCreateCoupon {
    private int sendState;
    private String code;
    /**
     * customerUid and ticketUid are boxed and may be null, unlike promotionCouponUid, a primitive
     * long that defaults to 0.
     */
    private Long customerUid;
    private Long ticketUid;
    private long promotionCouponUid;
    /**
     * A short holds at most 32767; casting a larger int into the setter would wrap.
     */
    private short sendCnt;

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(Long customerUid) {
        this.customerUid = customerUid;
    }

    public Long getTicketUid() {
        return ticketUid;
    }

    public void setTicketUid(Long ticketUid) {
        this.ticketUid = ticketUid;
    }

    public long getPromotionCouponUid() {
        return promotionCouponUid;
    }

    public void setPromotionCouponUid(long promotionCouponUid) {
        this.promotionCouponUid = promotionCouponUid;
    }

    public short getSendCnt() {
        return sendCnt;
    }

    public void setSendCnt(short sendCnt) {
        this.sendCnt = sendCnt;
    }
}
