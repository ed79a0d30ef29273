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
}
