/*
 * Creates the storeCommitment table, with a title, content, signature, commitment time, record
 * time and status for each uid. The class offers only table creation and its singleton accessor.
 * It gets the database from DatabaseHelper in the constructor and again in createTable.
 */
package app.db;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 门店承诺表
 */
public class StoreCommitmentTable {

    private static StoreCommitmentTable instance;
    private SQLiteDatabase database;

    /**
     * 创建表
     */
    public boolean createTable() {

        database = DatabaseHelper.getDatabase();
        String createTable = "CREATE TABLE IF NOT EXISTS storeCommitment ("
                + "`id` INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "`userId` INT(10),"
                + "`uid` BIGINT(20) NOT NULL,"
                + "`title` VARCHAR(255) NOT NULL,"
                + "`content` VARCHAR(255) NOT NULL,"
                + "`signature` VARCHAR(255) NOT NULL,"
                + "`commitmentTime` CHAR(21) DEFAULT NULL,"
                + "`datetime` CHAR(21) NOT NULL,"
                + "`status` INT(11) NOT NULL DEFAULT '1',"
                + "UNIQUE(uid)"
                + ");";
        database.execSQL(createTable);
        return true;
    }

    // 单例模式
    private StoreCommitmentTable() {
        database = DatabaseHelper.getDatabase();
    }

    public static synchronized StoreCommitmentTable getInstance() {
        if (instance == null) {
            instance = new StoreCommitmentTable();
        }
        return instance;
    }
}
