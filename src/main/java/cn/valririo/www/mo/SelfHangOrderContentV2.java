/*
 * Keeps references to the order and to the item and payment lists given to it, with a getter and a
 * setter for each field. Nothing is copied or checked, so a caller can leave any field null.
 */
package cn.valririo.www.mo;

import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.hostclient.objects.PendingOrderItem;
import cn.valririo.www.hostclient.objects.PendingOrderPayment;
import java.math.BigDecimal;
import java.util.List;

/** The details of a pending (hang) order as one JSON text: the order, its items and payments, and its amount without service fee; serviceFeeInfos is passed through as the order holds it. */
public class SelfHangOrderContentV2 {
    private PendingOrder order;
    private List<PendingOrderItem> pendingOrderItems;
    private List<PendingOrderPayment> pendingOrderPayments;
    /**
     * Typed as Object, so any value fits; its shape is set only by whatever puts it here, and code
     * that reads it has to cast it or serialize it as it is.
     */
    private Object serviceFeeInfos;
    /**
     * A field of its own, not derived from the items or payments, and nothing here checks it
     * against them.
     */
    private BigDecimal totalAmountWithoutServiceFee;

    public PendingOrder getOrder() {
        return order;
    }

    public void setOrder(PendingOrder order) {
        this.order = order;
    }

    public List<PendingOrderItem> getPendingOrderItems() {
        return pendingOrderItems;
    }

    public void setPendingOrderItems(List<PendingOrderItem> pendingOrderItems) {
        this.pendingOrderItems = pendingOrderItems;
    }

    public List<PendingOrderPayment> getPendingOrderPayments() {
        return pendingOrderPayments;
    }

    public void setPendingOrderPayments(List<PendingOrderPayment> pendingOrderPayments) {
        this.pendingOrderPayments = pendingOrderPayments;
    }

    public Object getServiceFeeInfos() {
        return serviceFeeInfos;
    }

    public void setServiceFeeInfos(Object serviceFeeInfos) {
        this.serviceFeeInfos = serviceFeeInfos;
    }

    public BigDecimal getTotalAmountWithoutServiceFee() {
        return totalAmountWithoutServiceFee;
    }

    public void setTotalAmountWithoutServiceFee(BigDecimal totalAmountWithoutServiceFee) {
        this.totalAmountWithoutServiceFee = totalAmountWithoutServiceFee;
    }
}
