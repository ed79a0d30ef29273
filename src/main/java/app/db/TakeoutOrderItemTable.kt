/*
 * Stores takeout order line items in SQLite and converts them to and from Item objects. insertItem
 * and updateItem both build their ContentValues through buildValues, while queryItems maps each
 * result row back by column position. buildValues' keys, createTable's column order and
 * queryItems' read order must therefore stay in step. Decimal fields are written as strings and
 * parsed back with TextUtil.toBigDecimal or NumberUtil.parseDecimal, and the attribute list is
 * stored as Gson JSON text.
 */
package app.db

import android.content.ContentValues
import cn.valririo.www.util.CursorUtil
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.util.TextUtil
import cn.valririo.www.vo.web_order.Item

/**
 * 外卖订单商品表
 */
object TakeoutOrderItemTable : BaseTable() {

    init {
        this.tableName = "takeoutorderItem"
    }

    /**
     * IF NOT EXISTS on the table and on both indexes lets this run repeatedly without error. The
     * orderId index serves selections on orderId passed to queryItems.
     */
    override fun createTable(): Boolean {
        val createTableSql = """CREATE TABLE IF NOT EXISTS $tableName (
            id INTEGER PRIMARY KEY,
            orderId INTEGER,
            productUid INTEGER,
            productName VARCHAR,
            productBarcode VARCHAR,
            productQuantity DECIMAL(10,5),
            productPrice DECIMAL(10,5),
            eShopSellPrice DECIMAL(10,5), 
            productBuyPrice DECIMAL(10,5),
            productSellPrice DECIMAL(10,5),
            productEShopSellPrice DECIMAL(10,5),
            isCustomerDiscount INT(2) DEFAULT 0,
            customerDiscount DECIMAL(10,5),
            customerPrice DECIMAL(10,5),
            promotionRuleUid INTEGER,
            isCustomerPoint INT(2) DEFAULT 0,
            comment VARCHAR,
            boxNum INTEGER,
            boxPrice DECIMAL(10,5),
            unit VARCHAR,
            manualDiscount DECIMAL(10,5),
            productTotalProfit DECIMAL(10,5),
            productTotalAmount DECIMAL(10,5),
            productDiscount DECIMAL(10,5),
            discountTypes VARCHAR,
            orderItemAttributes TEXT DEFAULT '[]',
            packageNo VARCHAR,
            appliedCustomerPassProductUid INTEGER,
            isNeedPackage INT(2),
            sceneMarketingRule VARCHAR,
            state INT(2),
            packageComboGroupUid INTEGER,
            packageCount DECIMAL(10,5),
            packageUid INTEGER,
            cartId VARCHAR(127),
            productPackageUid INT(19) DEFAULT NULL,
            takeAwayNum DECIMAL(10,5) DEFAULT '0',
            totalAmount DECIMAL(10,5) DEFAULT NULL
            );
        """.trimIndent()
        db.execSQL(createTableSql)
        db.execSQL("CREATE INDEX IF NOT EXISTS `takeoutOrderItemProductNameIds` ON `$tableName` (`productName`);")
        db.execSQL("CREATE INDEX IF NOT EXISTS `takeoutOrderItemOrderId` ON `$tableName` (`orderId`);")
        return true
    }

    /**
     * 更新订单商品
     */
    fun updateItem(data: Item): Boolean {
        // Matches on the primary key id, so at most one row changes, and the method returns false
        // when no row has that id. The id column is also written again with the same value from
        // buildValues.
        val success = db.update(tableName, buildValues(data), "id=?", arrayOf(data.id.toString()))
        return success > 0
    }

    /**
     * 新建订单商品
     */
    fun insertItem(data: Item) {
        // The row id returned by insert, which is -1 on failure, is not checked, so the caller
        // gets no indication of whether the row was written.
        val values = buildValues(data)
        db.insert(tableName, null, values)
    }

    /**
     * Keys are column names, so their order here does not matter, unlike the positional reads in
     * queryItems. Every column gets a key except totalAmount when it is null.
     */
    private fun buildValues(data: Item): ContentValues {
        val values = ContentValues()
        values.put("id", data.id)
        values.put("orderId", data.orderId)
        values.put("productUid", data.productUid)
        values.put("productName", data.productName)
        values.put("productBarcode", data.productBarcode)
        values.put("productQuantity", NumberUtil.decimalToString(data.productQuantity))
        values.put("productPrice", NumberUtil.decimalToString(data.productPrice))
        values.put("eShopSellPrice", NumberUtil.decimalToString(data.eshopSellPrice))
        // productBuyPrice goes through the nullable converter, matching its by-name read through
        // CursorUtil.getBigDecimal in queryItems.
        values.put("productBuyPrice", NumberUtil.nullableDecimalToString(data.productBuyPrice))
        values.put("productSellPrice", NumberUtil.decimalToString(data.productSellPrice))
        values.put("productEShopSellPrice", NumberUtil.decimalToString(data.productEShopSellPrice))
        values.put("isCustomerDiscount", data.isCustomerDiscount)
        values.put("customerDiscount", NumberUtil.decimalToString(data.customerDiscount))
        values.put("customerPrice", NumberUtil.decimalToString(data.customerPrice))
        values.put("promotionRuleUid", data.promotionRuleUid)
        values.put("isCustomerPoint", data.customerPoint)
        values.put("comment", data.comment)
        values.put("boxNum", data.boxNum)
        values.put("boxPrice", NumberUtil.decimalToString(data.boxPrice))
        values.put("unit", data.unit)
        values.put("manualDiscount", NumberUtil.decimalToString(data.manualDiscount))
        values.put("productTotalProfit", NumberUtil.decimalToString(data.productTotalProfit))
        values.put("productTotalAmount", NumberUtil.decimalToString(data.productTotalAmount))
        values.put("productDiscount", NumberUtil.decimalToString(data.productDiscount))
        values.put("discountTypes", data.discountTypes)
        // The attribute list is normalized before serializing here and again after parsing in
        // queryItems, so stored and loaded lists pass through the same step.
        TextUtil.normalizeAttributes(data.attributes)
        values.put("orderItemAttributes", JsonUtil.getGson().toJson(data.attributes))
        values.put("packageNo", data.packageNo)
        values.put("appliedCustomerPassProductUid", data.appliedCustomerPassProductUid)
        values.put("isNeedPackage", data.isNeedPackage)
        values.put("sceneMarketingRule", data.sceneMarketingRule)
        values.put("state", data.state)
        values.put("packageComboGroupUid", data.packageComboGroupUid)
        values.put("packageCount", NumberUtil.decimalToString(data.packageCount))
        values.put("packageUid", data.packageUid)
        values.put("cartId", data.cartId)
        values.put("productPackageUid", data.productPackageUid)
        values.put("takeAwayNum", NumberUtil.decimalToString(data.takeAwayNum))
        // When totalAmount is null it is left out: insert then falls back to the column's DEFAULT
        // NULL, and update keeps the value the row already had instead of clearing it.
        if (data.totalAmount != null) values.put("totalAmount", NumberUtil.decimalToString(data.totalAmount))
        return values
    }

    /**
     * 查询订单商品
     */
    fun queryItems(searchKeywords: String?, values: Array<String?>?): MutableList<Item> {
        // searchKeywords is the WHERE clause with ? placeholders and values holds its arguments;
        // null for both returns every row. With no projection, the cursor holds all 38 columns in
        // createTable order, from 0 (id) to 37 (totalAmount).
        val cursor = db.query(tableName, null, searchKeywords, values, null, null, null)
        val items = mutableListOf<Item>()
        cursor?.let {
            if (it.moveToFirst()) {
                while (!it.isAfterLast) {
                    val item = Item()
                    // The running index must follow createTable's column order. For example, after
                    // eShopSellPrice at 7 the index is 8, the productBuyPrice column, which the
                    // increment below skips so that productSellPrice is read at 9.
                    var index = 0
                    item.id = it.getLong(index++)
                    item.orderId = it.getLong(index++)
                    item.productUid = it.getLong(index++)
                    item.productName = it.getString(index++)
                    item.productBarcode = it.getString(index++)
                    item.productQuantity = TextUtil.toBigDecimal(it.getString(index++))
                    item.productPrice = TextUtil.toBigDecimal(it.getString(index++))
                    item.eshopSellPrice = TextUtil.toBigDecimal(it.getString(index++))
                    item.productBuyPrice = CursorUtil.getBigDecimal(it, "productBuyPrice")
                    // productBuyPrice 按列名读取，跳过其列
                    index++
                    item.productSellPrice = TextUtil.toBigDecimal(it.getString(index++))
                    item.productEShopSellPrice = TextUtil.toBigDecimal(it.getString(index++))
                    // Integer flags become true only when the stored value is exactly 1; any other
                    // value reads as false.
                    item.isCustomerDiscount= it.getInt(index++)==1
                    item.customerDiscount = TextUtil.toBigDecimal(it.getString(index++))
                    item.customerPrice = TextUtil.toBigDecimal(it.getString(index++))
                    item.promotionRuleUid = it.getLong(index++)
                    item.customerPoint = it.getInt(index++)==1
                    item.comment = it.getString(index++)
                    item.boxNum = it.getInt(index++)
                    item.boxPrice = TextUtil.toBigDecimal(it.getString(index++))
                    item.unit = it.getString(index++)
                    item.manualDiscount = TextUtil.toBigDecimal(it.getString(index++))
                    item.productTotalProfit = TextUtil.toBigDecimal(it.getString(index++))
                    item.productTotalAmount = TextUtil.toBigDecimal(it.getString(index++))
                    item.productDiscount = TextUtil.toBigDecimal(it.getString(index++))
                    item.discountTypes = it.getString(index++)
                    // The token only carries the List<ItemAttribute> type, so that Gson builds
                    // ItemAttribute objects from the stored JSON array.
                    val type = ItemAttributeListType().type
                    item.attributes = JsonUtil.getGson().fromJson(it.getString(index++), type)
                    TextUtil.normalizeAttributes(item.attributes)
                    item.packageNo = it.getString(index++)
                    item.appliedCustomerPassProductUid = it.getLong(index++)
                    item.isNeedPackage =it.getInt(index++)
                    item.sceneMarketingRule = it.getString(index++)
                    item.state = it.getInt(index++)
                    item.packageComboGroupUid = it.getLong(index++)
                    item.packageCount= NumberUtil.parseDecimal(it.getString(index++))
                    item.packageUid = it.getLong(index++)
                    item.cartId = it.getString(index++)
                    // productPackageUid is looked up by name, and the field keeps its Item default
                    // when getColumnIndex returns -1. The positional index still advances past
                    // slot 35, so takeAwayNum is read at 36.
                    val productPackageUidIndex = it.getColumnIndex("productPackageUid")
                    if (productPackageUidIndex != -1) {
                        item.productPackageUid = it.getLong(productPackageUidIndex)
                    }
                    // productPackageUid 按列名读取，跳过其列
                    index++
                    item.takeAwayNum = TextUtil.toBigDecimal(it.getString(index++))
                    // totalAmount at slot 37 is assigned only when the column is not NULL, so rows
                    // stored without it keep the Item's own default.
                    if (!it.isNull(index)) {
                        item.totalAmount = TextUtil.toBigDecimal(it.getString(index))
                    }
                    items.add(item)
                    it.moveToNext()
                }
            }
            // The cursor is closed after all rows are mapped. The returned list is empty when the
            // cursor is null or has no rows.
            it.close()
        }
        return items
    }
}
