package cn.valririo.www.hostclient.objects.request;

/** Asks the host to delete a table's pending order (action 2006); the host passes it on to the other terminals. */
public class DeletePendingOrderRequest {
    private long pendingOrderUid;
    private long tableStatusUid;
    private String remark;

    public DeletePendingOrderRequest() {
    }

    public DeletePendingOrderRequest(long pendingOrderUid, long tableStatusUid) {
        this.pendingOrderUid = pendingOrderUid;
        this.tableStatusUid = tableStatusUid;
    }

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
