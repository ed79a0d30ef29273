package app.db;

import android.content.ContentValues;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import cn.valririo.www.vo.LocalClientPrinter;

/**
 * The local IP of each client printer (clientPrinter keeps the server's printer rows), one row per printer uid and
 * print config type; saveConfig writes the default type 0.
 */
public class PrinterConfigTable {

    private static final String TABLE = "printerConfig";

    public static boolean createTable() {
        DatabaseHelper.getDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, uid BIGINT(19), printConfigType INTEGER, ip TEXT,"
                + " UNIQUE(uid, printConfigType));");
        return true;
    }

    /** The IP stored for this printer under exactly this config type, or null. */
    public static String findIp(long uid, int printConfigType) {
        return queryIp("uid=? AND printConfigType=?", new String[]{String.valueOf(uid), String.valueOf(printConfigType)});
    }

    /** The IP stored under this config type, else the one stored under any other type for the printer. */
    public static String findFallbackIp(long uid, int printConfigType) {
        String ip = findIp(uid, printConfigType);
        return ip != null ? ip : queryIp("uid=?", new String[]{String.valueOf(uid)});
    }

    public static void saveConfig(LocalClientPrinter localClientPrinter) {
        ContentValues values = new ContentValues();
        values.put("uid", localClientPrinter.getClientPrinter().getUid());
        values.put("printConfigType", 0);
        values.put("ip", localClientPrinter.getIp());
        DatabaseHelper.getDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static String queryIp(String selection, String[] args) {
        Cursor cursor = DatabaseHelper.getDatabase().query(TABLE, new String[]{"ip"}, selection, args, null, null, "printConfigType");
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
