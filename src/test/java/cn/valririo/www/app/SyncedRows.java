package cn.valririo.www.app;

import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.db.DatabaseHelper;
import cn.leapad.valririo.sync.SyncService;
import cn.leapad.valririo.sync.query.Field;
import cn.leapad.valririo.sync.query.SelectResult;

/**
 * Stores rows as the sync stores them (SyncService.persistSelectResult, into the entity's table), so that the
 * program's start (TestSession.signIn) loads them; each row gives the values of its fields that are columns there.
 */
public final class SyncedRows {

    private SyncedRows() {
    }

    public static void store(String entityName, Object... rows) {
        String table = SyncService.tableName(entityName);
        List<String> columns;
        try (Cursor cursor = DatabaseHelper.getDatabase().rawQuery("SELECT * FROM " + table + " LIMIT 0", null)) {
            columns = Arrays.asList(cursor.getColumnNames());
        }
        for (Object row : rows) {
            List<Field> fields = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            for (Map.Entry<String, JsonElement> entry : new Gson().toJsonTree(row).getAsJsonObject().entrySet()) {
                if (!columns.contains(entry.getKey()) || !entry.getValue().isJsonPrimitive()) {
                    continue;
                }
                JsonPrimitive value = entry.getValue().getAsJsonPrimitive();
                Field field = new Field();
                field.setName(entry.getKey());
                fields.add(field);
                values.add(value.isBoolean() ? (Object) value.getAsBoolean() : value.isNumber() ? value.getAsBigDecimal() : value.getAsString());
            }
            SelectResult.RowResult rowResult = new SelectResult.RowResult();
            rowResult.setValues(values.toArray());
            SelectResult result = new SelectResult();
            result.setFields(fields);
            result.setRowResults(new ArrayList<>(Arrays.asList(rowResult)));
            SyncService.persistSelectResult(entityName, result);
        }
    }

    /** Empties the entity's table (in @After: the rows outlive the test). */
    public static void clear(String entityName) {
        DatabaseHelper.getDatabase().delete(SyncService.tableName(entityName), null, null);
    }
}
