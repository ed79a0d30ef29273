/*
 * Keeps pay-method tip records in a local table: insertAll and insert write ThirdPartyDrivePayTip
 * objects through toContentValues, and queryTips reads them back. Reads look columns up by name
 * through CursorUtil, so the column order in createTable does not matter to them.
 */
package app.db

import android.content.ContentValues
import cn.valririo.www.util.CollectionUtil
import cn.valririo.www.util.CursorUtil
import cn.valririo.www.vo.ThirdPartyDrivePayTip

object NewThirdPartyDrivePayTipDao : BaseTable() {
    init {
        tableName = "newthirdpartydrivepaytip"
    }

    override fun createTable(): Boolean {
        // The table has no unique key, so every insert adds a new row even when the same tip is
        // already stored.
        val sql = """CREATE TABLE IF NOT EXISTS $tableName (
                `id` INTEGER PRIMARY KEY AUTOINCREMENT,
                `nameEn` TEXT DEFAULT NULL,
                `payMethod` TEXT DEFAULT NULL,
                `payMethodCode` INTEGER NOT NULL,
                `tipMsg` TEXT DEFAULT NULL,
                `jumpUrl` TEXT DEFAULT NULL,
                `hideWhenBan` SMALLINT(4) DEFAULT NULL,
                `enable` SMALLINT(4) DEFAULT NULL
                 );
            """.trimMargin()
        database.execSQL(sql)
        return true
    }

    /**
     * id is not put, so SQLite assigns it; the other seven columns map one to one to the fields
     * queryTips reads back.
     */
    fun toContentValues(thirdPartyDrivePayTip: ThirdPartyDrivePayTip): ContentValues {
        val values = ContentValues()
        values.put("nameEn", thirdPartyDrivePayTip.nameEn)
        values.put("payMethod", thirdPartyDrivePayTip.payMethod)
        values.put("payMethodCode", thirdPartyDrivePayTip.payMethodCode)
        values.put("tipMsg", thirdPartyDrivePayTip.tipMsg)
        values.put("jumpUrl", thirdPartyDrivePayTip.jumpUrl)
        values.put("hideWhenBan", thirdPartyDrivePayTip.hideWhenBan)
        values.put("enable", thirdPartyDrivePayTip.enable)
        return values
    }

    fun insert(thirdPartyDrivePayTip: ThirdPartyDrivePayTip) {
        val values = toContentValues(thirdPartyDrivePayTip)
        database.insert(tableName, null, values)
    }

    /**
     * Each tip becomes its own insert call, in list order; calling this twice with the same list
     * stores each tip twice.
     */
    fun insertAll(thirdPartyDrivePayTips: List<ThirdPartyDrivePayTip>) {
        if (CollectionUtil.isNotEmpty(thirdPartyDrivePayTips)) {
            for (thirdPartyDrivePayTip in thirdPartyDrivePayTips) {
                NewThirdPartyDrivePayTipDao.insert(thirdPartyDrivePayTip)
            }
        }
    }

    /**
     * searchKeywords and args form the WHERE clause and its bound values; null returns all rows.
     * The list returned is never null, and the stored id is not copied into the objects.
     */
    fun queryTips(searchKeywords: String?, args: Array<String>?): MutableList<ThirdPartyDrivePayTip>? {
        val list = ArrayList<ThirdPartyDrivePayTip>()
        val cursor = database.query(tableName, null, searchKeywords, args, null, null, null)

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    val thirdPartyDrivePayTip = ThirdPartyDrivePayTip()

                    thirdPartyDrivePayTip.nameEn = CursorUtil.getString(cursor, "nameEn")
                    thirdPartyDrivePayTip.payMethod = CursorUtil.getString(cursor, "payMethod")
                    // Integer columns come back through CursorUtil.getInteger and are narrowed
                    // with toInt.
                    thirdPartyDrivePayTip.payMethodCode = CursorUtil.getInteger(cursor, "payMethodCode").toInt()
                    thirdPartyDrivePayTip.tipMsg = CursorUtil.getString(cursor, "tipMsg")
                    thirdPartyDrivePayTip.jumpUrl = CursorUtil.getString(cursor, "jumpUrl")
                    thirdPartyDrivePayTip.hideWhenBan = CursorUtil.getInteger(cursor, "hideWhenBan").toInt()
                    thirdPartyDrivePayTip.enable = CursorUtil.getInteger(cursor, "enable").toInt()

                    list.add(thirdPartyDrivePayTip)

                    cursor.moveToNext()
                }
            }
            cursor.close()
        }
        return list
    }
}
