/*
 * Carries, over the event bus, a payment taken before its ticket is completed. It records the
 * ticket, appointment and customer the payment belongs to, the amount really paid, and the
 * payments, coupons, products and prepaid card costs it covered. Every field is set through a
 * setter. The uid fields are primitive longs that read 0 when unset, while lists, amounts and
 * order numbers read null.
 */
package cn.valririo.www.otto;

import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.TicketUsedCoupon;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.SdkTicketPayment;
import java.math.BigDecimal;
import java.util.List;

/** A payment made before the ticket is finished (type 0 appointment deposit, 1 pay in advance) and what it covered. */
public class PrepayEvent {

    private int type;
    /**
     * ticketUid and appointmentUid are both held, and this class does not tie either one to type,
     * so a receiver must not assume one of them is non-zero.
     */
    private long ticketUid;
    private long appointmentUid;
    private long customerUid;
    /**
     * realAmount is separate from the payment list, and this class does not keep it equal to the
     * payments' sum.
     */
    private BigDecimal realAmount;
    /**
     * Lists are stored as given, not copied, so later changes by the sender show through to
     * subscribers that still hold the event.
     */
    private List<SdkTicketPayment> sdkTicketPayments;
    private List<TicketUsedCoupon> ticketUsedCoupons;
    private List<Product> products;
    private String externalOrderNo;
    private String localOrderNo;
    private List<PrepaidCardCost> prepaidCardCosts;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTicketUid() {
        return ticketUid;
    }

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }

    public long getAppointmentUid() {
        return appointmentUid;
    }

    public void setAppointmentUid(long appointmentUid) {
        this.appointmentUid = appointmentUid;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public BigDecimal getRealAmount() {
        return realAmount;
    }

    public void setRealAmount(BigDecimal realAmount) {
        this.realAmount = realAmount;
    }

    public List<SdkTicketPayment> getSdkTicketPayments() {
        return sdkTicketPayments;
    }

    public void setSdkTicketPayments(List<SdkTicketPayment> sdkTicketPayments) {
        this.sdkTicketPayments = sdkTicketPayments;
    }

    public List<TicketUsedCoupon> getTicketUsedCoupons() {
        return ticketUsedCoupons;
    }

    public void setTicketUsedCoupons(List<TicketUsedCoupon> ticketUsedCoupons) {
        this.ticketUsedCoupons = ticketUsedCoupons;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public String getExternalOrderNo() {
        return externalOrderNo;
    }

    public void setExternalOrderNo(String externalOrderNo) {
        this.externalOrderNo = externalOrderNo;
    }

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public List<PrepaidCardCost> getPrepaidCardCosts() {
        return prepaidCardCosts;
    }

    public void setPrepaidCardCosts(List<PrepaidCardCost> prepaidCardCosts) {
        this.prepaidCardCosts = prepaidCardCosts;
    }
}
