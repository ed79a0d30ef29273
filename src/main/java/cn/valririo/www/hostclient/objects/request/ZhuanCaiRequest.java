/*
 * Read-only carrier of a dish transfer between two pending orders; it has no argument constructor
 * or setters, so its fields are filled from outside these methods, and any field left unfilled
 * reads as null.
 */
package cn.valririo.www.hostclient.objects.request;

import java.util.List;

import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.hostclient.objects.PendingOrderItem;

/** Moves dishes (转菜) from one pending order to another: both orders, their items and the items moved. */
public class ZhuanCaiRequest {
    private PendingOrder fromOrder;
    private PendingOrder toOrder;
    private List<PendingOrderItem> fromOrderItems;
    private List<PendingOrderItem> toOrderItems;
    /**
     * The items moved, kept apart from each order's own item list.
     */
    private List<PendingOrderItem> transferItems;

    public PendingOrder getFromOrder() {
        return fromOrder;
    }

    public PendingOrder getToOrder() {
        return toOrder;
    }

    public List<PendingOrderItem> getFromOrderItems() {
        return fromOrderItems;
    }

    public List<PendingOrderItem> getToOrderItems() {
        return toOrderItems;
    }

    public List<PendingOrderItem> getTransferItems() {
        return transferItems;
    }
}
