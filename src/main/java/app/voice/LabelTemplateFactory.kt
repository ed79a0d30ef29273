/*
 * Builds label print templates whose JSON is an array of item objects. createTemplate picks the
 * built-in source layout whose width-to-height ratio is closest to the requested size, loads its
 * JSON, and rewrites two placeholders. It then scales each item's X and Width by the width ratio,
 * Y and Height by the height ratio, and FontSize by the smaller ratio. createFromTemplate instead
 * copies an existing template's JSON unscaled, only renaming placeholders, and takes its size from
 * LabelSizeUtil. Both return a new SdkLabelPrintingTemplate whose template and templateJson hold
 * the same string.
 */
package app.voice

import cn.valririo.www.hardware.printer.oject.LocalLabelTemplates
import cn.valririo.www.util.LabelSizeUtil
import cn.valririo.www.vo.SdkLabelPrintingTemplate
import org.json.JSONArray
import org.json.JSONObject
import java.math.BigDecimal
import java.math.RoundingMode

object LabelTemplateFactory {
    private data class SourceTemplate(
        val code: String,
        val widthMm: Int,
        val heightMm: Int
    )

    private val SOURCE_TEMPLATES = listOf(
        SourceTemplate("local_a", 40, 30),
        SourceTemplate("local_b", 60, 40),
        SourceTemplate("local_c", 40, 60)
    )

    private val HORIZONTAL_KEYS = setOf("X", "Width")
    private val VERTICAL_KEYS = setOf("Y", "Height")

    fun createTemplate(widthMm: Int, heightMm: Int): SdkLabelPrintingTemplate {
        /**
         * Sizes below 1 are raised to 1, so pickTemplate never divides by zero and both scale
         * factors stay positive; a request of 0×30 becomes 1×30.
         */
        val safeWidth = widthMm.coerceAtLeast(1)
        val safeHeight = heightMm.coerceAtLeast(1)
        val sourceTemplate = pickTemplate(safeWidth, safeHeight)
        /**
         * Placeholders are rewritten before scaling, and scaling only rewrites numeric fields, so
         * the placeholder text survives untouched.
         */
        val sourceJson = LocalLabelTemplates.instance.loadTemplateJson(sourceTemplate.code)
            .replace("#{重量行}", "重量：#{数量}#{单位}")
            .replace("#{折扣}", "#{折扣}折")
        val scaledJson = scaleItems(
            sourceJson = sourceJson,
            sourceWidthMm = sourceTemplate.widthMm,
            sourceHeightMm = sourceTemplate.heightMm,
            targetWidthMm = safeWidth,
            targetHeightMm = safeHeight
        )

        return SdkLabelPrintingTemplate().apply {
            uid = -10100L
            labelType = 9
            specType = 10000
            // Size is recorded as "width*height", e.g. "50*30" for a 50×30 request.
            specTypeValue = "$safeWidth*$safeHeight"
            template = scaledJson
            templateJson = scaledJson
            isDefault = 0
        }
    }

    fun createFromTemplate(selectedTemplate: SdkLabelPrintingTemplate): SdkLabelPrintingTemplate {
        // templateJson wins over template, and a blank value counts as missing; if both are blank,
        // a generated 40×30 template is returned, which does not keep the selected template's uid,
        // title or isDefault.
        val sourceJson = selectedTemplate.templateJson?.takeIf { it.isNotBlank() }
            ?: selectedTemplate.template?.takeIf { it.isNotBlank() }
            ?: return createTemplate(40, 30)
        val size = LabelSizeUtil.getLabelSize(selectedTemplate)
        // A missing entry falls back to 40×30, and values below 1 are raised to 1.
        val widthMm = size.getOrNull(0)?.coerceAtLeast(1) ?: 40
        val heightMm = size.getOrNull(1)?.coerceAtLeast(1) ?: 30

        val normalizedJson = sourceJson
            .replace("#{促销价}", "#{特价小计}")
            .replace("#{促销总价}", "#{特价小计}")
            .replace("促销总价", "特价小计")
            .replace("#{折扣}", "#{折扣}折")
            .replace("#{重量行}", "重量：#{数量}#{单位}")

        return SdkLabelPrintingTemplate().apply {
            uid = selectedTemplate.uid
            title = selectedTemplate.title
            labelType = 9
            specType = 10000
            specTypeValue = "$widthMm*$heightMm"
            template = normalizedJson
            templateJson = normalizedJson
            isDefault = selectedTemplate.isDefault
        }
    }

    /**
     * Chooses the nearest aspect ratio. For 50×30 the target is 1.667: local_a (1.333) differs by
     * 0.333, local_b (1.5) by 0.167, local_c (0.667) by 1.0, so local_b is chosen. The strict
     * comparison keeps the earlier entry on a tie.
     */
    private fun pickTemplate(widthMm: Int, heightMm: Int): SourceTemplate {
        val targetRatio = widthMm.toDouble() / heightMm.toDouble()
        var best = SOURCE_TEMPLATES.first()
        var bestDelta = kotlin.math.abs(targetRatio - best.widthMm.toDouble() / best.heightMm.toDouble())
        for (template in SOURCE_TEMPLATES.drop(1)) {
            val delta = kotlin.math.abs(targetRatio - template.widthMm.toDouble() / template.heightMm.toDouble())
            if (bestDelta > delta) {
                best = template
                bestDelta = delta
            }
        }
        return best
    }

    private fun scaleItems(
        sourceJson: String,
        sourceWidthMm: Int,
        sourceHeightMm: Int,
        targetWidthMm: Int,
        targetHeightMm: Int
    ): String {
        // Ratios keep 8 decimal places; scaling local_a (40×30) to 50×30 gives xScale 1.25 and
        // yScale 1, so fontScale 1 keeps text from growing past either dimension.
        val xScale = BigDecimal.valueOf(targetWidthMm.toLong())
            .divide(BigDecimal.valueOf(sourceWidthMm.toLong()), 8, RoundingMode.HALF_UP)
        val yScale = BigDecimal.valueOf(targetHeightMm.toLong())
            .divide(BigDecimal.valueOf(sourceHeightMm.toLong()), 8, RoundingMode.HALF_UP)
        val fontScale = xScale.min(yScale)

        // Throws JSONException if the source JSON is not an array; entries that are not objects
        // are skipped.
        val items = JSONArray(sourceJson)
        for (i in 0 until items.length()) {
            val item = items.optJSONObject(i) ?: continue
            HORIZONTAL_KEYS.forEach { key -> scaleField(item, key, xScale) }
            VERTICAL_KEYS.forEach { key -> scaleField(item, key, yScale) }
            scaleField(item, "FontSize", fontScale)
        }
        return items.toString()
    }

    private fun scaleField(item: JSONObject, key: String, scale: BigDecimal) {
        val value = item.optString(key)
        // Missing or non-numeric values are left as they are.
        val number = value.toBigDecimalOrNull() ?: return
        // Rounded to two decimals with zeros stripped: Width 12 × 1.25 gives "15", and 7 ×
        // 0.66666667 gives "4.67". The result is stored as a string even if the field was a
        // number.
        val scaled = number
            .multiply(scale)
            .setScale(2, RoundingMode.HALF_UP)
            .stripTrailingZeros()
            .toPlainString()
        item.put(key, scaled)
    }
}
