package cn.valririo.www.mo;

/** One hang order whose table is to be cleared on the server. */
public class ClearTableItem {
    private long hangOrderUid;
    private long tableUid;
    private long uid;

    public ClearTableItem(long hangOrderUid, long tableUid, long uid) {
        this.hangOrderUid = hangOrderUid;
        this.tableUid = tableUid;
        this.uid = uid;
    }
}
