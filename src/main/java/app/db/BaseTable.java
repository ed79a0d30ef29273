package app.db;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * Base of the table classes: the table's name, the database handle, and createTable() that DatabaseHelper runs at start.
 */
public abstract class BaseTable {

    protected String tableName;

    protected SQLiteDatabase database = DatabaseHelper.getDatabase();

    /** The same handle under the shorter name some tables use. */
    protected SQLiteDatabase db = database;

    public abstract boolean createTable();

    /** True when a row of this table matches the where clause. */
    public boolean exists(String where, String[] args) {
        return DatabaseHelper.count(tableName, where, args) > 0;
    }

    /** Deletes every row of this table. */
    public void clear() {
        database.delete(tableName, null, null);
    }
}
