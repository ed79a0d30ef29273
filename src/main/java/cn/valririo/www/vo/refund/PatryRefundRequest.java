/*
 * Refund request for a ticket by uid, with a new ticket number, item and payment lists, a comment
 * and meal, tax and service fee refunds.
 */
package cn.valririo.www.vo.refund;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class PatryRefundRequest implements Serializable {
    private long uid;
    private String newTicketSn;
    /**
     * Both lists are List<Object>, so elements carry no type here and callers must cast on read.
     */
    private List<Object> clientRefundTicketItemList;
    private List<Object> clientRefundTicketPaymentList;
    /**
     * The comment and the three fee fields have only getters, so this class's setters never change
     * them.
     */
    private String refundComment;
    private BigDecimal refundMealFee;
    private BigDecimal refundTaxFee;
    private BigDecimal refundServiceFee;

    public long getUid() {
        return uid;
    }

    public String getNewTicketSn() {
        return newTicketSn;
    }

    public List<Object> getClientRefundTicketItemList() {
        return clientRefundTicketItemList;
    }

    public List<Object> getClientRefundTicketPaymentList() {
        return clientRefundTicketPaymentList;
    }

    public String getRefundComment() {
        return refundComment;
    }

    public BigDecimal getRefundMealFee() {
        return refundMealFee;
    }

    public BigDecimal getRefundTaxFee() {
        return refundTaxFee;
    }

    public BigDecimal getRefundServiceFee() {
        return refundServiceFee;
    }

    /**
     * A primitive long, so an unset request reads uid 0 rather than null.
     */
    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setNewTicketSn(String newTicketSn) {
        this.newTicketSn = newTicketSn;
    }

    public void setClientRefundTicketItemList(List<Object> clientRefundTicketItemList) {
        this.clientRefundTicketItemList = clientRefundTicketItemList;
    }

    public void setClientRefundTicketPaymentList(List<Object> clientRefundTicketPaymentList) {
        this.clientRefundTicketPaymentList = clientRefundTicketPaymentList;
    }
}
