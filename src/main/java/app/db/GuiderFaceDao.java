package app.db;

import android.content.ContentValues;
import android.util.Base64;

import com.pospalface.bean.FeatureWithFaceID;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.http.faceDetect.ValririoOfflineFaceApi;
import cn.valririo.www.vo.face.GuiderFaceInfo;

/** The shop guides' face features fetched for offline recognition (table GuiderFace), one row a guide. */
public final class GuiderFaceDao {
    private static final String TABLE = "GuiderFace";

    private GuiderFaceDao() {
    }

    private static SQLiteDatabase db() {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (userId INTEGER, guiderUid INTEGER, feature TEXT, updateTime TEXT,"
                + " PRIMARY KEY(userId, guiderUid))");
        return db;
    }

    /** Keeps the guide's face, replacing the one kept before. */
    public static void save(GuiderFaceInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("userId", info.getUserId());
        cv.put("guiderUid", info.getGuiderUid());
        cv.put("feature", info.getFeature());
        cv.put("updateTime", info.getUpdateTime());
        db().insertWithOnConflict(TABLE, null, cv, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The kept faces that have a feature, as the face library takes them (id "G:userId:guiderUid"). */
    public static List<FeatureWithFaceID> query(String where, String[] args) {
        List<FeatureWithFaceID> faces = new ArrayList<>();
        try (Cursor cursor = db().query(TABLE, null, where, args, null, null, null)) {
            while (cursor.moveToNext()) {
                String feature = cursor.getString(cursor.getColumnIndex("feature"));
                String faceId = ValririoOfflineFaceApi.INSTANCE.buildGuiderFaceId(
                        cursor.getInt(cursor.getColumnIndex("userId")), cursor.getLong(cursor.getColumnIndex("guiderUid")));
                if (feature == null || feature.isEmpty() || faceId == null) {
                    continue;
                }
                FeatureWithFaceID face = new FeatureWithFaceID();
                face.faceID = faceId;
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

    /** The newest update time kept; null when none is kept. */
    public static String lastQueryTime() {
        try (Cursor cursor = db().rawQuery("SELECT MAX(updateTime) FROM " + TABLE, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
