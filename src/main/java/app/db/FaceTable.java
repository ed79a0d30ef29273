package app.db;

import android.content.ContentValues;
import android.util.Base64;

import com.pospalface.bean.FeatureWithFaceID;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** A table of face features fetched for offline recognition, one row a face with its feature (Base64) and update time. */
final class FaceTable {
    private final String table;
    private final String columns;
    private final Function<Cursor, String> faceId;

    FaceTable(String table, String columns, Function<Cursor, String> faceId) {
        this.table = table;
        this.columns = columns;
        this.faceId = faceId;
    }

    private SQLiteDatabase db() {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + columns + ")");
        return db;
    }

    /** Keeps the face, replacing the one kept before. */
    void save(ContentValues cv) {
        db().insertWithOnConflict(table, null, cv, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The kept faces that have a feature, as the face library takes them. */
    List<FeatureWithFaceID> query(String where, String[] args) {
        List<FeatureWithFaceID> faces = new ArrayList<>();
        try (Cursor cursor = db().query(table, null, where, args, null, null, null)) {
            while (cursor.moveToNext()) {
                String feature = cursor.getString(cursor.getColumnIndex("feature"));
                if (feature == null || feature.isEmpty()) {
                    continue;
                }
                FeatureWithFaceID face = new FeatureWithFaceID();
                face.faceID = faceId.apply(cursor);
                face.feature = Base64.decode(feature, Base64.NO_WRAP);
                faces.add(face);
            }
        }
        return faces;
    }

    long count() {
        db();
        return DatabaseHelper.count(table, null, null);
    }

    void clear() {
        db().delete(table, null, null);
    }

    /** The newest update time kept: the next fetch asks only for faces changed since; null when none is kept. */
    String lastQueryTime() {
        try (Cursor cursor = db().rawQuery("SELECT MAX(updateTime) FROM " + table, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
