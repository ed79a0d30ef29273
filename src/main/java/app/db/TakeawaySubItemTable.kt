/*
 * Stores sub-items of takeaway order items and maps them to ProductOrderItemTakeawaySubItem
 * objects. insertItem writes the caller's id, stores decimals as text and serialises the attribute
 * list to JSON with one shared Gson instance. queryItems reverses this: it parses the decimals and
 * decodes the JSON into a list of ItemAttribute. Most columns are read by position, so the CREATE
 * TABLE order binds insertItem and queryItems together.
 */
package app.db

import android.content.ContentValues
import cn.valririo.www.util.CursorUtil
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.util.TextUtil
import cn.valririo.www.vo.ItemAttribute
import cn.valririo.www.vo.web_order.ProductOrderItemTakeawaySubItem
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * 外卖订单子商品表
 * @see cn.valririo.www.vo.web_order.ProductOrderItemTakeawaySubItem
 */
object TakeawaySubItemTable : BaseTable() {
    override fun createTable(): Boolean {
        // id is INTEGER PRIMARY KEY without AUTOINCREMENT and takes the caller's value, so
        // inserting an id already present conflicts with the key. attributes defaults to '[]'.
        val sql = """CREATE TABLE IF NOT EXISTS $tableName (
            id INTEGER PRIMARY KEY,
            productOrderId INTEGER,
            productOrderItemId INTEGER,
            productName VARCHAR,
            productUid INTEGER,
            productBarcode VARCHAR,
            comment VARCHAR,
            eShopSellPrice DECIMAL(10,5),
            productEShopSellPrice DECIMAL(10,5),
            productBuyPrice DECIMAL(10,5),
            productSellPrice DECIMAL(10,5),
            productTotalAmount DECIMAL(10,5),
            productTotalProfit DECIMAL(10,5),
            productQuantity DECIMAL(10,5),
            manualDiscount DECIMAL(10,5),
            discountTypes VARCHAR,
            attributes TEXT DEFAULT '[]'
            );
        """.trimIndent()
        db.execSQL(sql)

        return true
    }

    init { tableName = "takeoutOrderItemTakeawaySubItem" }

    /**
     * One Gson instance serves both the JSON writing in insertItem and the reading in queryItems.
     */
    private val gson = JsonUtil.getGson()

    /**
     * 插入数据
     */
    fun insertItem(data: ProductOrderItemTakeawaySubItem) {
        val cv = ContentValues()
        cv.put("id", data.id)
        cv.put("productOrderId", data.productOrderId)
        cv.put("productOrderItemId", data.productOrderItemId)
        cv.put("productName", data.productName)
        cv.put("productUid", data.productUid)
        cv.put("productBarcode", data.productBarcode)
        cv.put("comment", data.comment)
        // The accessor names geteShopSellPrice and seteShopSellPrice are used as the model defines
        // them.
        cv.put("eShopSellPrice", NumberUtil2.toDbString(data.geteShopSellPrice()))
        cv.put("productEShopSellPrice", NumberUtil2.toDbString(data.productEShopSellPrice))
        cv.put("productBuyPrice", NumberUtil2.toDbString(data.productBuyPrice))
        cv.put("productSellPrice", NumberUtil2.toDbString(data.productSellPrice))
        cv.put("productTotalAmount", NumberUtil2.toDbString(data.productTotalAmount))
        cv.put("productTotalProfit", NumberUtil2.toDbString(data.productTotalProfit))
        cv.put("productQuantity", NumberUtil2.toDbString(data.productQuantity))
        cv.put("manualDiscount", NumberUtil2.toDbString(data.manualDiscount))
        cv.put("discountTypes", data.discountTypes)
        // When attributes is null the key is left out, so the column default '[]' is stored
        // instead of NULL.
        if (data.attributes != null) cv.put("attributes", gson.toJson(data.attributes))

        db.insert(tableName, null, cv)
    }

    /**
     * 查询数据
     * @param whereString (a=? and b=?)
     * @param params (new String[] {a, b})
     */
    fun queryItems(whereString: String?, params: Array<String>?): MutableList<ProductOrderItemTakeawaySubItem> {

        val result = mutableListOf<ProductOrderItemTakeawaySubItem>()
        val cursor = db.query(tableName, null, whereString, params, null, null, null)
        // The TypeToken keeps the generic element type, so Gson builds ItemAttribute elements
        // rather than untyped maps.
        val itemAttrType: Type = object : TypeToken<List<ItemAttribute>>() {}.type
        cursor?.also {
            if (it.moveToFirst()) {
                while (!it.isAfterLast) {
                    val item = ProductOrderItemTakeawaySubItem()

                    item.id = it.getLong(0) // INTEGER PRIMARY KEY,
                    item.productOrderId = it.getLong(1)
                    item.productOrderItemId = it.getLong(2)
                    item.productName = it.getString(3)
                    item.productUid = it.getLong(4)
                    item.productBarcode = it.getString(5)
                    item.comment = it.getString(6)
                    item.seteShopSellPrice(TextUtil.toDecimal(it.getString(7)))
                    item.productEShopSellPrice = TextUtil.toDecimal(it.getString(8))
                    // Unlike its neighbours, this column is looked up by name through CursorUtil
                    // instead of by index 9.
                    item.productBuyPrice = CursorUtil.getBigDecimal(it, "productBuyPrice")
                    item.productSellPrice = TextUtil.toDecimal(it.getString(10))
                    item.productTotalAmount = TextUtil.toDecimal(it.getString(11))
                    item.productTotalProfit = TextUtil.toDecimal(it.getString(12))
                    item.productQuantity = TextUtil.toDecimal(it.getString(13))
                    item.manualDiscount = TextUtil.toDecimal(it.getString(14))
                    item.discountTypes = it.getString(15)
                    // Gson returns null for a null string, so the '[]' default matters: rows
                    // inserted without attributes decode to an empty list.
                    item.attributes = gson.fromJson(it.getString(16), itemAttrType)

                    result.add(item)

                    it.moveToNext()
                }
            }
            it.close()
        }

        // Empty when the cursor is null or no row matches.
        return result
    }

}
