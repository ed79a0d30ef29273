/*
 * Reads the printOption table's name/value pairs, split by the extra flag into ordinary (0) and
 * extra (1) sets. getInstance returns one shared object. createTable sets the database field that
 * load reads, so it must run before any load.
 */
package dao;

import com.tencent.wcdb.Cursor;

import java.util.LinkedHashMap;
import java.util.Map;

import app.db.BaseTable;
import app.db.DatabaseHelper;

/** The print options kept on this till (table printOption): name/value pairs, the extra ones flagged apart. */
public class PrintOptionDao extends BaseTable {

    private static PrintOptionDao instance;

    private PrintOptionDao() {
        tableName = "printOption";
    }

    public static synchronized PrintOptionDao getInstance() {
        if (instance == null) {
            instance = new PrintOptionDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // IF NOT EXISTS lets this run on every start; extra defaults to 0, so rows inserted
        // without it count as ordinary options.
        database.execSQL("CREATE TABLE IF NOT EXISTS printOption (id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,value TEXT,extra INTEGER DEFAULT 0);");
        return true;
    }

    public Map<String, String> loadOptions() {
        return load("0");
    }

    public Map<String, String> loadExtraOptions() {
        return load("1");
    }

    private Map<String, String> load(String extra) {
        Map<String, String> options = new LinkedHashMap<>();
        // Rows come back ordered by id and the LinkedHashMap keeps that order; a repeated name
        // keeps its first position but takes the later value.
        Cursor cursor = database.query(tableName, new String[]{"name", "value"}, "extra=?", new String[]{extra}, null, null, "id", null);
        try {
            while (cursor.moveToNext()) {
                options.put(cursor.getString(0), cursor.getString(1));
            }
        } finally {
            // Closing in finally releases the cursor even when a read throws.
            cursor.close();
        }
        return options;
    }
}
