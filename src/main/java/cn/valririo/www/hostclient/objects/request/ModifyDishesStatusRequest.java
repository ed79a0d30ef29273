package cn.valririo.www.hostclient.objects.request;

import java.util.List;
import java.util.Map;

import cn.valririo.www.hostclient.objects.DishesStatus;

/**
 * A change of the kitchen status (start, hold, rush, serve at once) of some dishes of one pending order: one
 * status for the listed items, or the item uids grouped by status number; with each item's product uid.
 */
public class ModifyDishesStatusRequest {
    private long pendingOrderUid;
    private long tableStatusUid;
    private List<Long> pendingOrderItemUids;
    private DishesStatus dishesStatus;
    private Map<Integer, List<Long>> dishesStatusOrderItemUids;
    private Map<Long, Long> pendingOrderItemProductUids;

    public long getPendingOrderUid() {
        return pendingOrderUid;
    }

    public long getTableStatusUid() {
        return tableStatusUid;
    }

    public List<Long> getPendingOrderItemUids() {
        return pendingOrderItemUids;
    }

    public DishesStatus getDishesStatus() {
        return dishesStatus;
    }

    public Map<Integer, List<Long>> getDishesStatusOrderItemUids() {
        return dishesStatusOrderItemUids;
    }

    public Map<Long, Long> getPendingOrderItemProductUids() {
        return pendingOrderItemProductUids;
    }
}
