/*
 * Reads the cashier daily-summary settings from a local table. The private constructor runs
 * createTable, which makes the table and sets the database field, so the single instance from
 * getInstance has a database when query runs. query maps each row to a
 * SyncCashierdailysummaryconfig.
 */
package db;

import android.database.Cursor;

import app.db.DatabaseHelper;

import cn.leapad.valririo.sync.entity.SyncCashierdailysummaryconfig;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The cashier daily-summary settings synced from the server (business-date mode and its hours).
 */
public class TableCashierDailySummaryConfig {
    private static TableCashierDailySummaryConfig instance;

    private SQLiteDatabase database;

    private TableCashierDailySummaryConfig() {
        createTable();
    }

    public static synchronized TableCashierDailySummaryConfig getInstance() {
        if (instance == null) {
            instance = new TableCashierDailySummaryConfig();
        }
        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS cashierdailysummaryconfig (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "clientEnable INT(2) DEFAULT 0,"
                + "clientBusinessBeginTime CHAR(32),"
                + "clientBusinessEndTime CHAR(32));");
        return true;
    }

    public List<SyncCashierdailysummaryconfig> query(String selection, String[] selectionArgs) {
        List<SyncCashierdailysummaryconfig> list = new ArrayList<>();
        // With no projection the columns come in table order with id first, so indices 1 to 3 are
        // clientEnable, begin time and end time. Rows are ordered by id.
        Cursor cursor = database.query("cashierdailysummaryconfig", null, selection, selectionArgs,
                null, null, "id");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                SyncCashierdailysummaryconfig config = new SyncCashierdailysummaryconfig();
                // A NULL clientEnable is kept as null rather than whatever getInt returns for
                // NULL.
                config.setClientEnable(cursor.isNull(1) ? null : cursor.getInt(1));
                config.setClientBusinessBeginTime(cursor.getString(2));
                config.setClientBusinessEndTime(cursor.getString(3));
                list.add(config);
            }
            cursor.close();
        }
        return list;
    }
}
