package data;

import com.google.gson.Gson;
import com.tencent.wcdb.Cursor;

import app.db.BaseTable;
import app.db.DatabaseHelper;
import cn.valririo.www.vo.SdkUser;

/** The logged-in store account (SdkUser) kept as JSON, read when the app state holds none. */
public class SdkUserTable extends BaseTable {

    public static final SdkUserTable instance = new SdkUserTable();

    private SdkUserTable() {
        tableName = "sdkUser";
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        db = database;
        database.execSQL("CREATE TABLE IF NOT EXISTS sdkUser (id INTEGER PRIMARY KEY AUTOINCREMENT,userId BIGINT(19),data TEXT);");
        return true;
    }

    /** The stored account, or null when none was saved. */
    public SdkUser queryUser() {
        Cursor cursor = database.rawQuery("SELECT data FROM sdkUser ORDER BY id DESC LIMIT ?", new String[]{"1"});
        try {
            return cursor.moveToFirst() ? new Gson().fromJson(cursor.getString(0), SdkUser.class) : null;
        } finally {
            cursor.close();
        }
    }
}
