/*
 * Carries a table's status, its pending order and the order's items as a mutable bean; each setter
 * replaces the reference it is given, and a field never set reads as null.
 */
package cn.valririo.www.hostclient.objects.request;

import java.util.List;

import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.hostclient.objects.PendingOrderItem;
import cn.valririo.www.hostclient.objects.TableStatus;

/** A pending order (with its items) placed or changed on a table, as sent to the host. */
public class AddPendingOrderRequest {
    private TableStatus tableStatus;
    private PendingOrder order;
    /**
     * LianTaiOrderRequest bundles one of these requests per linked table, so each request's items
     * belong to its own order.
     */
    private List<PendingOrderItem> orderItems;

    public TableStatus getTableStatus() {
        return tableStatus;
    }

    public void setTableStatus(TableStatus tableStatus) {
        this.tableStatus = tableStatus;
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
}
