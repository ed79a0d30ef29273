package app.db;

import android.content.ContentValues;

import com.pospalface.bean.FeatureWithFaceID;

import java.util.List;

import cn.valririo.www.vo.face.CustomerFaceOfflineInfo;

/** The members' face features fetched for offline recognition (table CustomerFace), one row a member. */
public final class CustomerFaceDao {
    private static final FaceTable TABLE = new FaceTable("CustomerFace", "customerUid TEXT PRIMARY KEY, feature TEXT, updateTime TEXT",
            cursor -> cursor.getString(cursor.getColumnIndex("customerUid")));

    private CustomerFaceDao() {
    }

    /** Keeps the member's face, replacing the one kept before. */
    public static void save(CustomerFaceOfflineInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("customerUid", info.getCustomerUid());
        cv.put("feature", info.getFeature());
        cv.put("updateTime", info.getUpdateTime());
        TABLE.save(cv);
    }

    /** The kept faces that have a feature (id = customerUid). */
    public static List<FeatureWithFaceID> query(String where, String[] args) {
        return TABLE.query(where, args);
    }

    public static long count() {
        return TABLE.count();
    }

    public static void clear() {
        TABLE.clear();
    }

    public static String lastQueryTime() {
        return TABLE.lastQueryTime();
    }
}
