package cn.valririo.www.hardware.printer.oject

import cn.valririo.www.app.AppConfig
import cn.valririo.www.app.AppState
import cn.leapad.valririo.checkout.vo.DiscountType
import cn.valririo.www.hardware.printer.TemplateParser
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.Ticket
import cn.valririo.www.util.CollectionUtil
import cn.valririo.www.util.ClickGuard
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.util.ProductNameUtils
import cn.valririo.www.util.StringUtil
import cn.valririo.www.util.TextUtil
import cn.valririo.www.vo.SdkTicketItem
import cn.valririo.www.vo.SelfserviceExtData
import com.google.gson.reflect.TypeToken
import app.db.ProductDao2
import res.StringRes2
import app.checkout.SellingManager
import app.order.tag.TagUtils
import java.math.BigDecimal
import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads

/**
 * Base for item-line printers. printItem adds to totalQuantity, totalAmount and changeAmount, so
 * those and ticket must be set before the first item, or the lateinit access throws.
 */
abstract class ComboItemPrinter : PrintJob() {
    @JvmField
    protected var serviceFeeEnabled = false

    /**
     * 餐饮服务费税费率
     */
    @JvmField
    var taxFeeRate: BigDecimal? = null

    lateinit var ticket: Ticket
    lateinit var products: List<Product>

    /**
     * 订单详情内容
     */
    @JvmField
    var ticketItems: List<SdkTicketItem>? = null

    /**
     * 模板
     */
    protected var template: String? = null

    @JvmField
    protected var columnWidth = 0
    protected var headerStr: String? = null
    protected var colorSizeRemark: String? = null
    private var cachedTemplate: String? = null
    private var comboSummary = false

    @JvmField
    protected var groupBatchUid: Long = 0

    /**
     * 是否启用分类标题
     */
    @JvmField
    protected var categoryEnabled = false

    /**
     * 是否外文小票启用分类标题
     */
    @JvmField
    protected var categoryTrEnabled = false

    @JvmField
    protected var comboFlag = false
    private var enabled //组合子项是否展示
            = true

    /**
     * 品名宽度
     */
    @JvmField
    protected var nameWidth = 13

    /**
     * 单价宽度
     */
    @JvmField
    protected var priceWidth = 6

    /**
     * 列数
     */
    @JvmField
    protected var columnCount = 4

    /**
     * 金额宽度
     */
    @JvmField
    protected var amountWidth = 17

    /**
     * 数量合计
     */
    protected lateinit var totalQuantity: BigDecimal

    /**
     * 实收金额
     */
    protected lateinit var totalAmount: BigDecimal

    /**
     * 属性变化金额
     */
    protected lateinit var changeAmount: BigDecimal

    /**
     * 当前项目的分类
     */
    @JvmField
    protected var currentCategory: String? = null

    @JvmField
    var amountMap: HashMap<BigDecimal, BigDecimal>? = null

    @JvmField
    var priceMap: HashMap<BigDecimal, BigDecimal>? = null

    /**
     * 属性价格
     */
    @JvmField
    protected var attrWithPrice = false

    @JvmField
    protected var isHeaderPrinted = false

    private val uidStringMap = HashMap<Long, String>()

    companion object {
        // 截取模板中从 #table{ 到 #table:end 行的整段内容
        fun extractTableBlock(printStr: String): String? {
            // Returns null when either marker is missing or the end marker precedes the start.
            val start = printStr.indexOf("#table{")
            if (start > -1) {
                var end = printStr.indexOf("#table:end\n", start)
                if (end > -1) {
                    // Steps past "#table:end\n", which is 11 characters, so the block keeps its
                    // end marker and newline. A marker without a trailing newline is not matched
                    // and yields null.
                    end += 11
                    return printStr.substring(start, end)
                }
            }
            return null
        }
    }

    /**
     * Renders one ticket item into itemStrBuffs and updates the running totals and category state.
     * The result depends on the order in which items are passed.
     */
    @JvmOverloads
    open fun printItem(
            sdkTicketItem: SdkTicketItem,
            itemStrBuffs: StringBuilder?,
            sdkTicketItems: List<SdkTicketItem>?,
            forcePrintItemRemark: Boolean = false
    ) {
        val sdkProduct = sdkTicketItem.sdkProduct

        var categoryStr = ""
        var outerCategoryStr = ""
        if (sdkProduct.sdkCategory != null && sdkTicketItems != null && (categoryEnabled || categoryTrEnabled)) {
            var categoryEnable = false
            // Items in a combo promotion never start a category heading.
            if (sdkTicketItem.discountTypes.isNullOrEmpty()) {
                categoryEnable = true
            } else if (!sdkTicketItem.discountTypes.contains(DiscountType.PROMOTION_COMBO.name)) {
                categoryEnable = true
            }

            if (categoryEnable) {
                val category =
                        if (comboFlag) TextUtil.printCategory(sdkProduct.sdkCategory) else sdkProduct.sdkCategory
                val curCategory = TextUtil.toPrintText(category.name)
                // The header is emitted only when the category differs from the previous item's,
                // because currentCategory persists across calls. Items must arrive grouped by
                // category, or the same heading prints again.
                if (curCategory != currentCategory) {
                    currentCategory = curCategory
                    var categoryQuantity = BigDecimal.ZERO
                    var originalQuantity = BigDecimal.ZERO
                    // Sums totalAmount and original amount, not quantity, for every item sharing
                    // the category. Combo-promotion items and items without a category are
                    // skipped, as they are for the heading itself.
                    for (ticketItem in sdkTicketItems) {
                        if (ticketItem.sdkProduct.sdkCategory == null) {
                            continue
                        }

                        if (!ticketItem.discountTypes.isNullOrEmpty()
                                && ticketItem.discountTypes.contains(DiscountType.PROMOTION_COMBO.name)
                        ) {
                            continue
                        }

                        val tempCategory =
                                if (comboFlag) TextUtil.printCategory(ticketItem.sdkProduct.sdkCategory) else ticketItem.sdkProduct.sdkCategory
                        if (currentCategory == tempCategory.name) {
                            categoryQuantity = categoryQuantity.add(ticketItem.totalAmount)
                            originalQuantity =
                                    originalQuantity.add(TextUtil.originalAmount(ticketItem))
                        }
                    }

                    val amountText = buildCategoryAmountText(categoryQuantity, originalQuantity)
                    categoryStr = if (categoryEnabled) ">>$currentCategory$amountText" else ""
                    outerCategoryStr = if (categoryTrEnabled) {
                        val trCategory = TextUtil.toPrintText(ProductNameUtils.categoryDisplayName(category))
                        ">>" + (trCategory ?: currentCategory) + amountText
                    } else ""
                }
            }
        }

        val isTagWeighLog = (AppConfig.isTagWeighEnabled && CollectionUtil.isNotEmpty(
                sdkTicketItem.tagWeighLogSns
        ))
        val qty = sdkTicketItem.quantity
        // A tag-weighed item of a non-counting product counts as one unit whatever it weighs. For
        // example, 0.75 kg adds 1 to totalQuantity.
        totalQuantity = totalQuantity.add(
                if (isTagWeighLog && !sdkProduct.isCounting) BigDecimal.ONE
                else qty
        )

        val itemAmount = sdkTicketItem.totalAmount
        var price = sdkTicketItem.sellPrice
        val amount = price.multiply(qty)
        // Formatted before price can be swapped for the tax-exclusive price below. The sell-price
        // column keeps the original sell price, while setPriceWithoutTax gets the swapped value.
        val priceStr = NumberUtil2.formatAmountString(price)
        val discountedPriceStr = NumberUtil2.formatPriceString(
                sdkTicketItem.productExtPrice?.originalSellPrice ?: price
        )
        val outerPriceStr = NumberUtil2.formatPriceString(sdkTicketItem.discountedSellPrice)
        var qtyStr = sdkTicketItem.covertQty2Time()
        if (qtyStr == null) {
            if (isTagWeighLog && !sdkProduct.isCounting) {
                qtyStr = "1"
            } else {
                // The last argument is true unless the product is weighed or scale-barcoded, or
                // when decimal quantities are switched on.
                val isNeedRound =
                        sdkProduct.isWeighting == false && sdkProduct.isBarcodeScaleProduct == false
                qtyStr = NumberUtil2.formatQty(
                        qty,
                        "0",
                        AppConfig.qtyRoundMode,
                        FeatureSwitch.isQtyDecimal() || isNeedRound
                )
            }
        }

        if (sdkTicketItem.auxiliaryUnitQuantity != null) {
            val auxiliaryQty = sdkTicketItem.auxiliaryUnitQuantity.auxiliaryQuantity
            val auxiliaryName = sdkTicketItem.auxiliaryUnitName
            qtyStr += "(" + NumberUtil2.formatNumber(auxiliaryQty) + auxiliaryName + ")"
        }

        var name = sdkProduct.getName(false)
        var barcode = sdkProduct.barcode ?: ""

        val taxFeeAmount = sdkTicketItem.taxFee
        val tagsAmount = sdkTicketItem.tagsAmount //标签总金额
        if (StringUtil.isNotEmpty(sdkTicketItem.selfServiceOrderExtData)) {
            val type = object : TypeToken<SelfserviceExtData?>() {}.type
            val getSelfserviceExtData: SelfserviceExtData =
                    JsonUtil.getInstance().fromJson(sdkTicketItem.selfServiceOrderExtData, type)
            if (getSelfserviceExtData.isHotpotBaseProduct) {
                name = getSelfserviceExtData.hotpotType + "-" + name
            }
        }
        if (sdkTicketItem.takeAwayNum != null && sdkTicketItem.takeAwayNum.compareTo(BigDecimal.ZERO) > 0) {
            name = getResourceString(StringRes2.take_away_sign) + name
        }
        val productTaxFeeRate = sdkTicketItem.sdkProduct.taxFeeRate
        if (AppConfig.isTaxFeeShown()
                && productTaxFeeRate != null && productTaxFeeRate.compareTo(BigDecimal.ZERO) > 0 && taxFeeAmount.compareTo(
                        BigDecimal.ZERO
                ) > 0
        ) {
            name="$name[SV-${NumberUtil2.formatNumber(productTaxFeeRate)}%]"
        }

        var priceWithoutTax = itemAmount
        if (AppConfig.isTaxFeeEnabled && qty.compareTo(BigDecimal.ZERO) > 0 && taxFeeAmount != null && taxFeeAmount.compareTo(
                        BigDecimal.ZERO
                ) != 0
        ) {
            price = sdkProduct.sellPriceWithoutTax
            // Net unit price rounded half-up to 3 places. For example, item amount 21.20, tags
            // 1.00, tax 1.20 and quantity 2 give 19.00 / 2 = 9.500. The qty > 0 check keeps zero
            // and negative quantities out of the divide.
            priceWithoutTax = itemAmount.subtract(tagsAmount).subtract(taxFeeAmount).divide(qty, 3, BigDecimal.ROUND_HALF_UP)
        }

        if (serviceFeeEnabled) {
            val serviceFeeAmount = sdkTicketItem.serviceFee
            // Overwrites the public taxFeeRate field with the store rate on every item printed
            // while service fees are on.
            taxFeeRate = AppState.store.taxFeeRate
            var price1 = BigDecimal.ZERO
            if (AppConfig.isServiceFeeCalc && serviceFeeAmount != null && serviceFeeAmount.compareTo(
                            BigDecimal.ZERO
                    ) != 0
            ) {
                if (taxFeeRate != null && taxFeeRate!!.compareTo(BigDecimal.ZERO) != 0) {
                    // Tax on the service fee, scaled by PERCENT_BASE and rounded half-even to 5
                    // places. It stays zero when the fee or the rate is zero or null.
                    price1 = serviceFeeAmount.multiply(taxFeeRate).divide(NumberUtil2.PERCENT_BASE, 5, BigDecimal.ROUND_HALF_EVEN)
                }
            }

            if (AppConfig.isTaxFeeEnabled && sdkProduct.taxFeeRate.compareTo(BigDecimal.ZERO) != 0) {
                printTaxSummary(this, sdkProduct, taxFeeAmount, priceWithoutTax.add(tagsAmount), serviceFeeAmount, price1)
            } else {
                printTaxSummary(this, sdkProduct, taxFeeAmount, priceWithoutTax, serviceFeeAmount, price1)
            }
        }


        var remarks = SellingManager.formatPriceFull(sdkProduct)
        var itemRemarks = SellingManager.buildAttributeText2(sdkProduct, false)

        var atrPriceTotal = BigDecimal.ZERO
        // If the template asks for line-broken remarks, the pieces join with the printer line
        // feed; otherwise they join with a comma.
        val colon = if (getItemTemplateStr().contains("#{备注-换行}")) {
            printer.LF
        } else {
            ","
        }

        val tags = TagUtils.toTagList(sdkTicketItem.sdkProductAttributes)
        // Without remarks, tags or a package option, remarks stays the full price text and
        // itemRemarks stays the attribute text.
        if (sdkTicketItem.remarks != null && sdkTicketItem.remarks != "" || tags != null && !tags.isNullOrEmpty() || sdkTicketItem.productPackageOption != null) {
            if (CollectionUtil.isNotEmpty(tags)) {
                for (tag in tags!!) {
                    // Only attributes whose original value is non-zero contribute. atrPriceTotal
                    // gathers original values, and changeAmount gathers current attribute values.
                    var perAtrPrice = NumberUtil2.parseOriginalAttributeValue(tag.originalAttributeValue).multiply(tag.quantity)
                    if (perAtrPrice.compareTo(BigDecimal.ZERO) != 0) {
                        var changeAmt = BigDecimal(tag.attributeValue).multiply(tag.quantity)
                        val fixedPrice = tag.fixedPrice
                        // 非固定价格的属性按商品数量累计
                        if (fixedPrice == null || fixedPrice.toInt() == 0) {
                            changeAmt = changeAmt.multiply(sdkTicketItem.quantity)
                            perAtrPrice = perAtrPrice.multiply(sdkTicketItem.quantity)
                        }
                        atrPriceTotal = atrPriceTotal.add(perAtrPrice)
                        changeAmount = changeAmount.add(changeAmt)
                    }
                }
            }
            val itemRemarkTmp = itemRemarks
            // In advanced mode no tag text is appended to the remarks.
            val trTags: CharSequence = if (!isAdvancedMode) {
                AppState.getTagPrintStr(tags, attrWithPrice, colon, false)
            } else {
                StringBuffer(0)
            }
            itemRemarks = sdkTicketItem.remarks
            val orderSource = ticket.orderSource
            //如果是第三方平台，备注中去除除自营外的所有属性
            if (orderSource != null && orderSource != getResourceString(
                            StringRes2.order_source_ziying
                    )
            ) {
                remarks = ""
                itemRemarks = ""
            }
            if (itemRemarks != null && itemRemarks != "") {
                if (remarks == "") {
                    remarks = itemRemarks
                } else {
                    remarks = remarks + colon + itemRemarks
                }
                if (itemRemarkTmp != "") {
                    itemRemarks = itemRemarkTmp + colon + itemRemarks
                }
            } else {
                itemRemarks = itemRemarkTmp
            }

            // The package option's remark is added only when its option product is found locally.
            if (sdkTicketItem.productPackageOption != null && ProductDao2.getInstance().findByUid(
                            sdkTicketItem.productPackageOption.optionProductUid
                    ) != null
            ) {
                remarks = if (remarks.isNotEmpty()) {
                    remarks + colon + sdkTicketItem.productPackageOption.remarkStr
                } else {
                    sdkTicketItem.productPackageOption.remarkStr
                }
                itemRemarks = if (itemRemarks.isNotEmpty()) {
                    itemRemarks + colon + sdkTicketItem.productPackageOption.remarkStr
                } else {
                    sdkTicketItem.productPackageOption.remarkStr
                }
            }

            if (trTags.isNotEmpty()) {
                remarks = if (remarks.isNotEmpty()) {
                    remarks + colon + trTags
                } else {
                    trTags.toString()
                }
                itemRemarks = if (itemRemarks.isNotEmpty()) {
                    itemRemarks + colon + trTags
                } else {
                    trTags.toString()
                }
            }
        }

        if (sdkTicketItem.sellAmount != null) {
            totalAmount = totalAmount.add(sdkTicketItem.sellAmount)
        } else {
            // Without a sellAmount, the line falls back to sell price × quantity plus attribute
            // prices, rounded half-up to 2 places. For example, 4.5 × 3 + 6 = 19.50.
            val sellAmount = amount.add(atrPriceTotal).setScale(2, BigDecimal.ROUND_HALF_UP)
            totalAmount = totalAmount.add(sellAmount)
        }

        val totalAmountStr = TextUtil.formatAmountText(itemAmount)

        val sdkGuiders = sdkTicketItem.sdkGuiders
        var guiders: String? = null
        var guiderNumbers: String? = null
        if (CollectionUtil.isNotEmpty(sdkGuiders)) {
            val stringBuilderName = StringBuilder(32)
            val stringBuilderNumber = StringBuilder(32)
            for (guider in sdkGuiders) {
                stringBuilderName.append(guider.getName()).append(",")
                stringBuilderNumber.append(guider.jobNumber).append(",")
            }
            // Drops the trailing comma; the list is non-empty here, so at least one character
            // exists.
            stringBuilderName.deleteCharAt(stringBuilderName.length - 1)
            stringBuilderNumber.deleteCharAt(stringBuilderNumber.length - 1)
            guiders = stringBuilderName.toString()
            guiderNumbers = stringBuilderNumber.toString()
        }
        val discount = NumberUtil2.formatNumber(
                ClickGuard.toDiscountPercent(sdkTicketItem.getDiscount())
        )

        val discountTypes = sdkTicketItem.discountTypes
        if (discountTypes != null && discountTypes.contains(DiscountType.ITEM_MANUAL_GIFT.name)) {
            // Name prefixes stack in this order, giving for example "[free]take-away
            // hotpotType-name[SV-rate%]".
            name = "[" + getResourceString(StringRes2.product_print_free) + "]" + name
        }

        val electronicInvoiceUnit = ElectronicInvoiceUtil.formatProductInfo(this, sdkProduct)
        val fullAmountStr = NumberUtil2.formatAmountString(amount.add(atrPriceTotal))
        val productDate = sdkTicketItem.productionDate
        val eatTime = sdkTicketItem.shelfLife
        val isPackageOptions =
                !(sdkTicketItem.groupUId <= 0 && sdkTicketItem.ticketItemStandardPackage == null)
        // The member price is looked up only when the template prints it.
        val priceCustomer =
                if (getItemTemplateStr().contains("#{会员价}")) AppState.getCustomerPrice(
                        ticket.sdkTicket.sdkCustomer,
                        sdkProduct
                ) else BigDecimal.ZERO
        var batchCostText = ""
        if (CollectionUtil.isNotEmpty(sdkTicketItem.batchCosts)) {
            for (batchCost in sdkTicketItem.batchCosts) {
                batchCostText += batchCost.batchNo + " x " + NumberUtil2.formatNumber(batchCost.cost) + "，"
            }
            // Drops the single trailing full-width comma.
            batchCostText = batchCostText.substring(0, batchCostText.length - 1)
        }

        val arr = SellingManager.getAttributeValues(sdkTicketItem.sdkProduct)
        //标签价
        val productUid = sdkProduct.uid
        val tagPrice = sdkProduct.productAttributeForClothing?.tagPrice
        val tagPriceStr = getTagPriceString(productUid, tagPrice)

        var hideSubPrice = false
        if (isAdvancedMode && isPackageOptions) {
            hideSubPrice = shouldHideSubProductPrice()
            // Overwrites the shared attrWithPrice field, so later items in the same print also see
            // the new value.
            attrWithPrice = !hideSubPrice
        }

        var atrStr: String?
        if (!isHeaderPrinted) {
            val refer = TemplateParser.extractArgs(getItemTemplateStr())
            isHeaderPrinted = refer?.contains("ShowPrice") ?: false
        }

        atrStr = AppState.getTagPrintStr(tags, isHeaderPrinted).toString()
        val atrMultiLine = AppState.getTagPrintStr(tags, isHeaderPrinted, "\n", false)
                .toString()
        setItemTemplateStr(getItemTemplateStr().replace("-args<ShowPrice>", ""))
        cachedTemplate = cachedTemplate?.replace("-args<ShowPrice>", "")

        //选择有税率的就展示星号
        val taxSymbol = if (AppConfig.isTaxFeeEnabled && sdkProduct.taxFeeRate.compareTo(
                        BigDecimal.ZERO
                ) != 0
        ) "*" else ""

        // Throws if itemStrBuffs is null, despite the nullable parameter.
        val itemLineBuilder = ItemLineBuilder(itemStrBuffs!!)
        itemLineBuilder.setCombo(isPackageOptions)
                .setSellPrice(priceStr)
                .setOriginalSellPrice(discountedPriceStr)
                .setItemAmount(totalAmountStr)
                .setQty(qtyStr)
                .setProductName(name)
                .setSpecification(sdkProduct.getAttribute6())
                .setBarcode(barcode)
                .setDstPrice(outerPriceStr)
                .setRemark(remarks)
                .setColorSizeRemark(itemRemarks)
                .setGuiderName(guiders)
                .setGuiderNumber(guiderNumbers)
                .setTaxFee(taxFeeAmount)
                .setDiscount(discount)
                .setPriceWithoutTax(NumberUtil2.formatAmountString(price))
                .setProductUnit(electronicInvoiceUnit)
                .setOriginalItemAmount(fullAmountStr)
                .setCategory(categoryStr)
                .setProductionDate(productDate)
                .setShelfLife(eatTime)
                .setProductExtPrice(sdkTicketItem.productExtPrice)
                .setProductCustomerPrice(NumberUtil2.formatAmountString(priceCustomer))
                .setProductCode(sdkProduct.attribute4)
                .setBatchCost(batchCostText)
                .setColor(arr[0])
                .setSize(arr[1])
                .setClothingTagPrice(tagPriceStr)
                .setAttr(atrStr)
                .setLineBreakAttr(atrMultiLine)
                .setForcePrintItemRemark(forcePrintItemRemark)
                .setDescription(sdkProduct.description)
                .setTaxSymbol(taxSymbol)
                .setHiddenCode(
                        ElectronicInvoiceUtil.buildHiddenCode(
                                getItemTemplateStr(),
                                sdkTicketItem.sdkProduct,
                                tags
                        )
                )
        // Translated fields are filled only when an extended template exists and names the
        // matching placeholder.
        if (AppConfig.printTemplateExt != null) {
            if (getItemTemplateStr().contains("#{商品名称-TR}")
                    || getItemTemplateStr().contains("#{品项-TR}")
                    || getItemTemplateStr().contains("#{品名-TR}")
            ) {
                itemLineBuilder.setProductNameTR(
                        ProductNameUtils.productDisplayName(
                                sdkProduct
                        ) ?: ""
                )
            }
            if (categoryTrEnabled) {
                itemLineBuilder.setCategoryTR(outerCategoryStr)
            }
            if (getItemTemplateStr().contains("#{规格-TR}")) {
                itemLineBuilder.setSpecificationTR(sdkProduct.getAttribute6(true))
            }
            if (getItemTemplateStr().contains("#{口味-TR}")) {
                itemLineBuilder.setAttrTR(AppState.getTagPrintStr(tags, attrWithPrice, "/", true).toString())
            }
        }

        if (!sdkTicketItem.tagWeighLogSns.isNullOrEmpty()) {
            // Only the first scale barcode is printed.
            itemLineBuilder.setScaleBarCode(sdkTicketItem.tagWeighLogSns[0])
        }

        if (sdkTicketItems != null) {
            var index = 0
            for (item in sdkTicketItems) {
                index += 1
                // Identity comparison; the position is 1-based. If the item is not in the list, no
                // order is set.
                if (sdkTicketItem === item) {
                    itemLineBuilder.setProductOrder(index)
                    break
                }
            }
        }

        if (isAdvancedMode && isPackageOptions && enabled) {
            // A standard package's batch uid takes precedence over the item's own.
            val newGroupBatchUId = if (sdkTicketItem.ticketItemStandardPackage != null) {
                sdkTicketItem.ticketItemStandardPackage.groupBatchUId
            } else {
                sdkTicketItem.groupBatchUId
            }
            val group = buildGroupPackageText(
                    sdkTicketItem.groupUId, newGroupBatchUId,
                    sdkTicketItem.ticketItemPackage, sdkTicketItem.ticketItemStandardPackage
            )
            itemLineBuilder.setGroupInfo(group)
            itemLineBuilder.setHideSubPrice(hideSubPrice)
        }
        itemLineBuilder.build()
    }

}
