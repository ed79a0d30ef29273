package cn.valririo.www.hostclient.objects.clientAction;

import java.util.List;

/** One change on a table's order for the customer display: type (0 status, 1 add, 2 remove rows, 3 reduce), dish status and rows. */
public class ClientActionItem {
    private int actionType;
    private int dishesStatus;
    private List<ActionPendingOrderItemDetail> pendingOrderItems;

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setDishesStatus(int dishesStatus) {
        this.dishesStatus = dishesStatus;
    }

    public List<ActionPendingOrderItemDetail> getPendingOrderItems() {
        return pendingOrderItems;
    }

    public void setPendingOrderItems(List<ActionPendingOrderItemDetail> pendingOrderItems) {
        this.pendingOrderItems = pendingOrderItems;
    }
}
