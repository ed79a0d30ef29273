/*
 * Builds spoken announcements for a weighed product and drives one shared WeighingVoicePlayer that
 * is created on first need. announce turns the settings bit mask into VoiceSegment lists from the
 * name, total, unit price and quantity or weight, with localized unit and currency words. An empty
 * list stops playback and resets VoiceState. updateSubtitle warms the player's cache ahead of
 * speech, and release shuts the player down and drops it. Every public method is synchronized on
 * the object, so creating and using the player never overlap between threads.
 */
package app.voice

import android.content.Context
import cn.valririo.www.app.AppConfig
import config.CurrencyConfig
import app.weighing.WeighingSettings
import cn.valririo.www.mo.Product
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.util.ScaleUtil
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale

internal object WeighingVoice {
    /**
     * Set lazily by announce or updateSubtitle and cleared only by release.
     */
    private var voiceSpeaker: WeighingVoicePlayer? = null

    @Synchronized
    fun announce(context: Context, product: Product) {
        // With broadcasting off the list is empty, which takes the stop path below and silences
        // any speech in progress.
        val items = if (WeighingSettings.voiceBroadcastGoods) {
            buildVoiceItems(context, product, WeighingSettings.voiceFields)
        } else {
            emptyList()
        }
        if (items.isNotEmpty()) {
            val speaker = voiceSpeaker ?: WeighingVoicePlayer().also { voiceSpeaker = it }
            speaker.speak(context, items)
        } else {
            voiceSpeaker?.stop()
            VoiceState.reset()
        }
    }

    // fields bits: 1 = name, 2 = total, 4 = unit price, 8 = quantity or weight
    private fun buildVoiceItems(
        context: Context,
        product: Product,
        fields: Int,
    ): List<VoiceSegment> {
        // Segments are appended in a fixed order of name, total, unit price, then quantity,
        // whatever the bit values; for example, fields 5 gives name then unit price.
        val items = mutableListOf<VoiceSegment>()
        if (fields and 1 != 0) {
            val productName = product.sdkProduct.name
            if (!productName.isNullOrBlank()) items += VoiceSegment.Text(productName)
        }
        // With only the name bit set (fields 1), this returns before any unit or currency lookup.
        if (fields and 0b1110 == 0) return items

        val item = product.weighingPrintPrice
        val sdkProduct = product.sdkProduct
        val countingUnit = sdkProduct.isCounting
        // Falls back from the label unit name to the base unit name, then to the piece string for
        // counting products, then to ScaleUtil text, which gets 0 when the scale unit is disabled.
        val rawUnit = item?.labelUnitName?.takeUnless { it.isBlank() }
            ?: sdkProduct.baseUnitName?.takeUnless { it.isBlank() }
            ?: if (countingUnit) context.getString(R.string.weighing_voice_unit_piece)
            else ScaleUtil.getScaleUnitNewText(if (AppConfig.scaleUnitEnabled) AppConfig.scaleUnit else 0)
        val unit = localizeUnit(context, rawUnit)
        // Both yen-sign forms are replaced by the localized spoken currency word; any other symbol
        // is spoken as it stands.
        val currencySymbol = if (CurrencyConfig.symbol != "￥" && CurrencyConfig.symbol != "¥") CurrencyConfig.symbol
        else context.getString(R.string.weighing_voice_currency_yuan)
        if (fields and 0b010 != 0) {
            // Prefers the label subtotal, then the modified total, then the plain amount; if all
            // are null the total is left out.
            val amount = item?.subtotal ?: product.getModifiedTotalAmount() ?: product.amount
            if (amount != null) {
                items += buildSegments(
                    context = context,
                    formatted = context.getString(
                        R.string.weighing_voice_total_text,
                        "{weighing_voice_number}",
                        currencySymbol,
                    ),
                    number = formatMoney(amount),
                )
            }
        }
        if (fields and 0b100 != 0) {
            val price = item?.labelUnitPrice ?: sdkProduct.sellPrice
            if (price != null) {
                items += buildSegments(
                    context = context,
                    formatted = context.getString(
                        R.string.weighing_voice_unit_price_text,
                        "{weighing_voice_number}",
                        currencySymbol,
                        unit,
                    ),
                    number = formatMoney(price),
                )
            }
        }
        if (fields and 0b1000 != 0) {
            val quantity = item?.labelQty ?: product.qty
            if (quantity != null) {
                // Counting quantities drop trailing zeros after rounding, so 3 becomes "3" and 2.5
                // becomes "2.5". Weights keep three decimals, so 0.25 becomes "0.250".
                val number = if (countingUnit) quantity.setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
                else quantity.setScale(3, RoundingMode.HALF_UP).toPlainString()
                items += buildSegments(
                    context = context,
                    formatted = context.getString(
                        if (countingUnit) R.string.weighing_voice_quantity_text else R.string.weighing_voice_weight_text,
                        "{weighing_voice_number}",
                        unit,
                    ),
                    number = number,
                )
            }
        }
        return items
    }

    /**
     * For Chinese locales the template with its placeholder and the number go to
     * VoiceSegment.segment; otherwise the number is substituted inline into one Text segment.
     */
    private fun buildSegments(context: Context, formatted: String, number: String): List<VoiceSegment> =
        if (context.resources.configuration.locale.language == "zh") {
            VoiceSegment.segment(formatted, number)
        } else {
            listOf(VoiceSegment.Text(formatted.replace("{weighing_voice_number}", number)))
        }

    private fun localizeUnit(context: Context, unit: String): String {
        // Matching uses the trimmed, newline-free, lowercase form, so " KG\n" maps to the kg
        // string. Unmatched units are returned trimmed and newline-free but in their original
        // case.
        val cleaned = unit.replace("\n", "").trim().lowercase(Locale.ROOT)
        val resId = when (cleaned) {
            "g", "克" -> R.string.weighing_voice_unit_gram
            "kg", "千克", "公斤" -> R.string.weighing_voice_unit_kg
            "斤" -> R.string.weighing_voice_unit_jin
            "磅", "pound", "pounds", "lbs", "lb" -> R.string.weighing_voice_unit_pound
            "oz", "安士" -> R.string.weighing_voice_unit_ounce
            "两", "兩" -> R.string.weighing_voice_unit_liang
            "50g" -> R.string.weighing_voice_unit_liang
            "500g" -> R.string.weighing_voice_unit_jin
            "司馬斤", "司马斤" -> R.string.weighing_voice_unit_smj
            else -> return unit.replace("\n", "").trim()
        }
        return context.getString(resId)
    }

    /**
     * Rounds half up to two places, so 12.345 becomes "12.35" and 5 becomes "5.00".
     */
    private fun formatMoney(value: BigDecimal): String = value.setScale(2, RoundingMode.HALF_UP).toPlainString()

    @Synchronized
    fun updateSubtitle(context: Context, product: Product? = null) {
        // These early returns avoid creating a player when nothing would be warmed.
        if (!WeighingSettings.voiceBroadcastGoods) return
        val fields = WeighingSettings.voiceFields
        if (fields == 0) return
        val isZh = context.resources.configuration.locale.language == "zh"
        // Price phrases are only warmed for Chinese locales, so a non-Chinese setting without a
        // name returns at the next check.
        val priceF = fields and 0b1110 != 0 && isZh
        val nameF = if (fields and 0b001 != 0 && product != null) product.sdkProduct?.name else null
        if (!priceF && nameF.isNullOrBlank()) return
        val speaker = voiceSpeaker ?: WeighingVoicePlayer().also { voiceSpeaker = it }
        speaker.warmCache(context, priceF, nameF)
    }

    @Synchronized
    fun release() {
        voiceSpeaker?.shutdown()
        // Dropping the reference makes the next announce or updateSubtitle build a fresh player.
        voiceSpeaker = null
    }

    @Synchronized
    fun cancel() {
        // Stops speech but keeps the player and leaves VoiceState untouched, unlike the empty-list
        // path in announce.
        voiceSpeaker?.stop()
    }
}
