/*
 * Keeps product color and size groups in productColorSizeGroup and reads them back as
 * SyncProductColorSizeGroup objects sorted by orderNumber. createTable builds the table, and
 * queryGroups runs any where clause against it, mapping each column by position. The instance is
 * created on the first getInstance call, and createTable refreshes its database handle from
 * DatabaseHelper.
 */
package app.db;

import cn.leapad.valririo.sync.entity.SyncProductColorSizeGroup;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class ProductColorSizeGroupDao {
    private static ProductColorSizeGroupDao instance = null;

    private SQLiteDatabase database = DatabaseHelper.getDatabase();

    private ProductColorSizeGroupDao() {
    }

    public static ProductColorSizeGroupDao getInstance() {
        if (instance == null) {
            instance = new ProductColorSizeGroupDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // uid is itself the primary key, with no separate id column, so reads start at column 0.
        // type defaults to 1 when an insert leaves it out.
        final String sql = "CREATE TABLE IF NOT EXISTS productColorSizeGroup ("
                + "uid INTEGER PRIMARY KEY,"
                + "type INTEGER DEFAULT 1,"
                + "groupName TEXT,"
                + "pinyin TEXT,"
                + "orderNumber INTEGER"
                + ");";
        database.execSQL(sql);
        return true;
    }

    /**
     * Rows are sorted by orderNumber in ascending order, and rows with equal numbers have no fixed
     * order. Columns 0 to 4 are read in CREATE TABLE order, and an empty list means no match.
     */
    public ArrayList<SyncProductColorSizeGroup> queryGroups(String wh, String[] pa) {
        ArrayList<SyncProductColorSizeGroup> productColorSizeGroups = new ArrayList<>();

        Cursor cursor = database.query("productColorSizeGroup", null, wh, pa, null, null, "orderNumber");
        if (cursor != null) {

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    int i = 0;

                    long uid = cursor.getLong(i++);
                    int type = cursor.getInt(i++);
                    String groupName = cursor.getString(i++);
                    String pinyin = cursor.getString(i++);
                    int orderNumber = cursor.getInt(i++);

                    SyncProductColorSizeGroup group = new SyncProductColorSizeGroup();
                    group.setUid(uid);
                    group.setType(type);
                    group.setGroupName(groupName);
                    group.setPinyin(pinyin);
                    group.setOrderNumber(orderNumber);
                    productColorSizeGroups.add(group);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return productColorSizeGroups;
    }
}
