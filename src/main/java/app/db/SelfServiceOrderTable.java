/*
 * Persists self-service orders and returns them newest first. Deleting or saving an order also
 * deletes or saves its items, item attributes and pay infos through the sibling tables. Reads map
 * every column by position into SyncSelfServiceOrder. Bulk deletion splits the order numbers into
 * batches and removes children before their orders. saveOrderWithItems writes an order and all its
 * children inside one transaction, so a failed child insert leaves no partial order behind.
 */
package app.db;

import android.content.ContentValues;

import cn.leapad.valririo.sync.entity.SyncSelfServiceOrder;
import cn.leapad.valririo.sync.entity.SyncSelfServiceOrderItem;
import cn.leapad.valririo.sync.entity.SyncSelfServiceOrderItemAttribute;
import cn.leapad.valririo.sync.entity.SyncSelfServiceOrderPayInfo;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.QuerySelfServiceOrderPagesResult;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import logger.AppLogger;
import logging.AppLog;

public class SelfServiceOrderTable {
    private static SelfServiceOrderTable instance;
    private SQLiteDatabase database;

    private SelfServiceOrderTable() {
        database = DatabaseHelper.getDatabase();
    }

    /** Builds the "?,?,..." placeholder list for an IN clause. */
    private String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // Puts a comma before each mark except the first, so 3 gives "?,?,?" and 0 gives an
            // empty string.
            if (i > 0) sb.append(',');
            sb.append('?');
        }
        return sb.toString();
    }

    /**
     * Builds the instance on first use; later calls return that same object.
     */
    public static SelfServiceOrderTable getInstance() {
        if (instance == null) {
            instance = new SelfServiceOrderTable();
        }

        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // UNIQUE(orderNo) allows one row per order number, so a second insert with the same number
        // fails. The _id column holds the order's own id and is separate from the autoincrement
        // id.
        String sql = "CREATE TABLE IF NOT EXISTS selfServiceOrder (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "orderNo TEXT," +
                "customerNumber TEXT," +
                "customerTel TEXT," +
                "customerName TEXT," +
                "peopleNum INTEGER," +
                "restaurantAreaName TEXT," +
                "restaurantTableName TEXT," +
                "comment TEXT," +
                "createTime TEXT," +
                "guiderUid INTEGER," +
                "status INT(2)," +
                "seatingFee decimal(10,5)," +
                "serviceFee decimal(10,5)," +
                "_id INTEGER DEFAULT NULL," +
                "mainOrderNo VARCHAR(32) DEFAULT NULL," +
                "extData TEXT," +
                "payStatus INT(2) DEFAULT 0," +
                "payAmount DECIMAL(10,5) NULL," +
                "payMethodCode INTEGER NULL," +
                "UNIQUE(orderNo)" +
                ");";

        database.execSQL(sql);
        // CREATE TABLE IF NOT EXISTS leaves an existing table unchanged. These calls cover a table
        // that was created before the pay columns were part of the schema.
        DatabaseHelper.addColumn("selfServiceOrder", "payStatus", "INT(2)", "0");
        DatabaseHelper.addColumn("selfServiceOrder", "payAmount", "DECIMAL(10,5)", "NULL");
        DatabaseHelper.addColumn("selfServiceOrder", "payMethodCode", "INTEGER", "0");
        return true;
    }

    /**
     * Sorts by the text of createTime, newest first. Columns are read by index, so index 0 (the
     * autoincrement id) is skipped and index 14 (_id) becomes the order id. Returns an empty list
     * when nothing matches.
     */
    public ArrayList<SyncSelfServiceOrder> queryOrders(String selection, String[] selectionArgs) {
        ArrayList<SyncSelfServiceOrder> syncSelfServiceOrders = new ArrayList<SyncSelfServiceOrder>();

        String table = "selfServiceOrder";
        String[] columns = null;
        String orderBy = "createTime desc";
        String groupBy = null;
        Cursor cursor = database.query(table, columns, selection,
                selectionArgs, groupBy, null,
                orderBy);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String orderNo = cursor.getString(1);
                    String customerNumber = cursor.getString(2);
                    String customerTel = cursor.getString(3);
                    String customerName = cursor.getString(4);
                    int peopleNum = cursor.getInt(5);
                    String restaurantAreaName = cursor.getString(6);
                    String restaurantTableName = cursor.getString(7);
                    String comment = cursor.getString(8);
                    String createTime = cursor.getString(9);
                    long guiderUid = cursor.getLong(10);
                    int status = cursor.getInt(11);
                    // Decimal columns are read as text and converted with
                    // NumberUtil2.toBigDecimal, the counterpart of toDbString used in insertOrder.
                    BigDecimal seatingFee = NumberUtil2.toBigDecimal(cursor.getString(12));
                    BigDecimal serviceFee = NumberUtil2.toBigDecimal(cursor.getString(13));
                    long orderId = cursor.getLong(14);
                    String mainOrderNo = cursor.getString(15);
                    String extData = cursor.getString(16);
                    int payStatus = cursor.getInt(17);
                    BigDecimal payAmount = NumberUtil2.toBigDecimal(cursor.getString(18));
                    int payMethodCode = cursor.getInt(19);

                    SyncSelfServiceOrder syncSelfServiceOrder = new SyncSelfServiceOrder();
                    syncSelfServiceOrder.setOrderNo(orderNo);
                    syncSelfServiceOrder.setCustomerNumber(customerNumber);
                    syncSelfServiceOrder.setCustomerTel(customerTel);
                    syncSelfServiceOrder.setCustomerName(customerName);
                    syncSelfServiceOrder.setPeopleNum(peopleNum);
                    syncSelfServiceOrder.setRestaurantAreaName(restaurantAreaName);
                    syncSelfServiceOrder.setRestaurantTableName(restaurantTableName);
                    syncSelfServiceOrder.setComment(comment);
                    syncSelfServiceOrder.setCreateTime(createTime);
                    syncSelfServiceOrder.setGuiderUid(guiderUid);
                    syncSelfServiceOrder.setStatus(status);
                    syncSelfServiceOrder.setSeatingFee(seatingFee);
                    syncSelfServiceOrder.setServiceFee(serviceFee);
                    // The value comes from the _id column, not from the table's own autoincrement
                    // key.
                    syncSelfServiceOrder.setId(orderId);
                    syncSelfServiceOrder.setMainOrderNo(mainOrderNo);
                    syncSelfServiceOrder.setExtData(extData);
                    syncSelfServiceOrder.setPayStatus(payStatus);
                    syncSelfServiceOrder.setPayAmount(payAmount);
                    syncSelfServiceOrder.setPayMethodCode(payMethodCode);
                    syncSelfServiceOrders.add(syncSelfServiceOrder);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return syncSelfServiceOrders;
    }

    /**
     * Maps rows exactly like queryOrders but adds SQL LIMIT. The number is passed as text, so 20
     * becomes "20" and at most the 20 newest matching orders are returned.
     */
    public ArrayList<SyncSelfServiceOrder> queryOrdersWithLimit(String selection, String[] selectionArgs, int limit) {
        ArrayList<SyncSelfServiceOrder> syncSelfServiceOrders = new ArrayList<SyncSelfServiceOrder>();

        String table = "selfServiceOrder";
        String[] columns = null;
        String orderBy = "createTime desc";
        String groupBy = null;
        Cursor cursor = database.query(table, columns, selection,
                selectionArgs, groupBy, null,
                orderBy, "" + limit);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String orderNo = cursor.getString(1);
                    String customerNumber = cursor.getString(2);
                    String customerTel = cursor.getString(3);
                    String customerName = cursor.getString(4);
                    int peopleNum = cursor.getInt(5);
                    String restaurantAreaName = cursor.getString(6);
                    String restaurantTableName = cursor.getString(7);
                    String comment = cursor.getString(8);
                    String createTime = cursor.getString(9);
                    long guiderUid = cursor.getLong(10);
                    int status = cursor.getInt(11);
                    BigDecimal seatingFee = NumberUtil2.toBigDecimal(cursor.getString(12));
                    BigDecimal serviceFee = NumberUtil2.toBigDecimal(cursor.getString(13));
                    long orderId = cursor.getLong(14);
                    String mainOrderNo = cursor.getString(15);
                    String extData = cursor.getString(16);
                    int payStatus = cursor.getInt(17);
                    BigDecimal payAmount = NumberUtil2.toBigDecimal(cursor.getString(18));
                    int payMethodCode = cursor.getInt(19);

                    SyncSelfServiceOrder syncSelfServiceOrder = new SyncSelfServiceOrder();
                    syncSelfServiceOrder.setOrderNo(orderNo);
                    syncSelfServiceOrder.setCustomerNumber(customerNumber);
                    syncSelfServiceOrder.setCustomerTel(customerTel);
                    syncSelfServiceOrder.setCustomerName(customerName);
                    syncSelfServiceOrder.setPeopleNum(peopleNum);
                    syncSelfServiceOrder.setRestaurantAreaName(restaurantAreaName);
                    syncSelfServiceOrder.setRestaurantTableName(restaurantTableName);
                    syncSelfServiceOrder.setComment(comment);
                    syncSelfServiceOrder.setCreateTime(createTime);
                    syncSelfServiceOrder.setGuiderUid(guiderUid);
                    syncSelfServiceOrder.setStatus(status);
                    syncSelfServiceOrder.setSeatingFee(seatingFee);
                    syncSelfServiceOrder.setServiceFee(serviceFee);
                    syncSelfServiceOrder.setId(orderId);
                    syncSelfServiceOrder.setMainOrderNo(mainOrderNo);
                    syncSelfServiceOrder.setExtData(extData);
                    syncSelfServiceOrder.setPayStatus(payStatus);
                    syncSelfServiceOrder.setPayAmount(payAmount);
                    syncSelfServiceOrder.setPayMethodCode(payMethodCode);
                    syncSelfServiceOrders.add(syncSelfServiceOrder);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return syncSelfServiceOrders;
    }

    /**
     * Does nothing for a null or empty list. BatchPartitioner.partition splits the numbers into
     * batches, and each batch becomes one "orderNo IN (?,...)" clause with one placeholder per
     * number. Within a batch, item attributes go first, then items, then pay infos, and the orders
     * themselves go last.
     */
    public void deleteByOrderNo(List<String> orderNoList){
        if (orderNoList != null && !orderNoList.isEmpty()) {
            int result = 0;

            for (List<String> orderNoBatch : BatchPartitioner.partition(orderNoList)) {
                String inClause = placeholders(orderNoBatch.size());
                String selection = "orderNo IN (" + inClause + ")";
                String[] args = orderNoBatch.toArray(new String[0]);

                for (SyncSelfServiceOrderItem orderItem : SelfServiceOrderItemTable.getInstance()
                        .query(selection, args)) {
                    SelfServiceItemAttributeDao.getInstance().deleteByOrderItemId(orderItem.getId());
                    SelfServiceOrderItemTable.getInstance().deleteItem(orderItem);
                }

                SelfServiceOrderPayInfoTable.instance.deleteByOrderNos(orderNoBatch);
                // Adds up the order rows deleted across all batches; only this sum is logged, not
                // the child deletions.
                result += database.delete("selfServiceOrder", selection, args);
            }

            AppLog.logValues("HostClient deleteByOrderNo res =", result);
        }
    }

    /**
     * Deletes by order number alone and leaves child rows in other tables untouched. Returns the
     * number of rows removed, 0 when none match.
     */
    public synchronized int deleteOrder(SyncSelfServiceOrder syncSelfServiceOrder) {
        long result;
        String selection = "orderNo=?";
        String[] selectionArgs = new String[]{syncSelfServiceOrder.getOrderNo()};
        result = database.delete("selfServiceOrder", selection, selectionArgs);

        return (int) result;
    }

    /**
     * Returns the new row id, or -1 when the insert fails, for example on a duplicate orderNo
     * under the UNIQUE constraint. saveOrderWithItems relies on that -1.
     */
    public long insertOrder(SyncSelfServiceOrder syncSelfServiceOrder) {
        ContentValues cv = new ContentValues();
        cv.put("orderNo", syncSelfServiceOrder.getOrderNo());
        cv.put("customerNumber", syncSelfServiceOrder.getCustomerNumber());
        cv.put("customerTel", syncSelfServiceOrder.getCustomerTel());
        cv.put("customerName", syncSelfServiceOrder.getCustomerName());
        cv.put("peopleNum", syncSelfServiceOrder.getPeopleNum());
        cv.put("restaurantAreaName", syncSelfServiceOrder.getRestaurantAreaName());
        cv.put("restaurantTableName", syncSelfServiceOrder.getRestaurantTableName());
        cv.put("comment", syncSelfServiceOrder.getComment());
        cv.put("createTime", syncSelfServiceOrder.getCreateTime());
        cv.put("guiderUid", syncSelfServiceOrder.getGuiderUid());
        cv.put("status", syncSelfServiceOrder.getStatus());
        cv.put("seatingFee", NumberUtil2.toDbString(syncSelfServiceOrder.getSeatingFee()));
        cv.put("serviceFee", NumberUtil2.toDbString(syncSelfServiceOrder.getServiceFee()));
        cv.put("mainOrderNo", syncSelfServiceOrder.getMainOrderNo());
        cv.put("_id", syncSelfServiceOrder.getId());
        cv.put("extData", syncSelfServiceOrder.getExtData());
        cv.put("payStatus", syncSelfServiceOrder.getPayStatus());
        cv.put("payAmount", NumberUtil2.toDbString(syncSelfServiceOrder.getPayAmount()));
        cv.put("payMethodCode", syncSelfServiceOrder.getPayMethodCode());
        return database.insert("selfServiceOrder", null, cv);
    }

    /**
     * Returns true at once if the order number is already stored, so repeated saves write nothing.
     * Otherwise it inserts the order, its items with their attributes, and its pay infos in one
     * transaction. The transaction is marked successful only when every insert returns a row id.
     * In all other cases endTransaction undoes the writes and the method returns false. An order
     * with no items fails the check below, so it is rolled back and reported as false.
     */
    public boolean saveOrderWithItems(QuerySelfServiceOrderPagesResult.SelfServiceOrder order) {
        String selection = "orderNo=?";
        String[] selectionArgs = new String[]{order.getOrderNo()};
        ArrayList<SyncSelfServiceOrder> ordersInDb = queryOrders(selection, selectionArgs);
        if (ordersInDb.size() > 0) return true;

        try {
            database.beginTransaction();
            if (insertOrder(order) != -1 && CollectionUtil.isNotEmpty(order.getOrderItems())) {
                boolean isSuc = true;
                for (QuerySelfServiceOrderPagesResult.SelfServiceOrderItem orderItem : order.getOrderItems()) {
                    // The item gets the parent's order number before insertion, so item lookups by
                    // orderNo, as in deleteByOrderNo, find it.
                    orderItem.setOrderNo(order.getOrderNo());
                    if (SelfServiceOrderItemTable.getInstance().insert(orderItem) == -1) {
                        isSuc = false;
                        break;
                    }

                    if (CollectionUtil.isNotEmpty(orderItem.getOrderItemAttributes())) {
                        for (SyncSelfServiceOrderItemAttribute orderItemAttribute : orderItem.getOrderItemAttributes()) {
                            if (SelfServiceItemAttributeDao.getInstance().insert(orderItemAttribute) == -1) {
                                isSuc = false;
                                break;
                            }
                        }
                    }
                    // The inner break only leaves the attribute loop; this check stops the item
                    // loop too.
                    if (!isSuc) {
                        break;
                    }
                }

                if (isSuc) {
                    // Pay infos are written only when every item and attribute insert has
                    // succeeded.
                    if (CollectionUtil.isNotEmpty(order.getOrderPayInfos())) {
                        for (SyncSelfServiceOrderPayInfo orderPayInfo : order.getOrderPayInfos()) {
                            if (SelfServiceOrderPayInfoTable.instance.insert(orderPayInfo) == -1) {
                                isSuc = false;
                                break;
                            }
                        }
                    }
                }

                if (isSuc) {
                    database.setTransactionSuccessful();
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.getInstance().reportError("自助单插入失败!", e.getMessage());
            return false;
        } finally {
            // Runs on every path, including the early return true, and pairs with the
            // beginTransaction above.
            database.endTransaction();
        }

        return false;
    }
}
