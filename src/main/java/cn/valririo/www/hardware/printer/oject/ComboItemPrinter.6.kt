package cn.valririo.www.hardware.printer.oject

import android.text.TextUtils
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.mo.HangTicket
import cn.valririo.www.util.CollectionUtil
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.StringUtil
import cn.valririo.www.vo.ClientPrintTemplateMetaData
import cn.valririo.www.vo.SdkRestaurantTable
import cn.valririo.www.vo.SdkTicketItem
import cn.valririo.www.app.AppConfig
import data.CashierDao
import app.db.GuiderDao
import logging.AppLog
import res.StringRes2
import java.math.BigDecimal

abstract class ComboItemPrinter : PrintJob() {

    @JvmField
    protected var comboFlag = false

    @JvmField
    protected var totalAmount: BigDecimal? = null

    @JvmField
    protected var changeAmount: BigDecimal? = null

    private var comboSummary = false

    protected lateinit var headerStr: String

    private var printTemplateMeta: ClientPrintTemplateMetaData? = null

    @JvmField
    var ticketItems: List<SdkTicketItem>? = null

    private var cachedTemplate: String? = null

    @JvmField
    var priceMap: HashMap<BigDecimal, BigDecimal>? = null

    @JvmField
    protected var columnCount = 4

    /**
     * Only changes state when the refund header is present and a later "#item" marker exists;
     * otherwise the item template is left as it was.
     */
    protected open fun splitRefundItems(printStr: String) {
        if ("#item-\u9000\u83dc" in printStr) {
            val refundItemHeaderIndex = printStr.indexOf("#item-\u9000\u83dc\n")
            if (refundItemHeaderIndex > -1) {
                // The +6 skips past the "#item-" prefix so the header itself is not found again.
                // When a combo block closes with "#item1\n", the refund section is read up to the
                // first "#item" after that block, not the first one inside it.
                val comboEndIndex = printStr.indexOf("#item1\n", refundItemHeaderIndex + 6)
                // Example: with the header at index 100 and no combo block, the search for "#item"
                // starts at 106.
                val endIndex = printStr.indexOf("#item", (if (comboEndIndex <= -1) refundItemHeaderIndex else comboEndIndex) + 6)
                if (endIndex > -1) {
                    val itemTemplateStr = if (refundItemHeaderIndex < endIndex) {
                        // 跳过 "#item-退菜\n" 本身
                        val itemTemplate = printStr.substring(refundItemHeaderIndex + 9, endIndex)

                        setComboItemTemplate(itemTemplate)

                        AppLog.i("itemTemplateWithComboStr = ${getItemTemplateWithComboStr()}")

                        // While a template is cached, the greedy regex removes everything from the
                        // first combo opener to the last "#item1\n" line.
                        if (cachedTemplate != null) {
                            val templateStr = Regex("#item1-\u5957\u9910[\\s\\S]*#item1\\n").replace(getItemTemplateWithComboStr(), "")
                            templateStr
                        } else {
                            getItemTemplateWithComboStr()
                        }
                    } else {
                        getItemHeaderStr()
                    }
                    setItemTemplateStr(itemTemplateStr)
                }
            }
        }
    }

    /**
     * Only Meituan-type sources get the "M" prefix. JD codes are wrapped in #barcode{} only
     * outside advanced mode. An empty order serial number blanks the placeholder instead of
     * printing a bare "_WAIMAI_".
     */
    fun replaceDeliveryCode(printStr: String): String {
        var result = printStr

        if (result.contains("#{\u5916\u5356\u51fa\u9910\u4e00\u7ef4\u7801}")) {
            val orderSource = ticket.orderSource

            if (ManagerApp.getInstance().getString(StringRes2.order_source_meituan) == orderSource || "MEITUAN_WAIMAI" == orderSource || ManagerApp.getInstance().getString(StringRes2.order_source_meituan_pinhaofan) == orderSource) {
                val orderSn = ticket.orderSourceSn
                if (!TextUtils.isEmpty(orderSn)) {
                    val mtCode = "M" + StringUtil.toMeituanCode(orderSn)
                    AppLog.infoWithTag("mtCode", "mtCode=$mtCode   ticket.getOrderSourceSn()=$orderSn")

                    result = result.replace("#{\u5916\u5356\u51fa\u9910\u4e00\u7ef4\u7801}", "_WAIMAI_$mtCode")
                } else {
                    result = result.replace("#{\u5916\u5356\u51fa\u9910\u4e00\u7ef4\u7801}", "")
                }
            } else if (ManagerApp.getInstance().getString(StringRes2.order_source_ele) == orderSource || "ELEME_WAIMAI" == orderSource || ManagerApp.getInstance().getString(StringRes2.order_source_tfs) == orderSource
                || ManagerApp.getInstance().getString(StringRes2.order_source_ele_baopintuan) == orderSource || ManagerApp.getInstance().getString(StringRes2.order_source_ele_baopintuan_show) == orderSource) {

                val orderSn = ticket.orderSourceSn
                if (!TextUtils.isEmpty(orderSn)) {
                    val elCode = StringUtil.toEleCode(orderSn)
                    AppLog.infoWithTag("eleCode", "eleCode=$elCode   ticket.getOrderSourceSn()=$orderSn")

                    result = result.replace("#{\u5916\u5356\u51fa\u9910\u4e00\u7ef4\u7801}", "_WAIMAI_$elCode")
                } else {
                    result = result.replace("#{\u5916\u5356\u51fa\u9910\u4e00\u7ef4\u7801}", "")
                }
            } else if (ManagerApp.getInstance().getString(StringRes2.order_source_jingdong) == orderSource || "JDDJ_MIAOSONG" == orderSource) {
                val jdCode = ticket.orderSourceSn
                if (!TextUtils.isEmpty(jdCode)) {
                    AppLog.infoWithTag("jingdongCode", "jingdongCode=$jdCode")

                    val barCode = if (isAdvancedMode) "_WAIMAI_$jdCode" else "#barcode{_WAIMAI_$jdCode}"
                    result = result.replace("#{\u5916\u5356\u51fa\u9910\u4e00\u7ef4\u7801}", barCode)
                } else {
                    result = result.replace("#{\u5916\u5356\u51fa\u9910\u4e00\u7ef4\u7801}", "")
                }
            } else {
                // The second placeholder here is only cleared when the first one is present in the
                // template.
                result = result.replace("#{\u7f8e\u56e2\u8ba2\u5355\u4e00\u7ef4\u7801}", "")
                    .replace("#{\u5916\u5356\u51fa\u9910\u4e00\u7ef4\u7801}", "")
            }
        }

        return result
    }

    /**
     * Returns the text between the header and the next "#item\n" line. Returns null when either
     * marker is missing.
     */
    protected open fun extractShoppingCardDetail(printStr: String): String? {
        return if ("#item-\u8d2d\u7269\u5361\u652f\u4ed8\u660e\u7ec6\n" in printStr) {
            val separatorIndex = printStr.indexOf("#item-\u8d2d\u7269\u5361\u652f\u4ed8\u660e\u7ec6\n", 0)
            if (separatorIndex > -1) {
                // 14 is the header length: "#item-" (6) plus seven characters plus "\n".
                val startIndex = separatorIndex + 14
                val endIndex = printStr.indexOf("#item\n", startIndex)
                if (endIndex > -1) {
                    printStr.substring(startIndex, endIndex)
                } else {
                    null
                }
            } else {
                null
            }
        } else {
            null
        }
    }

    /**
     * Items sharing a package uid become contiguous, with packages in order of first appearance.
     * Items without a package, or with uid 0, move to the end in their original order. Lists of
     * size 0 or 1, and lists with no packaged items, are returned as the same instance.
     */
    protected fun groupProductsByPackage(products: List<cn.valririo.www.mo.Product>): List<cn.valririo.www.mo.Product> {
        if (products.size <= 1) return products

        val packageGroupMap = LinkedHashMap<Long, MutableList<cn.valririo.www.mo.Product>>()
        val standaloneList = mutableListOf<cn.valririo.www.mo.Product>()

        for (product in products) {
            val standardPackage = product.ticketItemStandardPackage
            if (standardPackage != null && standardPackage.uid != 0L) {
                val packageUid = standardPackage.uid
                packageGroupMap.getOrPut(packageUid) { mutableListOf() }.add(product)
            } else {
                standaloneList.add(product)
            }
        }

        if (packageGroupMap.isEmpty()) return products

        return mutableListOf<cn.valririo.www.mo.Product>().apply {
            packageGroupMap.values.forEach { addAll(it) }
            addAll(standaloneList)
        }
    }

    /**
     * Items with a null cartId share the "" group. LinkedHashMap keeps groups in first-seen order.
     * A null list yields null.
     */
    fun groupProductsByCartId(products: List<cn.valririo.www.mo.Product>?): Map<String, MutableList<cn.valririo.www.mo.Product>>? {
        return products?.groupByTo(LinkedHashMap()) { it.cartId ?: "" }
    }

    fun groupSdkItemsByCartId(sdkTicketItems: List<SdkTicketItem>?): Map<String, MutableList<SdkTicketItem>>? {
        return sdkTicketItems?.groupByTo(LinkedHashMap()) { it.cartId ?: "" }
    }

    /**
     * 对 SdkTicketItem 列表按套餐分组排序，同一套餐的子项连续排列
     */
    protected fun groupSdkItemsByPackage(ticketItems: List<SdkTicketItem>): List<SdkTicketItem> {
        if (ticketItems.size <= 1) return ticketItems

        val packageGroupMap = LinkedHashMap<Long, MutableList<SdkTicketItem>>()
        val standaloneList = mutableListOf<SdkTicketItem>()

        for (item in ticketItems) {
            val standardPackage = item.ticketItemStandardPackage
            if (standardPackage != null && standardPackage.uid != 0L) {
                val packageUid = standardPackage.uid
                packageGroupMap.getOrPut(packageUid) { mutableListOf() }.add(item)
            } else {
                standaloneList.add(item)
            }
        }

        if (packageGroupMap.isEmpty()) return ticketItems

        return mutableListOf<SdkTicketItem>().apply {
            packageGroupMap.values.forEach { addAll(it) }
            addAll(standaloneList)
        }
    }

    /**
     * The remark is printed only inside this block, so a remark with no name, phone or address
     * prints nothing. A divider always precedes the block.
     */
    protected fun addCustomerInfo(printStrings: ArrayList<String>) {
        if ((ticket.orderName != null && ticket.orderName != "")
            || (ticket.orderTel != null && ticket.orderTel != "")
            || (ticket.orderAddress != null && ticket.orderAddress != "")) {
            printStrings.add(printUtil.getDividerLine())
            if (ticket.orderName != null && ticket.orderName != "") {
                printStrings.add(getResourceString(StringRes2.name_str) + ticket.orderName + printer.LF)
            }
            if (ticket.orderTel != null && ticket.orderTel != "") {
                printStrings.add(getResourceString(StringRes2.tel_str) + ticket.orderTel + printer.LF)
            }
            if (ticket.orderAddress != null && ticket.orderAddress != "") {
                printStrings.add(getResourceString(StringRes2.addr_str) + ticket.orderAddress + printer.LF)
            }
            if (ticket.orderComment != null && ticket.orderComment != "") {
                printStrings.add(getResourceString(StringRes2.customer_remarks_str) + ticket.orderComment + printer.LF)
            }
        }
    }

    protected open fun fillHangTicketTemplate(hangTicket: HangTicket, danHao: String?, printStr: String): String {
        val socketOrder = hangTicket.sdkSocketOrder

        val cashierUid = socketOrder.cashierUid
        // Only the first matching cashier row is used. With no match, both cashier placeholders
        // are blanked.
        val sdkCashiers = CashierDao.getInstance().query("uid=?", arrayOf("" + cashierUid))
        var filledXml = if (CollectionUtil.isNotEmpty(sdkCashiers)) {
            val sdkCashier = sdkCashiers[0]
            // 收银员姓名
            printStr.replace("#{\u6536\u94f6\u5458\u59d3\u540d}", sdkCashier.name)
                // 收银员工号
                .replace("#{\u6536\u94f6\u5458\u5de5\u53f7}", sdkCashier.jobNumber)
        } else {
            printStr.replace("#{\u6536\u94f6\u5458\u59d3\u540d}", "")
                .replace("#{\u6536\u94f6\u5458\u5de5\u53f7}", "")
        }

        // 单据号
        filledXml = filledXml.replace("#{\u5355\u636e\u53f7}", "" + socketOrder.number)
        filledXml = replaceCardMark(
            filledXml,
            ElectronicInvoiceUtil.getTableMarkStr(this, printTemplateMeta, socketOrder.sdkRestaurantTables, socketOrder.markNO, null, null) ?: ""
        )
        // The day sequence is preferred, then the order's markNO, then the resource "null" string.
        val daySeq = if (ticket.daySeq != null) {
            ticket.daySeq
        } else {
            socketOrder.markNO
        } ?: getResourceString(StringRes2.null_str)
        // 取餐码
        filledXml = filledXml.replace("#{\u53d6\u9910\u7801}", daySeq)

        // 点送方式
        val foodType = socketOrder.foodType ?: getResourceString(StringRes2.null_str)
        filledXml = filledXml.replace("#{\u70b9\u9001\u65b9\u5f0f}", foodType)

        // 支付方式
        val paymentType = socketOrder.payment ?: getResourceString(StringRes2.null_str)
        filledXml = filledXml.replace("#{\u652f\u4ed8\u65b9\u5f0f}", paymentType)
        // 打印时间
        filledXml = filledXml.replace("#{\u6253\u5370\u65f6\u95f4}", DateUtil.getDateTimeStr())
        // 下单时间
        filledXml = filledXml.replace("#{\u4e0b\u5355\u65f6\u95f4}", socketOrder.datetime)
        // 到店时间
        filledXml = filledXml.replace("#{\u5230\u5e97\u65f6\u95f4}", socketOrder.datetime)
        // 就餐人数
        val customerCount = hangTicket.sdkSocketOrder.count
        // A count of zero or less prints the "null" string rather than "0".
        filledXml = if (customerCount > 0) {
            filledXml.replace("#{\u5c31\u9910\u4eba\u6570}", "" + customerCount)
        } else {
            val null_str = getResourceString(StringRes2.null_str)
            filledXml.replace("#{\u5c31\u9910\u4eba\u6570}", null_str)
        }
        // 备注
        val remark = socketOrder.remark
        filledXml = if (remark != null && remark != "") {
            filledXml.replace("#{\u5907\u6ce8}", getResourceString(StringRes2.mark_str) + remark)
                .replace("#{\u5907\u6ce8}\n", (getResourceString(StringRes2.mark_str) + remark).trimIndent())
        } else {
            ElectronicInvoiceUtil.removeParam(this, filledXml, "#{\u5907\u6ce8}")!!
        }
        // The guider lookup runs only when the placeholder is present. A guider row with uid 0
        // leaves the placeholder unchanged, and no row prints the "null" string.
        filledXml = if ("#{\u5bfc\u8d2d\u5458}" !in filledXml) {
            filledXml
        } else {
            // 导购员处理
            val guiderId = socketOrder.guiderUid
            val sdkGuiders = GuiderDao.getInstance().query("uid=?", arrayOf("" + guiderId))
            if (CollectionUtil.isNotEmpty(sdkGuiders)) {
                val guider = sdkGuiders[0]
                AppLog.i("sdkGuider = $guider")
                if (guider != null && guider.uid != 0L) {
                    val guiderText = guider.name + "/" + guider.jobNumber
                    // The newline-terminated form is replaced first, so the line break after the
                    // placeholder is dropped with it. Bare occurrences are handled next.
                    filledXml.replace("#{\u5bfc\u8d2d\u5458}\n", guiderText.trimIndent())
                        .replace("#{\u5bfc\u8d2d\u5458}", guiderText)
                } else {
                    filledXml
                }
            } else {
                filledXml.replace("#{\u5bfc\u8d2d\u5458}", getResourceString(StringRes2.null_str))
            }
        }

        // These two placeholders are always blanked for hang tickets.
        return filledXml.replace("#{\u7a0e\u8d39}", "")
            .replace("#{\u670d\u52a1\u8d39}", "")
    }

    /**
     * Parses only while no metadata is held, so later calls are ignored once parsing succeeds. A
     * parse failure leaves it null, and the next call retries.
     */
    fun parseMetaData(meta: String) {
        if (TextUtils.isEmpty(meta)) return

        if (printTemplateMeta == null) {
            printTemplateMeta = try {
                JsonUtil.getGson().fromJson(meta, ClientPrintTemplateMetaData::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    /**
     * 替换电子发票信息
     */
    protected fun replaceInvoiceCode(printStr: String, needPrint: Boolean): String {
        var resultStr = printStr
        resultStr = fillElectronicInvoice(resultStr, needPrint)
        // When both invoice placeholders are present, only the first form is filled or removed,
        // and the other stays in the text.
        if (resultStr.contains("#{\u7535\u5b50\u53d1\u7968}") || resultStr.contains("#{E-Invoice}")) {
            val invoiceParamStr = if (resultStr.contains("#{\u7535\u5b50\u53d1\u7968}")) {
                "#{\u7535\u5b50\u53d1\u7968}"
            } else {
                "#{E-Invoice}"
            }
            resultStr = when {
                // A QR code is printed only for a positive take amount on a ticket that is neither
                // refunded nor reversed, and only when needPrint is set.
                BigDecimal.ZERO < ticket.takeMoney && ticket.sdkTicket.refund != 1 && ticket.sdkTicket.reversed != 1 && needPrint -> {
                    // 打印开票二维码的逻辑
                    val invoiceUri = if (resultStr.contains("#{\u7535\u5b50\u53d1\u7968}") && !AppConfig.useDefaultInvoiceUri()) {
                        ElectronicInvoiceUtil.getChineseInvoiceUri(ticket)
                    } else {
                        ElectronicInvoiceUtil.getInvoiceUri(ticket)
                    }

                    AppLog.i("invoiceApiUri = $invoiceUri")
                    if (isAdvancedMode) {
                        resultStr.replace(invoiceParamStr, invoiceUri)
                    } else {
                        // Outside advanced mode the URI is wrapped in #INVOICE{} so the printer
                        // layer renders it as an invoice code.
                        resultStr.replace(invoiceParamStr, "#INVOICE{" + invoiceUri + "}")
                    }
                }

                else -> {
                    // 不打印开票二维码的逻辑
                    resultStr = ElectronicInvoiceUtil.removeParam(this, resultStr, invoiceParamStr)!!
                    // Also removes the fixed caption line that accompanies the QR code.
                    ElectronicInvoiceUtil.removeParam(this, resultStr, "\u626b\u7801\u5f00\u7535\u5b50\u53d1\u7968")!!
                }
            }
        }
        return resultStr
    }

    /**
     * Side effect: sets comboFlag from whether the marker appears, then strips the marker from the
     * template.
     */
    fun parseTopCategoryFlag(itemTemplate: String): String {
        comboFlag = "-args<TopCategoryStatistics>" in itemTemplate
        val result = itemTemplate.replace("-args<TopCategoryStatistics>", "")

        return result
    }

    /**
     * 把联台桌台明细模板转为填完值的字符串
     */
    protected fun replaceTableDetail(printStr: String, tables: List<SdkRestaurantTable>?): String {
        val resultStr: String
        // Table detail is printed only for two or more joined tables. A single table, no tables or
        // null blanks the placeholder.
        if (!tables.isNullOrEmpty() && tables.size != 1) {
            val parentTable = ElectronicInvoiceUtil.getTableDetail(tables, "")
            resultStr = printStr.replace("#{\u8054\u53f0\u684c\u53f0\u660e\u7ec6}", parentTable)
        } else {
            resultStr = printStr.replace("#{\u8054\u53f0\u684c\u53f0\u660e\u7ec6}", "")
        }
        return resultStr
    }
}
