/*
 * Stores client system setting plan items in a local SQLite table and answers three questions
 * about them: the newest update time for one plan, whether rows newer than a saved sync point
 * exist, and which rows match a caller's filter. createTable must run before the other methods,
 * since it creates the table and an index on (planUid, sysUpdateTime) that matches the per-plan
 * newest-time lookup. hasNewerItems compares against the plan uid and time held in AppSettings2,
 * so it only finds anything after both have been stored there.
 */
package app.db

import android.text.TextUtils
import cn.leapad.valririo.sync.entity.SyncClientSystemSettingPlanItem
import cn.valririo.www.util.TextUtil
import app.settings.AppSettings2
import logging.AppLog

object ClientSystemSettingPlanItemTable : BaseTable() {
    init {
        tableName = "clientsystemsettingplanitem"
    }

    override fun createTable(): Boolean {

        database.execSQL(
            "CREATE TABLE IF NOT EXISTS $tableName (id INTEGER PRIMARY KEY AUTOINCREMENT,planUserId INTEGER NOT NULL,planUid INTEGER NOT NULL,optionValueJson TEXT,sysCreateTime TEXT NOT NULL,sysUpdateTime TEXT NOT NULL);"
        )

        database.execSQL(
            """
            CREATE INDEX IF NOT EXISTS `clientsystemsettingplanitemUpdateTime` ON `clientsystemsettingplanitem` (`planUid`,`sysUpdateTime`);
        """.trimIndent()
        )

        return true
    }

    fun getLastUpdateTime(planUid: Long): String {
        var lastUpdateTime: String? = null

        database.query(
            tableName,
            null,
            "planUid=?",
            arrayOf(planUid.toString()),
            null,
            null,
            "sysUpdateTime DESC",
            "1"
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                // Column 5 is sysUpdateTime in CREATE TABLE order; with the descending sort and
                // limit "1", this is the plan's latest time.
                lastUpdateTime = cursor.getString(5)
                AppLog.i("dev--->lastUpdateTime = $lastUpdateTime")
            }
        }
        // A plan with no rows yields an empty string.
        return lastUpdateTime ?: ""
    }

    fun hasNewerItems(): Boolean {
        val lastPlanUid = AppSettings2.getCurrentClientSystemSettingPlanUid()
        // A zero plan uid or an empty saved time returns false without querying.
        if (lastPlanUid == 0L) return false

        val updateTime = AppSettings2.getLastSystemSettingPlanTime()
        if (TextUtils.isEmpty(updateTime)) return false

        // sysUpdateTime is TEXT, so ">" compares strings; times order correctly only when both
        // sides share one fixed-width format.
        return exists("planUid=? AND sysUpdateTime>?", arrayOf(lastPlanUid.toString(), updateTime))
    }

    fun queryItems(
        conditionsStr: String?,
        paramsStr: Array<String>?
    ): MutableList<SyncClientSystemSettingPlanItem> {
        val items = mutableListOf<SyncClientSystemSettingPlanItem>()
        database.query(
            tableName,
            null,
            conditionsStr,
            paramsStr,
            null,
            null,
            null
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    val clientSystemSettingPlanItem = SyncClientSystemSettingPlanItem().apply {
                        // Column indexes follow CREATE TABLE order; column 0, id, is not read.
                        planUserId = cursor.getInt(1)
                        planUid = cursor.getLong(2)
                        optionValueJson = cursor.getString(3)
                        sysCreateTime = TextUtil.normalizeTime(cursor.getString(4))
                        sysUpdateTime = TextUtil.normalizeTime(cursor.getString(5))
                    }
                    items.add(clientSystemSettingPlanItem)
                    cursor.moveToNext()
                }
            }
        }
        return items
    }
}
