/*
 * Attaches a customer to the current sale from a coupon code, using two chained network lookups:
 * first the code to the uid of the customer who created the coupon, then that uid to the full
 * customer info. Every path in this object, including early exits and errors, ends in a single
 * onFinish call, so the caller can continue its own flow afterwards. The check that the sale has
 * no customer is made before starting and again at each response, so a customer chosen in the
 * meantime is not replaced.
 */
package app.belrero

import logger.AppLogger
import cn.valririo.www.app.AppConfig
import cn.valririo.www.app.AppState
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.CustomerUidGetCoupon
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.CustomerEvent
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.util.StringUtil
import cn.valririo.www.vo.SdkCustomer
import com.android.volley.VolleyError

object CouponCustomerAutoLogin {

    private fun isAutoLoginAllowed(): Boolean =
        AppConfig.autoLoginCouponCustomer &&
            FeatureSwitch.isCustomerAutoLoginEnabled() &&
            AppState.sellingManager.state.customer == null

    /**
     * A customer qualifies when enable is non-zero, isLoss is not 1, and expiryDate is empty or
     * not earlier than now. The expiry test is a plain string comparison with DateUtil's current
     * time string, so both strings need the same format.
     */
    private fun isCustomerValid(customer: SdkCustomer): Boolean =
        customer.enable != 0 &&
            (StringUtil.isEmpty(customer.expiryDate) ||
                customer.expiryDate >= DateUtil.getDateTimeStr()) &&
            customer.isLoss != 1

    private fun loadCustomerFullInfo(customerUid: Long, onFinish: () -> Unit) {
        SalesDataService.queryCustomerFullInfo(customerUid.toString(), "CouponCustomerAutoLogingetCustomerFullInfo")
            .onSuccess { response -> handleCustomerInfo(customerUid, onFinish, response) }
            .onError { error -> handleCustomerInfoError(onFinish, error) }
    }

    private fun handleCustomerInfo(customerUid: Long, onFinish: () -> Unit, response: ApiRespondData<SdkCustomer>) {
        // The empty-customer check is repeated because a customer may have been set while the
        // request was pending. A null or invalid result leaves the sale unchanged.
        if (response.isSuccess && AppState.sellingManager.state.customer == null) {
            response.result?.takeIf(::isCustomerValid)?.let { customer ->
                val sellingManager = AppState.sellingManager
                sellingManager.state.customer = customer
                // The discount is applied after the customer is assigned, so it uses the new
                // customer; the event then tells listeners about the change.
                sellingManager.applyCurrentCustomerDiscount()
                BusProvider.getInstance().post(CustomerEvent().apply { type = 0 })
                AppLogger.getInstance().log("CouponCustomerAutoLogin login customer by coupon, customerUid=$customerUid")
            }
        }
        onFinish()
    }

    private fun handleCustomerInfoError(onFinish: () -> Unit, error: VolleyError) {
        AppLogger.getInstance().log("CouponCustomerAutoLogin query customer full info error: ${error.message}")
        onFinish()
    }

    private fun handleCouponCustomer(
        onFinish: () -> Unit,
        response: ApiRespondData<CustomerUidGetCoupon>,
    ) {
        // A failed response, a null result and a missing uid all become 0, which skips the second
        // lookup.
        val customerUid = response.takeIf { it.isSuccess }?.result?.createdByCustomerUid ?: 0L
        if (customerUid > 0 && AppState.sellingManager.state.customer == null) {
            loadCustomerFullInfo(customerUid, onFinish)
            return
        }

        onFinish()
    }

    private fun handleCouponCustomerError(onFinish: () -> Unit, error: VolleyError) {
        AppLogger.getInstance().log("CouponCustomerAutoLogin query coupon customer error: ${error.message}")
        onFinish()
    }

    fun autoLoginByCoupon(couponCode: String, onFinish: () -> Unit) {
        if (!isAutoLoginAllowed()) {
            onFinish()
            return
        }

        queryCustomerCouponByCode(couponCode, "CouponCustomerAutoLogin")
            .onSuccess { response -> handleCouponCustomer(onFinish, response) }
            .onError { error -> handleCouponCustomerError(onFinish, error) }
    }
}
