/*
 * Merges the sale and refund ticket rows of a cursor into one net receipt and sends it to
 * printing. It also builds a hang receipt from a table's status and the products being hung. The
 * cursor pass collects refunded quantities and payments, nets them against the sale rows, and
 * prints only when a base ticket and at least one line remain.
 */
package ticket.receipt

import android.database.Cursor
import android.util.LongSparseArray
import app.checkout.SellingData
import app.checkout.SellingManager
import cn.valririo.www.app.AppConfig
import app.db.PaymentRecordManager
import app.db.TicketDao
import app.db.TicketItemTable
import app.pendingorder.ChainPrintHelper
import app.settings.AppSettings2
import cn.valririo.www.mo.HangReceipt
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.Ticket
import cn.valririo.www.util.DecimalUtil
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.StringUtil
import cn.valririo.www.vo.SdkRestaurantTable
import cn.valririo.www.vo.SdkTicketItem
import cn.valririo.www.vo.SdkTicketPayment
import com.google.gson.reflect.TypeToken
import java.math.BigDecimal

/**
 * 收据列表处理（从全局加载收据列表时对相关数据进行处理）
 * 合并相关数据（退款的部分直接减去退款的）
 *
 */
fun Cursor?.processCursor() {
    // A null or empty cursor does nothing.
    if ((this?.count ?: 0) > 0) {
        this!!.mergeAndPrintReceipts()
    }
}

/**
 * Refunded quantities reduce only sale items in rows read after the refund row, so the cursor's
 * row order changes the result.
 */
private fun Cursor.mergeAndPrintReceipts() {
    var totalAmount = BigDecimal.ZERO
    var takeMoney = BigDecimal.ZERO
    // The first sale row's ticket becomes the base that is finally printed. Later sale rows add
    // into it.
    var nThisTime: Ticket? = null
    // Collects every line with the special product uid checked below into one line.
    var dateReceipt: SdkTicketItem? = null
    val hangReceiptProducts = ArrayList<SdkTicketItem>()
    // Keyed by the original ticket item uid, or by the product uid when that is 0.
    var productQuantities = LongSparseArray<BigDecimal>()
    val hangTicketMerge = AppSettings2.isAppendProductMergePrint()
    var payments = ArrayList<SdkTicketPayment>()
    moveToFirst()
    while (!isAfterLast) {
        val ticketUid = getLong(getColumnIndex("_id"))
        val sn = getString(getColumnIndex("sn"))
        val refund = getInt(getColumnIndex("refund"))
        val rowTotalAmount = DecimalUtil.parseDecimal(getString(getColumnIndex("totalAmount")))
        val rowTakeMoney = DecimalUtil.parseDecimal(getString(getColumnIndex("takeMoney")))
        if (refund == 0) {
            totalAmount = totalAmount.add(rowTotalAmount)
            takeMoney = takeMoney.add(rowTakeMoney)
            if (nThisTime == null) {
                // Only the first sale row loads its ticket. That row's hangOrderTempUids column is
                // not read here.
                nThisTime = TicketDao.getInstance().queryTickets("uid=?", arrayOf(ticketUid.toString()))[0]
            } else {
                // This running total is replaced by the net totalAmount after the loop.
                nThisTime.sdkTicket.totalAmount = nThisTime.sdkTicket.totalAmount.add(rowTotalAmount)
                //记录本次合并的订单的挂单Uid
                val hangOrderTempUidsStr = getString(getColumnIndex("hangOrderTempUids"))
                if (StringUtil.isNotNullOrEmpty(hangOrderTempUidsStr)) {
                    val type = object : TypeToken<List<Long?>?>() {
                    }.type
                    // The column holds a JSON list of longs, which is appended to the base
                    // ticket's list.
                    val tempIds: List<Long> = JsonUtil.getGson().fromJson(hangOrderTempUidsStr, type)
                    if (nThisTime.hangOrderTempUids == null) {
                        nThisTime.hangOrderTempUids = ArrayList<Long>()
                    }
                    nThisTime.hangOrderTempUids!!.addAll(tempIds)
                }
            }
        } else {
            totalAmount = totalAmount.subtract(rowTotalAmount)
            takeMoney = takeMoney.subtract(rowTakeMoney)
        }
        val ticketItems: List<SdkTicketItem> = TicketItemTable.getInstance().searchTicketItems("ticketUid=?", arrayOf(ticketUid.toString()))
        if (refund == 1) {
            //退款的商品计数
            for (item in ticketItems) {
                var refundKey = item.originalTicketItemUid
                if (item.originalTicketItemUid == 0L) {
                    refundKey = item.sdkProduct.uid
                }
                // Refunds add up per key; refunds of 1 and 2 give 3.
                if (productQuantities[refundKey] == null) {
                    productQuantities.put(refundKey, item.quantity)
                } else {
                    val itemTotal = productQuantities[refundKey].add(item.quantity)
                    productQuantities.put(refundKey, itemTotal)
                }
            }
        } else {
            //计算其它数据
            for (item in ticketItems) {
                // Looks the item up by item uid first, then by product uid. A sale of 5 with 2
                // refunded keeps 3, while a sale of 5 with 5 refunded is dropped.
                if (productQuantities[item.uid] != null || productQuantities[item.sdkProduct.uid] != null) {
                    //之前商品中包含了有此商品，计算剩余数量
                    val refundCount = productQuantities[item.uid] ?: productQuantities[item.sdkProduct.uid]
                    item.quantity = item.quantity.subtract(refundCount)
                    //计算剩余数量后再次判断加入商品
                    if (item.quantity > BigDecimal.ZERO) {
                        hangReceiptProducts.add(item)
                    }
                } else {
                    // These lines fold into the first one: totals add, and buy, sell and
                    // discounted sell price are all set to the combined total.
                    if (item.sdkProduct.uid == 88881238886947888L) {
                        if (dateReceipt == null) {
                            dateReceipt = item
                        } else {
                            dateReceipt.totalAmount = dateReceipt.totalAmount.add(item.totalAmount)
                            dateReceipt.buyPrice = dateReceipt.totalAmount
                            dateReceipt.sellPrice = dateReceipt.totalAmount
                            dateReceipt.discountedSellPrice = dateReceipt.totalAmount
                        }
                        continue
                    }
                    //如果此商品之前商品组明细不存在
                    if (hangTicketMerge) {
                        //且配置打印合并相同商品
                        if (item.ticketItemPackage != null) {
                            hangReceiptProducts.add(item)
                            continue
                        }
                        var merged = false
                        for (hangReceiptProduct in hangReceiptProducts) {
                            // Adds quantity and total into the first equal earlier line, so 2 plus
                            // 3 gives 5.
                            if (hangReceiptProduct.isHangMergeEquals(item)) {
                                hangReceiptProduct.quantity = hangReceiptProduct.quantity.add(item.quantity)
                                hangReceiptProduct.totalAmount = hangReceiptProduct.totalAmount.add(item.totalAmount)
                                merged = true
                                break
                            }
                        }
                        if (!merged) {
                            hangReceiptProducts.add(item)
                        }
                    } else {
                        hangReceiptProducts.add(item)
                    }
                }
            }
        }
        // Payments are merged by pay method code across all rows.
        val paymentsFromCursor = PaymentRecordManager.getInstance().query("sn=?", arrayOf(sn))
        for (pp in paymentsFromCursor) {
            var exist: SdkTicketPayment? = null
            for (payment in payments) {
                if (payment.payMethodCode == pp.payMethodCode) {
                    exist = payment
                    break
                }
            }
            // A refund of a new method is added negated. An existing method is reduced, so cash
            // 100 minus a 30 refund gives 70.
            if (refund == 1) {
                if (exist == null) {
                    pp.amount = pp.amount.negate()
                    payments.add(pp)
                } else {
                    exist.amount = exist.amount.subtract(pp.amount)
                }
            } else {
                if (exist == null) {
                    payments.add(pp)
                } else {
                    exist.amount = exist.amount.add(pp.amount)
                }
            }
        }
        moveToNext()
    }
    // The combined special line is always placed last.
    if (dateReceipt != null) {
        hangReceiptProducts.add(dateReceipt)
    }
    // Nothing prints if no sale row was read or no line remains. Otherwise the net totals, take
    // money and merged payments overwrite the base ticket.
    if (nThisTime != null && hangReceiptProducts.isNotEmpty()) {
        nThisTime.sdkTicket.totalAmount = totalAmount
        nThisTime.takeMoney = takeMoney
        nThisTime.sdkTicketpayments = payments
        // Chain print mode 2 goes to the chain helper; every other mode goes to SellingManager.
        if (AppConfig.chainPrintMode == 2) {
            ChainPrintHelper.printChainTicket(nThisTime, hangReceiptProducts, 3)
        } else {
            SellingManager.dispatchPrintJobs(nThisTime, hangReceiptProducts, 3, false)
        }
    }
}

/**
 * 根据购物车中的商品构建一个挂单收据
 */
fun hangReceiptFrom(sellingData: SellingData): HangReceipt {
    // Only the first restaurant table is used, and an empty table list throws.
    val table = sellingData.restaurantTables[0]
    val hangProducts: MutableList<Product> = sellingData.resultPlus
    return buildHangReceipt(table, hangProducts)
}

/**
 * 构建一个挂单收据
 * @param mTable          餐台
 * @param hangProducts   本次挂单的商品
 */
fun buildHangReceipt(mTable: SdkRestaurantTable, hangProducts: List<Product>): HangReceipt {
    // Every product is stamped with the table's pending order uid, which also becomes the receipt
    // uid. The passed products are modified in place.
    val hangReceiptUid = mTable.tableStatus.pendingOrderUid
    for (product in hangProducts) {
        product.hangReceiptUid = hangReceiptUid
    }
    val hangReceipt = HangReceipt()
    hangReceipt.uid = hangReceiptUid
    //将当前选择的商品添加到挂单中
    hangReceipt.products = hangProducts
    // Cashier, time and people count are all copied from the table status.
    hangReceipt.cashierUid = mTable.tableStatus.openTableCashierUid
    hangReceipt.datetime = mTable.tableStatus.utcCreatedDateTime
    hangReceipt.cnt = mTable.tableStatus.peopleCount

    val tables = ArrayList<SdkRestaurantTable>()
    tables.add(mTable)
    hangReceipt.sdkRestaurantTables = tables
    // tableUids holds only this one table's uid as text.
    hangReceipt.tableUids = mTable.uid.toString()
    return hangReceipt
}
