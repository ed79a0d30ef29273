/*
 * Keeps a local SQLite table of extra barcodes for products, where each row ties one barcode to a
 * product uid and is unique by its own uid. One shared instance creates the table and two indexes,
 * one for lookups by barcode and one for lookups by product uid. queryByWhere passes its filter
 * straight to the database query and hands the cursor to fromCursor, which maps each row to a
 * SyncProductExtBarcodes object and closes the cursor.
 */
package app.db;

import android.database.Cursor;

import cn.leapad.valririo.sync.entity.SyncProductExtBarcodes;

import java.util.ArrayList;

public class ProductExtBarcodeTable extends BaseTable {
    private static ProductExtBarcodeTable instance;

    /**
     * Builds the one shared instance on first use. The method is synchronized, so two threads
     * calling it at the same moment cannot create two instances.
     */
    public static synchronized ProductExtBarcodeTable getInstance() {
        if (instance == null) {
            instance = new ProductExtBarcodeTable();
        }
        return instance;
    }

    private ProductExtBarcodeTable() {
        tableName = "productextbarcodes";
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // UNIQUE(uid) makes SQLite reject a second row with the same uid rather than store it
        // twice. IF NOT EXISTS lets this run on every start without failing once the table exists.
        database.execSQL("CREATE TABLE IF NOT EXISTS productextbarcodes (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid INTEGER," +
                "userId INTEGER," +
                "productUid INTEGER," +
                "extBarcode TEXT," +
                "createdDatetime TEXT," +
                "UNIQUE(uid));");
        database.execSQL("CREATE INDEX IF NOT EXISTS `extBarcodeIdx` ON `productextbarcodes` (`extBarcode`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS `extBarcodeProductUidIdx` ON `productextbarcodes` (`productUid`);");

        return true;
    }

    /**
     * Column positions follow the CREATE TABLE order. Index 0 is the local id and is skipped, then
     * uid, userId, productUid, extBarcode and createdDatetime are read from 1 to 5. A null cursor
     * or a result with no rows gives an empty list, never null.
     */
    private ArrayList<SyncProductExtBarcodes> fromCursor(Cursor cursor) {
        ArrayList<SyncProductExtBarcodes> productExtBarcodes = new ArrayList<>();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    long uid = cursor.getLong(1);
                    int userId = cursor.getInt(2);
                    long productUid = cursor.getLong(3);
                    String extBarcode = cursor.getString(4);
                    String createdDatetime = cursor.getString(5);

                    SyncProductExtBarcodes syncProductExtBarcodes = new SyncProductExtBarcodes();
                    syncProductExtBarcodes.setUid(uid);
                    syncProductExtBarcodes.setUserId(userId);
                    syncProductExtBarcodes.setProductUid(productUid);
                    syncProductExtBarcodes.setExtBarcode(extBarcode);
                    syncProductExtBarcodes.setCreatedDatetime(createdDatetime);

                    productExtBarcodes.add(syncProductExtBarcodes);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return productExtBarcodes;
    }

    /**
     * where and strs are the selection and its ? arguments, for example "productUid=?" with
     * {"42"}. A null where returns every row.
     */
    public ArrayList<SyncProductExtBarcodes> queryByWhere(String where, String[] strs) {
        Cursor cursor = database.query(tableName, null, where, strs, null, null, null);
        return fromCursor(cursor);
    }
}
