/*
 * Holds the eight arguments of a table query so callers can set the table, columns and filter one
 * at a time and then run a single query. toString joins every field, with no separators, for
 * logging.
 */
package app.db;

import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.Arrays;

public class CursorQuery {
    private String table;
    private String[] columns;
    private String selection;
    private String[] selectionArgs;
    private String groupBy;
    private String having;
    private String orderBy;
    private String limit;

    @Override
    public String toString() {
        return "table:" + table + "columns:" + Arrays.toString(columns) + "selection:" + selection + "selectionArgs:" + Arrays.toString(selectionArgs) + "groupBy:" + groupBy + "having:" + having + "orderBy:" + orderBy + "limit:" + limit;
    }

    /**
     * Passes each field unchanged to the database query. Any field still null is left out of the
     * statement, and nothing in this class assigns groupBy, having, orderBy or limit.
     */
    public Cursor query(SQLiteDatabase database) {
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public void setColumns(String[] columns) {
        this.columns = columns;
    }

    public void setSelection(String selection) {
        this.selection = selection;
    }

    public void setSelectionArgs(String[] selectionArgs) {
        this.selectionArgs = selectionArgs;
    }

    public void setTableName(String table) {
        this.table = table;
    }
}
