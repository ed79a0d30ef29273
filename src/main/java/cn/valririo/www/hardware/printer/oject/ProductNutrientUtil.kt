/*
 * Builds a nutrient table, either as fixed-width printer text for a ticket or as JSON for a single
 * product. Both paths fetch nutrient rows from NutrientRepository for a product uid and quantity.
 * They then merge rows that share a nutrientUid by summing their quantities. Each row's
 * daily-reference percentage is quantity divided by standardQuantity, rounded to two decimals
 * HALF_UP, then multiplied by 100. Both return null when no nutrient rows are found.
 */
@file:JvmName("ProductNutrientUtil")

package cn.valririo.www.hardware.printer.oject

import config.AppConfig2
import app.db.NutrientRepository
import cn.valririo.www.mo.SdkProductNutrient
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.util.StringUtil
import logging.AppLog
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 生成营养表
 * 如果是选中打印，则用selectedproducts，否则用ticketitems
 */
fun TicketPrinter.buildNutrientTable(): String? {
    // Because && binds tighter than ||, the else branch below is reached only when ticketItems is
    // non-null and non-empty, and the !! on ticketItems relies on that.
    if (isSelectedPrint() && products.isNotEmpty() || !ticketItems.isNullOrEmpty()) {
        val allNutrients = arrayListOf<SdkProductNutrient>()
        if (isSelectedPrint() && products.isNotEmpty()) {
            products.forEach { product ->
                val nutrients = NutrientRepository.getInstance().getProductNutrients(product.sdkProduct.uid, product.qty)
                if (nutrients.size > 0) {
                    allNutrients.addAll(nutrients)
                }
            }
        } else {
            ticketItems!!.forEach { product ->
                val nutrients = NutrientRepository.getInstance().getProductNutrients(product.sdkProduct.uid, product.quantity)
                if (nutrients.size > 0) {
                    allNutrients.addAll(nutrients)
                }
            }
        }

        if (allNutrients.size > 0) {
            // The merge rewrites allNutrients in place, so the rows printed below already carry
            // summed quantities.
            mergeDuplicateNutrients(allNutrients)

            val builder = StringBuilder()

            var title: String? = null
            var row: String? = null
            // nutrientLen and qtyLen are the padded widths of the name and quantity columns, while
            // the percentage column is padded to 10 in both layouts.
            var nutrientLen = 12
            var qtyLen = 8
            // Widths above 48 use the 48-character layout.
            if (maxLineLen <= 32) {
                title = if (FeatureSwitch.isIngredientMode())
                    "用品成份             数值   单位" + "\n"
                else
                    "项目             含量 每日摄入量" + "\n"
                row = "#{项目} #{含量} #{每日摄入量}" + "\n"
                nutrientLen = 12
                qtyLen = 8
            } else {
                title = if (FeatureSwitch.isIngredientMode())
                    "用品成份                            数值    单位" + "\n"
                else
                    "项目                            含量  每日摄入量" + "\n"
                row = "#{项目}  #{含量}  #{每日摄入量}" + "\n"
                nutrientLen = 22
                qtyLen = 12
            }

            builder.append(title)
            allNutrients.forEach {
                val nutrientName = StringUtil.flushLeft(nutrientLen, it.nutrientName, printer)
                val qtyStr = StringUtil.flushRight(' ', qtyLen, "${NumberUtil2.formatNumber(it.quantity)}${it.nutrientUnitName}", printer)
                var qtyDayStr = ""
                // Without a positive standardQuantity the percentage column stays an empty string,
                // so the division never sees zero.
                if (it.standardQuantity != null && it.standardQuantity > BigDecimal.ZERO) {
                    // Example: quantity 1 and standardQuantity 3 give 0.33 after rounding, printed
                    // as 33%; the ratio is rounded before multiplying, so the result is always a
                    // whole percent.
                    val qtyDay = it.quantity.divide(it.standardQuantity, 2, RoundingMode.HALF_UP)
                    qtyDayStr = StringUtil.flushRight(' ', 10, "${NumberUtil2.formatNumber(qtyDay.multiply(NumberUtil2.HUNDRED))}%", printer)
                    AppLog.logWithTag("chl", "=====qtyDayStr ===$qtyDayStr")
                }

                // row is assigned in both layout branches, so it is non-null here.
                var thisRow = row!!

                // Each placeholder occurs once in the template and is swapped for its padded
                // value; an empty percentage still leaves the template's separating spaces.
                thisRow = thisRow.replace("#{项目}", nutrientName)
                thisRow = thisRow.replace("#{含量}", qtyStr)
                thisRow = thisRow.replace("#{每日摄入量}", qtyDayStr)

                builder.append(thisRow)
            }

            return builder.toString()
        }
    }

    return null
}

/**
 * 营养成分表（JSON格式）
 * 数据来源与 [buildNutrientTable] 一致；无任何匹配记录时返回 null（不经过 JSON 序列化）。
 */
fun toJsonTable(productUid: Long, quantity: BigDecimal): String? {
    val allNutrients = queryNutrients(productUid, quantity)
    if (allNutrients.isEmpty()) {
        return null
    }
    mergeDuplicateNutrients(allNutrients)

    val rows = ArrayList<ProductNutrientTableRow>(allNutrients.size)
    allNutrients.forEach {
        val quantityStr = "${NumberUtil2.formatNumber(it.quantity)}${it.nutrientUnitName}"
        var nrvValue = ""
        val standardQuantity = it.standardQuantity
        if (standardQuantity != null && standardQuantity > BigDecimal.ZERO) {
            val qtyPercent = it.quantity.divide(standardQuantity, 2, RoundingMode.HALF_UP)
            nrvValue = "${NumberUtil2.formatNumber(qtyPercent.multiply(NumberUtil2.HUNDRED))}%"
        }
        rows.add(ProductNutrientTableRow(it.nutrientName.orEmpty(), quantityStr, nrvValue))
    }
    // The three strings passed with the rows are the same heading texts used for the printed
    // table's title, with NRV% for the third column.
    return AppConfig2.gson.toJson(
        ProductNutrientTable("项目", "含量", "NRV%", rows)
    )
}

/**
 * Returns a mutable copy because mergeDuplicateNutrients rewrites the list; a non-positive uid
 * returns an empty list without querying the repository.
 */
private fun queryNutrients(productUid: Long, quantity: BigDecimal): MutableList<SdkProductNutrient> {
    if (productUid <= 0L) {
        return arrayListOf()
    }
    return NutrientRepository.getInstance().getProductNutrients(productUid, quantity).toMutableList()
}

/**
 * 按营养项 id（SdkProductNutrient.nutrientUid）合并相同营养成分的量。
 */
private fun mergeDuplicateNutrients(sdkProductNutrients: MutableList<SdkProductNutrient>) {
    val mergedMap = HashMap<Long, SdkProductNutrient>()
    val result = ArrayList<SdkProductNutrient>()
    for (nutrient in sdkProductNutrients) {
        // nutrientUid 为 0 时不参与合并，原样保留
        if (nutrient.nutrientUid == 0L) {
            result.add(nutrient)
            continue
        }
        val existing = mergedMap[nutrient.nutrientUid]
        if (existing != null) {
            existing.quantity = existing.quantity.add(nutrient.quantity)
        } else {
            mergedMap[nutrient.nutrientUid] = nutrient
            result.add(nutrient)
        }
    }
    // Rewrites the caller's list in place rather than returning a new one.
    sdkProductNutrients.clear()
    sdkProductNutrients.addAll(result)
}
