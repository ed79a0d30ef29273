/*
 * Owns the labelPrintingTemplate table: createTable makes it, query maps its rows to
 * SdkLabelPrintingTemplate objects, and update writes one template back by uid. A single instance
 * holds the database handle from DatabaseHelper, taken when it is built and taken again on each
 * createTable call.
 */
package app.db;

import android.content.ContentValues;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

import cn.valririo.www.vo.SdkLabelPrintingTemplate;

/**
 * Label printing templates by labelType (0 product label, 1 receipt label, 2 price label, 3 and 4
 * package labels, 5 remote package, 6 weighing), one row per template uid.
 */
public class LabelTemplateDao {
    private static LabelTemplateDao instance = null;

    /**
     * Taken when the instance is built; createTable replaces it, so later query and update calls
     * use the handle current at table creation.
     */
    private SQLiteDatabase database = DatabaseHelper.getDatabase();

    private LabelTemplateDao() {
    }

    public static LabelTemplateDao getInstance() {
        if (instance == null) {
            instance = new LabelTemplateDao();
        }
        return instance;
    }

    /**
     * IF NOT EXISTS makes repeated calls harmless. The method returns true whenever execSQL does
     * not throw.
     */
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS labelPrintingTemplate ("
                + "uid INTEGER PRIMARY KEY,"
                + "title TEXT,"
                + "isDefault INTEGER DEFAULT 0,"
                + "specTypeValue TEXT,"
                + "specType INTEGER,"
                + "templateJson TEXT,"
                + "template TEXT,"
                + "labelType INTEGER"
                + ");");
        return true;
    }

    /** The built-in package templates (uids 1000001 to 1000009) are laid out turned and need turning upright to show. */
    public static boolean needsConversion(long uid) {
        // Both ends are inclusive: 1000001 and 1000009 give true, while 1000000 and 1000010 give
        // false.
        return uid >= 1000001 && uid <= 1000009;
    }

    /** Templates matching the where clause, the default ones first. */
    public ArrayList<SdkLabelPrintingTemplate> query(String where, String[] args) {
        // Callers get an empty list, never null, when nothing matches or the cursor is null.
        ArrayList<SdkLabelPrintingTemplate> templates = new ArrayList<>();
        // Null columns select every column. isDefault DESC puts 1 before 0, then uid ascending, so
        // uid 5 (0), uid 3 (1) and uid 2 (0) come out as 3, 2, 5.
        Cursor cursor = database.query("labelPrintingTemplate", null, where, args, null, null, "isDefault DESC, uid");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                SdkLabelPrintingTemplate template = new SdkLabelPrintingTemplate();
                template.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
                template.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                template.setIsDefault(cursor.getInt(cursor.getColumnIndex("isDefault")));
                template.setSpecTypeValue(cursor.getString(cursor.getColumnIndex("specTypeValue")));
                template.setSpecType(cursor.getInt(cursor.getColumnIndex("specType")));
                template.setTemplateJson(cursor.getString(cursor.getColumnIndex("templateJson")));
                template.setTemplate(cursor.getString(cursor.getColumnIndex("template")));
                template.setLabelType(cursor.getInt(cursor.getColumnIndex("labelType")));
                templates.add(template);
            }
            cursor.close();
        }
        return templates;
    }

    /** Writes the template's row (its default flag, title and body) by uid. */
    public int update(SdkLabelPrintingTemplate template) {
        // The uid only selects the row and is not written. The result is the count of rows
        // changed: 0 when no row has that uid, because nothing is inserted.
        ContentValues values = new ContentValues();
        values.put("title", template.getTitle());
        values.put("isDefault", template.getIsDefault());
        values.put("specTypeValue", template.getSpecTypeValue());
        values.put("specType", template.getSpecType());
        values.put("templateJson", template.getTemplateJson());
        values.put("template", template.getTemplate());
        values.put("labelType", template.getLabelType());
        return database.update("labelPrintingTemplate", values, "uid=?", new String[]{String.valueOf(template.getUid())});
    }
}
