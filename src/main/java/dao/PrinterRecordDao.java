/*
 * Keeps printer records through its row-table base, and printer status changes as JSON in a side
 * table created alongside it. One shared instance comes from getInstance.
 */
package dao;

import android.content.ContentValues;

import app.db.RowTable;
import cn.valririo.www.hardware.printer.oject.PrintStatusRecord;
import printrecord.PrinterRecord;

/** The print core's printer records (table printerRecord) and, beside them, its printer status changes (table printStatusRecord). */
public class PrinterRecordDao extends RowTable<PrinterRecord> {

    private static PrinterRecordDao instance;

    private PrinterRecordDao() {
        super("printerRecord", PrinterRecord.class, "data TEXT");
    }

    public static synchronized PrinterRecordDao getInstance() {
        if (instance == null) {
            instance = new PrinterRecordDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        // The base creates printerRecord first; the side table is then added so that saveStatus
        // has a table to write to.
        super.createTable();
        database.execSQL("CREATE TABLE IF NOT EXISTS printStatusRecord (id INTEGER PRIMARY KEY AUTOINCREMENT,data TEXT);");
        return true;
    }

    public long save(PrinterRecord record) {
        return insert(record);
    }

    public long saveStatus(PrintStatusRecord record) {
        ContentValues values = new ContentValues();
        // Each status record becomes one JSON string in a single data column, the same one-column
        // layout the printer records use.
        values.put("data", GSON.toJson(record));
        return database.insert("printStatusRecord", null, values);
    }
}
