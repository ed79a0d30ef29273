/*
 * Reads the learned list's AI sync commands, stored as JSON text rows in tableLearnedList. The
 * singleton creates the table on first use, and queryAll wraps each row's JSON in a
 * LearnedListManagement.
 */
package data;

import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

import app.db.DatabaseHelper;
import cn.valririo.www.mo.LearnedListManagement;

/** The AI sync commands of the learned list, kept as JSON in the order they were stored. */
public class LearnedListTable {
    private static final String TABLE = "tableLearnedList";
    private static LearnedListTable instance;

    private final SQLiteDatabase database;

    private LearnedListTable() {
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT);");
    }

    public synchronized static LearnedListTable getInstance() {
        if (instance == null) {
            instance = new LearnedListTable();
        }
        return instance;
    }

    public ArrayList<LearnedListManagement> queryAll() {
        ArrayList<LearnedListManagement> list = new ArrayList<>();
        // Ordering by the autoincrement id returns rows in insertion order; the finally block
        // closes the cursor even if reading throws.
        Cursor cursor = database.query(TABLE, new String[]{"json"}, null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                LearnedListManagement learn = new LearnedListManagement();
                // The JSON string is handed over as stored, without being parsed here.
                learn.setJson(cursor.getString(0));
                list.add(learn);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
