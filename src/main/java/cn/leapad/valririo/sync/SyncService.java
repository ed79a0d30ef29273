package cn.leapad.valririo.sync;

import android.content.ContentValues;

import java.util.List;

import app.db.DatabaseHelper;
import cn.leapad.valririo.sync.query.Field;
import cn.leapad.valririo.sync.query.SelectResult;

/** Writes the rows a sync step selected on the server into the local table of the entity. */
public class SyncService {
    private static final int CONFLICT_REPLACE = 5;

    /** SyncProductCommonAttribute goes to table productCommonAttribute; a row with the same key replaces the old one. */
    public static void persistSelectResult(String entityName, SelectResult result) {
        if (entityName == null || result == null || result.getFields() == null || result.getRowResults() == null) {
            return;
        }
        String table = tableName(entityName);
        List<Field> fields = result.getFields();
        for (SelectResult.RowResult row : result.getRowResults()) {
            Object[] values = row.getValues();
            if (values == null) {
                continue;
            }
            ContentValues cv = new ContentValues();
            for (int i = 0; i < fields.size() && i < values.length; i++) {
                String column = fields.get(i).getName();
                Object value = values[i];
                if (value == null) {
                    cv.putNull(column);
                } else if (value instanceof Number) {
                    // gson reads JSON numbers as Double: 12.0 is stored as 12
                    cv.put(column, new java.math.BigDecimal(value.toString()).stripTrailingZeros().toPlainString());
                } else if (value instanceof Boolean) {
                    cv.put(column, (Boolean) value ? 1 : 0);
                } else {
                    cv.put(column, value.toString());
                }
            }
            DatabaseHelper.getDatabase().insertWithOnConflict(table, null, cv, CONFLICT_REPLACE);
        }
    }

    public static String tableName(String entityName) {
        String name = entityName.startsWith("Sync") ? entityName.substring(4) : entityName;
        return name.isEmpty() ? name : Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }
}
