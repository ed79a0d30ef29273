/*
 * Persists the package lines of product orders and rebuilds them as SdkProductOrderPackage
 * objects. insertPackage stores each field, writing decimals as text through
 * NumberUtil2.toDbString, and readPackage parses them back by column position, so both follow the
 * CREATE TABLE order. queryPackages is the only reader. updateRefundQuantity uses it to confirm
 * that matching rows exist before updating. sumPackageFee uses it to total an order's package
 * amounts, scaling down partly refunded lines. The objects that sumPackageFee adjusts are not
 * written back to the table.
 */
package app.db

import android.content.ContentValues
import cn.valririo.www.util.CollectionUtil
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.vo.SdkProductOrderPackage
import com.tencent.wcdb.Cursor
import java.math.BigDecimal

object ProductOrderPackageTable : BaseTable() {
    override fun createTable(): Boolean {
        // insertPackage puts both refundQuantity and refundState explicitly, so the '0.00' and
        // '-2' defaults apply only to rows inserted some other way. id is left to AUTOINCREMENT.
        val sql = "CREATE TABLE IF NOT EXISTS $tableName (" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                "`userId` INT(10) NOT NULL," +
                "`productOrderId` INT(10) NOT NULL," +
                "`orderNo` VARCHAR(32) NOT NULL," +
                "`productUid` BIGINT(19) NOT NULL," +
                "`productName` VARCHAR(255) DEFAULT NULL," +
                "`productQuantity` DECIMAL(10,2) DEFAULT NULL," +
                "`eShopSellPrice` DECIMAL(10,2) DEFAULT NULL," +
                "`productBuyPrice` DECIMAL(10,2) DEFAULT NULL," +
                "`productSellPrice` DECIMAL(10,2) DEFAULT NULL," +
                "`productTotalProfit` DECIMAL(10,2) DEFAULT NULL," +
                "`productTotalAmount` DECIMAL(10,2) DEFAULT NULL," +
                "`productDiscount` DECIMAL(10,2) DEFAULT NULL," +
                "`isCustomerDiscount` INT(1) DEFAULT NULL," +
                "`customerDiscount` DECIMAL(10,2) DEFAULT NULL," +
                "`customerPrice` DECIMAL(10,2) DEFAULT NULL," +
                "`isCustomerPoint` SMALLINT(1) DEFAULT NULL," +
                "`usedPoint` DECIMAL(10,2) DEFAULT NULL," +
                "`discountTypes` VARCHAR(5000) DEFAULT NULL," +
                "`packageUserId` INT(10) DEFAULT NULL," +
                "`packageUid` BIGINT(19) DEFAULT NULL," +
                "`packageOptionName` VARCHAR(50) DEFAULT NULL," +
                "`state` SMALLINT(4) NOT NULL DEFAULT 0," +
                "`refundQuantity` DECIMAL(10,2) DEFAULT '0.00'," +
                "`refundState` SMALLINT(4) DEFAULT '-2'," +
                "`comment` VARCHAR(300) DEFAULT NULL" +
                ");"
        db.execSQL(sql)
        return true
    }

    init {
        tableName = "productorderpackage"
    }

    // 处理当前数据读取
    private fun readPackage(cursor: Cursor) : SdkProductOrderPackage {
        // Column 0 (id) is never read, so returned objects carry no row id. Indices 1 to 25 follow
        // the CREATE TABLE order and need the query to select "*".
        val userId = cursor.getInt(1)
        val productOrderId = cursor.getInt(2)
        val orderNo = cursor.getString(3)
        val productUid = cursor.getLong(4)
        val productName = cursor.getString(5)
        // Decimal columns are stored as text and parsed here with NumberUtil2.toBigDecimal.
        val productQuantity = NumberUtil2.toBigDecimal(cursor.getString(6))
        val eShopSellPrice = NumberUtil2.toBigDecimal(cursor.getString(7))
        val productBuyPrice = NumberUtil2.toBigDecimal(cursor.getString(8))
        val productSellPrice = NumberUtil2.toBigDecimal(cursor.getString(9))
        val productTotalProfit = NumberUtil2.toBigDecimal(cursor.getString(10))
        val productTotalAmount = NumberUtil2.toBigDecimal(cursor.getString(11))
        val productDiscount = NumberUtil2.toBigDecimal(cursor.getString(12))
        val isCustomerDiscount = cursor.getInt(13)
        val customerDiscount = NumberUtil2.toBigDecimal(cursor.getString(14))
        val customerPrice = NumberUtil2.toBigDecimal(cursor.getString(15))
        // Stored as 1 or 0 by insertPackage; any other value becomes false.
        val isCustomerPoint = cursor.getInt(16) == 1
        val usedPoint = NumberUtil2.toBigDecimal(cursor.getString(17))
        val discountTypes = cursor.getString(18)
        val packageUserId = cursor.getInt(19)
        val packageUid = cursor.getLong(20)
        val packageOptionName = cursor.getString(21)
        val state = cursor.getInt(22)
        val refundQuantity = NumberUtil2.toBigDecimal(cursor.getString(23))
        val refundState = cursor.getInt(24)
        val comment = cursor.getString(25)

        // The values are read into locals first, then copied onto a new object, so the cursor is
        // not touched inside apply.
        val sdkProductOrderPackage = SdkProductOrderPackage().apply {
            this.userId = userId
            this.productOrderId = productOrderId
            this.orderNo = orderNo
            this.productUid = productUid
            this.productName = productName
            this.productQuantity = productQuantity
            this.eShopSellPrice = eShopSellPrice
            this.productBuyPrice = productBuyPrice
            this.productSellPrice = productSellPrice
            this.productTotalProfit = productTotalProfit
            this.productTotalAmount = productTotalAmount
            this.productDiscount = productDiscount
            this.isCustomerDiscount = isCustomerDiscount
            this.customerDiscount = customerDiscount
            this.customerPrice = customerPrice
            this.isCustomerPoint = isCustomerPoint
            this.usedPoint = usedPoint
            this.discountTypes = discountTypes
            this.packageUserId = packageUserId
            this.packageUid = packageUid
            this.packageOptionName = packageOptionName
            this.state = state
            this.refundQuantity = refundQuantity
            this.refundState = refundState
            this.comment = comment
        }
        return sdkProductOrderPackage
    }

    // 更新套餐退货数量
    fun updateRefundQuantity(data: SdkProductOrderPackage) {
        // If no row matches orderNo and packageUid, the method returns without issuing an update.
        val list = queryPackages("orderNo=? AND packageUid=?", arrayOf(data.orderNo, "${data.packageUid}"))
        if (list.size == 0) return
        val cv = ContentValues()
        // Only refundQuantity changes. Every row sharing this orderNo and packageUid receives the
        // same value.
        cv.put("refundQuantity", NumberUtil2.toDbString(data.refundQuantity))
        db.update(tableName, cv, "orderNo=? AND packageUid=?", arrayOf(data.orderNo, "${data.packageUid}"))
    }

    // 查询订单套餐中的所有套餐总金额
    fun sumPackageFee(webOrderNo: String): BigDecimal {
        // Starts at zero, so an order without package rows sums to 0.
        var fee = BigDecimal.ZERO
        val orderPackages = queryPackages("orderNo=?", arrayOf(webOrderNo))
        if (CollectionUtil.isNotEmpty(orderPackages)) {
            for (op in orderPackages) {
                val quantity = op.productQuantity
                val refundQuantity = op.refundQuantity
                // A null or non-positive refundQuantity skips the adjustment, and the stored total
                // is added as is.
                if (refundQuantity?.signum() == 1) {
                    val newQuantity = quantity.subtract(refundQuantity)
                    // 有退货，且未完全退货
                    if (newQuantity?.signum() == 1) {
                        // quantity is positive here because refund > 0 and quantity − refund > 0.
                        // Example: quantity 3, total 30, refund 1 gives per = 10.000000000, then
                        // newQuantity 2 and newTotalAmount 20.000000000.
                        val per = op.productTotalAmount.divide(quantity, 9, BigDecimal.ROUND_HALF_UP)
                        val newTotalAmount = newQuantity.multiply(per)
                        op.productQuantity = newQuantity
                        op.productTotalAmount = newTotalAmount
                        // Profit is overwritten with the new total on the in-memory copy only.
                        op.productTotalProfit = newTotalAmount
                    }
                }
                fee = fee.add(op.productTotalAmount)
            }
        }
        return fee
    }

    /**
     * 插入
     */
    fun insertPackage(data: SdkProductOrderPackage) {
        val cv = ContentValues()
        // userId is always written as 0, whatever the object holds.
        cv.put("userId", 0)
        cv.put("productOrderId", data.productOrderId)
        cv.put("orderNo", data.orderNo)
        cv.put("productUid", data.productUid)
        cv.put("productName", data.productName)
        cv.put("productQuantity", NumberUtil2.toDbString(data.productQuantity))
        cv.put("eShopSellPrice", NumberUtil2.toDbString(data.eShopSellPrice))
        cv.put("productBuyPrice", NumberUtil2.toDbString(data.productBuyPrice))
        cv.put("productSellPrice", NumberUtil2.toDbString(data.productSellPrice))
        cv.put("productTotalProfit", NumberUtil2.toDbString(data.productTotalProfit))
        cv.put("productTotalAmount", NumberUtil2.toDbString(data.productTotalAmount))
        cv.put("productDiscount", NumberUtil2.toDbString(data.productDiscount))
        cv.put("isCustomerDiscount", data.isCustomerDiscount)
        cv.put("customerDiscount", NumberUtil2.toDbString(data.customerDiscount))
        cv.put("customerPrice", NumberUtil2.toDbString(data.customerPrice))
        // The Boolean is stored as 1 or 0 to match the == 1 test in readPackage.
        cv.put("isCustomerPoint", if (data.isCustomerPoint) 1 else 0)
        cv.put("usedPoint", NumberUtil2.toDbString(data.usedPoint))
        cv.put("discountTypes", data.discountTypes)
        cv.put("packageUserId", data.packageUserId)
        cv.put("packageUid", data.packageUid)
        cv.put("packageOptionName", data.packageOptionName)
        cv.put("state", data.state)
        cv.put("refundQuantity", NumberUtil2.toDbString(data.refundQuantity))
        cv.put("refundState", data.refundState)
        cv.put("comment", data.comment)
        // No unique key exists besides id, so inserting the same package twice creates two rows,
        // and both count in sumPackageFee.
        db.insert(tableName, null, cv)
    }

    /**
     * 查询
     * @param whereString (a=? and b=?)
     * @param params (new String[] {a, b})
     */
    fun queryPackages(whereString: String?, params: Array<String?>): ArrayList<SdkProductOrderPackage> {
        val result = ArrayList<SdkProductOrderPackage>(16)
        // Selecting "*" keeps the table's column order, which readPackage's fixed indices require.
        val cursor = db.query(tableName, arrayOf("*"), whereString, params, null, null, null)
        cursor?.also {
            if (it.moveToFirst()) {
                while (!it.isAfterLast) {
                    val sdkProductOrderPackage = readPackage(it)
                    result.add(sdkProductOrderPackage)
                    it.moveToNext()
                }
            }
            it.close()
        }
        // Empty when the cursor is null or nothing matches.
        return result
    }
}
