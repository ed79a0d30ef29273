/*
 * Keeps business time periods in a table that is unique by uid, and returns them as
 * SyncUserBusinessTime objects sorted by start time. queryBusinessTimes maps the rows by position,
 * skipping id, and then orders the list by beginTime parsed as HH:mm:ss.
 */
package app.db

import cn.leapad.valririo.sync.entity.SyncUserBusinessTime
import java.text.SimpleDateFormat

object UserBusinessTimeTable : BaseTable() {
    override fun createTable(): Boolean {
        // beginTime and endTime are plain text; the reader expects beginTime in HH:mm:ss form.
        // UNIQUE(uid) rejects a second row with the same uid.
        val sql = """CREATE TABLE IF NOT EXISTS $tableName (
                `id` INTEGER PRIMARY KEY AUTOINCREMENT,
                `uid` BIGINT(19) NOT NULL,
                `userId` BIGINT(19) DEFAULT NULL,
                `name` TEXT DEFAULT NULL,
                `beginTime` TEXT NOT NULL,
                `endTime` TEXT NOT NULL, 
                `createDatetime` DATETIME DEFAULT NULL,
                `sysUpdateDatetime` DATETIME DEFAULT NULL,
                 UNIQUE(uid));
            """.trimMargin()
        db.execSQL(sql)
        return true
    }

    init {
        tableName = "userBusinessTime"
    }

    fun queryBusinessTimes(whereString: String?, params: Array<String>?): MutableList<SyncUserBusinessTime> {
        val list = mutableListOf<SyncUserBusinessTime>()
        val cursor = db.query(tableName, null, whereString, params, null, null, null)
        cursor?.also {
            if (it.moveToFirst()) {
                while (!it.isAfterLast) {
                    val model = SyncUserBusinessTime()
                    // Column 0 (id) is not read, so the models carry no row id.
                    model.uid = it.getLong(1)
                    model.userId = it.getLong(2)
                    model.name = it.getString(3)
                    model.beginTime = it.getString(4)
                    model.endTime = it.getString(5)
                    model.createDatetime = it.getString(6)
                    model.sysUpdateDatetime = it.getString(7)
                    list.add(model)
                    it.moveToNext()
                }
            }
            it.close()
        }
        // Only lists with two or more entries are sorted. Example: beginTimes "22:00:00" and
        // "08:30:00" come out with "08:30:00" first. A beginTime that does not parse as HH:mm:ss
        // makes SimpleDateFormat.parse throw ParseException during the sort.
        if (list.isNotEmpty() && list.size > 1) {
            SimpleDateFormat("HH:mm:ss").also { sdf ->
                list.sortWith(Comparator { a: SyncUserBusinessTime, b: SyncUserBusinessTime ->
                    compareValues(
                        sdf.parse(a.beginTime)?.time, sdf.parse(b.beginTime)?.time
                    )
                })
            }
        }
        return list
    }
}
