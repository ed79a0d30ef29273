/*
 * Stores semi-finished product settings in the semifinishedproduct table and reads them back as
 * SdkSemiFinishedProduct objects. createTable defines the columns. querySemiFinishedProducts takes
 * a caller WHERE clause, maps each row by position, and turns the decimal quantity columns into
 * BigDecimal through NumberUtil2.toBigDecimal. The singleton gets the database from DatabaseHelper
 * when it is constructed, and createTable fetches it again.
 */
package app.db;

import android.database.Cursor;

import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.SdkSemiFinishedProduct;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SemiFinishedProductTable {

    private static SemiFinishedProductTable instance;
    private SQLiteDatabase database;

    /**
     * 创建表
     */
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        String createTable = "CREATE TABLE IF NOT EXISTS semifinishedproduct ( "
                + "id INTEGER PRIMARY KEY AUTOINCREMENT," + "userId INTEGER,uid INTEGER,semiFinishedProductUid INTEGER," +
                "hasFinishedProduct INTEGER,finishedProductUid INTEGER,finishedProductUnitUid INTEGER,finishedProductQuantity decimal(10,5),minProduceQuantity decimal(10,5)," +
                "shelfLife INTEGER,shelfLifeMinute INTEGER,expiredRemindTime INTEGER,bakeHour INT(10) DEFAULT 0," +
                "bakeMinute INT(10) DEFAULT 0," +
                "UNIQUE(uid));";
        database.execSQL(createTable);
        return true;
    }

    // 单例模式
    private SemiFinishedProductTable() {
        database = DatabaseHelper.getDatabase();
    }

    public static synchronized SemiFinishedProductTable getInstance() {
        if (instance == null) {
            instance = new SemiFinishedProductTable();
        }
        return instance;
    }

    /**
     * Reads all columns, mapping positions 1 to 13 in CREATE TABLE order with id at 0 skipped. A
     * null cursor gives an empty list, and the cursor is closed after reading.
     */
    public List<SdkSemiFinishedProduct> querySemiFinishedProducts(String searchKeywords, String[] values) {
        List<SdkSemiFinishedProduct> result = new ArrayList<>();
        Cursor cursor = database.query("semifinishedproduct", null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    long semiFinishedProductUid = cursor.getLong(3);
                    int hasFinishedProduct = cursor.getInt(4);
                    long finishedProductUid = cursor.getLong(5);
                    long finishedProductUnitUid = cursor.getLong(6);
                    // Quantities are fetched with getString and converted with
                    // NumberUtil2.toBigDecimal instead of a numeric cursor getter.
                    BigDecimal finishedProductQuantity = NumberUtil2.toBigDecimal(cursor.getString(7));
                    // Only minProduceQuantity is checked for NULL, and it stays null in that case;
                    // finishedProductQuantity's text goes to toBigDecimal as fetched.
                    BigDecimal minProduceQuantity = null;
                    if (!cursor.isNull(8)) {
                        minProduceQuantity = NumberUtil2.toBigDecimal(cursor.getString(8));
                    }
                    int shelfLife = cursor.getInt(9);
                    int shelfLifeMinute = cursor.getInt(10);
                    int expiredRemindTime = cursor.getInt(11);
                    // For rows inserted without bake times, these read the column default 0.
                    int bakeHour = cursor.getInt(12);
                    int bakeMinute = cursor.getInt(13);

                    SdkSemiFinishedProduct semiFinishedProduct = new SdkSemiFinishedProduct();
                    semiFinishedProduct.setUserId(userId);
                    semiFinishedProduct.setUid(uid);
                    semiFinishedProduct.setSemiFinishedProductUid(semiFinishedProductUid);
                    semiFinishedProduct.setHasFinishedProduct(hasFinishedProduct);
                    semiFinishedProduct.setFinishedProductUid(finishedProductUid);
                    semiFinishedProduct.setFinishedProductUnitUid(finishedProductUnitUid);
                    semiFinishedProduct.setFinishedProductQuantity(finishedProductQuantity);
                    semiFinishedProduct.setMinProduceQuantity(minProduceQuantity);
                    semiFinishedProduct.setShelfLife(shelfLife);
                    semiFinishedProduct.setShelfLifeMinute(shelfLifeMinute);
                    semiFinishedProduct.setExpiredRemindTime(expiredRemindTime);
                    semiFinishedProduct.setBakeHour(bakeHour);
                    semiFinishedProduct.setBakeMinute(bakeMinute);

                    result.add(semiFinishedProduct);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return result;
    }


}
