/*
 * Records image ids learned by the engine in tableLearnedImage, where a UNIQUE constraint keeps
 * each id once. The singleton creates the table on first use, and insertAll writes a batch in one
 * transaction.
 */
package data;

import android.content.ContentValues;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.List;

import app.db.DatabaseHelper;
import cn.valririo.www.util.DateUtil;

/** The engine image ids learned through "study common products", each stored once. */
public class LearnedImageDao {
    private static final String TABLE = "tableLearnedImage";
    private static LearnedImageDao instance;

    private final SQLiteDatabase database;

    private LearnedImageDao() {
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "imageId TEXT, datetime TEXT, UNIQUE(imageId));");
    }

    public synchronized static LearnedImageDao getInstance() {
        if (instance == null) {
            instance = new LearnedImageDao();
        }
        return instance;
    }

    /** Stores the ids in one transaction; ids already stored are kept as they are. */
    public synchronized void insertAll(List<String> imageIds) {
        // Null or empty input returns before any transaction is opened.
        if (imageIds == null || imageIds.isEmpty()) {
            return;
        }
        // Taken once, so every id in the batch gets the same datetime.
        String now = DateUtil.getDateTimeStr();
        database.beginTransaction();
        try {
            for (String imageId : imageIds) {
                ContentValues values = new ContentValues();
                values.put("imageId", imageId);
                values.put("datetime", now);
                // CONFLICT_IGNORE skips an id already stored, or repeated within the batch, so the
                // first datetime recorded for it is kept.
                database.insertWithOnConflict(TABLE, null, values, android.database.sqlite.SQLiteDatabase.CONFLICT_IGNORE);
            }
            database.setTransactionSuccessful();
        } finally {
            // Ending in finally means an exception skips setTransactionSuccessful and the whole
            // batch rolls back.
            database.endTransaction();
        }
    }
}
