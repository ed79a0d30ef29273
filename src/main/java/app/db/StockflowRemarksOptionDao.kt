/*
 * Creates the stock flow remark option table and reads its rows into SyncStockflowRemarksOption
 * objects, mapping columns by position.
 */
package app.db

import cn.leapad.valririo.sync.entity.SyncStockflowRemarksOption

object StockflowRemarksOptionDao : BaseTable() {
    init {
        tableName = "stockflowRemarksOption"
    }

    override fun createTable(): Boolean {
        // Unlike the other tables here there is no id column, so uid sits at index 0 and is kept
        // unique.
        val sql = """CREATE TABLE IF NOT EXISTS $tableName (
                `uid` BIGINT(19) NOT NULL,
                `userId` BIGINT(19) NOT NULL,
                `content` TEXT DEFAULT NULL, 
                `enable` SMALLINT(4) NOT NULL , 
                `stockFlowType` SMALLINT(4) NOT NULL , 
                `datetime` DATETIME NOT NULL, 
                UNIQUE(`uid`));
            """.trimMargin()
        database.execSQL(sql)
        return true
    }

    /**
     * searchKeywords is a WHERE clause with ? placeholders filled from args; the result is an
     * empty list, never null, when nothing matches.
     */
    fun queryOptions(searchKeywords: String?, args: Array<String>?): MutableList<SyncStockflowRemarksOption>? {
        val list = ArrayList<SyncStockflowRemarksOption>()
        val cursor = database.query(tableName, null, searchKeywords, args, null, null, null)

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    val sync = SyncStockflowRemarksOption()

                    sync.uid = cursor.getLong(0)
                    sync.userId = cursor.getLong(1)
                    sync.content = cursor.getString(2)
                    sync.enable = cursor.getInt(3)
                    sync.stockFlowType = cursor.getInt(4)
                    // datetime is copied as the stored string without parsing.
                    sync.datetime = cursor.getString(5)

                    list.add(sync)

                    cursor.moveToNext()
                }
            }
            cursor.close()
        }
        return list
    }
}
