package cn.valririo.www.hardware.printer.oject

import android.text.TextUtils
import cn.leapad.valririo.checkout.vo.DiscountType
import cn.valririo.www.hardware.printer.TemplateParser
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.Ticket
import cn.valririo.www.util.ClickGuard
import cn.valririo.www.util.CollectionUtil
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.util.ProductNameUtils
import cn.valririo.www.util.ScaleUtil
import cn.valririo.www.util.TextUtil
import cn.valririo.www.vo.SdkTicketItem
import cn.valririo.www.app.AppConfig
import cn.valririo.www.app.AppState
import java.math.BigDecimal
import res.StringRes2
import app.checkout.SellingManager
import app.order.tag.TagUtils

/**
 * Builds one item line per call. totalQuantity, totalAmount, changeAmount, currentCategory and
 * isHeaderPrinted accumulate across calls and are not reset here.
 */
abstract class ComboItemPrinter : PrintJob() {

    @JvmField
    protected var columnWidth = 0
    protected lateinit var headerStr: String
    lateinit var ticket: Ticket
    lateinit var products: List<Product>
    @JvmField
    var ticketItems: List<SdkTicketItem>? = null
    @JvmField
    var taxFeeRate: BigDecimal? = null
    @JvmField
    protected var serviceFeeEnabled = false
    private var enabled = true
    protected lateinit var template: String
    private var comboSummary: Boolean = false

    @JvmField
    protected var categoryEnabled = false
    @JvmField
    protected var categoryTrEnabled = false
    @JvmField
    protected var comboFlag = false
    @JvmField
    protected var currentCategory: String? = null

    protected lateinit var colorSizeRemark: String
    private val groupBatchNames = HashMap<Long, String>()
    @JvmField
    protected var groupBatchUid: Long = 0L

    @JvmField
    protected var nameWidth = 13
    @JvmField
    protected var priceWidth = 6
    @JvmField
    protected var columnCount = 4
    @JvmField
    protected var amountWidth = 17
    @JvmField
    protected var totalQuantity: BigDecimal = BigDecimal.ZERO
    @JvmField
    protected var totalAmount: BigDecimal = BigDecimal.ZERO
    @JvmField
    protected var changeAmount: BigDecimal = BigDecimal.ZERO
    private var cachedTemplate: String? = null
    @JvmField
    var amountMap = hashMapOf<BigDecimal, BigDecimal>()
    @JvmField
    var priceMap = hashMapOf<BigDecimal, BigDecimal>()
    @JvmField
    protected var attrWithPrice = false

    @JvmField
    protected var isHeaderPrinted = false

    /**
     * products is the full item list. When it is null, category headers and item order numbers are
     * skipped.
     */
    @JvmOverloads
    protected fun printProductItem(
        printProduct: Product,
        itemStrBuffs: StringBuilder,
        products: List<Product>? = null
    ) {
        val product = printProduct.sdkProduct
        val quantity = printProduct.qty
        var itemAmount = printProduct.amount
        val originalAmount = product.sellPrice.multiply(quantity)
        val isScaleCounting = AppConfig.scaleBarcodeAsOnePiece && !TextUtils.isEmpty(printProduct.scaleBarCode)
        // 特殊商品不计入总数量
        if (product.uid != 88881238886947888L && product.uid != 999912388869479999L) {
            // With scale-barcode-as-one-piece, a weighed line adds 1 to the total quantity instead
            // of its weight. For example, 0.35 kg adds 1. Products marked isCounting still add
            // their real quantity.
            val addQty = if (isScaleCounting && !product.isCounting) BigDecimal.ONE else quantity
            totalQuantity += addQty
        }

        var combinedCategoryNameStr = ""
        var combinedCategoryStr = ""
        if (product.sdkCategory != null &&
            (categoryEnabled || categoryTrEnabled) &&
            products != null &&
            !printProduct.discountTypes.contains(DiscountType.PROMOTION_COMBO)
        ) {
            var displayCategory = product.sdkCategory!!
            // The same resolveCategory step is applied in the summing loop. Both sides must be
            // mapped alike, or no item would match the header.
            if (comboFlag) {
                displayCategory = TextUtil.resolveCategory(displayCategory)
            }

            val categoryName = TextUtil.formatName(displayCategory.name)!!

            // currentCategory is a field that persists between calls, so a header is emitted only
            // when the category changes from the previous item. A category whose items are not
            // adjacent gets a header at each run.
            if (currentCategory != categoryName) { // 如果需要打印的类别与当前类别不相等
                currentCategory = categoryName
                var categoryAmount = BigDecimal.ZERO // 定义商品实售总价
                var categoryOriginalAmount = BigDecimal.ZERO // 定义商品原总售价

                // Totals are summed over the whole list with the same exclusions as the check
                // above (combo promotions, null category). This way the header amount covers every
                // item printed under that category.
                for (reportProduct in products) {
                    if (reportProduct.discountTypes.contains(DiscountType.PROMOTION_COMBO) ||
                        reportProduct.sdkProduct.sdkCategory == null
                    ) {
                        continue
                    }

                    var cateName = reportProduct.sdkProduct.sdkCategory!!
                    if (comboFlag) {
                        cateName = TextUtil.resolveCategory(cateName)
                    }

                    if (currentCategory == cateName.name) { // 如果当前商品类别与需要打印类别相等
                        categoryAmount = categoryAmount.add(reportProduct.amount) // 累加商品实售总价
                        categoryOriginalAmount = categoryOriginalAmount.add(reportProduct.originalAmount) // 累加商品原总价
                    }
                }

                val multiGroupName = ">>"
                val categoryAmountStr = buildCategoryAmountText(categoryAmount, categoryOriginalAmount)
                if (categoryEnabled) {
                    combinedCategoryStr = "$multiGroupName$currentCategory$categoryAmountStr"
                }
                if (categoryTrEnabled) {
                    val categoryTr = TextUtil.formatName(displayCategory.getName(true))
                    combinedCategoryNameStr = "$multiGroupName$categoryTr$categoryAmountStr"
                }
            }
        }


        // 处理备注、口味与相关信息
        var attrOriginalAmount = BigDecimal.ZERO
        // 获取分隔符
        val separator = if (getItemTemplateStr().contains("#{备注-换行}")) {
            printer.LF
        } else {
            ","
        }
        val tag = printProduct.tags
        val tags = TagUtils.parseTags(tag)
        var remarks = SellingManager.formatPriceFull(product)
        var sizeRemarks = SellingManager.buildAttributeText2(product, false)

        if ((printProduct.remarks != null && printProduct.remarks.length > 0) ||
            (tags != null && tags.size > 0) ||
            printProduct.packageOption != null ||
            printProduct.flag == 5
        ) {
            val extraTags = tags
            var sb1: CharSequence
            if (extraTags != null && extraTags.isNotEmpty()) {
                for (pt in extraTags) {
                    // Each selected unit of a tag is counted separately. With selectedQty 2,
                    // attributeValue 3, product qty 2 and no fixed price, changeAmount grows by 6
                    // twice, giving 12.
                    for (i in 0 until pt.selectedQty) {
                        var attrWeight: BigDecimal =
                            NumberUtil2.parseDecimal(pt.originalAttributeValue)
                        // Only attributes with a non-zero original value are parsed. For those,
                        // attributeValue must be numeric, or the BigDecimal constructor throws.
                        if (attrWeight.compareTo(BigDecimal.ZERO) != 0) {
                            var attrValue: BigDecimal = BigDecimal(pt.attributeValue)

                            val attrPrice = BigDecimal.ZERO
                            // A fixed price of 0 is handled like no fixed price, and the attribute
                            // value and weight scale with the product quantity. Any other fixed
                            // price is added once per selection.
                            if (pt.fixedPrice != null) {
                                val fixedPrice = pt.fixedPrice
                                if (fixedPrice != null && fixedPrice == 0) {
                                    attrValue = attrValue.multiply(printProduct.qty)
                                    attrWeight = attrWeight.multiply(printProduct.qty)
                                }
                            } else {
                                attrValue = attrValue.multiply(printProduct.qty)
                                attrWeight = attrWeight.multiply(printProduct.qty)
                            }

                            attrOriginalAmount = attrOriginalAmount.add(attrWeight)
                            changeAmount = changeAmount.add(attrValue)
                        }
                    }
                }
            }

            if (!isAdvancedMode) {
                sb1 = AppState.getTagPrintStr(tags, attrWithPrice, separator, false)
            } else {
                sb1 = StringBuffer(0)
            }

            // ticket is lateinit. Reading it before assignment throws, so the order source is only
            // checked when it has been set.
            if (this::ticket.isInitialized) {
                val orderSource = ticket.orderSource
                // For other order sources, the price and attribute text is dropped first. Item
                // remarks, package options and tags are appended after this, so they still print.
                if (orderSource != null && orderSource != getResourceString(StringRes2.order_source_ziying)) {
                    remarks = ""
                    sizeRemarks = ""
                }
            }

            val productRemarks = printProduct.remarks
            if (productRemarks != null && productRemarks != "") {
                // Joining this way avoids a leading separator when the earlier text is empty.
                remarks = if (remarks == "") {
                    productRemarks
                } else {
                    remarks + separator + productRemarks
                }

                sizeRemarks = if (sizeRemarks == "") {
                    productRemarks
                } else {
                    sizeRemarks + separator + productRemarks
                }
            }
            if (printProduct.packageOption != null && printProduct.packageOption.optionProduct != null) {
                remarks =
                    if (remarks.isNotEmpty()) remarks + separator + printProduct.packageOption.remarkStr else printProduct.packageOption.remarkStr
                sizeRemarks =
                    if (sizeRemarks.isNotEmpty()) sizeRemarks + separator + printProduct.packageOption.remarkStr else printProduct.packageOption.remarkStr
            }
            if (sb1.isNotEmpty()) {
                remarks = if (remarks.isNotEmpty()) remarks + separator + sb1 else sb1.toString()
                sizeRemarks =
                    if (sizeRemarks.isNotEmpty()) sizeRemarks + separator + sb1 else sb1.toString()
            }
        }


        // The total accumulates amounts before discount, not the sold amount.
        totalAmount += printProduct.originalAmount


        var price = product.sellPrice
        val priceStr = NumberUtil2.dcm2AmountString(price)

        val originalPrice =
            if (printProduct.productExtPrice == null) price else printProduct.productExtPrice.originalSellPrice
        val originalPriceStr = NumberUtil2.dcm2PriceString(originalPrice)
        val amountStr = TextUtil.formatAmount(itemAmount)

        //数量
        var quantityStr = printProduct.covertQty2Time()

        // 如果转换次数的数量为null，则继续处理自由称重类型
        if (quantityStr == null) {
            if (AppConfig.flavor == "uepay") {
                quantityStr = ScaleUtil.formatWithUnit(product.baseUnitName, quantity)
            } else {
                quantityStr = if (isScaleCounting && !product.isCounting) {
                    "1"
                } else {
                    val isBaseWeight =
                        product.isWeighting() || product.isBarcodeScaleProduct()
                    NumberUtil2.formatQuantity(
                        quantity,
                        "0",
                        AppConfig.quantityDigits,
                        FeatureSwitch.isEnabled() || !isBaseWeight,
                    )
                }
            }
        }

        val auxiliaryQuantity = printProduct.getAuxiliaryQuantity()
        if (auxiliaryQuantity != null && auxiliaryQuantity.signum() > 0) {
            val auxQty = "(" + NumberUtil2.formatDecimal(auxiliaryQuantity) + printProduct.getAuxiliaryUnitName() + ")"
            quantityStr = quantityStr + auxQty
        }

        var productNameStr = product.getName(false)
        if (printProduct.getIsHotpotBase()) {
            productNameStr = printProduct.hotpotType + "-" + productNameStr
        }
        var productBarcodeStr = product.barcode
        if (productBarcodeStr == null) {
            productBarcodeStr = ""
        }


        //税额
        val taxFee = printProduct.taxFee
        //商品加购总价
        val tagsAmount = printProduct.tagsAmount
        //原始加购价商品加购总价
        val originalTagsAmount = printProduct.originalTagsAmount

        //外卖前面显示外卖
        val takeAwayNum = printProduct.takeAwayNum
        if (takeAwayNum != null && takeAwayNum.compareTo(BigDecimal.ZERO) > 0) {
            productNameStr = getResourceString(StringRes2.take_away_sign) + productNameStr
        }

        //如果启用打印商品未税价小票，且商品具有税额时，显示未税单价（小计不变）
        if (AppConfig.printPriceWithoutTax && quantity.compareTo(BigDecimal.ZERO) > 0 && taxFee != null && taxFee.compareTo(
                BigDecimal.ZERO
            ) != 0
        ) {
            // The price becomes the per-unit amount without tax: (amount - tagsAmount - taxFee) /
            // qty, rounded to 3 places. For 23.00 - 3.00 - 2.00 over qty 3 this gives 6.000.
            // amountStr was already built from the old itemAmount, so the printed subtotal keeps
            // its value. The qty > 0 check rules out division by zero.
            price = product.sellPriceWithoutTax
            itemAmount =
                itemAmount.subtract(tagsAmount).subtract(taxFee).divide(quantity, 3, BigDecimal.ROUND_HALF_UP)
        }

        if (serviceFeeEnabled || AppConfig.useServiceTax()) {
            val serviceFee = printProduct.getServiceFee()
            // This overwrites the public taxFeeRate with the store setting on every call.
            taxFeeRate = AppState.storeSetting.taxFeeRate
            var serviceFeeAmount = BigDecimal.ZERO
            if (AppConfig.serviceFeeTaxable && serviceFee != null && serviceFee.compareTo(BigDecimal.ZERO) != 0) {
                if (taxFeeRate != null && taxFeeRate!!.compareTo(BigDecimal.ZERO) != 0) {
                    serviceFeeAmount =
                        serviceFee.multiply(taxFeeRate).divide(NumberUtil2.PERCENT_DIVISOR, 5, BigDecimal.ROUND_HALF_EVEN)
                }
            }

            if (AppConfig.printPriceWithoutTax && product.taxFeeRate.compareTo(BigDecimal.ZERO) != 0) {
                appendTaxSummary(this, product, taxFee, itemAmount.add(tagsAmount), serviceFee, serviceFeeAmount)
            } else {
                appendTaxSummary(this, product, taxFee, itemAmount, serviceFee, serviceFeeAmount)
            }
        }

        var discountedPriceStr = priceStr
        if (!product.isDisableDiscountProduct) {
            discountedPriceStr = NumberUtil2.dcm2AmountString(printProduct.discountedSellPrice)
        }

        // 获取服务员姓名和工号
        val guiders = printProduct.sdkGuiders
        var guiderNameStr: String? = null
        var guiderJobNumberStr: String? = null
        if (CollectionUtil.hasItems(guiders)) {
            val guiderNameText = StringBuilder(32)
            val guiderJobNumberText = StringBuilder(32)
            for (guider in guiders) {
                guiderNameText.append(guider.name).append(",")
                guiderJobNumberText.append(guider.jobNumber).append(",")
            }
            // Removes the trailing comma. hasItems guarantees at least one name was appended.
            guiderNameText.deleteCharAt(guiderNameText.length - 1)
            guiderJobNumberText.deleteCharAt(guiderJobNumberText.length - 1)
            guiderNameStr = guiderNameText.toString()
            guiderJobNumberStr = guiderJobNumberText.toString()
        }

        val promoDiscount = ClickGuard.convertDiscount(printProduct.promotionDiscount)
        val promoDiscountStr = NumberUtil2.formatDecimal(promoDiscount)
        // manualGift is compared to true so that a null value counts as not a gift.
        if (printProduct.manualGift == true ||
            printProduct.discountTypes?.contains(DiscountType.ITEM_MANUAL_GIFT) == true
        ) {
            val freeStr = getResourceString(StringRes2.product_print_free)
            productNameStr = "【$freeStr】$productNameStr"
        }

        productNameStr = formatProductName(printProduct, productNameStr)

        val serviceFeeRate = printProduct.getSdkProduct().getTaxFeeRate()
        if (AppConfig.useServiceTax()) {
            if (serviceFeeRate != null && serviceFeeRate.compareTo(BigDecimal.ZERO) > 0) {
                if (printProduct.taxFee.compareTo(BigDecimal.ZERO) > 0) {
                    // The marker is added only when the product rate and the item tax are both
                    // positive. A rate of 10 prints "[SV-10%]".
                    productNameStr = productNameStr + "[SV-" + NumberUtil2.formatDecimal(serviceFeeRate) + "%]"
                }
            }
        }

        val isDiscountItemStr = printProduct.discountTypes?.contains(DiscountType.ITEM_MANUAL_DISCOUNT) == true ||
                printProduct.discountTypes?.contains(DiscountType.PROMOTION_PRODUCT_DISCOUNT) == true

        val unitStr = ImagePathUtil.getProductUnit(this, product)
        // Line amount is sellPrice × qty plus attribute weights. For price 10, qty 2 and
        // attributes 3, it prints 23.00.
        val lineAmountStr = NumberUtil2.dcm2AmountString(originalAmount.add(attrOriginalAmount))
        val productionDate = product.productionDate
        val shelfLife = product.shelfLife

        //是否有套餐
        val isCombo = printProduct.groupUid > 0 || printProduct.ticketItemStandardPackage != null


        var memberPrice = BigDecimal.ZERO
        // This reads ticket without the initialization check, so ticket must be set whenever the
        // template contains the member-price placeholder.
        if (getItemTemplateStr().contains("#{会员价}")) {
            memberPrice =
                AppState.getCustomerPrice(ticket.sdkTicket.sdkCustomer, product)
        }

        val productBatches = printProduct.productBatches
        var batchCostStr = ""
        if (CollectionUtil.hasItems(productBatches)) {
            val sb: StringBuilder = StringBuilder()
            for (batch in productBatches) {
                sb.append(batch.productBatch.batchNo + " x " + NumberUtil2.formatDecimal(batch.qty) + "，")
            }
            batchCostStr = sb.toString()
            // Drops the final full-width comma, which is a single character.
            batchCostStr = batchCostStr.substring(0, batchCostStr.length - 1)
        }


        val attributeValues = SellingManager.getAttributeValues(product)

        //标价拼接
        val attribute = product.productAttributeForClothing
        val tagPrice = attribute?.tagPrice
        val tagPriceStr = buildTagPriceStr(product.uid, tagPrice)

        // 套餐主品从模板里取出是否打印附属品价格
        val hideSubPrice: Boolean
        // attrWithPrice is a field, so the value set for a combo also applies to later items.
        if (isAdvancedMode && isCombo) {
            hideSubPrice = shouldHideSubProductPrice()
            attrWithPrice = !hideSubPrice
        } else {
            hideSubPrice = false
        }

        //口味拼接
        if (!isHeaderPrinted) {
            val args = TemplateParser.getArgs(getItemTemplateStr())
            isHeaderPrinted = args != null && args.contains("ShowPrice")
        }

        val attr = AppState.getTagPrintStr(tags, isHeaderPrinted).toString()
        val attrLine = AppState.getTagPrintStr(tags, isHeaderPrinted, "\n", false).toString()
        val templateStr = getItemTemplateStr()
        val showPriceArg = "-args<ShowPrice>"
        // Stripping "-args<ShowPrice>" from the template means later calls can no longer find it,
        // so the check above must run first and its result is kept in isHeaderPrinted.
        setItemTemplateStr(templateStr.replace(showPriceArg, "", false))
        cachedTemplate =
            cachedTemplate?.replace(showPriceArg, "", false)
        //有税额加 *
        val taxFeeStr = if (AppConfig.printPriceWithoutTax && product.getTaxFeeRate()
                .compareTo(BigDecimal.ZERO) != 0
        ) "*" else ""
        val builder = ItemLineBuilder(itemStrBuffs)
        builder.setCombo(isCombo)
            .setSellPrice(priceStr)
            .setOriginalSellPrice(originalPriceStr)
            .setItemAmount(amountStr)
            .setQty(quantityStr!!)
            .setProductName(productNameStr)
            .setSpecification(product.getAttribute6(false))
            .setBarcode(productBarcodeStr)
            .setDstPrice(discountedPriceStr!!)
            .setRemark(remarks)
            .setColorSizeRemark(sizeRemarks)
            .setGuiderName(guiderNameStr)
            .setGuiderNumber(guiderJobNumberStr)
            .setTaxFee(taxFee)
            .setDiscount(promoDiscountStr)
            .setPriceWithoutTax(NumberUtil2.dcm2AmountString(price))
            .setProductUnit(unitStr)
            .setOriginalItemAmount(lineAmountStr)
            .setCategory(combinedCategoryStr)
            .setProductionDate(productionDate)
            .setShelfLife(shelfLife)
            .setProductExtPrice(printProduct.getProductExtPrice())
            .setProductCustomerPrice(NumberUtil2.dcm2AmountString(memberPrice))
            .setProductCode(product.attribute4)
            .setBatchCost(batchCostStr)
            .setColor(attributeValues[0])
            .setSize(attributeValues[1])
            .setClothingTagPrice(tagPriceStr)
            .setAttr(attr)
            .setLineBreakAttr(attrLine)
            .setComboHideSubPrice(hideSubPrice)
            .setDescription(product.description)
            .setScaleBarCode(printProduct.scaleBarCode)
            .setTaxSymbol(taxFeeStr) // 设置商品税的标记
            .setDiscountItem(isDiscountItemStr)
            .setHiddenCode(ImagePathUtil.getHiddenCode(getItemTemplateStr(), product, tags))
            .setProductFlag(printProduct.flag.toInt())



        // Translated fields are looked up only when a translation locale is set and the template
        // uses the matching placeholder.
        if (AppConfig.translationLocale != null) {
            if (getItemTemplateStr().contains("#{商品名称-TR}") || getItemTemplateStr().contains("#{品项-TR}") || getItemTemplateStr().contains(
                    "#{品名-TR}"
                )
            ) {
                val cateNameTr = ProductNameUtils.getNameTr(product)
                builder.setProductNameTR(cateNameTr ?: "")
            }
            if (categoryTrEnabled) {
                builder.setCategoryTR(combinedCategoryNameStr)
            }
            if (getItemTemplateStr().contains("#{规格-TR}")) {
                val specificationTr = ProductNameUtils.getSpecificationTr(product)
                builder.setSpecificationTR(specificationTr ?: "")
            }
            if (getItemTemplateStr().contains("#{口味-TR}")) {
                val tagsTr = AppState.getTagPrintStr(tags, attrWithPrice, "/", true).toString()
                builder.setAttrTR(tagsTr)
            }
        }

        // 商品序号从1开始
        run {
            // Position is 1-based and found by identity (===), so equal-valued items each get
            // their own index. If the list is null or the item is absent, no order is set.
            products?.apply {
                for ((i, product) in this.withIndex()) {
                    if (printProduct === product) {
                        builder.setProductOrder(i + 1)
                        return@run
                    }
                }
            }
        }

        if (isAdvancedMode && isCombo && enabled) {
            // The standard package's batch uid is preferred, with the item's own uid as the
            // fallback.
            val groupBatchUid = printProduct.ticketItemStandardPackage?.groupBatchUId ?: printProduct.groupBatchUId
            val comboText = buildGroupPackageText(
                printProduct.groupUid,
                groupBatchUid,
                printProduct.ticketItemPackage,
                printProduct.getTicketItemStandardPackage()
            )
            builder.setComboInfo(comboText)
        }

        builder.build()

    }

    companion object {
        fun extractTableBlock(printStr: String): String? {
            val start = printStr.indexOf("#table{")
            if (start > -1) {
                // The search starts at the opening marker, so an end marker that appears before it
                // is ignored. Null is returned if either marker is missing.
                val end = printStr.indexOf("#table:end\n", start)
                if (end > -1) {
                    // 11 is the length of "#table:end\n", so the block keeps the end marker and
                    // its newline. For "a#table{x}#table:end\nb", start is 1, end is 10, and the
                    // result is "#table{x}#table:end\n".
                    return printStr.substring(start, end + 11)
                }
            }
            return null
        }
    }
}
