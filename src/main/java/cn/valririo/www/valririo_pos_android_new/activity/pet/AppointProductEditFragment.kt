/*
 * Shows an edit dialog for an appointment product with its quantity, unit price and subtotal, and
 * writes the edited values back to the product. The product comes from the arguments. The unit
 * price shown is derived either as amount divided by qty, or as sell price times
 * manualDiscount/100. Tapping the quantity or price opens a NumberKeyboardPopup that edits the
 * TextView text directly, and each dismissal recomputes the subtotal from that text. OK converts
 * the entered price back into a manualDiscount percentage, sets amount and originalAmount, pops
 * the back stack and then notifies the callback given through setCallback.
 */
package cn.valririo.www.valririo_pos_android_new.activity.pet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import cn.valririo.www.mo.Product
import cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardPopup
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.id as ResourceIds
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment
import cn.valririo.www.util.NumberUtil2
import views.ViewIds
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 预约商品价格编辑对话框
 *
 * 商品编辑界面，只显示数量、单价和小计
 */
class AppointProductEditFragment : BaseFragment(), View.OnClickListener {

    /**
     * Set only in onViewCreated when arguments exist, so the fragment must be created through
     * newInstance before any click reads it.
     */
    private lateinit var product: Product
    /**
     * Optional; when it is not set, OK still changes the product but no one is notified.
     */
    private var callback: ProductUpdateCallback? = null

    interface ProductUpdateCallback {
        fun onProductUpdated(product: Product)
    }

    fun setCallback(callback: ProductUpdateCallback) {
        this.callback = callback
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.dialog_appoint_product_edit, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            product = it.getSerializable("product") as Product

            val qty = getQuantity()
            val unitPrice = getUnitPrice()

            rootView.findViewById<TextView>(ViewIds.qty_tv).text = NumberUtil2.format(qty)
            rootView.findViewById<TextView>(ViewIds.price_tv).text = NumberUtil2.format(unitPrice)

            // Example: qty 2 and amount 30 give a unit price of 15.00000 and a subtotal of
            // 30.00000.
            val subtotal = unitPrice.multiply(qty)
            rootView.findViewById<TextView>(ViewIds.subtotal_tv).text = NumberUtil2.format(subtotal)
        }

        rootView.findViewById<ImageView>(ViewIds.close_ib).setOnClickListener(this)
        rootView.findViewById<Button>(ViewIds.ok_btn).setOnClickListener(this)
        rootView.findViewById<TextView>(ViewIds.qty_tv).setOnClickListener(this)
        rootView.findViewById<TextView>(ViewIds.price_tv).setOnClickListener(this)
    }

    private fun getQuantity(): BigDecimal {
        // A missing qty counts as zero, which pushes getUnitPrice onto the sell-price fallback.
        return product.qty ?: BigDecimal.ZERO
    }

    /**
     * 获取单价
     * 1. 数量大于0且金额不为空时，单价 = 金额 / 数量
     * 2. 否则，使用商品原价 * (manualDiscount/100)
     */
    private fun getUnitPrice(): BigDecimal {
        val qty = getQuantity()
        val amount = product.amount
        
        // 如果数量大于0且金额不为空，单价 = 金额 / 数量
        if (qty.compareTo(BigDecimal.ZERO) > 0 && amount != null) {
            // Scale 5 with HALF_EVEN keeps the division finite; for example, amount 10 and qty 3
            // give 3.33333.
            return amount.divide(qty, 5, RoundingMode.HALF_EVEN)
        }
        
        // 否则使用原价 * (manualDiscount/100)
        val originalPrice = getOriginalPrice()
        val discountRate = getDiscountRate()
        // Dividing by 100 always terminates, so the scale-less divide cannot throw; for example,
        // sellPrice 50 and discount 80 give 40.
        return originalPrice.multiply(discountRate).divide(NumberUtil2.HUNDRED)
    }

    private fun getOriginalPrice(): BigDecimal {
        val sdkProduct = product.sdkProduct
        // A missing sell price becomes zero; on OK that forces manualDiscount to 100.
        return sdkProduct.sellPrice ?: BigDecimal.ZERO
    }

    private fun getDiscountRate(): BigDecimal {
        // A null discount counts as 100, meaning full sell price.
        return product.manualDiscount ?: NumberUtil2.HUNDRED
    }

    /**
     * 更新小计
     * 小计 = 数量 * 单价
     */
    private fun updateSubtotal() {
        // Reads the TextViews rather than the product, because the keyboard popups write the new
        // values straight into the text.
        val qty = NumberUtil2.toBigDecimal(rootView.findViewById<TextView>(ViewIds.qty_tv).text.toString())
        val price = NumberUtil2.toBigDecimal(rootView.findViewById<TextView>(ViewIds.price_tv).text.toString())

        val subtotal = price.multiply(qty)
        rootView.findViewById<TextView>(ViewIds.subtotal_tv).text = NumberUtil2.format(subtotal)
    }

    override fun onClick(v: View?) {
        val id = v?.id
        if (id == ResourceIds.close_ib) {
            activity?.onBackPressed()
        } else if (id == ResourceIds.ok_btn) {
            val qty = NumberUtil2.toBigDecimal(rootView.findViewById<TextView>(ViewIds.qty_tv).text.toString())
            val inputPrice = NumberUtil2.toBigDecimal(rootView.findViewById<TextView>(ViewIds.price_tv).text.toString())

            // compareTo treats 0 and 0.00 alike, so any zero quantity is rejected before the
            // product is changed.
            if (qty.compareTo(BigDecimal.ZERO) == 0) {
                showToast(R.string.input_qty_error)
                return
            }

            // 更新商品
            product.qty = qty

            // 重新计算折扣率
            val originalPrice = getOriginalPrice()
            if (originalPrice.compareTo(BigDecimal.ZERO) > 0) {
                // The percentage is relative to sell price; for example, input 40 against original
                // 50 gives 0.80000 × 100 = 80.00000.
                val newDiscount = inputPrice.divide(originalPrice, 5, RoundingMode.HALF_EVEN)
                    .multiply(NumberUtil2.HUNDRED)
                product.manualDiscount = newDiscount
            } else {
                product.manualDiscount = NumberUtil2.HUNDRED
            }

            // 更新金额（小计）
            product.originalAmount = inputPrice.multiply(qty)
            // Both amounts equal price × qty, so reopening the dialog derives the same unit price
            // through amount / qty.
            product.amount = inputPrice.multiply(qty)

            // The dialog is closed first, and then the callback receives the already mutated
            // product.
            activity?.onBackPressed()
            callback?.onProductUpdated(product)
        } else if (id == ResourceIds.qty_tv) {
            // Each popup edits its own TextView; dismissing it refreshes the subtotal but leaves
            // the product unchanged until OK.
            val keyboard = NumberKeyboardPopup(rootView.findViewById<TextView>(ViewIds.qty_tv))
            keyboard.setOnDismissListener(object : NumberKeyboardPopup.OnDismissListener {
                override fun onDismiss() {
                    updateSubtotal()
                }
            })
            keyboard.show()
        } else if (id == ResourceIds.price_tv) {
            val keyboard = NumberKeyboardPopup(rootView.findViewById<TextView>(ViewIds.price_tv))
            keyboard.setOnDismissListener(object : NumberKeyboardPopup.OnDismissListener {
                override fun onDismiss() {
                    updateSubtotal()
                }
            })
            keyboard.show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun newInstance(product: Product): AppointProductEditFragment {
            val fragment = AppointProductEditFragment()
            val args = Bundle()
            args.putSerializable("product", product)
            fragment.arguments = args
            return fragment
        }
    }
}
