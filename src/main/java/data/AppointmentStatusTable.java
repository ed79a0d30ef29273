/*
 * Records finished appointments by uid: complete writes a row with status 1, and remove deletes
 * it. The table is created on the first call to getInstance, so callers go through getInstance
 * before using an instance.
 */
package data;

import android.content.ContentValues;

import com.tencent.wcdb.database.SQLiteDatabase;

import app.db.DatabaseHelper;

/** Which appointments are finished here (table appointmentStatus, one row an appointment uid). */
public class AppointmentStatusTable {
    private static final String TABLE = "appointmentStatus";
    /** An appointment paid and completed. */
    public static final int COMPLETED = 1;

    private static AppointmentStatusTable instance;

    public static synchronized AppointmentStatusTable getInstance() {
        if (instance == null) {
            DatabaseHelper.getDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                    + " (appointmentUid BIGINT(19) PRIMARY KEY, status INT)");
            instance = new AppointmentStatusTable();
        }
        return instance;
    }

    public synchronized void complete(long appointmentUid) {
        ContentValues cv = new ContentValues();
        cv.put("appointmentUid", appointmentUid);
        cv.put("status", COMPLETED);
        // appointmentUid is the primary key, so CONFLICT_REPLACE makes completing the same uid
        // twice overwrite its one row instead of failing.
        db().insertWithOnConflict(TABLE, null, cv, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void remove(long appointmentUid) {
        // Deleting a uid that has no row removes nothing and raises no error.
        db().delete(TABLE, "appointmentUid=?", new String[]{String.valueOf(appointmentUid)});
    }

    private static SQLiteDatabase db() {
        return DatabaseHelper.getDatabase();
    }
}
