/*
 * Stores one stock-taking row per plan, participant, product and batch, and maps those rows back
 * into SyncStockTakingPlanProductBatchStockItem. The single instance sets the tableName and
 * database fields it shares with BaseTable, which createTable and the queries then use. readItem
 * turns the current cursor row into an item and keeps NULL columns as null rather than zero.
 * queryItems walks a query result through readItem.
 */
package app.db;

import android.database.Cursor;

import androidx.annotation.NonNull;

import cn.leapad.valririo.sync.entity.SyncStockTakingPlanProductBatchStockItem;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.NumberUtil2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

public class StockTakingPlanProductBatchStockItemTable extends BaseTable {
    private static StockTakingPlanProductBatchStockItemTable instance;

    private StockTakingPlanProductBatchStockItemTable() {
        // tableName must be set here because createTable and queryItems build their SQL from it.
        tableName = "StockTakingPlanProductBatchStockItem";
        database = DatabaseHelper.getDatabase();
    }

    public static synchronized StockTakingPlanProductBatchStockItemTable getInstance() {
        if (instance == null) {
            instance = new StockTakingPlanProductBatchStockItemTable();
        }

        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();

        // The four-column UNIQUE constraint makes the plan, participant, product and batch number
        // together identify one row.
        String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                "`userId` INTEGER," +
                "`stockTakingPlanUid` BIGINT(19) NOT NULL," +
                "`participantUid` BIGINT(19) NOT NULL," +
                "`productUid` BIGINT(19) NOT NULL," +
                "`productBatchNo` varchar(32) NOT NULL," +
                "`baseUnitStock` decimal(11,3) NOT NULL," +
                "`takingStock` decimal(11,3) DEFAULT NULL," +
                "`takingStockUnitUid` BIGINT(19) DEFAULT NULL," +
                "`submitTime` DATETIME DEFAULT NULL," +
                "`adjustType` INT(10) DEFAULT NULL," +
                "`oldStock` decimal(11,3) DEFAULT NULL," +
                "`newStock` decimal(11,3) DEFAULT NULL," +
                "`preNewStock` decimal(11,3) DEFAULT NULL," +
                "`updatedDatetime` CHAR(19) DEFAULT NULL," +
                "UNIQUE(stockTakingPlanUid, participantUid, productUid, productBatchNo)" +
                ");";

        database.execSQL(sql);

        return true;
    }

    @NonNull
    public SyncStockTakingPlanProductBatchStockItem readItem(Cursor cursor) {
        SyncStockTakingPlanProductBatchStockItem stockTakingPlanProductBatchStockItem = new SyncStockTakingPlanProductBatchStockItem();
        stockTakingPlanProductBatchStockItem.setStockTakingPlanUid(cursor.getLong(2));
        stockTakingPlanProductBatchStockItem.setParticipantUid(cursor.getLong(3));
        stockTakingPlanProductBatchStockItem.setProductUid(cursor.getLong(4));
        stockTakingPlanProductBatchStockItem.setProductBatchNo(cursor.getString(5));
        stockTakingPlanProductBatchStockItem.setBaseUnitStock(NumberUtil2.toBigDecimal(cursor.getString(6)));

        BigDecimal takingStock = null;
        if (!cursor.isNull(7)) {
            takingStock = NumberUtil2.toBigDecimal(cursor.getString(7));
        }
        stockTakingPlanProductBatchStockItem.setTakingStock(takingStock);

        Long takingStockUnitUid = null;
        if (!cursor.isNull(8)) {
            takingStockUnitUid = cursor.getLong(8);
        }
        stockTakingPlanProductBatchStockItem.setTakingStockUnitUid(takingStockUnitUid);

        Date submitTime = null;
        if (!cursor.isNull(9)) {
            // submitTime is stored as text and parsed with DateUtil.parseDateTime.
            submitTime = DateUtil.parseDateTime(cursor.getString(9));
        }
        stockTakingPlanProductBatchStockItem.setSubmitTime(submitTime);

        Integer adjustType = null;
        if (!cursor.isNull(10)) {
            adjustType = cursor.getInt(10);
        }
        stockTakingPlanProductBatchStockItem.setAdjustType(adjustType);

        BigDecimal oldStock = null;
        if (!cursor.isNull(11)) {
            oldStock = NumberUtil2.toBigDecimal(cursor.getString(11));
        }
        stockTakingPlanProductBatchStockItem.setOldStock(oldStock);

        // A NULL newStock falls back to the base unit stock. For example, baseUnitStock 5.000 with
        // newStock NULL gives newStock 5.000, while every other nullable field stays null.
        BigDecimal newStock = stockTakingPlanProductBatchStockItem.getBaseUnitStock();
        if (!cursor.isNull(12)) {
            newStock = NumberUtil2.toBigDecimal(cursor.getString(12));
        }
        stockTakingPlanProductBatchStockItem.setNewStock(newStock);

        BigDecimal preNewStock = null;
        if (!cursor.isNull(13)) {
            preNewStock = NumberUtil2.toBigDecimal(cursor.getString(13));
        }
        stockTakingPlanProductBatchStockItem.setPreNewStock(preNewStock);

        return stockTakingPlanProductBatchStockItem;
    }

    /**
     * Returns the mapped rows in query order, or an empty list when nothing matches.
     */
    public ArrayList<SyncStockTakingPlanProductBatchStockItem> queryItems(String selection, String[] selectionArgs) {
        ArrayList<SyncStockTakingPlanProductBatchStockItem> syncStockTakingPlanProductBatchStockItems = new ArrayList<>();

        String table = tableName;
        String[] columns = null;
        String orderBy = null;
        String groupBy = null;
        Cursor cursor = database.query(table, columns, selection,
                selectionArgs, groupBy, null,
                orderBy);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    SyncStockTakingPlanProductBatchStockItem syncStockTakingPlanProductBatchStockItem = readItem(cursor);
                    syncStockTakingPlanProductBatchStockItems.add(syncStockTakingPlanProductBatchStockItem);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return syncStockTakingPlanProductBatchStockItems;
    }
}
