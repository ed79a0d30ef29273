package app.db;

import android.content.ContentValues;

import com.pospalface.bean.FeatureWithFaceID;

import java.util.List;

import cn.valririo.www.http.faceDetect.ValririoOfflineFaceApi;
import cn.valririo.www.vo.face.GuiderFaceInfo;

/** The shop guides' face features fetched for offline recognition (table GuiderFace), one row a guide. */
public final class GuiderFaceDao {
    private static final FaceTable TABLE = new FaceTable("GuiderFace",
            "userId INTEGER, guiderUid INTEGER, feature TEXT, updateTime TEXT, PRIMARY KEY(userId, guiderUid)",
            cursor -> ValririoOfflineFaceApi.INSTANCE.buildGuiderFaceId(
                    cursor.getInt(cursor.getColumnIndex("userId")), cursor.getLong(cursor.getColumnIndex("guiderUid"))));

    private GuiderFaceDao() {
    }

    /** Keeps the guide's face, replacing the one kept before. */
    public static void save(GuiderFaceInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("userId", info.getUserId());
        cv.put("guiderUid", info.getGuiderUid());
        cv.put("feature", info.getFeature());
        cv.put("updateTime", info.getUpdateTime());
        TABLE.save(cv);
    }

    /** The kept faces that have a feature (id "G:userId:guiderUid"). */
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
