/*
 * Stores extended user options in the UserOptionExt table and reads them back as SyncUserOptionExt
 * objects; these are mostly printer template texts and selections, plus balance wipe settings.
 * createTable defines the columns. queryUserOptionExts runs a caller-supplied WHERE clause and
 * returns rows with the highest id first. The first fifteen columns are read by fixed position,
 * while the order voucher and balance wipe columns are looked up by name, so rows from a table
 * lacking them still load with default values. The singleton gets the database from DatabaseHelper
 * when it is constructed, and createTable fetches it again.
 */
package app.db;

import cn.leapad.valririo.sync.entity.SyncUserOptionExt;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

public class UserOptionExtTable {

    private static UserOptionExtTable instance;
    private SQLiteDatabase database;

    /**
     * 创建表
     */
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // The order of these columns fixes positions 0 to 14 used by queryUserOptionExts, so a
        // column inserted before allocationPrinterTemplate110 would shift those reads.
        String createTable = "CREATE TABLE IF NOT EXISTS UserOptionExt ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER,"
                + "selectedPreTicketPrinterTemplate INTEGER,"
                + "preTicketPrinterTemplate VARCHAR(2048),"
                + "preTicketPrinterTemplate80 VARCHAR(2048),"
                + "selectedDeliveryPrinterTemplate INTEGER,"
                + "deliveryPrinterTemplate VARCHAR(2048),"
                + "deliveryPrinterTemplate80 VARCHAR(2048),"
                + "deliveryPrinterTemplate110 VARCHAR(2048),"
                + "reservePrinterTemplate VARCHAR(2048),"
                + "reservePrinterTemplate80 VARCHAR(2048),"
                + "reservePrinterTemplate110 VARCHAR(2048),"
                + "allocationPrinterTemplate VARCHAR(2048),"
                + "allocationPrinterTemplate80 VARCHAR(2048),"
                + "allocationPrinterTemplate110 VARCHAR(2048),"
                + "selectedOrderVoucherPrinterTemplate INTEGER,"
                + "orderVoucherPrinterTemplate TEXT,"
                + "orderVoucherPrinterTemplate80 TEXT,"
                + "orderVoucherPrinterTemplate110 TEXT,"
                + "manualBalanceWipeMode VARCHAR(2048),"
                + "balanceWipeHalveMode INTEGER,"
                + "UNIQUE(id)"
                + ");";
        database.execSQL(createTable);
        return true;
    }


    // 单例模式
    private UserOptionExtTable() {
        database = DatabaseHelper.getDatabase();
    }

    public static synchronized UserOptionExtTable getInstance() {
        if (instance == null) {
            instance = new UserOptionExtTable();
        }
        return instance;
    }

    /**
     * searchKeywords is the WHERE clause with ? placeholders filled from values in order; passing
     * null for both returns every row. "id DESC" puts the highest id first, so ids 1, 2, 5 come
     * back as 5, 2, 1. A null cursor gives an empty list, and the cursor is closed after reading.
     */
    public List<SyncUserOptionExt> queryUserOptionExts(String searchKeywords, String[] values) {
        List<SyncUserOptionExt> result = new LinkedList<SyncUserOptionExt>();
        Cursor cursor = this.database.query("UserOptionExt", null, searchKeywords, values, null, null, "id DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // Positions 0 to 14 are read with no lookup by name, so these columns have no
                    // fallback if the layout differs.
                    Integer id = cursor.getInt(0);
                    int userId = cursor.getInt(1);
                    Integer selectedPreTicketPrinterTemplate = cursor.getInt(2);
                    String preTicketPrinterTemplate = cursor.getString(3);
                    String preTicketPrinterTemplate80 = cursor.getString(4);
                    Integer selectedDeliveryPrinterTemplate = cursor.getInt(5);
                    String deliveryPrinterTemplate = cursor.getString(6);
                    String deliveryPrinterTemplate80 = cursor.getString(7);
                    String deliveryPrinterTemplate110 = cursor.getString(8);
                    String reservePrinterTemplate = cursor.getString(9);
                    String reservePrinterTemplate80 = cursor.getString(10);
                    String reservePrinterTemplate110 = cursor.getString(11);
                    String allocationPrinterTemplate = cursor.getString(12);
                    String allocationPrinterTemplate80 = cursor.getString(13);
                    String allocationPrinterTemplate110 = cursor.getString(14);
                    // getColumnIndex returns -1 when the result has no column of that name, as
                    // with a table that exists without it, because CREATE TABLE IF NOT EXISTS
                    // leaves an existing table unchanged. When the column is present, getInt's int
                    // is boxed, so this field is null only when the column is absent.
                    Integer selectedOrderVoucherPrinterTemplate = cursor.getColumnIndex("selectedOrderVoucherPrinterTemplate") > -1 ? cursor.getInt(cursor.getColumnIndex("selectedOrderVoucherPrinterTemplate")) : null;
                    // A missing template column gives an empty string rather than null; when the
                    // column is present, its stored text is used.
                    String orderVoucherPrinterTemplate = cursor.getColumnIndex("orderVoucherPrinterTemplate") > -1 ? cursor.getString(cursor.getColumnIndex("orderVoucherPrinterTemplate")) : "";
                    String orderVoucherPrinterTemplate80 = cursor.getColumnIndex("orderVoucherPrinterTemplate80") > -1 ? cursor.getString(cursor.getColumnIndex("orderVoucherPrinterTemplate80")) : "";
                    String orderVoucherPrinterTemplate110 = cursor.getColumnIndex("orderVoucherPrinterTemplate110") > -1 ? cursor.getString(cursor.getColumnIndex("orderVoucherPrinterTemplate110")) : "";
                    // A missing manualBalanceWipeMode column also falls back to an empty string.
                    String manualBalanceWipeMode = cursor.getColumnIndex("manualBalanceWipeMode") > -1 ? cursor.getString(cursor.getColumnIndex("manualBalanceWipeMode")) : "";
                    // A missing balanceWipeHalveMode column reads as 0.
                    int balanceWipeHalveMode = cursor.getColumnIndex("balanceWipeHalveMode") > -1 ? cursor.getInt(cursor.getColumnIndex("balanceWipeHalveMode")) : 0;

                    SyncUserOptionExt syncUserOptionExt = new SyncUserOptionExt();
                    syncUserOptionExt.setId(id);
                    syncUserOptionExt.setUserId(userId);
                    syncUserOptionExt.setSelectedPreTicketPrinterTemplate(selectedPreTicketPrinterTemplate);
                    syncUserOptionExt.setPreTicketPrinterTemplate(preTicketPrinterTemplate);
                    syncUserOptionExt.setPreTicketPrinterTemplate80(preTicketPrinterTemplate80);
                    syncUserOptionExt.setSelectedDeliveryPrinterTemplate(selectedDeliveryPrinterTemplate);
                    syncUserOptionExt.setDeliveryPrinterTemplate(deliveryPrinterTemplate);
                    syncUserOptionExt.setDeliveryPrinterTemplate80(deliveryPrinterTemplate80);
                    syncUserOptionExt.setDeliveryPrinterTemplate110(deliveryPrinterTemplate110);
                    syncUserOptionExt.setReservePrinterTemplate(reservePrinterTemplate);
                    syncUserOptionExt.setReservePrinterTemplate80(reservePrinterTemplate80);
                    syncUserOptionExt.setReservePrinterTemplate110(reservePrinterTemplate110);
                    syncUserOptionExt.setAllocationPrinterTemplate(allocationPrinterTemplate);
                    syncUserOptionExt.setAllocationPrinterTemplate80(allocationPrinterTemplate80);
                    syncUserOptionExt.setAllocationPrinterTemplate110(allocationPrinterTemplate110);
                    syncUserOptionExt.setSelectedOrderVoucherPrinterTemplate(selectedOrderVoucherPrinterTemplate);
                    syncUserOptionExt.setOrderVoucherPrinterTemplate(orderVoucherPrinterTemplate);
                    syncUserOptionExt.setOrderVoucherPrinterTemplate80(orderVoucherPrinterTemplate80);
                    syncUserOptionExt.setOrderVoucherPrinterTemplate110(orderVoucherPrinterTemplate110);
                    syncUserOptionExt.setManualBalanceWipeMode(manualBalanceWipeMode);
                    syncUserOptionExt.setBalanceWipeHalveMode(balanceWipeHalveMode);
                    result.add(syncUserOptionExt);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return result;
    }
}
