/*
 * Manages the producttaggroup table on a WCDB database handle and reads tag data through it.
 * getMaxPriceLimit joins producttagmapping, producttag and producttaggroup to turn a product's tag
 * under the group named in its query into a price cap. queryProductTagGroups maps group rows to
 * SdkProductTagGroup objects. The handle is taken when the singleton is built and taken again in
 * createTable.
 */
package app.db;

import logging.AppLog;
import cn.valririo.www.vo.SdkProductTagGroup;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ProductTagGroupDao {
    private SQLiteDatabase db;

    private ProductTagGroupDao() {
        db = DatabaseHelper.getDatabase();
    }

    private static ProductTagGroupDao instance;

    public static synchronized ProductTagGroupDao getInstance() {
        if (instance == null) {
            instance = new ProductTagGroupDao();
        }
        return instance;
    }

    /**
     * UNIQUE(uid) allows one group row per uid; IF NOT EXISTS leaves an existing table unchanged.
     */
    public boolean createTable() {
        db = DatabaseHelper.getDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS producttaggroup ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER,"
                + "uid INTEGER,"
                + "name VARCHAR(32),"
                + "groupType INTEGER,"
                + "orderIndex INTEGER,"
                + "UNIQUE(uid)"
                + ");");
        return true;
    }

    /**
     * Returns the first tag name, in the order the query yields rows, that parses as a decimal; if
     * none does or the product has no such tag, the result is Integer.MAX_VALUE (2147483647). With
     * tags "n/a" then "99.5", the first parse fails, the cursor moves on, and 99.5 is returned.
     */
    public BigDecimal getMaxPriceLimit(long productUid) {
        BigDecimal maxPrice = BigDecimal.valueOf(Integer.MAX_VALUE);
        String sql = "select pt.name, ptg.name from producttagmapping ptm inner join producttag pt on ptm.productTagUid=pt.uid inner join producttaggroup ptg on pt.groupUid=ptg.uid" +
                " where ptm.productUid=" + productUid + " and ptg.name='最高价格限制'";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String productTagName;
                String groupName;
                while (!cursor.isAfterLast()) {
                    productTagName = cursor.getString(0);
                    groupName = cursor.getString(1);
                    AppLog.logKeyValue( "product tag name===", productTagName);
                    AppLog.logKeyValue("product tag groupName===", groupName);
                    try {
                        maxPrice = new BigDecimal(productTagName);
                        // break stops at the first number; only a failed parse advances the
                        // cursor.
                        break;
                    } catch (Exception e) {
                        maxPrice = BigDecimal.valueOf(Integer.MAX_VALUE);
                        cursor.moveToNext();
                    }
                }
            }
            cursor.close();
        }

        return maxPrice;
    }

    /**
     * Column 0 (id) is skipped; the rest are read by position in createTable's order. No match
     * gives an empty list.
     */
    public ArrayList<SdkProductTagGroup> queryProductTagGroups(String selection, String[] selectionArgs) {
        ArrayList<SdkProductTagGroup> groups = new ArrayList<>();
        SdkProductTagGroup group;
        Cursor cursor = db.query("producttaggroup", null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    String name = cursor.getString(3);
                    int groupType = cursor.getInt(4);
                    int orderIndex = cursor.getInt(5);

                    group = new SdkProductTagGroup();
                    group.setUserId(userId);
                    group.setUid(uid);
                    group.setName(name);
                    // Narrowed to short, so stored values past 32767 wrap, e.g. 40000 becomes
                    // -25536.
                    group.setGroupType((short) groupType);
                    group.setOrderIndex((short) orderIndex);
                    groups.add(group);

                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return groups;
    }
}
