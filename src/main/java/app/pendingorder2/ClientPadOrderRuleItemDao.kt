/*
 * Creates and reads the local table of client pad order rule items. Each row links a rule, by
 * ruleUserId and ruleUid, to an entity of some entityType, and carries an image path, a cover flag
 * and a sort index. searchRuleItems loads the matching rows into SyncClientPadOrdeRuleItem
 * objects, and the entityKey index serves lookups by entity.
 */
package app.pendingorder2

import app.db.BaseTable
import cn.leapad.valririo.sync.entity.SyncClientPadOrdeRuleItem
import com.tencent.wcdb.Cursor
import kotlin.text.trimIndent

object ClientPadOrderRuleItemDao : BaseTable() {
    init {
        tableName = "clientPadOrderRuleItem"
    }

    override fun createTable(): Boolean {
        db.execSQL(
            """CREATE TABLE IF NOT EXISTS $tableName(
                 	`id` INTEGER PRIMARY KEY AUTOINCREMENT,
	                `ruleUserId` INT(10) NOT NULL,              -- 'clientpadorderule.userId'
	                `ruleUid` BIGINT(19) NOT NULL,              -- 'clientpadorderule.uid'
	                `entityType` SMALLINT(4) NOT NULL,          -- '类型，0-商品，1-套餐促销'
	                `entityUserId` INT(10) NOT NULL,            -- '商品时=ruleUserId，套餐=promotionrule.userid'
	                `entityKey` BIGINT(19) NOT NULL,            -- '商品时=product.uid，套餐=promotionrule.uid'
	                `isCover` SMALLINT(4) NOT NULL,             -- '是否封面图，0-否，1-是'
	                `path` VARCHAR(512) NOT NULL,               -- '图片地址' COLLATE 'utf8_general_ci'
	                `orderIndex` INT(10) DEFAULT NULL         -- '图片排序'
                    );
                """.trimIndent()
        )
        // The backticks produce an index named clientPadOrderRuleItem_entityKeyIdx, and IF NOT
        // EXISTS keeps repeated createTable calls harmless.
        db.execSQL(
            "CREATE INDEX IF NOT EXISTS " +
                    "`" + tableName + "_entityKeyIdx`" + " ON `clientPadOrderRuleItem` (`entityKey`);"
        )
        return true
    }

    /**
     * Runs an unordered query with search as the WHERE clause and keywords as its ? arguments. A
     * null search returns every item, and the list is empty when nothing matches.
     */
    fun searchRuleItems(search: String?, keywords: Array<String?>?): List<SyncClientPadOrdeRuleItem?>? {
        val list: MutableList<SyncClientPadOrdeRuleItem?> = ArrayList<SyncClientPadOrdeRuleItem?>()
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
                    // Columns are read by position in CREATE TABLE order, skipping id at index 0,
                    // so any change to the table's columns must keep these indexes in step.
                    val item = SyncClientPadOrdeRuleItem().apply{
                        ruleUserId = cursor.getInt(1)
                        ruleUid = cursor.getLong(2)
                        entityType = cursor.getInt(3)
                        entityUserId = cursor.getInt(4)
                        entityKey = cursor.getLong(5)
                        isCover = cursor.getInt(6)
                        path = cursor.getString(7)
                        orderIndex = cursor.getInt(8)

                    }

                    list.add(item)
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }
        return list
    }
}
