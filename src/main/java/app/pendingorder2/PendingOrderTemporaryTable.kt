/*
 * Stores a detail text snapshot per table status in pendingOrderTemporary, with writes and deletes
 * looked up by tableStatusUid. saveTemporary first updates the detail of rows with that
 * tableStatusUid and inserts a full row only when none matched. deleteByTableStatusUid and
 * deleteOrphans remove snapshots for a given table, or for tables no longer present in
 * tablestatus. queryTemporaries reads columns by position, in createTable's order.
 */
package app.pendingorder2

import android.content.ContentValues
import app.db.BaseTable
import cn.valririo.www.vo.evvovel.PendingOrderTemporary

object PendingOrderTemporaryTable : BaseTable() {
    init {
        tableName = "pendingOrderTemporary"
    }

    override fun createTable(): Boolean {
        val sql =
            "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "`id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "`uid` INTEGER NOT NULL," +
                    "`userId` INT NOT NULL," +
                    "`tableStatusUid` INTEGER DEFAULT '0'," +
                    "`detail` TEXT DEFAULT NULL," +
                    "`createdDatetime` TEXT," +
                    "`updatedDatetime` TEXT" +
                    ");"
        database.execSQL(sql)
        return true
    }

    fun deleteByTableStatusUid(tableStatusUid: Long): Boolean {
        return database.delete(
            tableName,
            "tableStatusUid=?",
            arrayOf(tableStatusUid.toString())
        ) > 0
    }

    /**
     * Changes only detail and updatedDatetime on every row with this tableStatusUid, so uid,
     * userId and createdDatetime keep their stored values. Returns false when no row matched.
     */
    fun updateDetail(data: PendingOrderTemporary): Boolean {
        val cv = ContentValues()
        cv.put("detail", data.detail)
        cv.put("updatedDatetime", data.updatedDateTime)
        return database.update(
            tableName,
            cv,
            "tableStatusUid=?",
            arrayOf(data.tableStatusUid.toString())
        ) > 0
    }

    fun insertTemporary(data: PendingOrderTemporary): Boolean {
        val cv = ContentValues()
        cv.put("uid", data.uid)
        cv.put("userId", data.userId)
        cv.put("tableStatusUid", data.tableStatusUid)
        cv.put("detail", data.detail)
        cv.put("createdDatetime", data.createdDateTime)
        cv.put("updatedDatetime", data.updatedDateTime)
        return database.insert(tableName, null, cv) > -1
    }

    /**
     * Example: the first save for tableStatusUid 7 updates 0 rows, so insertTemporary adds a row.
     * Later saves for 7 only refresh its detail and updatedDatetime.
     */
    fun saveTemporary(data: PendingOrderTemporary): Boolean {
        if (updateDetail(data))
            return true
        return insertTemporary(data)
    }

    fun queryTemporaries(search: String?, keywords: Array<String>?): MutableList<PendingOrderTemporary> {
        val list = mutableListOf<PendingOrderTemporary>()
        // Indexes 0 to 6 follow createTable's column order, with id at 0 passed into the result.
        val cursor = database.query(tableName, null, search, keywords, null, null, null, null)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    val id = cursor.getLong(0)
                    val uid = cursor.getLong(1)
                    val userId = cursor.getInt(2)
                    val tableStatusUid = cursor.getLong(3)
                    val detail = cursor.getString(4)
                    val createdDatetime = cursor.getString(5)
                    val updatedDatetime = cursor.getString(6)
                    list.add(
                        PendingOrderTemporary(
                            id,
                            uid,
                            userId,
                            tableStatusUid,
                            detail,
                            createdDatetime,
                            updatedDatetime
                        )
                    )
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }
        return list
    }

    /**
     * Removes snapshots whose tableStatusUid matches no uid in tablestatus. For example, a row
     * with the default 0 is removed unless tablestatus holds uid 0.
     */
    fun deleteOrphans() {
        database.execSQL("DELETE FROM $tableName WHERE tableStatusUid NOT IN (SELECT uid FROM tablestatus)")
    }
}
