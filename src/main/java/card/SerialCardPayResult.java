package card;

import java.io.Serializable;

import cn.valririo.www.vo.SdkTicketPayment;

/**
 * What a card reader answered for one card payment, handed back to the pay screen under
 * "cardPaySuccess": the payment, the card and the reader's order number.
 */
public class SerialCardPayResult implements Serializable {
    private SdkTicketPayment payMethod;
    private String orderNo;
    private String cardNo;
    private String displayCardNo;
    /** 0 when the reader names no ticket; the pay screen then makes a new uid. */
    private long ticketUid;

    public SdkTicketPayment getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(SdkTicketPayment payMethod) {
        this.payMethod = payMethod;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getDisplayCardNo() {
        return displayCardNo;
    }

    public void setDisplayCardNo(String displayCardNo) {
        this.displayCardNo = displayCardNo;
    }

    public long getTicketUid() {
        return ticketUid;
    }
}
