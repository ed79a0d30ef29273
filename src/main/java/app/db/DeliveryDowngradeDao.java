/*
 * Keeps one delivery-downgrade status per order number in its own table, which createTable makes
 * if it does not exist. queryByOrderNo reads the stored status back, and updateStatus writes it,
 * inserting the row the first time an order is seen.
 */
package app.db;

import android.content.ContentValues;

import com.tencent.wcdb.Cursor;

import cn.valririo.www.vo.SdkOrderDeliveryDowngradeHistory;

/**
 * Delivery downgrade records of takeout orders, one per order number.
 */
public class DeliveryDowngradeDao {

    public static final DeliveryDowngradeDao INSTANCE = new DeliveryDowngradeDao();

    private static final String TABLE = "deliveryDowngradeHistory";

    public boolean createTable() {
        DatabaseHelper.getDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, orderNo TEXT, status INTEGER, UNIQUE(orderNo));");
        return true;
    }

    public SdkOrderDeliveryDowngradeHistory queryByOrderNo(String orderNo) {
        Cursor cursor = DatabaseHelper.getDatabase().query(TABLE, new String[]{"status"}, "orderNo=?",
                new String[]{orderNo}, null, null, null);
        // Stays null when the cursor is null or no row matches, and only status is filled in.
        SdkOrderDeliveryDowngradeHistory history = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                history = new SdkOrderDeliveryDowngradeHistory();
                history.setStatus(cursor.getInt(0));
            }
            cursor.close();
        }
        return history;
    }

    public void updateStatus(String orderNo, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        int rows = DatabaseHelper.getDatabase().update(TABLE, values, "orderNo=?", new String[]{orderNo});
        // Zero updated rows means the order has no row yet, so it is inserted with its orderNo.
        // UNIQUE(orderNo) keeps a single row per order.
        if (rows == 0) {
            values.put("orderNo", orderNo);
            DatabaseHelper.getDatabase().insert(TABLE, null, values);
        }
    }
}
