package cn.valririo.www.mo;

import java.util.List;

import cn.valririo.www.hostclient.objects.PendingOrderItem;

/** Dishes moved onto a table that already holds an order: the online hang order they leave, the one they join. */
public class JoinOccupiedTableOperateDto {
    private final long toCancelHangOrderUid;
    private final long newHangOrderUid;
    private final List<PendingOrderItem> pendingOrderItems;

    public JoinOccupiedTableOperateDto(long toCancelHangOrderUid, long newHangOrderUid, List<PendingOrderItem> pendingOrderItems) {
        this.toCancelHangOrderUid = toCancelHangOrderUid;
        this.newHangOrderUid = newHangOrderUid;
        this.pendingOrderItems = pendingOrderItems;
    }

    public long getToCancelHangOrderUid() {
        return toCancelHangOrderUid;
    }

    public long getNewHangOrderUid() {
        return newHangOrderUid;
    }

    public List<PendingOrderItem> getPendingOrderItems() {
        return pendingOrderItems;
    }
}
