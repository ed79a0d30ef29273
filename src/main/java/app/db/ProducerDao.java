/*
 * Creates the producer table and holds a lazily built singleton with a db handle from
 * DatabaseHelper. No read or write methods are defined here, so createTable is the only operation.
 */
package app.db;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 表数据操作类
 *
 * @see DatabaseHelper
 */
public class ProducerDao {
    private static ProducerDao instance;

    private SQLiteDatabase db;

    private ProducerDao() {
        db = DatabaseHelper.getDatabase();
    }

    public static synchronized ProducerDao getInstance() {
        if (instance == null) {
            instance = new ProducerDao();
        }

        return instance;
    }

    public boolean createTable() {
        db = DatabaseHelper.getDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS producer ");
        sql.append("(id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append("userId INT(10),");
        sql.append("uid INT(19) NOT NULL,");
        sql.append("number TEXT,");
        sql.append("name TEXT,");
        sql.append("tel TEXT,");
        // role and enable are NOT NULL and have no defaults, so every insert must supply both, and
        // uid must be present and unique per row.
        sql.append("role TINYINT(4) NOT NULL,");
        sql.append("enable TINYINT(4) NOT NULL,");
        sql.append("createdDatetime TEXT,");
        sql.append("UNIQUE(uid));");

        db.execSQL(sql.toString());

        return true;
    }
}
