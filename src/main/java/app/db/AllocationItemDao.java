/*
 * Reads the supplier allocation quantities stored for one order item, whose rows are matched by
 * the pair orderSourceKey and orderItemSourceKey. createTable() makes the table at start, and
 * getAllocationItems() reads the rows back, turning the two quantity columns, stored as text, into
 * BigDecimals.
 */
package app.db;

import com.tencent.wcdb.Cursor;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.sorting.AllocationItem;
import cn.valririo.www.mo.sorting.NeedAllocationOrderItem;
import cn.valririo.www.util.NumberUtil2;

/**
 * Supplier allocation rows of an order item (multi-sorting mode), keyed like needAllocationOrderItem.
 */
public class AllocationItemDao {

    /**
     * The one shared instance, through which DatabaseHelper creates the table.
     */
    public static final AllocationItemDao INSTANCE = new AllocationItemDao();

    private static final String TABLE = "allocationItem";

    public boolean createTable() {
        // IF NOT EXISTS lets this run on every start without touching stored rows; the quantities
        // are TEXT, so they keep their exact decimal digits.
        DatabaseHelper.getDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, orderSourceKey TEXT, orderItemSourceKey TEXT,"
                + " allocationQuantity TEXT, allocationAuxiliaryQuantity TEXT);");
        return true;
    }

    public List<AllocationItem> getAllocationItems(NeedAllocationOrderItem item) {
        List<AllocationItem> items = new ArrayList<>();
        // Both keys must match; rows come in id order, which is the order they were inserted, and
        // a key pair with no rows gives an empty list.
        Cursor cursor = DatabaseHelper.getDatabase().query(TABLE,
                new String[]{"allocationQuantity", "allocationAuxiliaryQuantity"},
                "orderSourceKey=? AND orderItemSourceKey=?",
                new String[]{item.getOrderSourceKey(), item.getOrderItemSourceKey()}, null, null, "id");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AllocationItem allocationItem = new AllocationItem();
                allocationItem.setAllocationQuantity(NumberUtil2.toBigDecimal(cursor.getString(0)));
                allocationItem.setAllocationAuxiliaryQuantity(NumberUtil2.toBigDecimal(cursor.getString(1)));
                items.add(allocationItem);
            }
            cursor.close();
        }
        return items;
    }
}
