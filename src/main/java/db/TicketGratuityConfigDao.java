/*
 * Reports whether tipping is on: true while the ticketGratuityConfig table has a row with enabled
 * set to 1.
 */
package db;

import app.db.BaseTable;
import app.db.DatabaseHelper;

/** The store's tip setting: receipts suggest tips while an enabled row exists. */
public class TicketGratuityConfigDao extends BaseTable {

    public static final TicketGratuityConfigDao INSTANCE = new TicketGratuityConfigDao();

    private TicketGratuityConfigDao() {
        tableName = "ticketGratuityConfig";
    }

    @Override
    public boolean createTable() {
        // Both inherited database fields point at the same database before the table is made.
        database = DatabaseHelper.getDatabase();
        db = database;
        database.execSQL("CREATE TABLE IF NOT EXISTS ticketGratuityConfig (id INTEGER PRIMARY KEY AUTOINCREMENT,enabled INT);");
        return true;
    }

    public boolean isEnabled() {
        // The string "1" matches a stored integer 1 because the column has integer affinity.
        return exists("enabled=?", new String[]{"1"});
    }
}
