/*
 * Lets the cashier change the discount on one Product, either by typing the price after discount
 * or by typing a discount percent, with the other field recalculated as they type. inputMode
 * decides which field the shared number keyboard writes into, and each field's text watcher acts
 * only in its own mode. When the keyboard's confirm action fires, validateDiscount checks the
 * cashier's lowest discount, the lowest price and the product's minimum unit sell price. If every
 * check passes, it writes amount and manualDiscount back onto the product, closes the screen and
 * hands the product to the callback.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.valririo.www.app.AppState
import cn.valririo.www.mo.Product
import cn.valririo.www.valririo_pos_android_new.activity.comm.AppendNumberKeyboard
import cn.valririo.www.valririo_pos_android_new.activity.comm.AuthDialogFragment
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment
import cn.valririo.www.util.CollectionUtil
import cn.valririo.www.util.DiscountUtil
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.util.TextUtil
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.SdkProduct
import app.db.ProductAttributeManager
import display.ProductNameUtil
import java.math.BigDecimal
import java.math.RoundingMode
import views.ViewIds

/**
 * setCallback must be called before the user confirms, because callback is lateinit and
 * validateDiscount invokes it on success.
 */
class PopHangProductDiscount : BaseFragment() {
    private lateinit var keyboard: AppendNumberKeyboard
    private lateinit var product: Product
    private lateinit var sdkProduct: SdkProduct
    /**
     * 0 means the price after discount field is being edited, and 1 means the discount percent
     * field; no other value is set here.
     */
    private var inputMode = 0
    /**
     * Discount as a percent, where 100 means no discount. It is recalculated by whichever text
     * watcher is active.
     */
    private var manualDiscount: BigDecimal? = null
    /**
     * Null until an authorization dialog succeeds. After that, its limits replace the logged-in
     * cashier's on every re-check.
     */
    private var authCashier: SdkCashier? = null
    private lateinit var callback: (product: Product) -> Unit
    private var groupPosition = -1
    private var childPosition = -1

    init {
        fragmentType = 1
    }

    /**
     * The keyboard gets the key first while it is visible. Back is handled only if the keyboard
     * does not consume it.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyboard.isVisible) {
            val ok = keyboard.handleKeyDown(keyCode)
            if (ok) return true
        }
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                requireActivity().onBackPressed()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_hang_product_discount, container, false)
        rootView = view
        // The arguments come from newInstance, so a fragment built any other way fails here on the
        // non-null assertion.
        val args = arguments!!
        product = args.getSerializable("product") as Product
        groupPosition = args.getInt("groupPosition")
        childPosition = args.getInt("childPosition")
        sdkProduct = product.sdkProduct
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(ViewIds.close_ib).setOnClickListener { requireActivity().onBackPressed() }
        requireView().findViewById<TextView>(ViewIds.name_tv).text = ProductNameUtil.getDisplayName(sdkProduct, true)

        val priceAfterDiscountTv = requireView().findViewById<TextView>(ViewIds.price_after_discount_tv)
        // Both fields are filled before the watchers are attached, so these initial values trigger
        // no recalculation.
        priceAfterDiscountTv.text = NumberUtil2.format(product.amount)
        manualDiscount = product.manualDiscount

        val discountPercentTv = requireView().findViewById<TextView>(ViewIds.discount_percent_tv)
        discountPercentTv.text = NumberUtil2.format(DiscountUtil.normalize(manualDiscount))

        keyboard = AppendNumberKeyboard.getInstance()
        keyboard.apply {
            setInputType(8)
            setActionListener(object : AppendNumberKeyboard.ActionListener {
                override fun onAction(data: Intent?): Boolean {
                    // An action whose actionType is 2 is consumed without validating. Any other
                    // action, including a null intent, runs the full validation.
                    if (data != null) {
                        val actionType = data.getIntExtra("actionType", 0)
                        if (actionType == 2) return true
                    }
                    validateDiscount()
                    return true
                }
            })
        }
        // The keyboard is hosted as a child fragment inside keyboard_fl and is bound to a field
        // later by the row click handlers.
        childFragmentManager.beginTransaction().add(R.id.keyboard_fl, keyboard).commit()

        priceAfterDiscountTv.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Returning unless this field is being edited stops the two watchers from updating
                // each other in an endless loop.
                if (inputMode != 0) return
                val discountStr = requireView().findViewById<TextView>(ViewIds.price_after_discount_tv).text.toString()
                // The percent is derived as amount × 100 ÷ qty ÷ sellPrice, at scale 9 with
                // rounding mode 4 (half up). For example, typing 8 with qty 2 and sellPrice 5
                // gives 800 ÷ 2 = 400, and 400 ÷ 5 = 80 percent.
                if (!discountStr.isNullOrEmpty() && sdkProduct.sellPrice.compareTo(BigDecimal.ZERO) != 0) {
                    val discount = NumberUtil2.toBigDecimal(discountStr)
                    val fullDiscount = discount.multiply(NumberUtil2.HUNDRED)
                    val finalDiscount = fullDiscount.divide(product.qty, 9, 4)
                    manualDiscount = finalDiscount.divide(sdkProduct.sellPrice, 9, 4)
                    manualDiscount = DiscountUtil.normalize(manualDiscount)
                    requireView().findViewById<TextView>(ViewIds.discount_percent_tv).text = NumberUtil2.format(manualDiscount)
                } else {
                    // An empty field or a zero sell price falls back to no discount (100).
                    manualDiscount = NumberUtil2.HUNDRED
                    requireView().findViewById<TextView>(ViewIds.discount_percent_tv).text = "100"
                }
            }
        })

        discountPercentTv.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (inputMode != 1) return
                val discountStr = requireView().findViewById<TextView>(ViewIds.discount_percent_tv).text.toString()
                if (!discountStr.isNullOrEmpty()) {
                    manualDiscount = NumberUtil2.toBigDecimal(discountStr)
                    manualDiscount = DiscountUtil.normalize(manualDiscount)
                    // This is the reverse of the price watcher: percent × qty × sellPrice ÷ 100.
                    // For example, 80 × 2 × 5 ÷ 100 = 8.
                    val finalAmount = manualDiscount?.multiply(product.qty)?.multiply(sdkProduct.sellPrice)?.divide(NumberUtil2.HUNDRED, 9, 4)
                    requireView().findViewById<TextView>(ViewIds.price_after_discount_tv).text = NumberUtil2.format(finalAmount)
                } else {
                    // Clearing the percent resets to no discount and shows the full qty ×
                    // sellPrice.
                    manualDiscount = NumberUtil2.HUNDRED
                    val finalAmount = product.qty.multiply(sdkProduct.sellPrice)
                    requireView().findViewById<TextView>(ViewIds.price_after_discount_tv).text = NumberUtil2.format(finalAmount)
                }
            }
        })

        rootView.isFocusableInTouchMode = true
        rootView.requestFocus()

        requireView().findViewById<LinearLayout>(ViewIds.price_ll).setOnClickListener {
            inputMode = 0
            keyboard.setInputView(requireView().findViewById(ViewIds.price_after_discount_tv))
        }
        requireView().findViewById<LinearLayout>(ViewIds.discount_percent_ll).setOnClickListener {
            inputMode = 1
            keyboard.setInputView(requireView().findViewById(ViewIds.discount_percent_tv))
        }

        // The screen opens in price mode, with the keyboard bound to the price after discount
        // field.
        requireView().findViewById<LinearLayout>(ViewIds.price_ll).performClick()
    }

    fun setCallback(callback: (product: Product) -> Unit) {
        this.callback = callback
    }

    // Checks the cashier's discount and price limits; going past them asks for authorization first
    private fun validateDiscount() {
        // After a successful authorization this re-runs with the authorizing cashier, so their
        // limits apply instead of the logged-in cashier's.
        val cashier = authCashier ?: AppState.cashierData.loginCashier
        val limitDiscount = cashier.lowestDiscount
        if (limitDiscount != null) {
            // The limit is cut to a whole number before comparing. A percent below it, for example
            // 70 against a limit of 80, needs authorization.
            val inputDiscount = BigDecimal(limitDiscount.toInt())
            if (inputDiscount.compareTo(manualDiscount) > 0) {
                val fragment = AuthDialogFragment.newInstance(222222)
                fragment.setAuthValue(manualDiscount)
                fragment.setAuthListener(object : AuthDialogFragment.AuthListener {
                    override fun onAuthSuccess(authCashier: SdkCashier?) {
                        this@PopHangProductDiscount.authCashier = authCashier
                        validateDiscount()
                    }

                    // Cancelling does nothing, so the user stays on this screen with the entered
                    // values unchanged.
                    override fun onCancel() {
                    }
                })
                val activity = requireActivity() as BaseActivity
                fragment.show(activity)
                showToast(getString(R.string.lowest_discount_warning, limitDiscount.toString(), TextUtil.formatDecimal(manualDiscount)))
                // Validation stops here; it only continues when onAuthSuccess calls
                // validateDiscount again.
                return
            }
        }

        // The saved amount is the default. The typed price replaces it only when both fields are
        // non-empty. lowestPriceResult is the reduction from the original amount, for example 10 −
        // 8 = 2.
        var finalDiscount = product.amount
        var lowestPriceResult = product.originalAmount.subtract(finalDiscount)
        if (requireView().findViewById<TextView>(ViewIds.price_after_discount_tv).length() > 0 && requireView().findViewById<TextView>(ViewIds.discount_percent_tv).length() > 0) {
            finalDiscount = NumberUtil2.toBigDecimal(requireView().findViewById<TextView>(ViewIds.price_after_discount_tv).text.toString())
            lowestPriceResult = product.originalAmount.subtract(finalDiscount)
        }

        val limitPrice = cashier.lowestPrice
        // Authorization is needed when the reduction exceeds the cashier's lowest price limit. For
        // example, a reduction of 2 against a limit of 1.5 needs it.
        if (limitPrice != null && limitPrice.compareTo(lowestPriceResult) < 0) {
            val fragment = AuthDialogFragment.newInstance(222223)
            fragment.setAuthValue(lowestPriceResult)
            fragment.setAuthListener(object : AuthDialogFragment.AuthListener {
                override fun onAuthSuccess(authCashier: SdkCashier?) {
                    this@PopHangProductDiscount.authCashier = authCashier
                    validateDiscount()
                }

                override fun onCancel() {

                }

            })
            val activity = requireActivity() as BaseActivity
            fragment.show(activity)
            showToast(getString(R.string.lowest_price_warning, limitPrice.toString(), TextUtil.formatDecimal(lowestPriceResult)))
            return
        }

        // Unit price at 2 decimals, half up. For example, 8 ÷ 3 = 2.67. This is compared against
        // the minimum sell price below.
        val price = finalDiscount.divide(product.qty, 2, RoundingMode.HALF_UP)
        // The minimum sell price check runs only in these business modes. The products matched by
        // the exemption conditions below skip it, and gifts are exempt only when their unit price
        // is zero.
        if (FeatureSwitch.isRetailMode() || FeatureSwitch.isFreshMode() || FeatureSwitch.isBakingMode() || FeatureSwitch.isSupermarketMode()) {
            if (product.sdkProduct.isCurrentProduct
                || product.sdkProduct.isTimeProduct
                || product.sdkProduct.isDisableDiscountProduct
                || (product.sdkProduct.getIsGift() != 0 && price.compareTo(BigDecimal.ZERO) == 0)
            ) {
                // these products have no minimum sell price check
            } else {
                // Only the first attribute row found for the product's uid supplies the minimum
                // sell price. A null minimum means no limit.
                val attributes = ProductAttributeManager.getInstance().query("productUid=?", arrayOf(product.sdkProduct.uid.toString()))
                if (CollectionUtil.isNotEmpty(attributes)) {
                    val minPrice = attributes.get(0).limitMinSellPrice
                    if (minPrice != null && price.compareTo(minPrice) < 0) {
                        showToast(R.string.product_price_not_exceed)
                        return
                    }
                }
            }
        }

        // The product instance is changed in place, and that same object is passed to the
        // callback.
        product.amount = finalDiscount
        product.manualDiscount = manualDiscount
        requireActivity().onBackPressed()
        // The callback runs after the screen has been closed with onBackPressed.
        callback.invoke(product)
    }

    companion object {
        /**
         * The product and both positions are stored in the arguments bundle, which onCreateView
         * reads back.
         */
        fun newInstance(product: Product, groupPosition: Int, childPosition: Int): PopHangProductDiscount {
            val fragment = PopHangProductDiscount()
            val args = Bundle()
            args.putSerializable("product", product)
            args.putInt("groupPosition", groupPosition)
            args.putInt("childPosition", childPosition)
            fragment.arguments = args
            return fragment
        }
    }
}
