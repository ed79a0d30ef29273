/*
 * Ties one outer coupon to a ticket uid with a state; the constructor is the only place fields are
 * set.
 */
package cn.valririo.www.mo.outerCoupon;

public class UseOuterCoupon {
    private OuterCoupon outerCoupon;

    public OuterCoupon getOuterCoupon() {
        return outerCoupon;
    }
    private long ticketUid;
    /** 1: used on the ticket, 2: refunded to the customer. */
    private int state;

    /**
     * state is stored as given; the constructor does not check it against 1 or 2.
     */
    public UseOuterCoupon(OuterCoupon outerCoupon, long ticketUid, int state) {
        this.outerCoupon = outerCoupon;
        this.ticketUid = ticketUid;
        this.state = state;
    }

    public long getTicketUid() {
        return ticketUid;
    }

    public int getState() {
        return state;
    }
}
