/*
 * Stores LianTaiConfig rows locally, with updates and deletes matched by markNo. saveAll applies a
 * sync batch inside one transaction: a full sync wipes the table and inserts every config, while
 * an incremental sync deletes the listed markNos and then upserts the rest. Reads go through
 * queryConfigs, which returns the newest rows first, and getMaxTitle. toContentValues is the one
 * mapping used for writes, and queryConfigs decodes the same columns by position.
 */
package app.pendingorder2

import android.content.ContentValues
import app.db.BaseTable
import logger.AppLogger
import cn.valririo.www.hostclient.objects.LianTaiConfig
import cn.valririo.www.util.NumberUtil2
import com.tencent.wcdb.Cursor
import kotlin.text.trimIndent

/**
 * 连台配置
 */
object LianTaiConfigDao : BaseTable() {
    init {
        tableName = "lianTaiConfig"
    }

    override fun createTable(): Boolean {
        db.execSQL(
            """CREATE TABLE IF NOT EXISTS $tableName(
                    id INTEGER PRIMARY KEY AUTOINCREMENT,
                    userId INT NOT NULL,
                    markNo VARCHAR(50) NOT NULL,
                    title VARCHAR(128),
                    cashierUid INTEGER,
                    customerUid INTEGER,
                    deposit DECIMAL(10,3),
                    remark VARCHAR,
                    updateDateTime TEXT,
                    createDateTime TEXT,
                    del BOOLEAN DEFAULT (0)
                    );
                """.trimIndent()
        )
        // This index serves update's markNo=? match and the markNo IN deletes.
        db.execSQL("CREATE INDEX IF NOT EXISTS `" + tableName + "_markNoIdx" + "` ON `" + tableName + "` (`markNo`);")
        return true
    }

    /**
     * Returning false inside the try skips setTransactionSuccessful, so endTransaction in finally
     * rolls back everything done so far, including a full sync's clearAll. An exception is logged
     * and rolled back the same way.
     */
    fun saveAll(isFullSync: Boolean, lianTaiConfigs: List<LianTaiConfig>?, deleteMarkNos: List<String>?): Boolean {
        try {
            db.beginTransaction()
            // On a full sync deleteMarkNos is ignored because clearAll already removed every row,
            // and a null or empty config list leaves the table empty.
            if (isFullSync) {
                clearAll()
                if (lianTaiConfigs !=null && lianTaiConfigs.isNotEmpty() ){
                    for (config in lianTaiConfigs) {
                        if (insert(config) > -1L) {
                            continue
                        }
                        return false
                    }
                }
            } else {
                if (deleteMarkNos != null && deleteMarkNos.isNotEmpty()) {
                    deleteByMarkNos(deleteMarkNos)
                }

                if (lianTaiConfigs !=null && lianTaiConfigs.isNotEmpty() ) {
                    for (lianTaiConfig in lianTaiConfigs) {
                        if (upsert(lianTaiConfig)) {
                            continue
                        }
                        return false
                    }
                }
            }
            db.setTransactionSuccessful()
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            AppLogger.getInstance().log("保存LianTaiConfig列表失败!", e.message)
            return false
        }finally {
            db.endTransaction()

        }
    }


    fun clearAll() {
        deleteWhere(null, null)
    }

    fun deleteByMarkNos(markNos: List<String>) {
        // Each markNo is single-quoted, with embedded quotes doubled, and followed by a comma. For
        // A1 and B'2 the clause becomes markNo IN ('A1','B''2') once the trailing comma is
        // dropped. An empty list deletes nothing.
        val keywords = StringBuilder()
        for (markNo in markNos) {
            keywords.append("'").append(markNo.replace("'", "''")).append("',")
        }

        if (keywords.length > 0) {
            keywords.deleteCharAt(keywords.length - 1)
            deleteWhere("markNo IN (" + keywords + ")", null)
        }
    }

    /**
     * A null searchKeywords deletes every row, which is how clearAll empties the table.
     */
    fun deleteWhere(searchKeywords: String?, values: Array<String?>?) {
        db.delete(tableName, searchKeywords, values)
    }


    fun update(lianTaiConfig: LianTaiConfig): Int {
        val values = toContentValues(lianTaiConfig)
        return db.update(tableName, values, "markNo=?", arrayOf(lianTaiConfig.markNo))
    }

    fun insert(lianTaiConfig: LianTaiConfig): Long {
        val values = toContentValues(lianTaiConfig)
        return db.insert(tableName, null, values)
    }

    /**
     * update returns how many rows matched the markNo, and insert runs only when that count is 0.
     * insert returns -1 on failure. A markNo stored twice has both of its rows overwritten.
     */
    fun upsert(lianTaiConfig: LianTaiConfig): Boolean {
        return update(lianTaiConfig) > 0 || insert(lianTaiConfig) > -1
    }

    /**
     * Stops at the first failed upsert. Earlier upserts stay unless the caller wraps the call in a
     * transaction.
     */
    fun upsertAll(lianTaiConfigs: List<LianTaiConfig>): Boolean {
        for (item in lianTaiConfigs) {
            if (!upsert(item)) {
                return false
            }
        }
        return true
    }

    /**
     * Returns the configs matching the optional WHERE clause, newest createDateTime first, and an
     * empty list when nothing matches.
     */
    fun queryConfigs(searchKeywords: String?, values: Array<String?>?): List<LianTaiConfig?> {
        val results = mutableListOf<LianTaiConfig>()
        val cursor: Cursor? = db.query(
            tableName,
            null,
            searchKeywords,
            values,
            null,
            null,
            "createDateTime DESC"
        )
        if (cursor != null) {
            if (cursor.moveToFirst()) cursor.apply {
                while (!cursor.isAfterLast) {
                    // Columns are read by position, skipping id. deposit is parsed back from its
                    // stored text, and del is true only for 1.
                    val config = LianTaiConfig().apply{
                        setUserId(cursor.getLong(1))
                        setMarkNo(cursor.getString(2))
                        setTitle(cursor.getString(3))
                        setCashierUid(cursor.getLong(4))
                        setCustomerUid(cursor.getLong(5))
                        setDeposit(NumberUtil2.toBigDecimal(cursor.getString(6)))
                        setRemark(cursor.getString(7))
                        setUpdateDateTime(cursor.getString(8))
                        setCreateDateTime(cursor.getString(9))
                        setDel(cursor.getInt(10) == 1)
                    }

                    results.add(config)
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }
        return results
    }

    /**
     * Orders titles by their integer cast and keeps one row, so the titles 3, 12 and 7 give 12
     * rather than 7, which would come first in text order. Returns "0" when the table is empty or
     * the top title is NULL.
     */
    fun getMaxTitle() : String{
        var defaultTitle = "0"
        val cursor =
            db.query(
                tableName,
                arrayOf("title"),
                null,
                null,
                null,
                null,
                "cast (title as int) DESC",
                "1"
            )
        cursor?.let {
            if (it.moveToFirst() && !it.isNull(0)) {
                defaultTitle = it.getString(0)
            }
            it.close()
        }
        return defaultTitle;
    }

    /**
     * deposit is stored as the text from NumberUtil2.formatDecimal and del as 1 or 0, matching how
     * queryConfigs decodes them.
     */
    private fun toContentValues(lianTaiConfig: LianTaiConfig): ContentValues {
        return ContentValues().apply {
            put("userId", lianTaiConfig.getUserId())  // 使用public方法访问userId
            put("markNo", lianTaiConfig.getMarkNo())
            put("title", lianTaiConfig.getTitle())
            put("cashierUid", lianTaiConfig.getCashierUid())
            put("customerUid", lianTaiConfig.getCustomerUid())
            put("deposit", NumberUtil2.formatDecimal(lianTaiConfig.getDeposit()))
            put("remark", lianTaiConfig.getRemark())
            put("updateDateTime", lianTaiConfig.getUpdateDateTime())
            put("createDateTime", lianTaiConfig.getCreateDateTime())
            put("del", if (lianTaiConfig.isDel()) 1 else 0)
        }
    }

}
