/*
 * Keeps one shared database handle and creates the wholesaleTemplateInfo table, which stores each
 * template's name, paper style, type, and created and updated timestamps held as text.
 */
package app.db;

import com.tencent.wcdb.database.SQLiteDatabase;

public class WholesaleTemplateInfoDao {
    private static WholesaleTemplateInfoDao instance = null;
    private SQLiteDatabase database;

    private WholesaleTemplateInfoDao() {
        database = DatabaseHelper.getDatabase();
    }

    public static synchronized WholesaleTemplateInfoDao getInstance() {
        if (instance == null) {
            instance = new WholesaleTemplateInfoDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // IF NOT EXISTS lets createTable run repeatedly without error, and UNIQUE(uid) rejects a
        // second row with the same uid.
        String basisTableName = "CREATE TABLE IF NOT EXISTS wholesaleTemplateInfo (id INTEGER PRIMARY KEY AUTOINCREMENT,uid BIGINT(19),userId INT(10),name VARCHAR(255),paperStyle VARCHAR(255),templateType SMALLINT(5),createdDatetime VARCHAR(50),updatedDatetime VARCHAR(50),UNIQUE(uid));";
        database.execSQL(basisTableName);

        return true;
    }
}
