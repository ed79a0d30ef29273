/*
 * Prints a coupon ticket once through TicketPrinter with the cash drawer kept shut, because the
 * constructor clears needOpenDrawer and checkDrawerOpen is overridden to do nothing.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.leapad.valririo.checkout.vo.Coupon;
import cn.valririo.www.mo.Ticket;

public class CouponPrintJob3 extends TicketPrinter {

    public CouponPrintJob3(Ticket ticket, Object hangTicket, Coupon coupon) {
        // Uses 0 as the pending order sequence number when none is given.
        this(ticket, hangTicket, 0, coupon);
    }

    public CouponPrintJob3(Ticket ticket, Object hangTicket, int pendingOrderSeqNo, Coupon coupon) {
        super(ticket, hangTicket, pendingOrderSeqNo, coupon);
        this.needOpenDrawer = false;
    }

    @Override
    public int getPrintTimes() {
        return 1;
    }

    @Override
    protected void checkDrawerOpen(int type) {

    }
}
