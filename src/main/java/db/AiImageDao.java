/*
 * Stores the AI study images synced from the cloud in a local table where each imageId appears at
 * most once. The constructor creates the table, so the single DAO from getInstance is ready to
 * use. saveImage stamps each image with the current time as saveTime and replaces any row with the
 * same imageId. getLastQueryTime reads the latest saveTime back. queryImages returns only ids for
 * any filter, and listByImageIds returns full records for given ids. Writes are synchronized on
 * the instance; reads are not.
 */
package db;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.db.DatabaseHelper;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.vo.ai.AiImage;
import cn.valririo.www.vo.ai.AiImageCloud;

/**
 * The AI study images synced from the cloud, one row per imageId with its product barcode and
 * feature. saveTime records when each row was stored; the latest one is where the next sync
 * resumes.
 */
public class AiImageDao {
    private static final String TABLE = "tableAiImage";
    private static AiImageDao instance;

    private SQLiteDatabase database;

    private AiImageDao() {
        database = DatabaseHelper.getDatabase();
        // UNIQUE(imageId) is what lets saveImage replace a stored image instead of adding a second
        // row for it.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "imageId TEXT,"
                + "collectUserId TEXT,"
                + "barcode TEXT,"
                + "feature TEXT,"
                + "saveTime TEXT,"
                + "UNIQUE(imageId));");
    }

    public synchronized static AiImageDao getInstance() {
        if (instance == null) {
            instance = new AiImageDao();
        }
        return instance;
    }

    public synchronized void saveImage(AiImageCloud image) {
        ContentValues values = new ContentValues();
        values.put("imageId", image.getImageId());
        values.put("collectUserId", image.getCollectUserId());
        values.put("barcode", image.getBarcode());
        values.put("feature", image.getFeature());
        values.put("saveTime", DateUtil.getDateTimeStr());
        // Under the replace conflict rule, saving an imageId that is already stored deletes the
        // old row and inserts a new one, so the row gets a new id and its saveTime moves to now.
        database.insertWithOnConflict(TABLE, null, values, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Only imageId is read into each AiImage. selection, groupBy and orderBy are raw SQL fragments
     * passed straight to the query.
     */
    public List<AiImage> queryImages(String selection, String[] selectionArgs, String groupBy, String orderBy) {
        List<AiImage> images = new ArrayList<>();
        Cursor cursor = database.query(TABLE, new String[]{"imageId"}, selection, selectionArgs, groupBy, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                AiImage image = new AiImage();
                image.setImageId(cursor.getString(0));
                images.add(image);
            }
        } finally {
            cursor.close();
        }
        return images;
    }

    public List<AiImageCloud> listByImageIds(List<String> imageIds) {
        List<AiImageCloud> images = new ArrayList<>(imageIds.size());
        for (String imageId : imageIds) {
            // One query runs per id. Ids that are not stored are skipped, so the result can be
            // shorter than the input. It keeps the input's order, and a repeated id appears twice.
            Cursor cursor = database.query(TABLE, new String[]{"imageId", "collectUserId", "barcode", "feature"}, "imageId=?", new String[]{imageId}, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    AiImageCloud image = new AiImageCloud();
                    image.setImageId(cursor.getString(0));
                    image.setCollectUserId(cursor.getString(1));
                    image.setBarcode(cursor.getString(2));
                    image.setFeature(cursor.getString(3));
                    images.add(image);
                }
            } finally {
                cursor.close();
            }
        }
        return images;
    }

    /** The time of the latest stored row, or null when there is none. */
    public String getLastQueryTime() {
        Cursor cursor = database.rawQuery("SELECT MAX(saveTime) FROM " + TABLE, null);
        try {
            // MAX over an empty table still yields one row holding NULL, so the null result comes
            // from getString, not from moveToFirst failing.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public synchronized void deleteByImageId(String imageId) {
        database.delete(TABLE, "imageId=?", new String[]{imageId});
    }

    public synchronized void deleteImages(String whereClause, String[] whereArgs) {
        database.delete(TABLE, whereClause, whereArgs);
    }

    public synchronized void clear() {
        database.delete(TABLE, null, null);
    }
}
