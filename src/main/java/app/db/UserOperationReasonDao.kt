/*
 * Creates the operation reason table and reads its rows into SdkUserOperationReason objects by
 * column position, parsing updateDatetime with TextUtil.parseDate.
 */
package app.db

import cn.valririo.www.util.TextUtil
import cn.valririo.www.vo.SdkUserOperationReason

object UserOperationReasonDao : BaseTable() {
    init {
        tableName = "userOperationReason"
    }

    override fun createTable(): Boolean {
        // uid is nullable and not unique, so several rows can share a uid; enable defaults to 1
        // when an insert leaves it out.
        val sql = """CREATE TABLE IF NOT EXISTS $tableName (
            id INTEGER PRIMARY KEY AUTOINCREMENT,
            userId INT(10) NOT NULL,
            uid INTEGER, 
            detail VARCHAR NOT NULL,
            enable SMALLINT(2) NOT NULL DEFAULT '1',
            type SMALLINT(4) NOT NULL,
            updateDatetime DATETIME DEFAULT NULL
            );
        """.trimIndent()
        database.execSQL(sql)
        return true
    }

    /**
     * Returns matching rows with no ORDER BY, so their order is not specified; the list is empty,
     * not null, when nothing matches or the cursor is null.
     */
    fun queryReasons(searchKeywords: String?, args: Array<String>?): MutableList<SdkUserOperationReason>? {
        val list = ArrayList<SdkUserOperationReason>()
        val cursor = database.query(tableName, null, searchKeywords, args, null, null, null)

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    val sdkUserOperationReason = SdkUserOperationReason()

                    // Indexes 0 to 6 follow the CREATE TABLE order, so reordering a column would
                    // shift every getter below.
                    sdkUserOperationReason.id = cursor.getLong(0)
                    sdkUserOperationReason.userId = cursor.getInt(1)
                    sdkUserOperationReason.uid = cursor.getLong(2)
                    sdkUserOperationReason.detail = cursor.getString(3)
                    sdkUserOperationReason.enable = cursor.getInt(4)
                    sdkUserOperationReason.type = cursor.getInt(5)
                    sdkUserOperationReason.updateDatetime = TextUtil.parseDate(cursor.getString(6))

                    list.add(sdkUserOperationReason)

                    cursor.moveToNext()
                }
            }
            cursor.close()
        }
        return list
    }
}
