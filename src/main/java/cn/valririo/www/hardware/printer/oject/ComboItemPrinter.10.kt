package cn.valririo.www.hardware.printer.oject

import android.text.TextUtils
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.ProductExtPrice
import cn.valririo.www.mo.Ticket
import cn.valririo.www.util.AlignUtil
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.util.makeLTR
import cn.valririo.www.vo.SdkTicketItem
import java.math.BigDecimal

abstract class ComboItemPrinter : PrintJob() {
    @JvmField
    protected var serviceFeeEnabled: Boolean = false
    @JvmField
    var changeAmount: BigDecimal? = null
    lateinit var ticket: Ticket
    lateinit var products: List<Product>
    @JvmField
    var ticketItems: List<SdkTicketItem>? = null
    protected lateinit var headerStr: String
    @JvmField
    protected var lineCount: Int = 0
    protected lateinit var templateStr: String
    protected lateinit var footerStr: String
    private var titleStr: String? = null
    private var titlePrinted: Boolean = false
    @JvmField
    protected var groupBatchUid: Long = 0
    @JvmField
    protected var printAttr: Boolean = false
    @JvmField
    protected var categoryTrEnabled: Boolean = false
    private var comboDetailEnabled: Boolean = true
    @JvmField
    protected var enabled: Boolean = true
    @JvmField
    protected var nameWidth: Int = 13
    @JvmField
    protected var lenMoney: Int = 6
    @JvmField
    protected var qtyWidth: Int = 4
    @JvmField
    protected var amountWidth: Int = 17
    @JvmField
    protected var totalQuantity: BigDecimal? = null
    @JvmField
    protected var totalAmount: BigDecimal? = null
    @JvmField
    protected var currentCategory: String? = null
    @JvmField
    protected var taxFeeRate: BigDecimal? = null
    @JvmField
    var amountMap: HashMap<BigDecimal, BigDecimal>? = null
    @JvmField
    var priceMap: HashMap<BigDecimal, BigDecimal>? = null
    @JvmField
    protected var comboDetail: Boolean = false
    @JvmField
    protected var priceWithAttr: Boolean = false
    private val groupBatchNames: HashMap<Long, String> = HashMap()

    /**
     * Fills one item template and appends the result to the shared itemSb. The lateinit text
     * fields read in build(), such as sellPriceStr, qtyStr, productUnit and discountStr, must be
     * set before build() runs, or it fails on first access.
     */
    inner class ItemBuilder(private val itemSb: StringBuilder) {
        private var isCombo: Boolean = false
        private var comboInfo: String? = null
        private lateinit var sellPriceStr: String
        private lateinit var originalSellPriceStr: String
        private lateinit var itemAmountStr: String
        private lateinit var qtyStr: String
        private lateinit var productName: String
        private var specification: String? = null
        private var barcode: String? = null
        private lateinit var dstPriceStr: String
        private var remarkStr: String? = null
        private var colorSizeRemarkStr: String? = null
        private var guiderName: String? = null
        private var guiderNumber: String? = null
        private var taxFee: BigDecimal? = null
        private lateinit var discountStr: String
        private lateinit var priceWithoutTaxStr: String
        private lateinit var productUnit: String
        private var originalItemAmountStr: String? = null
        private var categoryStr: String? = null
        private var productionDate: String? = null
        private var shelfLife: Int = 0
        private var productExtPrice: ProductExtPrice? = null
        private var memberPriceStr: String? = null
        private var productCode: String? = null
        private var batchCostStr: String? = null
        private var colorStr: String? = null
        private var sizeStr: String? = null
        private var clothingTagPriceStr: String = ""
        private var attrStr: String? = null
        private var lineBreakAttrStr: String? = null
        private var forcePrintItemRemark: Boolean = false
        private var productOrder: Int = 0
        private var comboHidePrintSubProductPrice: Boolean = false
        private var description: String? = null
        private var scaleBarCode: String? = null
        private var taxSymbol: String? = null
        private var hiddenCode: String = ""
        private var productNameTR: String? = null
        private var categoryStrTR: String? = null
        private var unitStrTR: String? = null
        private var attrStrTR: String? = null
        private var isDiscount: Boolean = false
        private var productFlag: Int = 0

        fun build() {
            // Combo items use their own template when one is configured
            val template = if (isCombo && getComboItemTemplate() != null) getComboItemTemplate() else getItemTemplate()
            val style = getTemplateStyle(template!!)
            // amountWidth belongs to the outer printer, not to this builder. Each build() call
            // resets it, and the new value stays in effect for everything printed afterwards.
            amountWidth = if (style == 4) {
                17
            } else {
                // Style 4 always uses 17. Other styles use 19, except printers whose runtime class
                // name contains "Kitchen", which keep their current width. Renaming a subclass can
                // therefore change this width.
                if (this@ComboItemPrinter::class.simpleName!!.contains("Kitchen")) amountWidth else 19
            }

            // Strip the size tags around the remark and remember which one was used
            val isRemarkDH: Boolean
            var itemStr: String
            // When the remark tag is wrapped in double-height tags, the wrapper is removed here.
            // The flag is passed to buildRemarkSb for both remark texts instead.
            if (template.contains(printer.DH_STR + "#{备注}" + printer.CLR_H_STR)) {
                itemStr = template.replace(printer.DH_STR + "#{备注}" + printer.CLR_H_STR, "#{备注}")
                isRemarkDH = true
            } else {
                itemStr = template
                isRemarkDH = false
            }
            val isRemarkDHDW: Boolean
            if (template.contains(printer.DHDW_STR + "#{备注}" + printer.CLR_HW_STR)) {
                itemStr = template.replace(printer.DHDW_STR + "#{备注}" + printer.CLR_HW_STR, "#{备注}")
                isRemarkDHDW = true
            } else {
                isRemarkDHDW = false
            }

            val totalTaxPriceStr: String
            val priceWithTaxStr: String
            val priceWithoutTaxExtStr: String
            // Without extended prices, the three tax-related values are empty strings rather than
            // null, so moneyOrBlank does not turn them into a space on that account.
            if (productExtPrice != null) {
                totalTaxPriceStr = NumberUtil.formatMoney(productExtPrice!!.totalOriginalTaxPrice)
                priceWithTaxStr = NumberUtil.formatMoney(productExtPrice!!.totalOriginalPriceWithTax)
                priceWithoutTaxExtStr = NumberUtil.formatMoney(productExtPrice!!.totalOriginalPriceWithoutTax)
            } else {
                totalTaxPriceStr = ""
                priceWithTaxStr = ""
                priceWithoutTaxExtStr = ""
            }

            itemStr = itemStr.replace("#{条码}", barcode ?: "")
            itemStr = itemStr.replace("#{货号}", productCode ?: "")
            itemStr = itemStr.replace("#{称重码}", scaleBarCode ?: "")
            itemStr = itemStr.replace("#{含税标识}", taxSymbol ?: "")
            // A single space, rather than an empty string, keeps the price column padded to
            // lenMoney.
            val sellPrice = if (isCombo && comboHidePrintSubProductPrice) {
                " "
            } else {
                moneyOrBlank(NumberUtil.formatMoneyStr(sellPriceStr))
            }
            itemStr = itemStr.replace("#{单价}", formatColumn(lenMoney, sellPrice))
            itemStr = itemStr.replace("#{批发模式下商品原价}",
                formatColumn(lenMoney, moneyOrBlank(NumberUtil.formatMoneyStr(originalSellPriceStr))))
            itemStr = itemStr.replace("#{会员价}",
                formatColumn(lenMoney, moneyOrBlank(NumberUtil.formatMoneyStr(memberPriceStr))))
            itemStr = itemStr.replace("#{数量}", formatColumn(qtyWidth, qtyStr))
            itemStr = itemStr.replace("#{小计}",
                formatColumn(lenMoney, moneyOrBlank(NumberUtil.formatMoneyStr(itemAmountStr))))
            itemStr = itemStr.replace("#{折后价}",
                formatColumn(lenMoney, moneyOrBlank(NumberUtil.formatMoneyStr(dstPriceStr))))
            // Missing guide values print the null_str resource text instead of leaving the tag
            // blank.
            itemStr = itemStr.replace("#{导购员}", guiderName ?: getResourceString(R.string.null_str))
            itemStr = itemStr.replace("#{商品导购}", guiderName ?: getResourceString(R.string.null_str))
            itemStr = itemStr.replace("#{导购员编号}", guiderNumber ?: getResourceString(R.string.null_str))
            itemStr = itemStr.replace("#{单位}", productUnit)
            itemStr = itemStr.replace("#{税费}", formatColumn(lenMoney, moneyOrBlank(NumberUtil.formatMoney(taxFee))))
            itemStr = itemStr.replace("#{商品税费}", formatColumn(lenMoney, moneyOrBlank(totalTaxPriceStr)))
            itemStr = itemStr.replace("#{含税单价}",
                formatColumn(lenMoney, moneyOrBlank(NumberUtil.formatMoneyStr(priceWithTaxStr))))
            itemStr = itemStr.replace("#{不含税单价}",
                formatColumn(lenMoney, moneyOrBlank(NumberUtil.formatMoneyStr(priceWithoutTaxExtStr))))
            itemStr = itemStr.replace("#{折扣}", formatColumn(lenMoney, moneyOrBlank(discountStr)))
            itemStr = itemStr.replace("#{税后单价}",
                formatColumn(lenMoney, moneyOrBlank(NumberUtil.formatMoneyStr(priceWithoutTaxStr))))
            // The original-amount column is one character wider than the other money columns.
            itemStr = itemStr.replace("#{商品原价小计}",
                formatColumn(lenMoney + 1, moneyOrBlank(NumberUtil.formatMoneyStr(originalItemAmountStr))))
            // "S" is printed only for a tax fee strictly above zero. A null, zero or negative fee
            // prints "Z".
            val taxMark = if (taxFee != null && taxFee!! > BigDecimal.ZERO) "S" else "Z"
            itemStr = itemStr.replace("#{商品含税标记}", taxMark)
            itemStr = itemStr.replace("#{商品描述}", if (description == null) "" else description.toString())
            // In advanced mode the specification is inserted as is. Otherwise it is right-aligned
            // to lenMoney so it lines up with the money columns.
            if (isAdvancedMode) {
                itemStr = itemStr.replace("#{规格}", specification.makeLTR() ?: "")
                itemStr = itemStr.replace("#{商品规格}", specification.makeLTR() ?: "")
            } else {
                itemStr = itemStr.replace("#{规格}",
                    AlignUtil.flushRight(lenMoney, specification.makeLTR() ?: "", printer))
                itemStr = itemStr.replace("#{商品规格}",
                    AlignUtil.flushRight(lenMoney, specification.makeLTR() ?: "", printer))
            }

            // Lines whose value is missing are removed from the template
            val categoryReplaced: String? = if (TextUtils.isEmpty(categoryStr)) {
                deleteTagLine(itemStr, "#{品类}")
            } else {
                itemStr.replace("#{品类}", categoryStr ?: "")
            }
            // A production date counts as missing when it is empty, null, or the literal text
            // "null" in any letter case. In that case the whole line is removed.
            val dateReplaced: String? = if (!TextUtils.isEmpty(productionDate) && !productionDate.equals("null", true)) {
                categoryReplaced?.replace("#{生产日期}", productionDate ?: "")
            } else {
                deleteTagLine(categoryReplaced, "#{生产日期}")
            }
            // A shelf life of zero or less removes its line instead of printing "0".
            val shelfLifeReplaced: String? = if (shelfLife > 0) {
                dateReplaced?.replace("#{保质期}", "" + shelfLife)
            } else {
                deleteTagLine(dateReplaced, "#{保质期}")
            }

            // Both remark buffers receive the same size flags taken from the template, so
            // colour-size remarks use the same size as the item remark.
            val remarkSb = buildRemarkSb(remarkStr, isRemarkDHDW, isRemarkDH)
            val colorSizeRemarkSb = buildRemarkSb(colorSizeRemarkStr, isRemarkDHDW, isRemarkDH)
            // The forms with a trailing newline are replaced first so the tag's line break goes
            // with it. If the bare form were replaced first, the newline would remain and leave an
            // empty line.
            val remarkReplaced = shelfLifeReplaced!!
                .replace("#{备注}\n", remarkSb.toString())
                .replace("#{备注}", remarkSb.toString())
                .replace("#{备注-换行}\n", remarkSb.toString())
                .replace("#{备注-换行}", remarkSb.toString())
            var printStr: String? = replaceAttr(remarkReplaced, attrStr, lineBreakAttrStr)
            printStr = replaceTagOrDeleteLine(printStr, "#{批次号}", batchCostStr)
            printStr = replaceTagOrDeleteLine(printStr, "#{颜色尺码}", colorSizeRemarkSb.toString())
            val clothingStr = printStr!!
                .replace("#{颜色}", colorStr ?: "")
                .replace("#{尺码}", sizeStr ?: "")
                .replace("#{吊牌价}", clothingTagPriceStr)
                .replace("#{套餐信息}", comboInfo ?: "")
            // Order numbers below 10 are padded with a leading zero
            val orderStr = if (productOrder != 0) {
                if (productOrder < 10) "0$productOrder" else productOrder.toString()
            } else {
                ""
            }
            val orderReplaced = clothingStr
                .replace("#{序号}", orderStr)
                .replace("#{下单序号}", orderStr)
                .replace("#{制作暗码}", hiddenCode)
            // processItemStr runs only after every tag above has been replaced, so it sees the
            // final item text.
            val processedStr = processItemStr(orderReplaced)
            // buildItemStr receives the raw template as well as the filled text, together with the
            // name, its translation and the discount flag.
            val itemLine = buildItemStr(productName, processedStr, style, template, itemSb, productNameTR, isDiscount, productFlag)
            itemSb.append(itemLine)
            // The remark is appended below the item only when the built line no longer contains
            // the remark tag, the remark is not empty, and printing is forced. It is split to
            // maxLineLen, and each piece is printed as its own double-height line.
            if (!itemLine.contains("#{备注}") && !TextUtils.isEmpty(remarkSb) && forcePrintItemRemark) {
                for (line in printUtil.splitByWidth(remarkSb.toString(), maxLineLen)) {
                    itemSb.append(printer.DH_STR).append(line).append(printer.CLR_H_STR)
                        .append(printer.LF)
                }
            }
        }

        fun setAttrStrTR(attrStrTR: String): ItemBuilder {
            this.attrStrTR = attrStrTR
            return this
        }

        fun setBarcode(barcode: String): ItemBuilder {
            this.barcode = barcode
            return this
        }

        fun setCategoryStrTR(categoryStrTR: String): ItemBuilder {
            this.categoryStrTR = categoryStrTR
            return this
        }

        fun setClothingTagPriceStr(clothingTagPriceStr: String): ItemBuilder {
            this.clothingTagPriceStr = clothingTagPriceStr
            return this
        }

        fun setDiscountStr(discountStr: String): ItemBuilder {
            this.discountStr = discountStr
            return this
        }

        fun setDstPriceStr(dstPriceStr: String): ItemBuilder {
            this.dstPriceStr = dstPriceStr
            return this
        }

        fun setHiddenCode(hiddenCode: String): ItemBuilder {
            this.hiddenCode = hiddenCode
            return this
        }

        fun setItemAmountStr(itemAmountStr: String): ItemBuilder {
            this.itemAmountStr = itemAmountStr
            return this
        }

        // Money columns stay blank for combo items that have no template of their own
        private fun moneyOrBlank(moneyStr: String?): String {
            // && binds tighter than ||. The result is a single space when the item is a combo
            // without its own combo template, or when the value is null. For example, a combo with
            // no combo template and value "12.00" gives " ", and a plain item with null gives " ".
            return if (isCombo && getComboItemTemplate() == null || moneyStr == null) " " else moneyStr
        }

        fun setLineBreakAttrStr(lineBreakAttrStr: String?): ItemBuilder {
            this.lineBreakAttrStr = lineBreakAttrStr
            return this
        }

        fun setOriginalItemAmountStr(originalItemAmountStr: String?): ItemBuilder {
            this.originalItemAmountStr = originalItemAmountStr
            return this
        }

        fun setProductCode(productCode: String?): ItemBuilder {
            this.productCode = productCode
            return this
        }

        fun setProductExtPrice(productExtPrice: ProductExtPrice?): ItemBuilder {
            this.productExtPrice = productExtPrice
            return this
        }

        fun setProductFlag(productFlag: Int): ItemBuilder {
            this.productFlag = productFlag
            return this
        }

        fun setProductOrder(productOrder: Int): ItemBuilder {
            this.productOrder = productOrder
            return this
        }

        fun setProductionDate(productionDate: String?): ItemBuilder {
            this.productionDate = productionDate
            return this
        }

        fun setRemarkStr(remarkStr: String?): ItemBuilder {
            this.remarkStr = remarkStr
            return this
        }

        fun setScaleBarCode(scaleBarCode: String?): ItemBuilder {
            this.scaleBarCode = scaleBarCode
            return this
        }

        fun setShelfLife(shelfLife: Int): ItemBuilder {
            this.shelfLife = shelfLife
            return this
        }

        fun setSizeStr(sizeStr: String?): ItemBuilder {
            this.sizeStr = sizeStr
            return this
        }

        fun setSpecification(specification: String?): ItemBuilder {
            this.specification = specification
            return this
        }

        fun setTaxFee(taxFee: BigDecimal?): ItemBuilder {
            this.taxFee = taxFee
            return this
        }

        fun setTaxSymbol(taxSymbol: String?): ItemBuilder {
            this.taxSymbol = taxSymbol
            return this
        }

        fun setAttrStr(attrStr: String?): ItemBuilder {
            this.attrStr = attrStr
            return this
        }

        fun setBatchCostStr(batchCostStr: String?): ItemBuilder {
            this.batchCostStr = batchCostStr
            return this
        }

        fun setCategoryStr(categoryStr: String?): ItemBuilder {
            this.categoryStr = categoryStr
            return this
        }

        fun setColorSizeRemarkStr(colorSizeRemarkStr: String?): ItemBuilder {
            this.colorSizeRemarkStr = colorSizeRemarkStr
            return this
        }

        fun setColorStr(colorStr: String?): ItemBuilder {
            this.colorStr = colorStr
            return this
        }

        fun setComboHidePrintSubProductPrice(comboHidePrintSubProductPrice: Boolean): ItemBuilder {
            this.comboHidePrintSubProductPrice = comboHidePrintSubProductPrice
            return this
        }

        fun setComboInfo(comboInfo: String?): ItemBuilder {
            this.comboInfo = comboInfo
            return this
        }

        fun setDescription(description: String?): ItemBuilder {
            this.description = description
            return this
        }

        fun setForcePrintItemRemark(forcePrintItemRemark: Boolean): ItemBuilder {
            this.forcePrintItemRemark = forcePrintItemRemark
            return this
        }

        fun setGuiderName(guiderName: String?): ItemBuilder {
            this.guiderName = guiderName
            return this
        }

        fun setGuiderNumber(guiderNumber: String?): ItemBuilder {
            this.guiderNumber = guiderNumber
            return this
        }

        fun setIsCombo(isCombo: Boolean): ItemBuilder {
            this.isCombo = isCombo
            return this
        }

        fun setIsDiscount(isDiscount: Boolean): ItemBuilder {
            this.isDiscount = isDiscount
            return this
        }
    }
}
