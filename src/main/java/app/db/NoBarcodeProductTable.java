/*
 * Keeps an ordered list of product barcodes in noBarcodeProduct and reads it back joined with the
 * product table. Writes either replace the whole list, numbering showOrder from list positions, or
 * add, update and delete single entries by barcode. Both queries join on barcode, keep only
 * products with enable=1 and sort by showOrder, returning either the list entries or full products
 * built by ProductDao2.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkQuickCashProduct;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import logging.AppLog;

public class NoBarcodeProductTable extends BaseTable {

    /**
     * This field hides the inherited database field; the methods of this class use this one, set
     * in the constructor and again in createTable.
     */
    private SQLiteDatabase database;
    private static NoBarcodeProductTable instance = null;

    private NoBarcodeProductTable() {
        tableName = "noBarcodeProduct";
        database = DatabaseHelper.getDatabase();
    }

    public static synchronized NoBarcodeProductTable getInstance() {
        if (instance == null) {
            instance = new NoBarcodeProductTable();
        }
        return instance;
    }

    /**
     * 创建表
     */
    @Override
    public boolean createTable() {
        database =  DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "barcode TEXT," +
                "showOrder INTEGER," +
                "UNIQUE(" + "barcode" + ")" + ");");
        return true;
    }

    public synchronized void insertProducts(List<SdkProduct> products) {
        // showOrder is the list index, so list order becomes display order: three products get 0,
        // 1 and 2. A barcode already in the table breaks UNIQUE(barcode), insert returns -1, which
        // is logged, and the loop carries on.
        for (int i = 0; i < products.size(); i++) {
            SdkProduct product = products.get(i);
            ContentValues content = new ContentValues();
            content.put("barcode", product.getBarcode());
            content.put("showOrder", i);
            long rowId = database.insert(tableName, null, content);
            AppLog.i("lucky--->insert==" + rowId + " name=" + product.getName());
        }
    }

    public synchronized void replaceProducts(List<SdkProduct> products) {
        // A null where clause deletes every row and returns how many, so the list is rebuilt from
        // scratch and showOrder restarts at 0.
        int rows = database.delete(tableName, null, null);
        AppLog.i("numnumnum....." + rows);
        insertProducts(products);
    }

    public synchronized void insertProduct(SdkQuickCashProduct qcProduct) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("barcode", qcProduct.getBarcode());
        contentValues.put("showOrder", qcProduct.getOrder());
        database.insert(tableName, null, contentValues);
    }

    public synchronized void clear() {
        database.delete(tableName, null, null);
    }

    public synchronized void deleteProduct(SdkQuickCashProduct qcProduct) {
        database.delete(tableName, "barcode=?", new String[]{qcProduct.getBarcode() + ""});
    }

    public synchronized void updateProduct(SdkQuickCashProduct qcProduct) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("barcode", qcProduct.getBarcode());
        contentValues.put("showOrder", qcProduct.getOrder());
        // The barcode is both the match key and a written value, so this call can change only
        // showOrder.
        database.update(tableName, contentValues, "barcode=?", new String[]{qcProduct.getBarcode() + ""});
    }

    public ArrayList<SdkQuickCashProduct> queryQuickCashProducts(String where, String[] args) {
        ArrayList<SdkQuickCashProduct> result = new ArrayList<>();
        // The caller's where is joined to p.enable=1 with AND, e.g. "qcp.showOrder>?" becomes
        // "qcp.showOrder>? AND p.enable=1"; a where with OR needs its own parentheses because AND
        // binds first, and a column present in both tables, such as barcode, needs the qcp or p
        // alias.
        Cursor cursor = database.query(tableName + " qcp JOIN product p ON qcp.barcode=p.barcode", new String[]{"qcp.*"},
                TextUtils.isEmpty(where) ? "p.enable=1" : (where + " AND " + "p.enable=1"),
                args, null, null, "showOrder ASC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // With qcp.* the columns are id, barcode, showOrder, so positions 1 and 2 hold
                    // the barcode and the order.
                    String barcode = cursor.getString(1);
                    int showOrder = cursor.getInt(2);

                    SdkQuickCashProduct product = new SdkQuickCashProduct();
                    product.setBarcode(barcode);
                    product.setOrder(showOrder);

                    result.add(product);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return result;
    }

    public boolean isEmpty() {
        // The limit "1" fetches at most one id, and a null cursor is treated as an empty table.
        Cursor cursor = database.query("noBarcodeProduct", new String[]{"id"}, null, null, null, null, null, "1");
        if (cursor != null) {
            boolean result = cursor.getCount() == 0;
            cursor.close();
            return result;
        }
        return true;
    }

    public ArrayList<SdkProduct> queryProducts(String where, String[] args) {
        ArrayList<SdkProduct> result = new ArrayList<>();
        Cursor cursor = database.query(tableName + " qcp JOIN product p ON qcp.barcode=p.barcode", new String[]{"p.*"},
                TextUtils.isEmpty(where) ? "p.enable=1" : (where + " AND " + "p.enable=1"),
                args, null, null, "showOrder ASC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {

                    result.add(ProductDao2.getInstance().readSdkProduct(cursor, false));
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return result;
    }
}
