/*
 * Handles the weighing keyboard's result for a hand-entered large-item weight. On RESULT_OK it
 * parses the entered text as a BigDecimal and rejects values outside the accepted range. Otherwise
 * it stores the weight on the copied product, adds that copy to the activity and switches the
 * activity's mode using its visible count. Every path ends by marking the detail panel closed,
 * including a cancelled result, a rejection and a parse failure.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing

import android.app.Activity
import android.content.Intent
import cn.valririo.www.mo.Product
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment
import cn.valririo.www.util.NumberUtil2
import logger.AppLogger
import java.math.BigDecimal

class WeighingInputListener(
    private val copyProduct: Product,
    private val activity: WeighingMainNewActivity,
    private val product: Product,
) : BaseFragment.FragmentResultListener {

    override fun onResult(resultCode: Int, intent: Intent) {
        if (resultCode == Activity.RESULT_OK) {
            val inputStr = intent.getStringExtra(WeighingKeyboardNumberFragment.getValueKey())
            try {
                val weight = BigDecimal(inputStr)
                // Zero, negative values and anything above 999 are rejected. The upper check is
                // strictly greater, so 999 itself passes.
                if (weight.signum() <= 0 || weight > BigDecimal(999)) {
                    activity.showToast(R.string.input_weight_error)
                    WeighingMainNewActivity.setDetailOpened(activity, false)
                    return
                }
                // Weights above 0 but below 5 are refused as not large items, so 4.99 is rejected
                // and 5 is accepted.
                if (weight < BigDecimal(5)) {
                    activity.showToast(R.string.not_large_product)
                    WeighingMainNewActivity.setDetailOpened(activity, false)
                    return
                }

                copyProduct.handInputQty = weight
                AppLogger.getInstance().log("大货手动输入重量：" + NumberUtil2.format(weight))
                WeighingMainNewActivity.addProduct(activity, copyProduct)
                WeighingMainNewActivity.changeMode(activity, WeighingMainNewActivity.getVisibleCount(activity))
            } catch (e: NumberFormatException) {
                activity.showMessage(
                    activity.getString(R.string.input_string_format_is_not_correct) + e.message
                )
            }
        }

        WeighingMainNewActivity.setDetailOpened(activity, false)
    }
}
