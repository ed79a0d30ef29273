/*
 * Stores customer tag groups in the customerTagGroup table and reads them back as
 * SyncCustomerTagGroup objects sorted by orderIndex. createTable builds its statement from
 * tableName, which the private constructor sets, so the table is created through the singleton
 * from getInstance. The query takes a caller-supplied WHERE clause and arguments and maps each row
 * by column position.
 */
package app.db;

import android.database.Cursor;

import cn.leapad.valririo.sync.entity.SyncCustomerTagGroup;

import java.util.ArrayList;

import logging.AppLog;

/**
 * @Description: 客户标签分组
 */
public class CustomerTagGroupTable extends BaseTable {

    private static CustomerTagGroupTable instance;

    /**
     * 创建表
     */
    @Override
    public boolean createTable() {

        database = DatabaseHelper.getDatabase();
        // tableName is already "customerTagGroup" here, because the constructor sets it before the
        // instance is handed out.
        String createTable = "CREATE TABLE IF NOT EXISTS " + tableName + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER,"
                + "uid INTEGER,"
                + "name VARCHAR(32),"
                + "orderIndex SMALLINT(4) DEFAULT NULL,"
                + "groupType SMALLINT(4) DEFAULT NULL,"
                + "isRequired INTEGER DEFAULT NULL,"
                + "UNIQUE(uid)"
                + ");";
        database.execSQL(createTable);
        return true;
    }

    // 单例模式
    private CustomerTagGroupTable() {
        tableName = "customerTagGroup";
    }


    public static synchronized CustomerTagGroupTable getInstance() {
        if (instance == null) {
            instance = new CustomerTagGroupTable();
        }
        return instance;
    }

    public ArrayList<SyncCustomerTagGroup> queryCustomerTagGroups(String searchKeywords, String[] values) {
        ArrayList<SyncCustomerTagGroup> result = new ArrayList<>();
        AppLog.i("GGG database = " + database + ", tbname = " + tableName + ", searchKeywords = " + searchKeywords + ", values = " + values);

        // IFNULL sorts rows with no orderIndex after numbered ones. For example, indexes 3, NULL,
        // 1 come back as 1, 3, NULL. A stored index above 999999 would sort after the NULL rows.
        Cursor cursor = database.query(tableName, null, searchKeywords, values, null, null, "IFNULL(orderIndex, 999999) ASC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // Positions follow the CREATE TABLE column order, with id at 0 skipped. A null
                    // cursor gives an empty list, and the cursor is closed after reading.
                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    String name = cursor.getString(3);
                    short orderIndex = cursor.getShort(4);
                    short groupType = cursor.getShort(5);
                    short isRequired = cursor.getShort(6);

                    SyncCustomerTagGroup customerTagGroup = new SyncCustomerTagGroup();
                    customerTagGroup.setUserId(userId);
                    customerTagGroup.setUid(uid);
                    customerTagGroup.setName(name);
                    customerTagGroup.setOrderIndex(orderIndex);
                    customerTagGroup.setGroupType(groupType);
                    customerTagGroup.setIsRequired(isRequired);

                    result.add(customerTagGroup);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return result;
    }
}
