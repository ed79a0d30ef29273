package cn.valririo.www.hostclient.objects.request;

/** Deletes one pending order at the host: the order, its table status and the reason given. */
public class DeletePendingOrderRequest {
    private long pendingOrderUid;
    private long tableStatusUid;
    private String remark;

    public long getPendingOrderUid() {
        return pendingOrderUid;
    }

    public long getTableStatusUid() {
        return tableStatusUid;
    }

    public String getRemark() {
        return remark;
    }
}
