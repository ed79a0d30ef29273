/*
 * Receives matched products and adds the first one as a weighed product, then as a prepared
 * product, with the given print mode and decimal. The activity's state checks run before the first
 * add and again inside the addWeighedProduct callback, so the second add is skipped if state
 * changed while the first ran.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing

import cn.valririo.www.mo.Product
import java.math.BigDecimal
import cn.valririo.www.app.AppState

internal class PreparedProductCallback(
    private val activity: WeighingMainNewActivity,
    private val printMode: WeighingMainNewActivity.PrintMode,
    private val decimal: BigDecimal
) : (List<Product>) -> Unit {
    override fun invoke(products: List<Product>) {
        activity.setDialogDismissed(false)
        if (!activity.isActive() || !activity.isScaleConnected() || activity.isPaymentRunning() || activity.isScalePending() || activity.isDetecting()) return
        // An empty list throws here.
        if (activity.canAcceptProduct(products[0], printMode)) {
            activity.addWeighedProduct(products[0], decimal, AppState.cashierData?.loginCashier) {
                if (activity.isActive() && activity.isScaleConnected() && !activity.isPaymentRunning() && !activity.isScalePending() && !activity.isDetecting()) {
                    activity.addPreparedProduct(products[0], printMode, decimal)
                }
            }
        }
    }
}
