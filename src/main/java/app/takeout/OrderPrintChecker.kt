/*
 * Decides whether an order's receipt should be printed, returning 1 to print and 0 to skip, based
 * on the order-state result and whether the calling operation succeeded.
 */
package app.takeout

import android.text.TextUtils

import cn.valririo.www.util.ClickGuard
import cn.valririo.www.vo.OrderStateResult

object OrderPrintChecker {
    @JvmStatic
    fun needsReceiptPrint(isSuccess: Boolean, stateResult: OrderStateResult): Int {
        val orderCompleteRecord = stateResult.orderCompleteRecord
        if (orderCompleteRecord != null && !TextUtils.isEmpty(orderCompleteRecord.sn)) {
            return 1
        }
        if (!isSuccess) {
            // On failure, the dirty flag alone decides the result, and the device check below is
            // never reached.
            return if (stateResult.isDirty == 0) 0 else 1
        }
        if (stateResult.isDirty != 0) {
            val deviceNumber = stateResult.orderCompleteRecord?.deviceNumber
            // Only records completed on another device count
            if (!TextUtils.isEmpty(deviceNumber) && !deviceNumber.equals(ClickGuard.getDeviceUid())) {
                return 1
            }
        }
        return 0
    }
}
