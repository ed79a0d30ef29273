/*
 * Persists refund lines of pending orders in the pendingOrderRefundItem SQLite table, using the
 * database and tableName that BaseTable exposes. Writes go through toContentValues, which stores
 * decimal amounts via NumberUtil2.toDbString and stores the product attribute list as Gson JSON.
 * saveItem and saveItems update by uid and fall back to insert, while replaceByPendingOrderUid
 * swaps out an order's whole set. Reads map cursor columns by position, so they depend on the
 * column order in createTable, from id at 0 to promotionComboGroupQuantity at 26.
 * searchWithCategory also joins cate for the weighing flag and fills each attribute's original
 * value from AttributeDao.
 */
package app.pendingorder2

import android.content.ContentValues
import app.db.AttributeDao
import app.db.BaseTable
import cn.valririo.www.hostclient.objects.PendingOrderRefundItem
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.vo.SdkProductAttribute
import com.google.gson.reflect.TypeToken

/**
 * Singleton whose init block sets tableName, which every method below uses to build its SQL.
 */
object PendingOrderRefundItemTable : BaseTable() {
    init {
        tableName = "pendingOrderRefundItem"
    }

    /**
     * Maps every column except the autoincrement id, so the same values serve both insert and
     * update. An update therefore rewrites all fields of matching rows, createdDateTime included.
     */
    private fun toContentValues(item: PendingOrderRefundItem) = ContentValues().apply {
        put("userId", item.userId)
        put("uid", item.uid)
        put("pendingOrderUid", item.pendingOrderUid)
        put("pendingOrderItemUid", item.pendingOrderItemUid)
        put("productUid", item.productUid)
        put("productName", item.productName)
        put("refundQuantity", NumberUtil2.toDbString(item.refundQuantity))
        put("refundTime", item.refundTime)
        put("createdDateTime", item.createdDateTime)
        put("updatedDateTime", item.updatedDateTime)
        put("cashierUid", item.cashierUid)
        put("updatedBy", item.updatedBy)
        put("buyPrice", NumberUtil2.toDbString(item.buyPrice))
        put("systemPrice", NumberUtil2.toDbString(item.systemPrice))
        put("sellPrice", NumberUtil2.toDbString(item.sellPrice))
        put("customerPrice", NumberUtil2.toDbString(item.customerPrice))
        put("barcode", item.barcode)
        put("remark", item.remark)
        // The attribute list is stored as JSON text, and searchWithCategory parses it back. A null
        // list is written by Gson as the text null.
        put("productAttributes", JsonUtil.gson().toJson(item.productAttributes))
        put("promotionComboGroupBatchNo", item.promotionComboGroupBatchNo)
        put("promotionComboGroupUid", item.promotionComboGroupUid)
        put("promotionComboGroupRuleUid", item.promotionComboGroupRuleUid)
        put("promotionComboGroupName", item.promotionComboGroupName)
        put("promotionComboGroupSystemPrice", NumberUtil2.toDbString(item.promotionComboGroupSystemPrice))
        put("promotionComboGroupSellPrice", NumberUtil2.toDbString(item.promotionComboGroupSellPrice))
        put("promotionComboGroupQuantity", NumberUtil2.toDbString(item.promotionComboGroupQuantity))
    }

    /**
     * The column order here fixes the positional indexes used by searchWithCategory and
     * queryItems. Inserting or reordering a column shifts every getX(n) call after it.
     */
    override fun createTable(): Boolean {
        // 建表及建索引
        val sql = """CREATE TABLE IF NOT EXISTS $tableName(
                    id INTEGER PRIMARY KEY AUTOINCREMENT,
                    uid INTEGER NOT NULL,
                    userId INT NOT NULL,
                    pendingOrderUid INTEGER NOT NULL,
                    pendingOrderItemUid INTEGER NOT NULL,
                    productUid INTEGER NOT NULL,
                    productName VARCHAR(50),
                    refundQuantity DECIMAL(10,4),
                    refundTime TEXT,
                    createdDateTime TEXT,
                    updatedDateTime TEXT,
                    cashierUid INTEGER,
                    updatedBy VARCHAR(255),
                    buyPrice DECIMAL,
                    systemPrice DECIMAL,
                    sellPrice DECIMAL,
                    customerPrice DECIMAL,
                    barcode VARCHAR(50),
                    remark VARCHAR(500),
                    productAttributes TEXT,
                    promotionComboGroupBatchNo VARCHAR(50),
                    promotionComboGroupUid INTEGER,
                    promotionComboGroupRuleUid INTEGER,
                    promotionComboGroupName VARCHAR(50),
                    promotionComboGroupSystemPrice DECIMAL,
                    promotionComboGroupSellPrice DECIMAL,
                    promotionComboGroupQuantity DECIMAL(10,4)
                    );
                """.trimIndent()

        database.execSQL(sql)
        // This index on pendingOrderUid serves the delete in replaceByPendingOrderUid and any
        // lookup of one order's refund lines.
        database.execSQL("CREATE INDEX IF NOT EXISTS `pendingOrderRefundItem_OrderUidIdx` ON `pendingOrderRefundItem` (`pendingOrderUid`);")

        return true
    }

    /**
     * Deletes every refund line of the order, then inserts the given list, so an empty list just
     * clears the order and returns true. No transaction is opened here: if an insert fails, the
     * delete and any earlier inserts are kept and false is returned.
     */
    fun replaceByPendingOrderUid(pendingOrderUid: Long, pendingOrderRefundItems: List<PendingOrderRefundItem>): Boolean {
        // 先删除，再保存
        database.delete(tableName, "pendingOrderUid=?", arrayOf(pendingOrderUid.toString()))
        return insertItems(pendingOrderRefundItems)
    }

    fun updateItem(pendingOrderRefundItem: PendingOrderRefundItem): Int {
        return database.update(tableName, toContentValues(pendingOrderRefundItem), "uid=?", arrayOf(pendingOrderRefundItem.uid.toString()))
    }

    fun insertItem(pendingOrderRefundItem: PendingOrderRefundItem): Long {
        return database.insert(tableName, null, toContentValues(pendingOrderRefundItem))
    }

    /**
     * SQLiteDatabase.insert returns -1 on error. The loop stops at the first failure and leaves
     * rows already inserted in place, and an empty list returns true.
     */
    fun insertItems(pendingOrderRefundItems: List<PendingOrderRefundItem>): Boolean {
        for (item in pendingOrderRefundItems) {
            val id = insertItem(item)
            if (id <= -1) {
                return false
            }
        }
        return true
    }

    /**
     * Upsert keyed by uid: an update count above zero means a row already existed; otherwise a new
     * row is inserted. Example: a uid not yet stored updates 0 rows, so the item is inserted, and
     * its new row id of 0 or more yields true.
     */
    fun saveItem(pendingOrderRefundItem: PendingOrderRefundItem): Boolean {
        val updateVal = updateItem(pendingOrderRefundItem)
        if (updateVal > 0) {
            return true
        }

        val insertVal = insertItem(pendingOrderRefundItem)
        if (insertVal > -1) {
            return true
        }

        return false
    }

    /**
     * Stops at the first item that can be neither updated nor inserted. Items saved before it stay
     * saved.
     */
    fun saveItems(pendingOrderRefundItems: List<PendingOrderRefundItem>): Boolean {
        for (item in pendingOrderRefundItems) {
            if (!saveItem(item)) {
                return false
            }
        }
        return true
    }

    /**
     * searchKeywords is placed verbatim after WHERE, and args bind its ? placeholders. A column
     * that also exists in cate, such as productUid, needs the pri. prefix, e.g. "pri.productUid=?"
     * with args ["42"].
     */
    fun searchWithCategory(
        searchKeywords: String?,
        args: Array<String>?
    ): MutableList<PendingOrderRefundItem> {
        val itemList = mutableListOf<PendingOrderRefundItem>()
        // pri.* keeps the table's column order, so indexes 0 to 26 match createTable and the
        // joined isWeighing comes after them. The left join keeps refund lines that have no cate
        // row.
        val sql = "select pri.*, cate.isWeighing from pendingOrderRefundItem pri left join cate on pri.productUid=cate.productUid where $searchKeywords"

        val cursor = database.rawQuery(sql, args)
        cursor?.run {
            if (moveToFirst()) {
                while (!isAfterLast) {
                    val item = PendingOrderRefundItem().apply {
                        // Index 0 is the autoincrement id, which is not read back.
                        uid = getLong(1)
                        userId = getInt(2)
                        pendingOrderUid = getLong(3)
                        pendingOrderItemUid = getLong(4)
                        productUid = getLong(5)
                        productName = getString(6)
                        refundQuantity = NumberUtil2.toBigDecimal(getString(7))
                        refundTime = getString(8)
                        createdDateTime = getString(9)
                        updatedDateTime = getString(10)
                        cashierUid = getLong(11)
                        updatedBy = getString(12)
                        // Prices are read as doubles and converted, while the two quantity columns
                        // are read as strings through toBigDecimal.
                        buyPrice = NumberUtil2.doubleToDecimal(getDouble(13))
                        systemPrice = NumberUtil2.doubleToDecimal(getDouble(14))
                        sellPrice = NumberUtil2.doubleToDecimal(getDouble(15))
                        customerPrice = NumberUtil2.doubleToDecimal(getDouble(16))
                        barcode = getString(17)
                        remark = getString(18)

                        // 商品属性
                        val productAttrs = getString(19)
                        // Missing or empty JSON leaves productAttributes untouched. Otherwise
                        // AttributeDao is queried once per parsed attribute by its uid, and the
                        // first match's attributeValue becomes originalAttributeValue. Attributes
                        // with no match keep their current value.
                        if (productAttrs != null && productAttrs.isNotEmpty()) {
                            val type = ProductAttributeListType().type
                            // Parsed with the generic list type from ProductAttributeListType.
                            // Stored text of null parses to null, which then becomes
                            // productAttributes.
                            val list = JsonUtil.gson().fromJson<List<SdkProductAttribute>?>(productAttrs, type)
                            list?.forEach { sdkProductAttribute ->
                                val attributeList: ArrayList<SdkProductAttribute> = AttributeDao.getInstance().query("uid=?", arrayOf(sdkProductAttribute.uid.toString()))
                                if (attributeList.isNotEmpty()) {
                                    sdkProductAttribute.originalAttributeValue = attributeList[0].attributeValue
                                }
                            }
                            productAttributes = list
                        }

                        promotionComboGroupBatchNo = getString(20)
                        promotionComboGroupUid = getLong(21)
                        promotionComboGroupRuleUid = getLong(22)
                        promotionComboGroupName = getString(23)
                        promotionComboGroupSystemPrice = NumberUtil2.doubleToDecimal(getDouble(24))
                        promotionComboGroupSellPrice = NumberUtil2.doubleToDecimal(getDouble(25))
                        promotionComboGroupQuantity = NumberUtil2.toBigDecimal(getString(26))

                        // 是否称重
                        isWeighing = getInt(getColumnIndex("isWeighing")) == 1
                    }
                    itemList.add(item)

                    moveToNext()
                }
            }

            close()
        }

        return itemList
    }

    /**
     * Plain query with no join, so only uid through updatedDateTime (positions 1 to 10) are
     * mapped. Prices, attributes, promotion fields and isWeighing keep the defaults of a new
     * PendingOrderRefundItem.
     */
    fun queryItems(
        searchKeywords: String?,
        args: Array<String>?
    ): MutableList<PendingOrderRefundItem> {
        val itemList = mutableListOf<PendingOrderRefundItem>()

        val cursor = database.query(tableName, null, searchKeywords, args, null, null, null)
        cursor?.run {
            if (moveToFirst()) {
                while (!isAfterLast) {
                    val item = PendingOrderRefundItem().apply {
                        uid = getLong(1)
                        userId = getInt(2)
                        pendingOrderUid = getLong(3)
                        pendingOrderItemUid = getLong(4)
                        productUid = getLong(5)
                        productName = getString(6)
                        refundQuantity = NumberUtil2.toBigDecimal(getString(7))
                        refundTime = getString(8)
                        createdDateTime = getString(9)
                        updatedDateTime = getString(10)
                    }
                    itemList.add(item)

                    moveToNext()
                }
            }
            close()
        }

        return itemList
    }

    /**
     * Gson needs this concrete subclass so that the List<SdkProductAttribute> element type is
     * still known at runtime.
     */
    private class ProductAttributeListType : TypeToken<List<SdkProductAttribute>>()

    fun clearAll() {
        database.delete(tableName, null, null)
    }

    /**
     * A null condition deletes every row, just as clearAll does.
     */
    fun deleteByCondition(searchKeywords: String?, args: Array<String>?) {
        database.delete(tableName, searchKeywords, args)
    }
}
