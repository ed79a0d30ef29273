/*
 * Appends AI scale study records to tableStudyLog. The singleton creates the table on first use,
 * and insert copies each field of a TelvaRixLog into one new row.
 */
package data;

import android.content.ContentValues;

import com.tencent.wcdb.database.SQLiteDatabase;

import app.db.DatabaseHelper;
import cn.valririo.www.mo.TelvaRixLog;

/** The log of pictures the AI scale was taught: barcode, picture, the engine's image id and time. */
public class StudyLogDao {
    private static final String TABLE = "tableStudyLog";
    private static StudyLogDao instance;

    private final SQLiteDatabase database;

    private StudyLogDao() {
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "barcode TEXT, pictureName TEXT, imageId TEXT, datetime TEXT);");
    }

    public synchronized static StudyLogDao getInstance() {
        if (instance == null) {
            instance = new StudyLogDao();
        }
        return instance;
    }

    /**
     * Calls are serialized on the instance; the result is the new row id from
     * SQLiteDatabase.insert, which is -1 when the insert fails.
     */
    public synchronized long insert(TelvaRixLog log) {
        ContentValues values = new ContentValues();
        values.put("barcode", log.getBarcode());
        values.put("pictureName", log.getPictureName());
        values.put("imageId", log.getImageId());
        values.put("datetime", log.getDatetime());
        return database.insert(TABLE, null, values);
    }
}
