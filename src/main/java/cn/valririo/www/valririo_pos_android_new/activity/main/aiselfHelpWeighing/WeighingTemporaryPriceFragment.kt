/*
 * Lets the user override a weighed item's price by typing a unit price, a total or a discount
 * percentage on an on-screen keypad, then passes the result back through an Intent. onViewCreated
 * reads the arguments written by create once, to set the original price, quantity and total. Each
 * key press goes from onClick to appendDigit, which edits one string field and recalculates the
 * others; refreshValues then copies all three strings to the views. confirm checks the strings,
 * picks a print mode and hands off to finishWithResult.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.checkout.SellingManager
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment
import cn.valririo.www.valririo_pos_android_new.activity.main.discountcode.DiscountCodeTemplateActivity
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment
import cn.valririo.www.valririo_pos_android_new.databinding.WeighingTemporaryPriceFragmentBinding
import cn.valririo.www.util.LabelSizeUtil
import cn.valririo.www.util.NumUtil
import cn.valririo.www.app.AppConfig
import config.CurrencyConfig
import java.math.BigDecimal
import kotlin.math.abs
import app.voice.PriceMath

class WeighingTemporaryPriceFragment : BaseFragment(), View.OnClickListener {

    /**
     * Non-null only between onCreateView and onDestroyView, so every binding!! access below
     * assumes the view is still alive.
     */
    private var binding: WeighingTemporaryPriceFragmentBinding? = null
    /**
     * The three original values are parsed from the arguments in onViewCreated and are never
     * changed afterwards; they serve as the discount bases.
     */
    private var originalPrice: BigDecimal = BigDecimal.ZERO
    private var originalTotal: BigDecimal = BigDecimal.ZERO
    private var originalQuantity: BigDecimal = BigDecimal.ZERO
    /**
     * Raw keypad text that may be empty or end with a dot; it is parsed only when needed, and an
     * empty string means the field was cleared.
     */
    private var priceInput: String = ""
    private var totalInput: String = ""
    /**
     * Reset to MAX_DISCOUNT in onViewCreated, which is also the highest rate confirm accepts.
     */
    private var discountInput: String = "100"
    /**
     * Holds only PRICE or TOTAL, because activateField never assigns DISCOUNT; it decides which
     * original value getBaseValue returns and which amount a discount rewrites.
     */
    private var activeField: InputField = InputField.PRICE
    /**
     * The field that receives key presses; unlike activeField it can be DISCOUNT.
     */
    private var focusField: InputField = InputField.PRICE
    /**
     * The field most recently typed into or set by a quick discount; confirm checks the discount
     * range only when this is DISCOUNT.
     */
    private var lastField: InputField = InputField.PRICE
    // The next key press replaces the focused value instead of appending to it
    private var replaceOnInput = true
    /**
     * Holds PRINT_MODE_BARCODE or PRINT_MODE_DISCOUNT_CODE.
     */
    private var printMode = PRINT_MODE_BARCODE
    /**
     * Called with the mode picked in the print mode dialog, not with a price.
     */
    private var priceChangeListener: ((Int) -> Unit)? = null

    init {
        fragmentType = 3
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = WeighingTemporaryPriceFragmentBinding.inflate(inflater, container, false)
        rootView = binding!!.root
        return binding!!.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing or unparseable argument becomes zero: a zero price leaves the discount
        // controls disabled, and a zero quantity makes confirmTotal refuse the total field.
        originalPrice = arguments?.getString("originalPrice")?.toBigDecimalOrNull() ?: BigDecimal.ZERO
        originalQuantity = arguments?.getString("quantity")?.toBigDecimalOrNull() ?: BigDecimal.ZERO
        // Must run after originalQuantity is set, because calcTotal multiplies by it.
        originalTotal = calcTotal(originalPrice)
        priceInput = formatPrice(originalPrice)
        totalInput = formatPrice(originalTotal)
        discountInput = MAX_DISCOUNT.toPlainString()
        lastField = InputField.PRICE
        activeField = InputField.PRICE

        // Fills the reference line with the original price, unit name, a quantity or weight label,
        // the quantity without trailing zeros, and the original total.
        binding!!.referenceTv.text = getString(
            R.string.weighing_price_reference,
            CurrencyConfig.symbol + formatPrice(originalPrice),
            arguments?.getString("unitName") ?: "",
            getString(if (arguments?.getBoolean("counting") == true) R.string.qty else R.string.weight),
            originalQuantity.stripTrailingZeros().toPlainString(),
            CurrencyConfig.symbol + formatPrice(originalTotal),
        )
        binding!!.titleBar.setTitleName(R.string.weighint_temporary_price_change)
        binding!!.titleBar.setSubName(arguments?.getString("productName") ?: "")
        binding!!.titleBar.getCloseButton().setOnClickListener(this)

        val canChangePrintMode = arguments?.getBoolean("showPrintMode", false) == true
        val barcodeType = arguments?.getString("barcodeType").orEmpty()
        // The caller's initialPrintMode is used only when changing the mode is allowed; otherwise
        // the mode stays barcode.
        setPrintMode(
            if (!canChangePrintMode) PRINT_MODE_BARCODE
            else arguments?.getInt("initialPrintMode", PRINT_MODE_BARCODE) ?: PRINT_MODE_BARCODE
        )
        binding!!.titleBar.getPrintModeNameView().apply {
            visibility = if (canChangePrintMode) View.VISIBLE else View.GONE
            text = getPrintModeText(printMode)
            setOnClickListener {
                // Rechecks the flag, so the dialog never opens when the mode is locked, even if
                // the view were shown.
                if (canChangePrintMode) showPrintModeDialog(barcodeType)
            }
            contentDescription = getString(R.string.weighing_temporary_price_print_settings)
        }
        binding!!.dismissView.setOnClickListener(this)
        binding!!.totalInputLl.setOnClickListener(this)
        binding!!.totalClearIv.setOnClickListener(this)
        binding!!.priceInputLl.setOnClickListener(this)
        binding!!.discountInputLl.setOnClickListener(this)
        binding!!.priceClearIv.setOnClickListener(this)
        binding!!.discountClearIv.setOnClickListener(this)
        listOf(
            binding!!.num0, binding!!.num1, binding!!.num2, binding!!.num3,
            binding!!.num4, binding!!.num5, binding!!.num6, binding!!.num7,
            binding!!.num8, binding!!.num9, binding!!.numDot, binding!!.numOk,
        ).forEach { it.setOnClickListener(this) }
        quickDiscountViews().forEach { it.setOnClickListener(this) }
        // Sets the first highlight, the enabled states and hint, and the first display of the
        // values.
        activateField(InputField.PRICE)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The close button's id comes from the title bar at runtime, so it is compared next to
            // the dismiss view's constant id.
            binding?.titleBar?.getCloseButton()?.id, R.id.dismiss_view -> finishWithResult(Activity.RESULT_CANCELED)
            R.id.price_input_ll -> activateField(InputField.PRICE)
            // Tapping the total row goes through confirmTotal's barcode and quantity checks rather
            // than activating the field directly.
            R.id.total_input_ll -> confirmTotal()
            R.id.discount_input_ll -> confirmDiscount()
            // The clear icons focus their field and also empty it; see selectField.
            R.id.price_clear_iv -> selectField(InputField.PRICE)
            R.id.total_clear_iv -> selectField(InputField.TOTAL)
            R.id.discount_clear_iv -> selectField(InputField.DISCOUNT)
            R.id.num_0 -> appendDigit('0')
            R.id.num_1 -> appendDigit('1')
            R.id.num_2 -> appendDigit('2')
            R.id.num_3 -> appendDigit('3')
            R.id.num_4 -> appendDigit('4')
            R.id.num_5 -> appendDigit('5')
            R.id.num_6 -> appendDigit('6')
            R.id.num_7 -> appendDigit('7')
            R.id.num_8 -> appendDigit('8')
            R.id.num_9 -> appendDigit('9')
            R.id.num_dot -> appendDigit('.')
            R.id.num_ok -> confirm()
            R.id.discount_98_tv -> applyQuickDiscount("98")
            R.id.discount_95_tv -> applyQuickDiscount("95")
            R.id.discount_90_tv -> applyQuickDiscount("90")
            R.id.discount_88_tv -> applyQuickDiscount("88")
            R.id.discount_85_tv -> applyQuickDiscount("85")
            R.id.discount_80_tv -> applyQuickDiscount("80")
            R.id.discount_70_tv -> applyQuickDiscount("70")
            R.id.discount_50_tv -> applyQuickDiscount("50")
        }
    }

    /**
     * Handles one keypad key for the focused field, then carries the change into the dependent
     * fields and redraws.
     */
    private fun appendDigit(key: Char) {
        // While replaceOnInput is set the stored text is ignored, so the first key after focusing
        // starts a new number: with price "12.5" focused, pressing 3 gives "3".
        val current = when (focusField) {
            InputField.PRICE -> priceInput
            InputField.TOTAL -> totalInput
            InputField.DISCOUNT -> discountInput
        }.let { if (replaceOnInput) "" else it }
        // Totals accept at most two decimal places
        if (focusField == InputField.TOTAL && key != '.' &&
            current.contains('.') && current.substringAfter('.').length >= 2
        ) return
        // Discount text is capped at 8 characters and price or total text at 12.
        val value = appendToInput(current, key, if (focusField == InputField.DISCOUNT) 8 else 12)
        // A rejected key, such as a second dot or one over the length cap, leaves the text
        // unchanged, and the recalculation is skipped.
        if (value == current && !replaceOnInput) return
        replaceOnInput = false
        lastField = focusField
        // Price edits update the total and discount, total edits update only the discount, and
        // discount edits rewrite the price or the total depending on activeField.
        when (lastField) {
            InputField.PRICE -> {
                priceInput = value
                recalcTotalFromPrice()
                recalcDiscount()
            }
            InputField.TOTAL -> {
                totalInput = value
                recalcDiscount()
            }
            InputField.DISCOUNT -> {
                discountInput = value
                recalcFromDiscount()
            }
        }
        refreshValues()
    }

    private fun confirmDiscount() {
        // Zero price or total gives no discount base, so the user gets a message and the focus
        // stays where it was.
        if (getBaseValue().signum() == 0) return showToast(R.string.weighing_zero_price_discount_unavailable)
        activateField(InputField.DISCOUNT)
    }

    /**
     * Moves key focus to target and redraws all three rows; it changes the discount base only when
     * target is PRICE or TOTAL and differs from the current base.
     */
    private fun activateField(target: InputField) {
        if (activeField != target && target != InputField.DISCOUNT) {
            activeField = target
            // Going back to price mode rebuilds the total from the price text; going to total mode
            // keeps the current total text as its starting value.
            if (target == InputField.PRICE) recalcTotalFromPrice()
            recalcDiscount()
        }
        focusField = target
        // Any focus change makes the next key start a fresh value.
        replaceOnInput = true
        // Reads theme colours for the active label, main text and secondary text; the typed array
        // must be recycled once read.
        val attrs = requireContext().obtainStyledAttributes(
            intArrayOf(R.attr.mainColor, R.attr.gray01, R.attr.gray03)
        )
        val activeColor = attrs.getColor(0, 0)
        val primaryText = attrs.getColor(1, 0)
        val secondaryText = attrs.getColor(2, 0)
        attrs.recycle()
        listOf(
            Triple(binding!!.priceInputLl, binding!!.priceLabelTv, Triple(binding!!.priceValueTv, binding!!.priceActiveTv, InputField.PRICE)),
            Triple(binding!!.totalInputLl, binding!!.totalLabelTv, Triple(binding!!.totalValueTv, binding!!.totalActiveTv, InputField.TOTAL)),
            Triple(binding!!.discountInputLl, binding!!.discountLabelTv, Triple(binding!!.discountValueTv, binding!!.discountActiveTv, InputField.DISCOUNT)),
        ).forEach { (layout, label, rest) ->
            val active = rest.third == target
            layout.isActivated = active
            label.setTextColor(if (active) activeColor else secondaryText)
            rest.first.setTextColor(if (active) activeColor else primaryText)
            rest.second.visibility = if (active) View.VISIBLE else View.INVISIBLE
        }
        // Discount controls are dimmed and disabled when the base is not positive, covering a
        // negative base too, which the zero checks elsewhere do not catch.
        val discountAvailable = getBaseValue().signum() > 0
        binding!!.discountInputLl.isEnabled = discountAvailable
        binding!!.discountInputLl.alpha = if (discountAvailable) 1f else 0.4f
        binding!!.quickDiscountLl.alpha = if (discountAvailable) 1f else 0.4f
        quickDiscountViews().forEach { it.isEnabled = discountAvailable }
        // The print mode label shows only in price mode, since confirm always prints a changed
        // total as a barcode.
        binding!!.titleBar.getPrintModeNameView().visibility =
            if (arguments?.getBoolean("showPrintMode", false) == true && activeField == InputField.PRICE) View.VISIBLE else View.GONE
        binding!!.inputHintTv.setText(
            if (target == InputField.DISCOUNT && activeField == InputField.TOTAL) R.string.weighing_price_total_discount_hint
            else if (target == InputField.DISCOUNT) R.string.weighing_price_unit_discount_hint
            else if (activeField == InputField.TOTAL) R.string.weighing_price_total_hint
            else R.string.weighing_price_unit_hint
        )
        refreshValues()
    }

    /**
     * Switches to total editing only when the barcode layout is one of the three listed and the
     * quantity is positive; the return value tells selectField whether to go on clearing.
     */
    private fun confirmTotal(): Boolean {
        val barcodeType = arguments?.getString("barcodeType").orEmpty()
        // Only these barcode layouts carry a total amount
        if (barcodeType != "FFWWWWWEEEEEC" &&
            barcodeType != "FFWWWWWNNNNNEEEEEC" &&
            barcodeType != "FFWWWWWEEEEENNNNNC"
        ) {
            showToast(getString(R.string.current_barcode_not_support_modify_price, barcodeType))
            return false
        }
        if (originalQuantity.signum() <= 0) {
            showToast(R.string.weight_null)
            return false
        }
        // An unparseable price is restored to the original before the switch, so the total text
        // gets rebuilt from a valid number.
        if (priceInput.toBigDecimalOrNull() == null) {
            priceInput = formatPrice(originalPrice)
            recalcTotalFromPrice()
        }
        activateField(InputField.TOTAL)
        return true
    }

    private fun showPrintModeDialog(barcodeType: String) {
        // The chosen mode updates the field, notifies the listener and relabels the title bar, in
        // that order.
        val dialog = WeighingPrintModeDialogFragment.newInstance(printMode, barcodeType)
        dialog.setModeListener { mode ->
            setPrintMode(mode)
            priceChangeListener?.invoke(mode)
            binding!!.titleBar.getPrintModeNameView().text = getPrintModeText(printMode)
        }
        dialog.show(this)
    }

    private fun setPrintMode(mode: Int) {
        printMode = mode
    }

    /**
     * Shown when discount-code printing is chosen but the saved template size does not match the
     * label; it shows both sizes and, on confirm, opens the template screen for a result.
     */
    private fun showTemplateSetupDialog() {
        val labelWidth = arguments?.getInt("labelWidth", DEFAULT_LABEL_WIDTH_MM) ?: DEFAULT_LABEL_WIDTH_MM
        val labelHeight = arguments?.getInt("labelHeight", DEFAULT_LABEL_HEIGHT_MM) ?: DEFAULT_LABEL_HEIGHT_MM
        val template = DiscountCodeTemplateActivity.getSavedTemplate(requireContext())
        val size = LabelSizeUtil.getLabelSize(template)
        val dialog = WarningDialogFragment.newInstance(
            getString(
                R.string.weighing_temporary_price_discount_code_template_setup_dialog,
                "${labelWidth}×${labelHeight}",
                "${size[0]}×${size[1]}",
            )
        )
        dialog.setPositiveText(getString(R.string.weighing_temporary_price_discount_code_template_setup_button))
        dialog.setDialogCallback(object : BaseDialogFragment.DialogCallback {
            override fun onConfirm(data: Intent?) =
                startActivityForResult(DiscountCodeTemplateActivity.createIntent(requireContext()), 7402)
            override fun onCancel() = Unit
            override fun onDismiss() = Unit
        })
        dialog.show(this)
    }

    private fun recalcTotalFromPrice() {
        // The total becomes empty when the price text does not parse.
        totalInput = priceInput.toBigDecimalOrNull()?.let(::calcTotal)?.let(::formatPrice).orEmpty()
    }

    private fun recalcDiscount() {
        // Works out the discount figure by calling PriceMath.percentageOf on the amount in use
        // (the total in total mode, otherwise the price) against getBaseValue, then strips
        // trailing zeros; it becomes empty when that amount does not parse.
        discountInput = (if (activeField == InputField.TOTAL) totalInput else priceInput)
            .toBigDecimalOrNull()
            ?.let { PriceMath.percentageOf(it, getBaseValue()) }
            ?.stripTrailingZeros()
            ?.toPlainString()
            .orEmpty()
    }

    private fun updateDiscountSelection() {
        quickDiscountViews().forEachIndexed { index, view ->
            view.isSelected = discountInput.toBigDecimalOrNull()?.compareTo(QUICK_DISCOUNTS[index]) == 0
        }
    }

    /**
     * Input rules: a second dot or a key past the cap is ignored, a leading dot becomes "0.", and
     * a lone "0" is replaced, so "" then '.' gives "0." and "0" then '7' gives "7".
     */
    private fun appendToInput(current: String, key: Char, maxLength: Int): String = when {
        key == '.' && current.contains('.') -> current
        current.length >= maxLength -> current
        key == '.' -> if (current.isEmpty()) "0." else "$current."
        current == "0" -> key.toString()
        else -> current + key
    }

    private fun applyQuickDiscount(discount: String) {
        if (getBaseValue().signum() == 0) return showToast(R.string.weighing_zero_price_discount_unavailable)
        // Focuses the discount row first, since activateField clears replaceOnInput's effect and
        // redraws; the value set here then overrides what is shown.
        activateField(InputField.DISCOUNT)
        discountInput = discount
        lastField = InputField.DISCOUNT
        recalcFromDiscount()
        // Set again after the recalculation, so typing right after a quick discount replaces the
        // rate instead of appending to it.
        replaceOnInput = true
        refreshValues()
    }

    private fun recalcFromDiscount() {
        // Applies the rate to the current base with PriceMath.percentOf; an unparseable rate
        // empties the price or total it drives.
        val discounted = discountInput.toBigDecimalOrNull()
            ?.let { PriceMath.percentOf(getBaseValue(), it) }
        if (activeField == InputField.TOTAL) {
            // In total mode the result is rounded with the subtotal rounding mode; in price mode
            // the price is only formatted, and the total is then rebuilt from it by calcTotal.
            totalInput = discounted
                ?.let { SellingManager.roundByMode(AppConfig.subtotalRoundType, it) }
                ?.let(::formatPrice)
                .orEmpty()
        } else {
            priceInput = discounted?.let(::formatPrice).orEmpty()
            recalcTotalFromPrice()
        }
    }

    /**
     * Unit price times the original quantity, rounded with the subtotal rounding mode: 12.50 at
     * 0.356 gives 4.45 before rounding.
     */
    private fun calcTotal(price: BigDecimal): BigDecimal =
        SellingManager.roundByMode(AppConfig.subtotalRoundType, price.multiply(originalQuantity))

    private fun refreshValues() {
        // Empty strings show as blank text rather than a bare currency symbol.
        binding!!.priceValueTv.text = priceInput.takeIf { it.isNotEmpty() }?.let {
            getString(R.string.weighing_price_value_format, CurrencyConfig.symbol, it)
        }.orEmpty()
        binding!!.totalValueTv.text = totalInput.takeIf { it.isNotEmpty() }?.let {
            getString(R.string.weighing_price_value_format, CurrencyConfig.symbol, it)
        }.orEmpty()
        binding!!.discountValueTv.text = discountInput.takeIf { it.isNotEmpty() }?.let {
            getString(R.string.weighing_discount_value_format, it)
        }.orEmpty()
        updateDiscountSelection()
    }

    /**
     * Focuses a field and clears it along with the fields derived from it; a failed check for
     * TOTAL or DISCOUNT returns before anything is cleared.
     */
    private fun selectField(target: InputField) {
        if (target == InputField.TOTAL) { if (!confirmTotal()) return }
        else if (target == InputField.DISCOUNT && getBaseValue().signum() == 0) return showToast(R.string.weighing_zero_price_discount_unavailable)
        else activateField(target)
        lastField = target
        when (target) {
            InputField.PRICE -> {
                priceInput = ""
                totalInput = ""
                discountInput = ""
            }
            InputField.TOTAL -> {
                totalInput = ""
                discountInput = ""
            }
            InputField.DISCOUNT -> {
                discountInput = ""
                totalInput = ""
                // Clearing the discount in price mode also clears the price, since the price would
                // be derived from the rate.
                if (activeField == InputField.PRICE) priceInput = ""
            }
        }
        refreshValues()
    }

    private fun confirm() {
        // The rate must parse and lie between 0 and MAX_DISCOUNT inclusive, but only when the
        // discount was the last field edited.
        if (lastField == InputField.DISCOUNT) {
            val rate = discountInput.toBigDecimalOrNull()
            if (rate == null || rate.compareTo(BigDecimal.ZERO) < 0 || rate.compareTo(MAX_DISCOUNT) > 0) {
                return showToast(R.string.weighing_discount_rate_range_error)
            }
        }
        val price = priceInput.toBigDecimalOrNull()
        // A price is required even in total mode, and zero is allowed.
        if (price == null || price.signum() < 0) return showToast(R.string.weighing_price_input_invalid)
        val totalPrice = if (activeField == InputField.TOTAL) {
            // The total is sent only in total mode, rounded again with the subtotal rounding mode.
            totalInput.toBigDecimalOrNull()?.let { SellingManager.roundByMode(AppConfig.subtotalRoundType, it) }
        } else {
            null
        }
        if (activeField == InputField.TOTAL && (totalPrice == null || totalPrice.signum() < 0)) {
            return showToast(R.string.weighing_price_input_invalid)
        }
        // A changed total is always printed as a barcode
        val mode = if (totalPrice != null) PRINT_MODE_BARCODE else printMode
        // Discount-code printing is blocked until the saved template size fits the label; the
        // setup dialog is shown instead of finishing.
        if (mode == PRINT_MODE_DISCOUNT_CODE && !isLabelSizeMatched()) return showTemplateSetupDialog()
        finishWithResult(Activity.RESULT_OK, price, mode, totalPrice)
    }

    /**
     * Leaves the screen and reports the result; price and total extras appear only when given,
     * while the print mode extra is always set and defaults to barcode for a cancel.
     */
    private fun finishWithResult(
        resultCode: Int,
        price: BigDecimal? = null,
        printMode: Int = PRINT_MODE_BARCODE,
        totalPrice: BigDecimal? = null,
    ) {
        requireActivity().onBackPressed()
        val intent = android.content.Intent().apply {
            price?.let { putExtra("price", it.toPlainString()) }
            totalPrice?.let { putExtra("temporary_total_price", it.toPlainString()) }
            putExtra("temporary_price_print_mode", printMode)
        }
        setResult(resultCode, intent)
    }

    private fun getPrintModeText(mode: Int): String {
        val modeText = if (mode == PRINT_MODE_DISCOUNT_CODE) {
            getString(R.string.weighing_temporary_price_discount_code_selected)
        } else {
            getString(R.string.weighing_temporary_price_barcode)
        }
        return getString(R.string.weighing_temporary_price_print_mode_display, modeText)
    }

    /**
     * The discount base: the original total in total mode, otherwise the original unit price.
     */
    private fun getBaseValue(): BigDecimal =
        if (activeField == InputField.TOTAL) originalTotal else originalPrice

    private fun formatPrice(value: BigDecimal): String = NumUtil.dcm2String(value)

    /**
     * The order must match QUICK_DISCOUNTS and the ids handled in onClick, because
     * updateDiscountSelection pairs them by index.
     */
    private fun quickDiscountViews(): List<TextView> = listOf(
        binding!!.discount98Tv, binding!!.discount95Tv, binding!!.discount90Tv, binding!!.discount88Tv,
        binding!!.discount85Tv, binding!!.discount80Tv, binding!!.discount70Tv, binding!!.discount50Tv,
    )

    /**
     * The width may differ from the template by up to LABEL_SIZE_TOLERANCE_MM while the height
     * must match exactly: a 40×30 label accepts a 43×30 template but not 45×30 or 40×31.
     */
    private fun isLabelSizeMatched(): Boolean {
        val labelWidth = arguments?.getInt("labelWidth", DEFAULT_LABEL_WIDTH_MM) ?: DEFAULT_LABEL_WIDTH_MM
        val labelHeight = arguments?.getInt("labelHeight", DEFAULT_LABEL_HEIGHT_MM) ?: DEFAULT_LABEL_HEIGHT_MM
        val size = LabelSizeUtil.getLabelSize(
            DiscountCodeTemplateActivity.getSavedTemplate(requireContext())
        )
        return abs(labelWidth - size[0]) <= LABEL_SIZE_TOLERANCE_MM &&
            labelHeight == size[1]
    }

    /**
     * Registers the callback that receives the print mode chosen in the dialog.
     */
    fun setPriceChangeListener(listener: (Int) -> Unit) {
        this.priceChangeListener = listener
    }

    /**
     * Picks which value the keypad is editing and, for PRICE and TOTAL, which original value the
     * discount is based on.
     */
    private enum class InputField {
        PRICE,
        TOTAL,
        DISCOUNT,
    }

    companion object {
        /**
         * The upper bound for a discount rate, and the rate shown at the start.
         */
        private val MAX_DISCOUNT = BigDecimal("100")
        /**
         * Rates for the quick discount buttons, in the same order as quickDiscountViews.
         */
        private val QUICK_DISCOUNTS = listOf(
            BigDecimal("98"), BigDecimal("95"), BigDecimal("90"), BigDecimal("88"),
            BigDecimal("85"), BigDecimal("80"), BigDecimal("70"), BigDecimal("50"),
        )
        private const val DEFAULT_LABEL_WIDTH_MM = 40
        private const val DEFAULT_LABEL_HEIGHT_MM = 30
        /**
         * Allowed width difference, in millimetres, between the label and the discount-code
         * template.
         */
        private const val LABEL_SIZE_TOLERANCE_MM = 4
        private const val PRINT_MODE_DISCOUNT_CODE = 1
        private const val PRINT_MODE_BARCODE = 2

        /**
         * Builds the fragment with every input stored in its arguments; BigDecimals are written as
         * plain strings and parsed back in onViewCreated.
         */
        fun create(
            productName: String,
            originalPrice: BigDecimal,
            canChangePrintMode: Boolean,
            barcodeType: String,
            labelWidth: Int,
            labelHeight: Int,
            initialPrintMode: Int,
            quantity: BigDecimal,
            unitName: String,
            counting: Boolean,
        ) = WeighingTemporaryPriceFragment().apply {
            arguments = Bundle().apply {
                putString("quantity", quantity.toPlainString())
                putString("unitName", unitName)
                putBoolean("counting", counting)
                putString("productName", productName)
                putString("originalPrice", originalPrice.toPlainString())
                putBoolean("showPrintMode", canChangePrintMode)
                putString("barcodeType", barcodeType)
                putInt("labelWidth", labelWidth)
                putInt("labelHeight", labelHeight)
                putInt("initialPrintMode", initialPrintMode)
            }
        }
    }
}
