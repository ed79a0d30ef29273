/*
 * Stores self-service order payments as RowTable rows, one column per listed field and no data
 * column, and removes the payments of a batch of orders at once.
 */
package app.db;

import cn.leapad.valririo.sync.entity.SyncSelfServiceOrderPayInfo;

import java.util.List;

/**
 * Payments of self-service orders, linked to their order by orderNo.
 */
public class SelfServiceOrderPayInfoTable extends RowTable<SyncSelfServiceOrderPayInfo> {

    /**
     * Built when the class loads, so callers use the field directly.
     */
    public static final SelfServiceOrderPayInfoTable instance = new SelfServiceOrderPayInfoTable();

    private SelfServiceOrderPayInfoTable() {
        super("selfServiceOrderPayInfo", SyncSelfServiceOrderPayInfo.class, "userId INT", "productOrderId INT",
                "orderNo TEXT", "payAmount decimal(10,2)", "datetime TEXT", "payMethodCode INT", "payMethodName TEXT",
                "extendOrderNo TEXT", "localOrderNo TEXT");
    }

    public int deleteByOrderNos(List<String> orderNos) {
        // One mark per order number, e.g. three numbers give "?,?,?", bound to the numbers in list
        // order.
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < orderNos.size(); i++) {
            marks.append(i == 0 ? "?" : ",?");
        }
        return delete("orderNo IN (" + marks + ")", orderNos.toArray(new String[0]));
    }
}
