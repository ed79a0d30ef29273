package cn.valririo.www.hardware.printer.oject

import android.text.TextUtils
import cn.valririo.www.mo.Product
import cn.valririo.www.util.StringUtil
import cn.valririo.www.util.TextUtil
import cn.valririo.www.vo.SdkTicketItem
import java.math.BigDecimal
import java.util.HashMap

/**
 * Subclasses must assign the lateinit lists, totals and maps before use. Reading any of them
 * earlier throws UninitializedPropertyAccessException.
 */
abstract class ComboItemPrinter : PrintJob() {

    lateinit var products: MutableList<Product>
    lateinit var ticketItems: List<SdkTicketItem>

    private var comboSummary :Boolean = false
    @JvmField
    protected var comboFlag = false
    @JvmField
    protected var nameWidth = 13
    // 打印金额字符宽度
    @JvmField
    protected var priceWidth = 6
    protected lateinit var totalQuantity: BigDecimal
    protected lateinit var totalAmount: BigDecimal
    lateinit var amountMap: HashMap<BigDecimal, BigDecimal>
    lateinit var priceMap: HashMap<BigDecimal, BigDecimal>
    @JvmField
    protected var isHeaderPrinted = false

    /**
     * Each setter returns this builder so calls can be chained. Fields that are never set stay
     * null.
     */
    inner class ItemLineBuilder {
        private var productName : String ?= null
        private var nameStr : String ?= null
        private var discountStr : String ?= null
        private var qtyStr2 : String ?= null
        private var sellPrice : String ?= null
        private var originalSellPriceStr : String ?= null
        private var memberPriceStr : String ?= null
        private var amountStr : String ?= null
        private var customerPriceStr : String ?= null
        private var brandStr : String ?= null
        private var printAttrs : String ?= null
        private var attrTR : String ?= null
        private var category : String ?= null
        private var categoryTR : String ?= null
        private var description: String ?= null
        private var advancedMode = false
        private var comboInfo: String?= null
        private var clothingTagPrice : String? = null

        fun setProductName(productName: String) = apply {
            this.productName = productName
        }

        fun setProductNameTR(productNameTR: String) = apply {
            this.printAttrs = productNameTR
        }

        fun setPriceWithoutTax(priceWithoutTaxStr: String) = apply {
            this.nameStr = priceWithoutTaxStr
        }

        fun setOriginalSellPrice(originalSellPriceStr: String) = apply {
            this.originalSellPriceStr = originalSellPriceStr
        }

        fun setProductUnit(productUnit: String) = apply {
            this.brandStr = productUnit
        }

        fun setQty(qtyStr: String) = apply {
            this.qtyStr2 = qtyStr
        }

        fun setProductCustomerPrice(productCustomerPriceStr: String) = apply {
            this.memberPriceStr = productCustomerPriceStr
        }

        fun setSellPrice(sellPriceStr: String) = apply {
            this.sellPrice = sellPriceStr
        }

        fun setSpecificationTR(specificationTR: String) = apply {
            discountStr = specificationTR
        }

        private fun fillTemplate(itemStr: String): String {
            var itemStr = itemStr
            // Both spec tags take the same discountStr. Outside advanced mode it is right-aligned
            // to priceWidth columns (six by default) so it lines up with the price column.
            itemStr = if (isAdvancedMode) {
                itemStr.replace("#{规格-TR}", TextUtil.makeLTR(discountStr) ?: "")
                    .replace("#{商品规格-TR}", TextUtil.makeLTR(discountStr) ?: "")
            } else {
                val specificationTR =
                    StringUtil.flushRight(
                        priceWidth,
                        TextUtil.makeLTR(discountStr) ?: "",
                        printer
                    )
                itemStr.replace("#{规格-TR}", specificationTR)
                    .replace(
                        "#{商品规格-TR}",
                        StringUtil.flushRight(
                            priceWidth,
                            TextUtil.makeLTR(discountStr) ?: "",
                            printer
                        )
                    )
            }
            // TextUtils.isEmpty treats null and "" alike, so an unset category drops its tag. The
            // !! throws if removeTag returns null.
            if (TextUtils.isEmpty(category)) {
                itemStr = ElectronicInvoiceUtil.removeTag(this@ComboItemPrinter, itemStr, "#{品类-TR}")!!
            } else {
                itemStr = itemStr.replace("#{品类-TR}", category!!)
            }
            if (TextUtils.isEmpty(attrTR)) {
                itemStr = ElectronicInvoiceUtil.removeTag(this@ComboItemPrinter, itemStr, "#{口味-TR}")!!
            } else {
                itemStr = itemStr.replace("#{口味-TR}", attrTR!!)
            }
            return itemStr
        }

        private fun replaceAttr(itemStr: String, attrStr: String?, lineBreakAttrStr: String?): String {
            // Blank entries are dropped, so consecutive newlines add no blank lines.
            val lineBreakAttrs = lineBreakAttrStr?.split("\n")?.filter { it.isNotEmpty() } ?: emptyList()
            val lineBreakTag = "#{口味}-args<IsLineBreak>"
            // Line-break tags must be expanded before the plain "#{口味}" replace. That tag is a
            // prefix of the line-break tag and would otherwise leave "-args<IsLineBreak>" behind.
            return itemStr.split("\n").joinToString("\n") { line ->
                // 换行口味：每个口味各占一行模板
                if (line.contains(lineBreakTag)) {
                    // One template line per attribute: "辣\n\n甜" gives two copies, one with 辣 and
                    // one with 甜. With no attributes the line becomes empty but is kept.
                    lineBreakAttrs.joinToString("\n") { attr -> line.replace(lineBreakTag, attr) }
                } else {
                    line
                }
            }.replace("#{口味}", attrStr ?: "")
        }

    }



}
