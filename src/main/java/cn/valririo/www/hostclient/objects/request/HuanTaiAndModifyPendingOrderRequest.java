package cn.valririo.www.hostclient.objects.request;

import java.util.List;

import cn.valririo.www.hostclient.objects.PendingOrderItem;
import cn.valririo.www.hostclient.objects.TableStatus;

/** Moves a pending order to another table and changes it: the target table and the items the order keeps. */
public class HuanTaiAndModifyPendingOrderRequest {
    private TableStatus table;
    private List<PendingOrderItem> items;

    public HuanTaiAndModifyPendingOrderRequest(TableStatus table, List<PendingOrderItem> items) {
        this.table = table;
        this.items = items;
    }

    public TableStatus getTable() {
        return table;
    }

    public List<PendingOrderItem> getItems() {
        return items;
    }
}
