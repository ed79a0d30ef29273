package app.db;

import cn.valririo.www.vo.OperateDtoRecord;

/** Operations on hang receipts (items added, cancelled, returned) waiting for upload, by hangOrderUid. */
public class HangReceiptSync extends RowTable<OperateDtoRecord> {

    private static HangReceiptSync instance;

    private HangReceiptSync() {
        super("hangOrderOperateRecord", OperateDtoRecord.class, "hangOrderUid BIGINT(19)", "type INT", "updateDateTime TEXT", "data TEXT");
    }

    public static synchronized HangReceiptSync getInstance() {
        if (instance == null) {
            instance = new HangReceiptSync();
        }
        return instance;
    }
}
