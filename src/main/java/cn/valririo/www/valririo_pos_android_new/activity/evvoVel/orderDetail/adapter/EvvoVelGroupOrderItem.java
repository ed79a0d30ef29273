package cn.valririo.www.valririo_pos_android_new.activity.evvoVel.orderDetail.adapter;

import java.util.List;

import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.hostclient.objects.PendingOrderItem;

/**
 * One row of a table's ordered dishes: a single dish (mainItem), or the dishes of one combo (items), within the
 * pending order of the round it was ordered in (batch). type 0 a dish, 1 a combo, 2 and 3 a dish picked out of a combo.
 */
public class EvvoVelGroupOrderItem {
    private final PendingOrderItem mainItem;
    private final List<PendingOrderItem> items;
    private final PendingOrder batch;
    private final int type;

    public EvvoVelGroupOrderItem(PendingOrderItem mainItem, List<PendingOrderItem> items, PendingOrder batch, int type) {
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

    public PendingOrder getBatch() {
        return batch;
    }

    public PendingOrder getOrder() {
        return batch;
    }

    public PendingOrder getPendingOrder() {
        return batch;
    }

    public int getType() {
        return type;
    }
}
