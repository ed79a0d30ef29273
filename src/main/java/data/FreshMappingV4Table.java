/*
 * Keeps the new-format AI scale mapping as one trimmed text line per row in freshMappingV4.
 * importMapping swaps the whole table for a file's contents inside one transaction and reports the
 * outcome through the callback. queryLines reads the lines back in id order, and clear empties the
 * table outside any transaction. The singleton creates the table on first use.
 */
package data;

import android.content.ContentValues;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import app.db.DatabaseHelper;
import callback.DataSyncCallback;

/** The AI scale's product mapping in the new format: the mapping file's lines, one row each. */
public class FreshMappingV4Table {
    private static final String TABLE = "freshMappingV4";
    private static FreshMappingV4Table instance;

    private final SQLiteDatabase database;

    private FreshMappingV4Table() {
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, line TEXT);");
    }

    public synchronized static FreshMappingV4Table getInstance() {
        if (instance == null) {
            instance = new FreshMappingV4Table();
        }
        return instance;
    }

    /** Replaces the mapping with the file's non-empty lines, in one transaction. */
    public void importMapping(File file, DataSyncCallback callback) {
        // The delete and all inserts share this transaction, so a read failure partway through
        // leaves the previous mapping in place rather than a half-replaced one.
        database.beginTransaction();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            database.delete(TABLE, null, null);
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank or whitespace-only lines are dropped and kept lines are stored trimmed,
                // e.g. "  A1  " is stored as "A1".
                if (!line.trim().isEmpty()) {
                    ContentValues values = new ContentValues();
                    values.put("line", line.trim());
                    database.insert(TABLE, null, values);
                }
            }
            database.setTransactionSuccessful();
        } catch (IOException e) {
            // Ending without setTransactionSuccessful rolls back the delete and any inserts
            // already made, before the error message goes to the callback; a missing file takes
            // this path too, since FileReader's exception is an IOException.
            database.endTransaction();
            callback.error(e.getMessage());
            return;
        }
        // Reached only after the whole file was read, so this commit makes the new lines visible
        // before success is reported.
        database.endTransaction();
        callback.success();
    }

    /** The mapping file's lines, in the order they were imported. */
    public java.util.List<String> queryLines() {
        java.util.List<String> lines = new java.util.ArrayList<>();
        try (com.tencent.wcdb.Cursor cursor = database.query(TABLE, new String[]{"line"}, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                lines.add(cursor.getString(0));
            }
        }
        return lines;
    }

    public void clear() {
        database.delete(TABLE, null, null);
    }
}
