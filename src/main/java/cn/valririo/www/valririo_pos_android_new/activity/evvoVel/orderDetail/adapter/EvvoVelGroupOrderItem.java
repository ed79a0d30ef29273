package cn.valririo.www.valririo_pos_android_new.activity.evvoVel.orderDetail.adapter;

import java.util.List;

import cn.valririo.www.hostclient.objects.OrderBatch;
import cn.valririo.www.hostclient.objects.PendingOrderItem;

/**
 * One row of a table's ordered dishes: a single dish (mainItem), or the dishes of one combo (items), in the round
 * (batch) it was ordered in. type 0 a dish, 1 a combo, 2 and 3 a dish picked out of a combo.
 */
public class EvvoVelGroupOrderItem {
    private final PendingOrderItem mainItem;
    private final List<PendingOrderItem> items;
    private final OrderBatch batch;
    private final int type;

    public EvvoVelGroupOrderItem(PendingOrderItem mainItem, List<PendingOrderItem> items, OrderBatch batch, int type) {
        this.mainItem = mainItem;
        this.items = items;
        this.batch = batch;
        this.type = type;
    }

    public PendingOrderItem getMainItem() {
        return mainItem;
    }

    public PendingOrderItem getOrderItem() {
        return mainItem;
    }

    public PendingOrderItem getPendingOrderItem() {
        return mainItem;
    }

    public List<PendingOrderItem> getItems() {
        return items;
    }

    public List<PendingOrderItem> getComboItems() {
        return items;
    }

    public OrderBatch getBatch() {
        return batch;
    }

    public OrderBatch getOrder() {
        return batch;
    }

    public OrderBatch getPendingOrder() {
        return batch;
    }

    /** The pending order the row's dishes belong to. */
    public long getPendingOrderUid() {
        PendingOrderItem item = mainItem != null ? mainItem : items == null || items.isEmpty() ? null : items.get(0);
        return item == null ? 0L : item.getPendingOrderUid();
    }

    public int getType() {
        return type;
    }
}
