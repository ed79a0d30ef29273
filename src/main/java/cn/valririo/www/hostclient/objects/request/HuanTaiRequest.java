package cn.valririo.www.hostclient.objects.request;

/** Moves a pending order to another table (换台): the target table's uid. */
public class HuanTaiRequest {
    private long tableUid;

    public long getTableUid() {
        return tableUid;
    }
}
