package cn.valririo.www.hostclient.objects;

/**
 * How a sale is placed as a pending order: where it came from (source uid, type, self-service order id and number),
 * the uid of this round of dishes, and how it was placed (added dishes, a self-service order hung automatically, with
 * a kitchen print, reusing a reversed ticket, dishes to be prepared).
 */
public class AddPendingOrderParams {
    public final long sourceUid;
    public final long orderBatchUid;
    public final PendingOrderSourceType sourceType;
    public final long selfServiceOrderId;
    public final String sourceNumber;
    public final boolean isAdd;
    public final boolean selfServiceOrder;
    public final boolean autoHang;
    public final boolean printKitchen;
    public final long ticketUid;
    public final boolean reverseCheckout;
    public final boolean prepare;

    public AddPendingOrderParams(long sourceUid, long orderBatchUid, PendingOrderSourceType sourceType, long selfServiceOrderId,
                                 String sourceNumber, boolean isAdd, boolean selfServiceOrder, boolean autoHang, boolean printKitchen,
                                 long ticketUid, boolean reverseCheckout, boolean prepare) {
        this.sourceUid = sourceUid;
        this.orderBatchUid = orderBatchUid;
        this.sourceType = sourceType;
        this.selfServiceOrderId = selfServiceOrderId;
        this.sourceNumber = sourceNumber;
        this.isAdd = isAdd;
        this.selfServiceOrder = selfServiceOrder;
        this.autoHang = autoHang;
        this.printKitchen = printKitchen;
        this.ticketUid = ticketUid;
        this.reverseCheckout = reverseCheckout;
        this.prepare = prepare;
    }
}
