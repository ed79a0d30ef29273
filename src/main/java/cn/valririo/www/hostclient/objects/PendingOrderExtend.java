package cn.valririo.www.hostclient.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * A pending order with its items and the payments taken on it, as the host sends it.
 */
public class PendingOrderExtend {
    private PendingOrder order;
    private List<PendingOrderItem> orderItems = new ArrayList<>();
    private List<PendingOrderPayment> payments = new ArrayList<>();

    private List<PendingOrderRefundItem> refundItems;
    /** Only the parts present are written: an absent order, item list or payment list stays stored. */
    private boolean incUpdate;
    /** The order head carries only its changed amounts and state. */
    private boolean updateSimple;

    public PendingOrderExtend() {
    }

    public PendingOrderExtend(PendingOrder order, List<PendingOrderItem> orderItems) {
        this.order = order;
        this.orderItems = orderItems;
    }

    public PendingOrder getOrder() {
        return order;
    }

    public void setOrder(PendingOrder order) {
        this.order = order;
    }

    public List<PendingOrderItem> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(List<PendingOrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    public List<PendingOrderPayment> getPayments() {
        return payments;
    }

    public void setPayments(List<PendingOrderPayment> payments) {
        this.payments = payments;
    }

    public List<PendingOrderRefundItem> getRefundItems() {
        return refundItems;
    }

    public void setRefundItems(List<PendingOrderRefundItem> refundItems) {
        this.refundItems = refundItems;
    }

    public boolean isIncUpdate() {
        return incUpdate;
    }

    public void setIncUpdate(boolean incUpdate) {
        this.incUpdate = incUpdate;
    }

    public boolean isUpdateSimple() {
        return updateSimple;
    }

    public void setUpdateSimple(boolean updateSimple) {
        this.updateSimple = updateSimple;
    }
}
