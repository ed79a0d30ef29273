package app.pendingorder2

import app.db.DatabaseHelper
import cn.valririo.www.hostclient.objects.PendingOrder
import cn.valririo.www.hostclient.objects.PendingOrderExtend
import cn.valririo.www.hostclient.objects.PendingOrderItem
import cn.valririo.www.hostclient.objects.PendingOrderPayment
import cn.valririo.www.util.JsonUtil
import android.content.ContentValues

/**
 * The pending orders as the host last reported them. The columns other code queries and joins by
 * (uid, tableUid, tableStatusUid, state) are kept apart; the whole order is kept as JSON in data.
 */
object PendingOrderDao {
    private const val TABLE = "pendingOrder"

    fun createTable(): Boolean {
        val db = DatabaseHelper.getDatabase()
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS $TABLE (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER NOT NULL UNIQUE, " +
                "tableUid INTEGER, tableStatusUid INTEGER, state INTEGER, createdDateTime TEXT, data TEXT);"
        )
        db.execSQL("CREATE INDEX IF NOT EXISTS `pendingOrder_tableStatusUidIdx` ON `$TABLE` (`tableStatusUid`);")
        return true
    }

    fun queryOrders(selection: String?, args: Array<String>?): List<PendingOrder> {
        val orders = ArrayList<PendingOrder>()
        DatabaseHelper.getDatabase().query(TABLE, arrayOf("data"), selection, args, null, null, "id")?.use { cursor ->
            while (cursor.moveToNext()) {
                JsonUtil.getGson().fromJson(cursor.getString(0), PendingOrder::class.java)?.let { orders.add(it) }
            }
        }
        return orders
    }

    fun queryByUid(uid: Long): PendingOrder? = queryOrders("uid=?", arrayOf(uid.toString())).firstOrNull()

    fun getOrderByUid(uid: Long): PendingOrder? = queryByUid(uid)

    /**
     * A simple update (full = false) carries only the order head's changed values: the full row
     * version stored before is kept.
     */
    fun insertOrUpdate(order: PendingOrder, full: Boolean): Boolean {
        if (!full) {
            queryByUid(order.uid)?.let { order.fullRowVersion = it.fullRowVersion }
        }
        val cv = ContentValues()
        cv.put("uid", order.uid)
        cv.put("tableUid", order.tableUid)
        cv.put("tableStatusUid", order.tableStatusUid)
        cv.put("state", order.state?.state ?: 0)
        cv.put("createdDateTime", order.createdDateTime)
        cv.put("data", JsonUtil.getGson().toJson(order))
        val db = DatabaseHelper.getDatabase()
        if (db.update(TABLE, cv, "uid=?", arrayOf(order.uid.toString())) > 0) {
            return true
        }
        return db.insert(TABLE, null, cv) > -1
    }

    /**
     * Writes the order and replaces its items and payments with the ones given.
     */
    fun insertOrUpdateExtend(extend: PendingOrderExtend): Boolean {
        val order = extend.order ?: return false
        return insertOrUpdate(order, true)
            && PendingOrderItemDao.getInstance().replaceByPendingOrderUid(order.uid, extend.orderItems ?: emptyList())
            && PendingOrderPaymentStore.getInstance().replaceByPendingOrderUid(order.uid, extend.payments ?: emptyList())
    }

    /**
     * Deletes the orders with their items and payments.
     */
    fun deleteByUids(uids: List<Long>) {
        val marks = uids.joinToString(",") { "?" }
        val args = uids.map { it.toString() }.toTypedArray()
        DatabaseHelper.getDatabase().delete(TABLE, "uid IN ($marks)", args)
        PendingOrderItemDao.getInstance().deleteWhere("pendingOrderUid IN ($marks)", args)
        PendingOrderPaymentStore.getInstance().delete("pendingOrderUid IN ($marks)", args)
    }

    /**
     * A full sync replaces every stored order, item and payment; otherwise the given ones are
     * written and the deleted uids removed. Returns false at the first row that cannot be written.
     */
    fun syncOrders(
        isFullSync: Boolean,
        orders: List<PendingOrder>?,
        deleteOrderUids: List<Long>?,
        items: List<PendingOrderItem>?,
        deleteItemUids: List<Long>?,
        payments: List<PendingOrderPayment>?,
        deletePaymentUids: List<Long>?,
    ): Boolean {
        val itemDao = PendingOrderItemDao.getInstance()
        val paymentStore = PendingOrderPaymentStore.getInstance()
        if (isFullSync) {
            DatabaseHelper.getDatabase().delete(TABLE, null, null)
            itemDao.deleteAll()
            paymentStore.clear()
        }
        if (!deleteOrderUids.isNullOrEmpty()) {
            deleteByUids(deleteOrderUids)
        }
        deleteItemUids?.takeIf { it.isNotEmpty() }?.let { uids ->
            itemDao.deleteWhere("uid IN (" + uids.joinToString(",") { "?" } + ")", uids.map { it.toString() }.toTypedArray())
        }
        deletePaymentUids?.takeIf { it.isNotEmpty() }?.let { uids ->
            paymentStore.delete("uid IN (" + uids.joinToString(",") { "?" } + ")", uids.map { it.toString() }.toTypedArray())
        }
        orders?.forEach { if (!insertOrUpdate(it, true)) return false }
        return (items == null || itemDao.saveAll(items)) && (payments == null || paymentStore.saveAll(payments))
    }
}
