/*
 * Produces the KDS code that is put into kitchen print strings. The two public wrappers take the
 * order UID, every product UID, and the first entry's item UID and quantity from a ticket. The
 * private replacer then decides whether the placeholder gets a code, and buildKdsCode serialises a
 * KitchenKdsCode to JSON. The object holds no state, so each call reads only its arguments and the
 * process product table.
 */
package cn.valririo.www.hardware.printer.oject

import cn.valririo.www.mo.Product
import cn.valririo.www.mo.Ticket
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.vo.SdkTicketItem

import app.db.RestaurantKdsProcessProductTable
import logger.AppLogger

import java.math.BigDecimal

object KdsCodeHelper {

    /**
     * 生成 KDS 识别码 JSON 字符串，orderUid <= 0 时返回空字符串
     *
     * @param orderUid        订单 UID
     * @param cutType         切单类型，null 时只带订单 UID
     * @param itemUid         商品明细 UID
     * @param quantity        商品数量
     */
    @JvmStatic
    fun buildKdsCode(
        orderUid: Long,
        cutType: Int?,
        itemUid: Long?,
        quantity: BigDecimal?,
    ): String {
        if (orderUid <= 0) return ""

        // 有商品明细 UID 且 cutType 不为 1 时，识别码中带上明细和数量
        val isHanging = itemUid != null && cutType != null && cutType != 1

        // Example: orderUid 10, cutType 2, itemUid 5 and quantity 3 give a code with uid 10,
        // itemUid 5 and quantity 1. With cutType 3 the quantity stays 3. With cutType 1 or a null
        // itemUid the code holds only uid 10.
        val kdsCode = if (isHanging) {
            // cutType 为 2 时数量固定为 1
            val actualQty = if (cutType == 2) BigDecimal.ONE else quantity
            KitchenKdsCode(
                uid = orderUid,
                itemUid = itemUid,
                quantity = actualQty,
            )
        } else {
            KitchenKdsCode(uid = orderUid)
        }

        // Returns the JSON of whichever KitchenKdsCode was built, serialised by the shared
        // JsonUtil instance.
        return JsonUtil.getInstance().toJson(kdsCode)
    }

    /**
     * 替换打印字符串中的 #{KDS识别码}
     *
     * 会校验：
     * 1. 打印内容中是否包含 #{KDS识别码} 占位符
     * 2. 商品中是否有配置了 KDS 工序的
     * 3. 查询商品工序关联失败时，只要有商品就保留 KDS 识别码
     */
    private fun replaceKdsPlaceholder(
        printStr: String,
        orderUid: Long,
        productUids: Collection<Long>,
        cutType: Int,
        itemUid: Long?,
        quantity: BigDecimal?,
    ): String {
        // Returning early avoids the table query when the string has no placeholder.
        if (!printStr.contains("#{KDS识别码}")) return printStr
        val shouldIncludeKdsCode = try {
            // The emptiness check comes first, so an empty UID list never reaches the table and
            // yields no code.
            productUids.isNotEmpty() && RestaurantKdsProcessProductTable.hasAnyProduct(productUids)
        } catch (e: Exception) {
            AppLogger.getInstance().error("常规厨打查询商品工序关联失败，保留KDS识别码", e)
            productUids.isNotEmpty()
        }
        // Every occurrence is replaced. When no product has a process, the placeholder becomes an
        // empty string rather than staying in the text.
        val replacement = if (shouldIncludeKdsCode) buildKdsCode(orderUid, cutType, itemUid, quantity) else ""
        return printStr.replace("#{KDS识别码}", replacement)
    }

    /** 便捷方法：从 Product 列表构建并替换 */
    @JvmStatic
    fun replaceKdsPlaceholderByProducts(
        printStr: String,
        ticket: Ticket,
        products: Collection<Product>?,
        cutType: Int,
    ): String {
        val productList = products ?: emptyList()
        // All products count for the process check, but only the first one supplies the item UID
        // and quantity. A null list acts as empty and prints no code.
        return replaceKdsPlaceholder(
            printStr,
            ticket.sdkTicket.uid,
            productList.map { it.sdkProduct.uid },
            cutType,
            productList.firstOrNull()?.hangItemUid,
            productList.firstOrNull()?.qty,
        )
    }

    /** 便捷方法：已知 SdkTicketItem 列表时使用 */
    @JvmStatic
    fun replaceKdsPlaceholderByItems(
        printStr: String,
        ticket: Ticket,
        ticketItems: Collection<SdkTicketItem>?,
        cutType: Int,
    ): String {
        val items = ticketItems ?: emptyList()
        // Works like the Product variant, except that the item UID comes from the first item's
        // kitchenOrderItemUid.
        return replaceKdsPlaceholder(
            printStr,
            ticket.sdkTicket.uid,
            items.map { it.sdkProduct.uid },
            cutType,
            items.firstOrNull()?.kitchenOrderItemUid,
            items.firstOrNull()?.quantity,
        )
    }
}
