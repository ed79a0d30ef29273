/*
 * Creates the xmsmkCommData table, with one row per terminalMerchants value. Each row holds a
 * terminal number, the signPubKey and signPriKey text columns and two 14-character handover start
 * and end fields. The class offers only the synchronized singleton and createTable, which
 * refreshes its own handle from DatabaseHelper.
 */
package app.db;

import com.tencent.wcdb.database.SQLiteDatabase;

public class XmsmkCommDataTable {
    private static XmsmkCommDataTable instance;

    private SQLiteDatabase database;

    private XmsmkCommDataTable() {
        database = DatabaseHelper.getDatabase();
    }

    public synchronized static XmsmkCommDataTable getInstance(){
        if(instance==null){
            instance =new XmsmkCommDataTable();
        }
        return instance;
    }

    public boolean createTable() {

        database = DatabaseHelper.getDatabase();
        // SQLite treats NULLs as distinct under UNIQUE, so several rows may have a NULL
        // terminalMerchants.
        database.execSQL("CREATE TABLE IF NOT EXISTS xmsmkCommData (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "terminalMerchants TEXT,"
                + "terminalNumber TEXT,"
                + "signPubKey TEXT DEFAULT NULL,"
                + "signPriKey TEXT DEFAULT NULL,"
                + "lastHandoverStartDatetime CHAR(14),"
                + "lastHandoverEndDatetime CHAR(14),"
                + "UNIQUE(terminalMerchants));");
        return true;
    }

}
