/*
 * Keeps the fixed payment methods in a table with one row per code and reads them back as
 * SdkCustomerPayMethod objects sorted by orderNum. createTable creates the base columns and then
 * lets CustomPayMethodTable.addKindColumns add its kind columns. queryPayMethods reads those kind
 * columns again through CustomPayMethodTable.readKind. Fixed columns are read by position, and the
 * useBuy flags are read by column name.
 */
package app.db;

import cn.valririo.www.util.CursorUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.SdkCustomerPayMethod;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 付款表
 */
public class UserFixedPayMethodTable {
    private static UserFixedPayMethodTable instance;
    private SQLiteDatabase database;

    private UserFixedPayMethodTable() {
        database = DatabaseHelper.getDatabase();
    }

    /**
     * Creates the instance on first call and returns the same object afterwards.
     */
    public static UserFixedPayMethodTable getInstance() {
        if (instance == null) {
            instance = new UserFixedPayMethodTable();
        }

        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // UNIQUE(code) allows one row per payment code. orderNum defaults to 100 and
        // useForRecharge to 0 when not given.
        String sql = "CREATE TABLE IF NOT EXISTS userFixedPayMethod (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INT(19)," +
                "uid INT(19)," +
                "code INTEGER NOT NULL," +
                "name TEXT NOT NULL," +
                "showInClient INTEGER, " +
                "useForRecharge INT DEFAULT '0'," +
                "surcharge DECIMAL(10,5)," +
                "orderNum INTEGER DEFAULT '100'," +
                "enable INTEGER," +
                "datetime TEXT," +
                "useBuyGiftpackage INTEGER," +
                "useBuyNewPassproduct INTEGER DEFAULT NULL," +
                "useBuyShoppingcard INTEGER DEFAULT NULL," +
                "useBuyPrepaidcard INTEGER DEFAULT NULL," +
                "useBuyPrivilegecard INTEGER DEFAULT NULL," +
                "UNIQUE(code)" +
                ");";

        database.execSQL(sql);
        // Runs after CREATE TABLE so the table exists when CustomPayMethodTable adds its columns
        // to it.
        CustomPayMethodTable.addKindColumns("userFixedPayMethod");

        return true;
    }

    /**
     * Groups by code and sorts by orderNum ascending. Since code is unique, the grouping returns
     * each matching row once.
     */
    public ArrayList<SdkCustomerPayMethod> queryPayMethods(String selection,
                                                           String[] selectionArgs) {
        ArrayList<SdkCustomerPayMethod> payMethods = new ArrayList<>();

        String table = "userFixedPayMethod";
        String[] columns = null;
        String groupBy = "code";
        String orderBy = "orderNum ASC";
        Cursor cursor = database.query(table, columns, selection,
                selectionArgs, groupBy, null,
                orderBy);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // Positions 1 to 10 follow the column order of the CREATE TABLE statement, so
                    // inserting a column before datetime would shift every read.
                    int id = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    int code = cursor.getInt(3);
                    String name = cursor.getString(4);
                    int showInClient = cursor.getInt(5);
                    int useForRecharge = cursor.getInt(6);
                    BigDecimal surcharge = NumberUtil2.toBigDecimal(cursor.getString(7));
                    int orderNum = cursor.getInt(8);
                    int enable = cursor.getInt(9);
                    String datetime = cursor.getString(10);
                    // These optional flags are looked up by column name through CursorUtil into
                    // Integer values, so their position does not matter.
                    Integer useBuyGiftpackage = CursorUtil.getInteger(cursor, "useBuyGiftpackage");
                    Integer useBuyNewPassproduct = CursorUtil.getInteger(cursor, "useBuyNewPassproduct");
                    Integer useBuyShoppingcard = CursorUtil.getInteger(cursor, "useBuyShoppingcard");
                    Integer useBuyPrepaidcard = CursorUtil.getInteger(cursor, "useBuyPrepaidcard");
                    Integer useBuyPrivilegecard = CursorUtil.getInteger(cursor, "useBuyPrivilegecard");

                    SdkCustomerPayMethod sdkCustomerPayMethod = new SdkCustomerPayMethod();
                    sdkCustomerPayMethod.setUid(uid);
                    sdkCustomerPayMethod.setCode(code);
                    sdkCustomerPayMethod.setName(name);
                    sdkCustomerPayMethod.setEnable(enable);
                    sdkCustomerPayMethod.setDatetime(datetime);
                    // The display name is also used as the API name.
                    sdkCustomerPayMethod.setApiName(name);
                    sdkCustomerPayMethod.setUseForRecharge(useForRecharge);
                    sdkCustomerPayMethod.setSurcharge(surcharge);
                    sdkCustomerPayMethod.setShowInClient(showInClient);
                    sdkCustomerPayMethod.setOrderNum(orderNum);
                    sdkCustomerPayMethod.setUseBuyGiftpackage(useBuyGiftpackage);
                    sdkCustomerPayMethod.setUseBuyNewPassproduct(useBuyNewPassproduct);
                    sdkCustomerPayMethod.setUseBuyShoppingcard(useBuyShoppingcard);
                    sdkCustomerPayMethod.setUseBuyPrepaidcard(useBuyPrepaidcard);
                    sdkCustomerPayMethod.setUseBuyPrivilegecard(useBuyPrivilegecard);
                    // Fills in the fields for the columns added by
                    // CustomPayMethodTable.addKindColumns in createTable.
                    CustomPayMethodTable.readKind(cursor, sdkCustomerPayMethod);

                    payMethods.add(sdkCustomerPayMethod);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return payMethods;
    }
}
