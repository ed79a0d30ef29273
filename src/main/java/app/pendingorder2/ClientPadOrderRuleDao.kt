/*
 * Creates and reads the local table of client pad order rules, one row per rule holding its order
 * mode, UI template, logo path, timestamps and two image display flags. createTable must run
 * before searchRules, which turns each matching row into a SyncClientPadOrdeRule. The uid index
 * serves lookups by rule uid.
 */
package app.pendingorder2

import app.db.BaseTable
import cn.leapad.valririo.sync.entity.SyncClientPadOrdeRule
import cn.valririo.www.util.CursorUtil
import com.tencent.wcdb.Cursor
import kotlin.text.trimIndent

object ClientPadOrderRuleDao : BaseTable(){
    init {
        tableName = "clientPadOrderRule"
    }

    override fun createTable(): Boolean {
        db.execSQL(
            """CREATE TABLE IF NOT EXISTS ${tableName}(
                 	`id` INTEGER PRIMARY KEY AUTOINCREMENT,
	                `userId` INT(10) NOT NULL,
	                `uid` BIGINT(19) NOT NULL,
	                `orderType` SMALLINT(4) NOT NULL,            -- '下单方式，0-服务员授权下单，1-无需服务员授权下单'
	                `templateId` INT(10) NOT NULL,               -- '界面模板ID， 1-模板1,2-模板2,3-模板3,4-模板4'
	                `logPath` VARCHAR(512) NULL DEFAULT NULL,    -- 'logo图片地址' COLLATE 'utf8_general_ci' 
	                `createDatetime` DATETIME,                   -- '创建时间'
	                `sysUpdateDatetime` DATETIME,                 -- '修改时间'
                    `isDetailImageFullScreen` SMALLINT(4) NOT NULL DEFAULT '0',  -- '商品详情图是否全屏，0-否，1-是'
                    `useProductMainImage` SMALLINT(4) NOT NULL DEFAULT '0'       -- '使用商品资料主图，0-否，1-是'
                    );
                """.trimIndent()
        )
        // The index name is built from the table name, giving clientPadOrderRuleUidIdx, and IF NOT
        // EXISTS lets createTable run repeatedly.
        val indexName = tableName+"UidIdx"
        db.execSQL("CREATE INDEX IF NOT EXISTS $indexName ON `clientPadOrderRule` (`uid`);")
        return true
    }

    /**
     * search is a WHERE clause whose ? placeholders are filled in order from keywords, and a null
     * search selects every row. The result is a new list that is empty when nothing matches or the
     * cursor is null.
     */
    fun searchRules(search: String?, keywords: Array<String?>?): List<SyncClientPadOrdeRule?>? {
        val list: MutableList<SyncClientPadOrdeRule?> = ArrayList<SyncClientPadOrdeRule?>()
        val cursor: Cursor? = db.query(
            tableName,
            null,
            search,
            keywords,
            null,
            null,
            null,
            null
        )
        if (cursor != null) {
            if (cursor.moveToFirst()) cursor.apply {
                while (!cursor.isAfterLast()) {
                    // With a null projection the columns follow the CREATE TABLE order, so index 0
                    // (id) is skipped and indexes 1 to 7 map userId through sysUpdateDatetime. The
                    // two later flags are read by column name instead.
                    val rule = SyncClientPadOrdeRule().apply{
                        userId = cursor.getInt(1)
                        uid = cursor.getLong(2)
                        orderType = cursor.getInt(3)
                        templateId = cursor.getInt(4)
                        logPath = cursor.getString(5)
                        createDatetime = cursor.getString(6)
                        sysUpdateDatetime = cursor.getString(7)
                        isDetailImageFullScreen = CursorUtil.getInt(cursor, "isDetailImageFullScreen")
                        useProductMainImage = CursorUtil.getInt(cursor, "useProductMainImage")

                    }

                    list.add(rule)
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }
        return list
    }
}
