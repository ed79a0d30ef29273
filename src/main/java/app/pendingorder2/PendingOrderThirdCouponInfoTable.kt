/*
 * Keeps third-party coupon records of pending orders in pendingOrderThirdCouponInfo, where uid is
 * UNIQUE. saveAll applies a batch inside one transaction. A full batch clears the table and
 * inserts everything; an incremental batch deletes the listed uids and then upserts through
 * saveCoupon, which updates by uid and inserts when nothing matched. A failed insert or a thrown
 * exception ends the transaction without marking it successful, so the whole batch is rolled back.
 * queryCoupons maps cursor columns by position, in createTable's order.
 */
package app.pendingorder2

import android.content.ContentValues
import app.db.BaseTable
import app.db.DatabaseHelper
import logger.AppLogger
import cn.valririo.www.hostclient.objects.PendingOrderThirdCouponInfo

object PendingOrderThirdCouponInfoTable : BaseTable() {
    init {
        tableName = "pendingOrderThirdCouponInfo"
    }

    /**
     * Covers every column except id, so an update rewrites all of them, createdDateTime included.
     */
    private fun toContentValues(pendingOrderThirdCouponInfo: PendingOrderThirdCouponInfo) = ContentValues().apply {
        put("uid", pendingOrderThirdCouponInfo.uid)
        put("userId", pendingOrderThirdCouponInfo.userId)
        put("caption", pendingOrderThirdCouponInfo.caption)
        put("code", pendingOrderThirdCouponInfo.code)
        put("maxConsume", pendingOrderThirdCouponInfo.maxConsume)
        put("minConsume", pendingOrderThirdCouponInfo.minConsume)
        put("paymethodCode", pendingOrderThirdCouponInfo.paymethodCode)
        put("promotionGroupUid", pendingOrderThirdCouponInfo.promotionGroupUid)
        put("commonCouponItem", pendingOrderThirdCouponInfo.commonCouponItem)
        put("consumeDate", pendingOrderThirdCouponInfo.consumeDate)
        put("cashierUid", pendingOrderThirdCouponInfo.cashierUid)
        put("useScanAndConsumeMode", pendingOrderThirdCouponInfo.useScanAndConsumeMode)
        put("pendingOrderUid", pendingOrderThirdCouponInfo.pendingOrderUid)
        put("createdDateTime", pendingOrderThirdCouponInfo.createdDateTime)
        put("updatedDateTime", pendingOrderThirdCouponInfo.updatedDateTime)
    }

    /**
     * UNIQUE(uid) makes a second insert with the same uid fail, which insertCoupon reports as -1.
     */
    override fun createTable(): Boolean {
        // 建表及建索引
        database.execSQL("""CREATE TABLE IF NOT EXISTS $tableName(
            	`id` INTEGER PRIMARY KEY AUTOINCREMENT,
                `uid` bigint(20) NOT NULL,
                `userId` int(11) NOT NULL,
                `caption` varchar(300) DEFAULT NULL,
                `code` varchar(100) DEFAULT NULL,
                `maxConsume` int(10) DEFAULT NULL,
                `minConsume` int(10) DEFAULT NULL,
                `paymethodCode` int(10) DEFAULT NULL,
                `promotionGroupUid` bigint(20) DEFAULT NULL,
                `commonCouponItem` varchar(2000) DEFAULT NULL,
                `consumeDate` datetime DEFAULT NULL,
                `cashierUid` bigint(20) DEFAULT NULL,
                `useScanAndConsumeMode` int(10) DEFAULT NULL,
                `pendingOrderUid` bigint(20) DEFAULT NULL,
                `createdDateTime` datetime NOT NULL,
                `updatedDateTime` datetime NOT NULL,
                UNIQUE(uid));
           """.trimIndent())
        database.execSQL("CREATE INDEX IF NOT EXISTS `${tableName}_uidIdx` ON `$tableName` (`uid`);")
        database.execSQL("CREATE INDEX IF NOT EXISTS `${tableName}_pendingOrderUidIdx` ON `$tableName` (`pendingOrderUid`);")

        return true
    }

    /**
     * isFullData chooses between replacing the table and applying a delta.
     * deleteThirdCouponInfoUids is used only in the delta case.
     */
    fun saveAll(
        isFullData: Boolean,
        pendingOrderThirdCouponInfos: MutableList<PendingOrderThirdCouponInfo>?,
        deleteThirdCouponInfoUids: List<Long>?
    ): Boolean {
        try {
            // Everything up to setTransactionSuccessful is one unit. endTransaction in the finally
            // block commits only if that call was reached.
            database.beginTransaction()

            if (isFullData) {
                // The clear happens inside the transaction, so a later failure restores the old
                // rows.
                clearAll()
                if (!pendingOrderThirdCouponInfos.isNullOrEmpty()) {
                    for (pendingOrderThirdCouponInfo in pendingOrderThirdCouponInfos) {
                        // Example: a full list with two coupons of uid 5. The second insert breaks
                        // UNIQUE(uid) and returns -1, and the early return rolls back both the
                        // clear and the first insert.
                        if (insertCoupon(pendingOrderThirdCouponInfo) <= -1) {
                            return false
                        }
                    }
                }
            } else {
                if (!deleteThirdCouponInfoUids.isNullOrEmpty()) {
                    // The delete count is not checked, so uids that are not present are simply
                    // ignored.
                    deleteByUids(deleteThirdCouponInfoUids)
                }
                if (!pendingOrderThirdCouponInfos.isNullOrEmpty()) {
                    for (pendingOrderThirdCouponInfo in pendingOrderThirdCouponInfos) {
                        // A coupon whose uid was just deleted is inserted again here, because its
                        // update matches no row.
                        if (!saveCoupon(pendingOrderThirdCouponInfo)) {
                            return false
                        }
                    }
                }
            }

            database.setTransactionSuccessful()
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            // The exception is logged and not rethrown, so the caller sees only false.
            AppLogger.instance().log("保存PendingOrderThirdCouponInfo列表失败!", e.message)
        } finally {
            database.endTransaction()
        }

        return false
    }

    fun deleteByUids(uids: List<Long>): Boolean {
        // The uids are written inline into an IN list built by DatabaseHelper.joinIds, so no bind
        // args are passed. Returns true only when at least one row was removed.
        val where = "uid IN (${DatabaseHelper.joinIds(uids)})"
        return database.delete(tableName, where, null) > 0
    }

    fun updateCoupon(pendingOrderThirdCouponInfo: PendingOrderThirdCouponInfo): Int {
        return database.update(
            tableName,
            toContentValues(pendingOrderThirdCouponInfo),
            "uid=?",
            arrayOf(pendingOrderThirdCouponInfo.uid.toString())
        )
    }

    fun insertCoupon(pendingOrderThirdCouponInfo: PendingOrderThirdCouponInfo): Long {
        return database.insert(tableName, null, toContentValues(pendingOrderThirdCouponInfo))
    }

    /**
     * Upsert by uid. With UNIQUE(uid) at most one row can match the update, and when none does the
     * coupon is inserted.
     */
    fun saveCoupon(pendingOrderThirdCouponInfo: PendingOrderThirdCouponInfo): Boolean {
        val updateVal = updateCoupon(pendingOrderThirdCouponInfo)
        if (updateVal > 0) {
            return true
        }

        val insertVal = insertCoupon(pendingOrderThirdCouponInfo)
        if (insertVal > -1) {
            return true
        }

        return false
    }

    /**
     * Opens no transaction itself. It stops at the first coupon that fails and keeps those saved
     * before it.
     */
    fun saveCoupons(pendingOrderThirdCouponInfos: List<PendingOrderThirdCouponInfo>): Boolean {
        for (pendingOrderThirdCouponInfo in pendingOrderThirdCouponInfos) {
            if (!saveCoupon(pendingOrderThirdCouponInfo)) {
                return false
            }
        }

        return true
    }

    fun queryCoupons(
        searchKeywords: String?,
        args: Array<String>?
    ): MutableList<PendingOrderThirdCouponInfo> {
        val couponInfos = mutableListOf<PendingOrderThirdCouponInfo>()
        val cursor = database.query(tableName, null, searchKeywords, args, null, null, null)
        cursor?.run {
            if (moveToFirst()) {
                while (!isAfterLast) {
                    val couponInfo = PendingOrderThirdCouponInfo().apply {
                        // Index 0 is id and is skipped. Per createTable, 14 is createdDateTime and
                        // 15 is updatedDateTime, even though they are assigned in reverse order.
                        uid = getLong(1)
                        userId = getInt(2)
                        caption = getString(3)
                        code = getString(4)
                        maxConsume = getInt(5)
                        minConsume = getInt(6)
                        paymethodCode = getInt(7)
                        promotionGroupUid = getLong(8)
                        commonCouponItem = getString(9)
                        consumeDate = getString(10)
                        cashierUid = getLong(11)
                        useScanAndConsumeMode = getInt(12)
                        pendingOrderUid = getLong(13)
                        updatedDateTime = getString(15)
                        createdDateTime = getString(14)
                    }

                    couponInfos.add(couponInfo)
                    moveToNext()
                }
            }
        }
        cursor?.close()

        return couponInfos
    }

    /**
     * Returns true when DatabaseHelper.deleteWhere reports a value above zero for this order's
     * coupons.
     */
    fun deleteByPendingOrderUid(pendingOrderUid: Long): Boolean {
        return DatabaseHelper.deleteWhere(
            tableName,
            "pendingOrderUid=?",
            arrayOf(pendingOrderUid.toString())
        ) > 0
    }

    /**
     * saveAll calls this for full data, and there the surrounding transaction can still undo it.
     */
    fun clearAll() {
        database.delete(tableName, null, null)
    }
}
