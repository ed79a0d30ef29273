/*
 * Keeps the local printerImage table and maps its rows into SdkPrinterImage objects. The
 * constructor sets the tableName inherited from BaseTable. createTable assigns the inherited db
 * field from DatabaseHelper before creating the schema, and queryImages reads through that same
 * field.
 */
package app.db;

import android.database.Cursor;

import cn.valririo.www.vo.SdkPrinterImage;

import java.util.LinkedList;
import java.util.List;

public class PrinterImageDao extends BaseTable {
    private static PrinterImageDao instance;

    private PrinterImageDao() {
        tableName = "printerImage";
    }

    public static synchronized PrinterImageDao getInstance() {
        if (instance == null) {
            instance = new PrinterImageDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        //数据库操作
        db = DatabaseHelper.getDatabase();
        // The table has its own autoincrement _id, so id is an ordinary stored value. uid is
        // unique per row.
        String sql = "CREATE TABLE IF NOT EXISTS printerImage (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "id INTEGER,userId INTEGER,uid INTEGER,imageName TEXT,imagePath TEXT,datetime TEXT,localImagePath TEXT,UNIQUE(uid)"
                + ");";

        //执行创建表
        db.execSQL(sql);
        return true;
    }

    /**
     * Reads columns by position 1 to 6; _id at 0 and localImagePath are not read. Returns an empty
     * list when nothing matches, and closes the cursor after the loop.
     */
    public List<SdkPrinterImage> queryImages(String sql, String[] selectionArgs) {
        List<SdkPrinterImage> images = new LinkedList<>();
        Cursor cursor = db.query("printerImage", null, sql, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(1);
                    int userId = cursor.getInt(2);
                    long uid = cursor.getLong(3);
                    String imageName = cursor.getString(4);
                    String imagePath = cursor.getString(5);
                    String datetime = cursor.getString(6);

                    SdkPrinterImage sdkImage = new SdkPrinterImage(id, userId, uid, imageName, imagePath, datetime);

                    images.add(sdkImage);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }
        return images;
    }
}
