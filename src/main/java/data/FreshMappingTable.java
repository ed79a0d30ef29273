/*
 * Stores AI scale mapping entries as JSON text rows in the freshMapping table of the shared
 * database. The singleton creates the table once, when first obtained. insert serializes each
 * mapping with the app's Gson, and queryJson hands back the raw JSON strings without parsing them.
 * clear empties the table.
 */
package data;

import com.tencent.wcdb.database.SQLiteDatabase;

import android.content.ContentValues;

import app.db.DatabaseHelper;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.ai.AiFreshMapping;

/** The AI scale's product mapping in the old format: one JSON row per mapping entry. */
public class FreshMappingTable {
    private static final String TABLE = "freshMapping";
    private static FreshMappingTable instance;

    private final SQLiteDatabase database;

    /**
     * The table is created here, so insert, queryJson and clear run against a table that exists
     * once getInstance has returned.
     */
    private FreshMappingTable() {
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT);");
    }

    public synchronized static FreshMappingTable getInstance() {
        if (instance == null) {
            instance = new FreshMappingTable();
        }
        return instance;
    }

    public void insert(AiFreshMapping mapping) {
        ContentValues values = new ContentValues();
        values.put("json", JsonUtil.gson().toJson(mapping));
        database.insert(TABLE, null, values);
    }

    /** The rows' JSON, in the order they were stored. */
    public java.util.List<String> queryJson() {
        java.util.List<String> rows = new java.util.ArrayList<>();
        // Ordering by the autoincrement id gives insertion order, and try-with-resources closes
        // the cursor even if reading throws.
        try (com.tencent.wcdb.Cursor cursor = database.query(TABLE, new String[]{"json"}, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0));
            }
        }
        return rows;
    }

    public void clear() {
        database.delete(TABLE, null, null);
    }
}
