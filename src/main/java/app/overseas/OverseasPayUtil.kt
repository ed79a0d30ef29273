/*
 * Answers which overseas or terminal payment paths apply, mostly by scanning the shared
 * AppState.sdkCustomerPayMethods list or reading AppConfig fields. hasPaxPosLinkCode and
 * hasTyroCode feed isPaxOrTyroCode, which the refund, reprint and reverse checks run over each
 * third-party payCode. checkOverseaStatus sends the account, method code and amount to the server
 * and stores the server's verdict on the pay method before notifying the listener.
 * resolveOverseasPayment later returns that stored verdict, or else falls back to the VIP record
 * check and stores the result.
 */
package app.overseas

import cn.valririo.www.app.ManagerApp
import cn.valririo.www.hardware.payment_equipment.PayData
import cn.valririo.www.hardware.payment_equipment.RefundData
import cn.valririo.www.hardware.payment_equipment.ReprintData
import cn.valririo.www.hardware.payment_equipment.ReverseData
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.util.CollectionUtil
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.JsonUtil2
import cn.valririo.www.vo.SdkCustomerPayMethod
import com.android.volley.VolleyError
import java.math.BigDecimal
import k.PaymentCodeUtil
import cn.valririo.www.app.AppConfig
import cn.valririo.www.app.AppState
import api.ApiConfig
import api.ApiRequest
import callback.DataSyncCallback
import app.db.VipUserDao

object OverseasPayUtil {

    @JvmStatic
    fun isOverseasVip(): Boolean {
        // Only the first returned user row is used; any further rows are ignored.
        val userList = VipUserDao.getInstance().queryUsers("vipTypeNumber=?", arrayOf("5102"))

        // Stays false when no matching user row exists.
        var isOverseasVip = false
        if (CollectionUtil.isNotEmpty(userList)) {
            val user = userList[0]
            val startDatetime = user.startDatetime
            val endDatetime = user.endDatetime
            val nowStart = DateUtil.getDateTimeStr()

            // The user counts only when the start is not after now and now is not after the end,
            // as judged by DateUtil on the string from getDateTimeStr.
            val isVip = DateUtil.isBeforeOrEqual(startDatetime, nowStart)
            val isEndVip = DateUtil.isBeforeOrEqual(nowStart, endDatetime)
            isOverseasVip = isVip && isEndVip
        }

        return isOverseasVip
    }

    @JvmStatic
    fun isOverseasOrLandiMode(): Boolean {
        // Any other mode, including null, gives false, because == with a literal on the left
        // handles null.
        return "overseasPayment" == AppConfig.mode
                || "landiPosLink" == AppConfig.mode
    }

    @JvmStatic
    fun checkOverseaStatus(payMethod: SdkCustomerPayMethod, money: BigDecimal, listener: DataSyncCallback?) {
        val url = ApiConfig.buildUrl(ApiConfig.baseUrl, "/official/oversea/isOversea")

        // Copies the defaults into a new map so the per-request keys below leave
        // ApiConfig.DefaultParams unchanged.
        val params = HashMap<String, Any>(ApiConfig.DefaultParams)
        params["account"] = AppState.valririoAccount.account
        params["paymentCode"] = payMethod.code
        params["amount"] = money

        val request = ApiRequest<Any>(url, params, null, "slh/warehousing")
        ManagerApp.getRequestQueue().add(request)
        // A success reply goes to onOverseaStatusResponse and a transport failure goes to
        // onOverseaStatusError; with a null listener, the only effect is the update to payMethod.
        request.setSuccessListener { data ->
            onOverseaStatusResponse(payMethod, listener, data)
        }.setErrorListener { error ->
            onOverseaStatusError(listener, error)
        }
    }

    private fun onOverseaStatusResponse(payMethod: SdkCustomerPayMethod, listener: DataSyncCallback?, data: ApiRespondData<Any>) {
        if (data.isSuccess) {
            // The "result" field is read as a string and parsed again for its "success" boolean,
            // which becomes the flag that resolveOverseasPayment returns first.
            val resultString = JsonUtil2.getString(data.raw, "result")
            payMethod.setAvailableOverseasPayment(JsonUtil2.getBoolean(resultString, "success"))
            listener?.success()
        } else {
            // A reply that reports failure leaves the pay method's flag unchanged.
            listener?.error(data.allErrorMessage)
        }
    }

    private fun onOverseaStatusError(listener: DataSyncCallback?, error: VolleyError) {
        listener?.error(ApiRespondData.getVolleyErrorString(error))
    }

    /** The till's payment terminal is an Adyen one. */
    @JvmStatic
    fun isAdyen(): Boolean = "adyen" == AppConfig.terminalType

    /** The till's payment terminal is a Tyro one. */
    @JvmStatic
    fun isTyro(): Boolean = "tyro" == AppConfig.terminalType

    @JvmStatic
    fun hasTyroPayMethod(): Boolean {
        if (CollectionUtil.isEmpty(AppState.sdkCustomerPayMethods)) {
            return false
        }

        // A single method with isTyro set is enough.
        return AppState.sdkCustomerPayMethods.firstOrNull { it.isTyro } != null
    }

    @JvmStatic
    fun hasPaxPosLinkPayMethod(): Boolean {
        if (CollectionUtil.isEmpty(AppState.sdkCustomerPayMethods)) {
            return false
        }

        return AppState.sdkCustomerPayMethods.firstOrNull { it.isPaxPosLink } != null
    }

    /**
     * 判断某种支付方式是否为 Pax 或 Tyro
     */
    @JvmStatic
    fun isPaxOrTyroMethod(payMethod: SdkCustomerPayMethod): Boolean {
        return payMethod.isPaxPosLink || payMethod.isTyro
    }

    /**
     * 判断某种 PayData 是否为 Pax 或 Tyro
     */
    @JvmStatic
    fun isPaxOrTyroPayment(payData: PayData): Boolean {
        val methodCode = payData.payMethod
        // The primary method is checked first, so a split payment whose second method is of either
        // kind still returns true.
        if (methodCode != null && isPaxOrTyroMethod(methodCode)) return true

        val secondCode = payData.secondPayMethod
        return secondCode != null && isPaxOrTyroMethod(secondCode)
    }

    /**
     * 判断某种支付方式是否为 Pax 或 Tyro（简单版）
     * 根据payCode查表返回
     */
    @JvmStatic
    fun isPaxOrTyroCode(payMethodCode: Int): Boolean {
        // Unlike isPaxOrTyroMethod, this looks the code up in the current method list, so a code
        // not configured on this till returns false.
        return hasPaxPosLinkCode(payMethodCode) || hasTyroCode(payMethodCode)
    }

    /**
     * @introduction 是否是海外支付的pax类型
     */
    @JvmStatic
    fun hasPaxPosLinkCode(payMethodCode: Int): Boolean {
        if (CollectionUtil.isEmpty(AppState.sdkCustomerPayMethods)) {
            return false
        }

        // The code and the flag must match on the same entry; a matching code on one entry and the
        // flag on another entry does not count.
        return AppState.sdkCustomerPayMethods.firstOrNull {
            it.code == payMethodCode
                    && it.isPaxPosLink
        } != null
    }


    /**
     * @introduction 是否是海外支付的tyro类型
     */
    @JvmStatic
    fun hasTyroCode(payMethodCode: Int): Boolean {
        if (CollectionUtil.isEmpty(AppState.sdkCustomerPayMethods)) {
            return false
        }

        return AppState.sdkCustomerPayMethods.firstOrNull {
            it.code == payMethodCode
                    && it.isTyro
        } != null
    }

    /**
     * 当前支付方式中是否包含 landi 支付方式
     */
    @JvmStatic
    fun hasOverseasPayMethod(): Boolean {
        if (CollectionUtil.isEmpty(AppState.sdkCustomerPayMethods)) {
            return false
        }

        return AppState.sdkCustomerPayMethods.firstOrNull {
            // Decided from the code alone by PaymentCodeUtil, not by the per-method flags.
            PaymentCodeUtil.isLandiPayCode(it.code)
        } != null
    }

    /**
     * 退款是否之前走pax或者tyro支付
     */
    @JvmStatic
    fun hasOverseasRefundPayment(refundData: RefundData): Boolean {
        if (CollectionUtil.isNotEmpty(refundData.thirdPartyPayments)) {
            // Returns at the first payCode found to be of either kind; an empty or missing list
            // gives false.
            for (apiMethod in refundData.thirdPartyPayments) {
                if (isPaxOrTyroCode(apiMethod.payCode)) {
                    return true
                }
            }
        }

        return false
    }

    @JvmStatic
    fun hasOverseasReprintPayment(reprintData: ReprintData): Boolean {
        if (CollectionUtil.isNotEmpty(reprintData.thirdPartyPayments)) {
            // Same scan as the refund check, applied to the reprint's third-party payments.
            for (apiMethod in reprintData.thirdPartyPayments) {
                if (isPaxOrTyroCode(apiMethod.payCode)) {
                    return true
                }
            }
        }

        return false
    }

    @JvmStatic
    fun hasOverseasReversePayment(reverseData: ReverseData): Boolean {
        if (CollectionUtil.isNotEmpty(reverseData.thirdPartyPayments)) {
            // Same scan again, applied to the reversal's payments.
            for (apiMethod in reverseData.thirdPartyPayments) {
                if (isPaxOrTyroCode(apiMethod.payCode)) {
                    return true
                }
            }
        }

        return false
    }

    @JvmStatic
    fun resolveOverseasPayment(payMethod: SdkCustomerPayMethod): Boolean? {
        // A stored verdict wins whether it is true or false, so a server answer of false is
        // returned even for an active VIP.
        if (payMethod.availableOverseasPayment != null) {
            return payMethod.availableOverseasPayment
        }

        // Without a stored verdict, an active VIP marks the method available and stores true on
        // it, so later calls skip the database query.
        if (isOverseasVip()) {
            val available = true

            payMethod.availableOverseasPayment = available

            return available
        }

        // Null means unknown: there is no stored verdict and no active VIP record.
        return null
    }

    /**
     * @introduction 是否是 landi 或者 overseas支付方式
     */
    @JvmStatic
    fun isSpecialPayMethod(payMethod: SdkCustomerPayMethod): Boolean {
        // True when any one of the three tests holds.
        return PaymentCodeUtil.isLandiPayCode(payMethod.code) || payMethod.isPaxPosLink || payMethod.isTyro
    }

}
