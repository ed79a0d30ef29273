/*
 * Stores which order items belong to each allocation task of a web order, one row per pair of task
 * uid and order item id, and reads them back through queryItems with a where clause the caller
 * supplies.
 */
package app.db;

import com.tencent.wcdb.Cursor;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.vo.ProductorderAllocationTaskItem;

/**
 * Items of a web order's allocation task, one row per task and order item.
 */
public class AllocationTaskItemDao {

    public static final AllocationTaskItemDao INSTANCE = new AllocationTaskItemDao();

    private static final String TABLE = "productorderallocationtaskitem";

    public boolean createTable() {
        // IF NOT EXISTS keeps existing rows when the table is created again at start.
        DatabaseHelper.getDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, productorderallocationtaskUid BIGINT(19), productOrderItemId BIGINT(19));");
        return true;
    }

    public List<ProductorderAllocationTaskItem> queryItems(String selection, String[] selectionArgs) {
        List<ProductorderAllocationTaskItem> items = new ArrayList<>();
        // selection and selectionArgs go to the query unchanged, so a null selection returns every
        // row; rows come in insertion (id) order.
        Cursor cursor = DatabaseHelper.getDatabase().query(TABLE, new String[]{"id", "productorderallocationtaskUid", "productOrderItemId"}, selection, selectionArgs, null, null, "id");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ProductorderAllocationTaskItem item = new ProductorderAllocationTaskItem();
                item.setProductorderallocationtaskUid(cursor.getLong(1));
                item.setProductOrderItemId(cursor.getLong(2));
                items.add(item);
            }
            cursor.close();
        }
        return items;
    }
}
