package app.db;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.tencent.wcdb.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A table whose columns carry the names of the row class's fields: objects are written and read
 * through gson (nested objects and lists as JSON text), so rows that the sync layer wrote column by
 * column read back the same way. A "data TEXT" column keeps the whole object as JSON. Every table
 * has its own "id" primary key.
 */
public abstract class RowTable<T> extends BaseTable {

    protected static final Gson GSON = new Gson();

    private final Class<T> type;

    private final String[] columnDefs;

    private final Set<String> booleanFields = new HashSet<>();
    private final Set<String> stringFields = new HashSet<>();

    /** Fields kept out of the "data" column (stored elsewhere, or not readable back). */
    protected final Set<String> skippedFields = new HashSet<>();

    /** columnDefs: one "name TYPE" each, e.g. "uid BIGINT(19)". */
    protected RowTable(String tableName, Class<T> type, String... columnDefs) {
        this.tableName = tableName;
        this.type = type;
        this.columnDefs = columnDefs;
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getType() == boolean.class || field.getType() == Boolean.class) {
                    booleanFields.add(field.getName());
                } else if (field.getType() == String.class) {
                    stringFields.add(field.getName());
                }
            }
        }
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        db = database;
        database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT," + String.join(",", columnDefs) + ");");
        return true;
    }

    /** The row's fields that have a column, booleans as 1/0, objects and lists as JSON. */
    protected ContentValues toValues(T row) {
        ContentValues values = new ContentValues();
        JsonObject tree = GSON.toJsonTree(row).getAsJsonObject();
        for (String field : skippedFields) {
            tree.remove(field);
        }
        for (String def : columnDefs) {
            String column = def.trim().split("\\s+")[0];
            JsonElement value = column.equals("data") ? tree : tree.get(column);
            if (value == null || value.isJsonNull()) {
                continue;
            }
            if (!value.isJsonPrimitive()) {
                values.put(column, value.toString());
            } else if (value.getAsJsonPrimitive().isBoolean()) {
                values.put(column, value.getAsBoolean() ? 1 : 0);
            } else {
                values.put(column, value.getAsString());
            }
        }
        return values;
    }

    protected T fromCursor(Cursor cursor) {
        JsonObject tree = new JsonObject();
        JsonObject data = null;
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String value = cursor.getString(i);
            if (value == null) {
                continue;
            }
            String column = cursor.getColumnName(i);
            if (column.equals("data")) {
                data = JsonParser.parseString(value).getAsJsonObject();
            } else if (booleanFields.contains(column)) {
                tree.addProperty(column, value.equals("1") || value.equalsIgnoreCase("true"));
            } else if (!stringFields.contains(column) && (value.startsWith("{") || value.startsWith("["))) {
                tree.add(column, JsonParser.parseString(value));
            } else {
                tree.add(column, new JsonPrimitive(value));
            }
        }
        if (data != null) {
            // Columns win over the stored copy: SQL updates change only the columns.
            for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
                if (!tree.has(entry.getKey())) {
                    tree.add(entry.getKey(), entry.getValue());
                }
            }
        }
        return GSON.fromJson(tree, type);
    }

    public long insert(T row) {
        return database.insert(tableName, null, toValues(row));
    }

    /** Inserts the row with extra column values (e.g. the owning ticket's sn). */
    protected long insert(T row, ContentValues extra) {
        ContentValues values = toValues(row);
        for (Map.Entry<String, Object> entry : extra.valueSet()) {
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return database.insert(tableName, null, values);
    }

    protected int update(T row, String where, String[] args) {
        return database.update(tableName, toValues(row), where, args);
    }

    /** Rewrites the stored rows whose key column holds the row's own key value. */
    protected int updateByKey(T row, String key) {
        ContentValues values = toValues(row);
        return database.update(tableName, values, key + "=?", new String[]{values.getAsString(key)});
    }

    /** Rewrites the row with the same key value, or adds it when there is none. */
    protected long saveByKey(T row, String key) {
        ContentValues values = toValues(row);
        String[] args = {values.getAsString(key)};
        if (database.update(tableName, values, key + "=?", args) > 0) {
            return 0;
        }
        return database.insert(tableName, null, values);
    }

    public ArrayList<T> query(String where, String[] args) {
        return query(where, args, "id", null);
    }

    protected ArrayList<T> query(String where, String[] args, String orderBy, String limit) {
        return rows(database.query(tableName, null, where, args, null, null, orderBy, limit));
    }

    /** The rows the cursor reads; closes it. */
    protected ArrayList<T> rows(Cursor cursor) {
        ArrayList<T> rows = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                rows.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    protected T first(String where, String[] args) {
        ArrayList<T> rows = query(where, args, "id", "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    public int delete(String where, String[] args) {
        return database.delete(tableName, where, args);
    }

    public long count(String where, String[] args) {
        return DatabaseHelper.count(tableName, where, args);
    }
}
