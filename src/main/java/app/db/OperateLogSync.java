/*
 * Gives one lazily created RowTable over clientOperateLog, with operate type, time, content, key
 * content, cashier and guider uid columns, plus data.
 */
package app.db;

import cn.valririo.www.vo.OperateLog;

/** Cashier operation logs waiting for upload; their detail rows are in ClientOperateDetailSync. */
public class OperateLogSync extends RowTable<OperateLog> {

    private static OperateLogSync instance;

    private OperateLogSync() {
        super("clientOperateLog", OperateLog.class, "uid BIGINT(19)", "operateType TEXT", "operateDateTime TEXT", "operateContent TEXT", "keyContent TEXT",
                "cashierUid BIGINT(19)", "guiderUid BIGINT(19)", "data TEXT");
        // clientOperateDetailLogs goes in skippedFields, as HangItemStore does with its products
        // field.
        skippedFields.add("clientOperateDetailLogs");
    }

    public static synchronized OperateLogSync getInstance() {
        if (instance == null) {
            instance = new OperateLogSync();
        }
        return instance;
    }
}
