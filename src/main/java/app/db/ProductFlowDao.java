/*
 * Stores product flow entries in product_flow, one row per flowItemUid. insertFlow flattens a
 * Product, its SdkProduct and optional supplier into a row, storing quantity and buy price as
 * formatted strings and input histories as JSON. queryFlowsWithLimit uses readFlow to rebuild
 * SdkProductFlow objects. The constructor sets the table name and database handle, createTable
 * fetches the handle again, and the write methods are synchronized on the single instance.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductFlow;
import cn.valririo.www.vo.InputHistory;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkSupplier;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

import cn.valririo.www.util.CursorUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.NumberUtil2;

public class ProductFlowDao extends BaseTable {

    private static ProductFlowDao instance;

    private ProductFlowDao() {
        tableName = "product_flow";
        database = DatabaseHelper.getDatabase();
    }

    public synchronized static ProductFlowDao getInstance() {
        if (instance == null) {
            instance = new ProductFlowDao();
        }
        return instance;
    }

    /**
     * 从Cursor对象中读取SdkProductFlow
     */
    private SdkProductFlow readFlow(Cursor cursor) {
        // Most columns are read by position in createTable order, with id at index 0 skipped.
        // buyPrice is instead looked up through CursorUtil by column name.
        long productUid = cursor.getLong(1);
        long supplierUid = cursor.getLong(2);
        // qty was written as the string from NumberUtil2.formatQty and is converted back to a
        // BigDecimal here.
        BigDecimal qty = NumberUtil2.toBigDecimal(cursor.getString(3));
        BigDecimal buyPrice = CursorUtil.getBigDecimal(cursor, "buyPrice");
        long flowItemUid = cursor.getLong(5);
        String productUnitName = cursor.getString(6);
        long productUnitUid = cursor.getLong(7);
        String flowInHistoryStr = cursor.getString(8);
        SdkProductFlow flow = new SdkProductFlow(productUid, supplierUid, buyPrice, flowItemUid, qty, productUnitName, productUnitUid);
        Type listType = new TypeToken<List<InputHistory>>() {
        }.getType();
        // The TypeToken keeps the element type, so Gson builds InputHistory objects from the
        // stored JSON array.
        List<InputHistory> inputHistories = JsonUtil.getGson().fromJson(flowInHistoryStr, listType);
        flow.setInputHistories(inputHistories);
        return flow;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();

        StringBuilder sql = new StringBuilder(256);
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append(tableName);
        sql.append(" (");
        sql.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append("productUid INTEGER,");
        sql.append("supplierUid INTEGER,");
        sql.append("qty decimal(10,5),");
        sql.append("buyPrice decimal(10,5),");
        sql.append("flowItemUid INTEGER,");
        sql.append("productUnitName TEXT,");
        sql.append("productUnitUid INTEGER,");
        sql.append("flowHistories TEXT,");
        // UNIQUE(flowItemUid) allows one row per flow item, so inserting a product whose
        // flowItemUid is already stored is rejected.
        sql.append("UNIQUE(flowItemUid));");
        database.execSQL(sql.toString());

        return true;
    }

    /**
     * Removes the row tied to the product's flowItemUid through the shared deleteWhere.
     */
    public synchronized void deleteByProduct(Product p) {
        String where = "flowItemUid=?";
        deleteWhere(where, new String[]{p.getFlowItemUid() + ""});
    }

    public synchronized void deleteWhere(String where, String[] whereArgs) {
        database.delete(tableName, where, whereArgs);
    }

    /**
     * Fetches only the id column and returns the cursor's row count. Returns 0 when the query
     * gives no cursor.
     */
    public int countFlows() {
        String[] cols = new String[]{"id"};
        Cursor cursor = database.query(tableName, cols, null, null, null, null, null);
        int result = 0;
        if (cursor != null) {
            result = cursor.getCount();
            cursor.close();
        }
        return result;
    }

    public synchronized void insertFlow(Product product) {
        ContentValues cv = new ContentValues();
        SdkProduct sdkProduct = product.getSdkProduct();
        cv.put("productUid", sdkProduct.getUid());
        SdkSupplier sdkSupplier = sdkProduct.getSdkSupplier();
        // The supplier is optional. Without one, no supplierUid is put, so the column stays NULL
        // for that row.
        if (sdkSupplier != null) {
            cv.put("supplierUid", sdkSupplier.getUid());
        }
        // Quantity and buy price are stored as the strings NumberUtil2 formats them to, and
        // readFlow parses them back.
        cv.put("qty", NumberUtil2.formatQty(product.getQty()));
        cv.put("buyPrice", NumberUtil2.formatAmount(sdkProduct.getBuyPrice()));
        cv.put("flowItemUid", product.getFlowItemUid());
        cv.put("productUnitName", product.getProductUnitName());
        cv.put("productUnitUid", product.getProductUnitUid());
        cv.put("flowHistories", JsonUtil.getGson().toJson(product.getFlowInHistories()));
        String nullColumnHack = null;
        database.insert(tableName, nullColumnHack, cv);
    }

    /**
     * Inserts rows one at a time. Each call locks separately, and there is no surrounding
     * transaction, so rows written before a later failure stay in the table.
     */
    public void insertFlows(List<Product> products) {
        int len = products.size();
        for (int i = 0; i < len; i++) {
            insertFlow(products.get(i));
        }
    }

    public List<SdkProductFlow> queryFlowsWithLimit(String searchKeywords, String[] values, long limit, long startIndex) {
        List<SdkProductFlow> result = new LinkedList<>();
        Cursor cursor;
        // The limit string "startIndex,limit" is SQLite's offset,count form. For example,
        // startIndex 20 with limit 10 returns the 21st to 30th rows. There is no ORDER BY, so row
        // order is whatever SQLite yields.
        cursor = database.query(tableName, null, searchKeywords, values, null, null, null, startIndex + "," + limit);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    SdkProductFlow p = readFlow(cursor);
                    result.add(p);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return result;
    }

    public List<SdkProductFlow> queryFlows(String searchKeywords, String[] values) {
        // Starts at offset 0 with a cap of 100000 rows.
        return queryFlowsWithLimit(searchKeywords, values, 100000, 0);
    }
}
