package app.db;

import android.content.ContentValues;
import android.util.Base64;

import com.pospalface.bean.FeatureWithFaceID;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.vo.face.CustomerFaceOfflineInfo;

/** The members' face features fetched for offline recognition (table CustomerFace), one row a member. */
public final class CustomerFaceDao {
    private static final String TABLE = "CustomerFace";

    private CustomerFaceDao() {
    }

    private static SQLiteDatabase db() {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (customerUid TEXT PRIMARY KEY, feature TEXT, updateTime TEXT)");
        return db;
    }

    /** Keeps the member's face, replacing the one kept before. */
    public static void save(CustomerFaceOfflineInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("customerUid", info.getCustomerUid());
        cv.put("feature", info.getFeature());
        cv.put("updateTime", info.getUpdateTime());
        db().insertWithOnConflict(TABLE, null, cv, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The kept faces that have a feature, as the face library takes them (id = customerUid). */
    public static List<FeatureWithFaceID> query(String where, String[] args) {
        List<FeatureWithFaceID> faces = new ArrayList<>();
        try (Cursor cursor = db().query(TABLE, null, where, args, null, null, null)) {
            while (cursor.moveToNext()) {
                String feature = cursor.getString(cursor.getColumnIndex("feature"));
                if (feature == null || feature.isEmpty()) {
                    continue;
                }
                FeatureWithFaceID face = new FeatureWithFaceID();
                face.faceID = cursor.getString(cursor.getColumnIndex("customerUid"));
                face.feature = Base64.decode(feature, Base64.NO_WRAP);
                faces.add(face);
            }
        }
        return faces;
    }

    public static long count() {
        try (Cursor cursor = db().rawQuery("SELECT COUNT(*) FROM " + TABLE, null)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        }
    }

    public static void clear() {
        db().delete(TABLE, null, null);
    }

    /** The newest update time kept: the next fetch asks only for faces changed since; null when none is kept. */
    public static String lastQueryTime() {
        try (Cursor cursor = db().rawQuery("SELECT MAX(updateTime) FROM " + TABLE, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
