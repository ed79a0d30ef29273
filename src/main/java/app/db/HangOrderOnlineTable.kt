/*
 * Keeps SyncHangOrderOnline records in the local hangOrderOnline table with insert, delete,
 * replace and ordered query. Delete and replace find existing rows through buildUidSelection,
 * which matches on uid when it is positive and on the hangOrderUids string otherwise. Replace is a
 * delete followed by an insert, so the new row gets a fresh id and moves to the end of the id ASC
 * order that every query here uses.
 */
package app.db

import android.content.ContentValues
import cn.leapad.valririo.sync.entity.SyncHangOrderOnline

object HangOrderOnlineTable : BaseTable() {
    init {
        tableName = "hangOrderOnline"
    }

    override fun createTable(): Boolean {
        database.execSQL(
            """CREATE TABLE IF NOT EXISTS $tableName (
            id INTEGER PRIMARY KEY AUTOINCREMENT,
            userId INT(10) NOT NULL,
            uid INTEGER, 
            hangOrderUids VARCHAR NOT NULL,
            selfserviceOrderInfo VARCHAR NOT NULL,
            status SMALLINT(2)
            );
        """.trimMargin()
        )

        return true
    }

    fun deleteOrder(hangOrderOnline: SyncHangOrderOnline) {
        val (where, args) = buildUidSelection(hangOrderOnline)
        database.delete(tableName, where, args)
    }

    fun insertOrder(hangOrderOnline: SyncHangOrderOnline): Long {
        return database.insert(tableName, null, hangOrderOnline.toContentValues())
    }

    fun replaceOrder(hangOrderOnline: SyncHangOrderOnline): Long {
        val (where, args) = buildUidSelection(hangOrderOnline)
        // Every row matching the selection is removed before the single insert, so duplicates
        // collapse into one row.
        database.delete(tableName, where, args)
        return insertOrder(hangOrderOnline)
    }

    fun queryOrders(
        conditionsStr: String?,
        paramsStr: Array<String>?,
        limit: Int?
    ): ArrayList<SyncHangOrderOnline> {
        val orders = arrayListOf<SyncHangOrderOnline>()
        database.query(
            tableName,
            null,
            conditionsStr,
            paramsStr,
            null,
            null,
            "id ASC",
            limit?.toString()
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    orders.add(
                        SyncHangOrderOnline().apply {
                            id = cursor.getInt(0)
                            userId = cursor.getLong(1)
                            uid = cursor.getLong(2)
                            hangOrderUids = cursor.getString(3)
                            selfserviceOrderInfo = cursor.getString(4)
                            status = cursor.getInt(5)
                        }
                    )
                    cursor.moveToNext()
                }
            }
        }
        return orders
    }

    fun queryLatestOrders(limit: Int = 20): ArrayList<SyncHangOrderOnline> {
        // With no filter and id ASC ordering this returns the lowest ids first, e.g. the 20 lowest
        // ids by default.
        return queryOrders(null, null, limit)
    }

    private fun buildUidSelection(hangOrderOnline: SyncHangOrderOnline): Pair<String, Array<String>> {
        // Example: uid 42 gives "uid=?" with ["42"]; uid 0 falls back to matching the stored
        // hangOrderUids text.
        val condition = if (hangOrderOnline.uid > 0L) {
            "uid=?"
        } else {
            "hangOrderUids=?"
        }
        val param = if (hangOrderOnline.uid > 0L) {
            hangOrderOnline.uid.toString()
        } else {
            // A null hangOrderUids is bound as "" so the argument array never holds null.
            hangOrderOnline.hangOrderUids ?: ""
        }
        return Pair(condition, arrayOf(param))
    }

    /**
     * id is left out so the AUTOINCREMENT key assigns it.
     */
    private fun SyncHangOrderOnline.toContentValues(): ContentValues {
        val values = ContentValues()
        values.put("userId", userId)
        values.put("uid", uid)
        values.put("hangOrderUids", hangOrderUids)
        values.put("selfserviceOrderInfo", selfserviceOrderInfo)
        values.put("status", status)
        return values
    }
}
