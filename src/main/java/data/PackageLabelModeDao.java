/*
 * Loads package label templates stored as JSON in packageLabelMode, keyed by labelIndex. The
 * singleton creates the table on first use. query applies the caller's where clause, parses each
 * row with the app's Gson, and stamps the row's labelIndex onto the template.
 */
package data;

import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

import app.db.DatabaseHelper;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.PackageLabelMode;

/** The local package label templates, kept as JSON by their index. */
public class PackageLabelModeDao {
    private static final String TABLE = "packageLabelMode";
    private static PackageLabelModeDao instance;

    private final SQLiteDatabase database;

    private PackageLabelModeDao() {
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (labelIndex INTEGER PRIMARY KEY, json TEXT);");
    }

    public synchronized static PackageLabelModeDao getInstance() {
        if (instance == null) {
            instance = new PackageLabelModeDao();
        }
        return instance;
    }

    /** The templates matching the where clause, by index; a row whose JSON does not parse is skipped. */
    public ArrayList<PackageLabelMode> query(String where, String[] args) {
        ArrayList<PackageLabelMode> list = new ArrayList<>();
        // Null where and args select every row; results are sorted by labelIndex.
        Cursor cursor = database.query(TABLE, new String[]{"labelIndex", "json"}, where, args, null, null, "labelIndex");
        try {
            while (cursor.moveToNext()) {
                try {
                    PackageLabelMode mode = JsonUtil.gson().fromJson(cursor.getString(1), PackageLabelMode.class);
                    // Gson returns null for a null or empty JSON string, so such rows are skipped
                    // without a log entry.
                    if (mode != null) {
                        // The index is taken from the key column, so it overrides any index the
                        // stored JSON may carry.
                        mode.setIndex(cursor.getInt(0));
                        list.add(mode);
                    }
                } catch (com.google.gson.JsonParseException e) {
                    logging.AppLog.i("package label template " + cursor.getInt(0) + " unreadable: " + e.getMessage());
                }
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
