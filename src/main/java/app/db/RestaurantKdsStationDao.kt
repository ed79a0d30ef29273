/*
 * Creates the KDS station table directly on the database from DatabaseHelper, fetched once when
 * the object initializes, with one row per uid.
 */
package app.db

import com.tencent.wcdb.database.SQLiteDatabase

object RestaurantKdsStationDao {
    private val database: SQLiteDatabase = DatabaseHelper.getDatabase()
    fun createTable(): Boolean {
        val sql =
            "CREATE TABLE IF NOT EXISTS restaurantkdsstation (id INTEGER PRIMARY KEY AUTOINCREMENT,userId INTEGER,uid INTEGER,name VARCHAR,productScopeType INTEGER,tableScopeType INTEGER,channelCode VARCHAR,isDeleted INTEGER,UNIQUE(uid));"
        database.execSQL(sql)
        return true
    }
}
