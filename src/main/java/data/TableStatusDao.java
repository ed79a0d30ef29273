/*
 * Stores the categories picked for the self-weighing screen in aiQuickCashCategory, each with a
 * uid, a name and a display order. The singleton creates the table on first use. deleteAll and
 * insert each run without a transaction of their own. searchDatas maps matching rows back into
 * AiQuickCashCategory objects.
 */
package data;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.db.DatabaseHelper;
import cn.valririo.www.mo.AiQuickCashCategory;

/** The categories chosen for the self-weighing screen, with the order they are shown in. */
public class TableStatusDao {
    private static final String TABLE = "aiQuickCashCategory";
    private static TableStatusDao instance;

    private final SQLiteDatabase database;

    private TableStatusDao() {
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, name TEXT, categoryOrder INTEGER);");
    }

    public synchronized static TableStatusDao getInstance() {
        if (instance == null) {
            instance = new TableStatusDao();
        }
        return instance;
    }

    /**
     * Removes every row in one statement; the autoincrement ids of later inserts keep growing, so
     * they still sort after the removed rows.
     */
    public void deleteAll() {
        database.delete(TABLE, null, null);
    }

    public void insert(AiQuickCashCategory category) {
        ContentValues values = new ContentValues();
        values.put("uid", category.getUid());
        values.put("name", category.getName());
        values.put("categoryOrder", category.getCategoryOrder());
        database.insert(TABLE, null, values);
    }

    /** The rows matching where (all rows when null), in the order they were stored. */
    public List<AiQuickCashCategory> searchDatas(String where, String[] args) {
        List<AiQuickCashCategory> list = new ArrayList<>();
        // Rows are ordered by id, which is insertion order, not by categoryOrder; a caller that
        // needs display order has to sort on that value.
        Cursor cursor = database.query(TABLE, new String[]{"uid", "name", "categoryOrder"}, where, args, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                AiQuickCashCategory category = new AiQuickCashCategory();
                // The uid column is read as a long, matching its INTEGER storage.
                category.setUid(cursor.getLong(0));
                category.setName(cursor.getString(1));
                category.setCategoryOrder(cursor.getInt(2));
                list.add(category);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
