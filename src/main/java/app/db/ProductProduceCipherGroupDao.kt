/*
 * Creates the cipher group table with an index on uid and loads its rows as
 * SyncProductProduceCipherGroup objects sorted by sortNo.
 */
package app.db

import cn.leapad.valririo.sync.entity.SyncProductProduceCipherGroup

object ProductProduceCipherGroupDao : BaseTable() {
    init {
        tableName = "productProduceCipherGroup"
    }

    override fun createTable(): Boolean {
        val sql = """CREATE TABLE IF NOT EXISTS $tableName (
                `id` INTEGER PRIMARY KEY AUTOINCREMENT,
                `userId` INT(10) NOT NULL,
                `uid` BIGINT(19) NOT NULL,
                `cipher` VARCHAR(24) NOT NULL, /* 暗码 */
                `sortNo` INT(10) NULL DEFAULT NULL, /* 排序 */
                `groupUid` BIGINT(20) NULL DEFAULT NULL /* '同一暗码组相同groupUid */
                );
            """.trimMargin()
        database.execSQL(sql)
        //uid 索引
        val sqlIndex = "CREATE INDEX IF NOT EXISTS `idx_${tableName}_userId_uid` ON `$tableName` (`uid`);"
        database.execSQL(sqlIndex)
        return true
    }

    fun queryGroups(searchKeywords: String, args: Array<String>?): MutableList<SyncProductProduceCipherGroup>? {
        val list = ArrayList<SyncProductProduceCipherGroup>()
        // Orders by IFNULL(sortNo, 999999), so rows without a sortNo come after numbered ones;
        // sortNo 2, NULL, 1 reads back as 1, 2, then the NULL row.
        val cursor = database.query(tableName, null, searchKeywords, args, null, null, "IFNULL(sortNo, 999999)")

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    val sdkProductProduceCipherGroup = SyncProductProduceCipherGroup()

                    // id and userId at indexes 0 and 1 are not copied; a NULL sortNo becomes
                    // 999999 to match the ORDER BY, while a NULL groupUid stays null.
                    sdkProductProduceCipherGroup.uid = cursor.getLong(2)
                    sdkProductProduceCipherGroup.cipher = cursor.getString(3)
                    sdkProductProduceCipherGroup.sortNo = if (cursor.isNull(4)) 999999 else cursor.getInt(4)
                    sdkProductProduceCipherGroup.groupUid = if (cursor.isNull(5)) null else cursor.getLong(5)

                    list.add(sdkProductProduceCipherGroup)

                    cursor.moveToNext()
                }
            }
            cursor.close()
        }
        return list
    }
}
