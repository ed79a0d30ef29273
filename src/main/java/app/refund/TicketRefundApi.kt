/*
 * Builds Volley-based ApiRequest objects for the ticket refund endpoints: partial refund,
 * whole-ticket refund and reverse checkout, each with a matching validation request. Every builder
 * copies ApiConfig.DefaultParams into a new HashMap, adds the current account from AppState and
 * its own fields, logs the parameters as JSON, and attaches a retry policy from createRetryPolicy.
 * Optional arguments go into the map only when non-null, so the key is left out rather than sent
 * as null. The methods only construct requests, and sending them and reading the result is left to
 * the caller.
 */
package app.refund

import cn.valririo.www.app.AppConfig
import cn.valririo.www.app.AppState
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.vo.refund.PatryRefundRequest
import cn.valririo.www.vo.refund.PatryRefundValid
import cn.valririo.www.vo.refund.RefundValid
import com.android.volley.DefaultRetryPolicy
import api.ApiConfig
import api.ApiRequest
import logger.AppLogger

object TicketRefundApi {
    // reverseRefund 接口的版本标识
    private val VERSION = "V5"

    /**
     * 创建“部分退单”请求
     *
     * @param partyRefundRequest 部分退请求体（商品项、退款支付等）
     * @param cashierUid 收银员 uid（可选）
     * @return 请求对象
     */
    fun partRefund(partyRefundRequest: PatryRefundRequest, cashierUid: Long?): ApiRequest<*> {
        val url = ApiConfig.buildUrl(ApiConfig.baseUrl, "orderService/ticketRefund/partRefund")

        // The copy keeps the shared DefaultParams unchanged while keys are added, and any key set
        // below replaces a default of the same name.
        val params = HashMap<String, Any?>(ApiConfig.DefaultParams)
        params["account"] = AppState.valririoAccount.account
        // The partial-refund and validation endpoints send the ticket id under "uid", while
        // refundAll uses "ticketUid".
        params["uid"] = partyRefundRequest.uid
        params["newTicketSn"] = partyRefundRequest.newTicketSn

        // Both lists are put unconditionally, so a null list is still present in the map with a
        // null value, unlike the optional fees below.
        params["clientRefundTicketItemList"] = partyRefundRequest.clientRefundTicketItemList
        params["clientRefundTicketPaymentList"] = partyRefundRequest.clientRefundTicketPaymentList

        // The fee and comment fields follow the same rule: a null field adds no key at all.
        if (partyRefundRequest.refundComment != null) {
            params["refundComment"] = partyRefundRequest.refundComment
        }

        if (partyRefundRequest.refundMealFee != null) {
            params["refundMealFee"] = partyRefundRequest.refundMealFee
        }

        if (partyRefundRequest.refundTaxFee != null) {
            params["refundTaxFee"] = partyRefundRequest.refundTaxFee
        }

        if (partyRefundRequest.refundServiceFee != null) {
            params["refundServiceFee"] = partyRefundRequest.refundServiceFee
        }

        if (cashierUid != null) {
            params["cashierUid"] = cashierUid
        }

        // 附带 Adyen 终端 SN
        if (AppConfig.adyenTerminalSn != null) {
            // partRefundValid and reverseRefundValid never send the terminal SN. The other four
            // builders add it whenever it is set.
            params["adyenTerminalSn"] = AppConfig.adyenTerminalSn
        }

        // Logging happens before the request object exists, so the log holds exactly the map that
        // is passed in.
        AppLogger.getInstance().info("<<<新>>>部分退-执行 $url：${JsonUtil.getGson().toJson(params)}")
        // This passes null as the result class, where partRefundValid and refundValid pass a class
        // to parse into.
        val request = ApiRequest<Any>(url, params, null, "")
        // 单独设置 Volley 重试策略（超时/重试次数）
        request.setRetryPolicy(createRetryPolicy())
        return request
    }

    /**
     * 创建“部分退单前的有效性校验”请求
     */
    fun partRefundValid(ticketUid: Long, cashierUid: Long?): ApiRequest<*> {
        val url = ApiConfig.buildUrl(ApiConfig.baseUrl, "orderService/ticketRefund/v2/partRefund/valid")

        val params = HashMap<String, Any?>(ApiConfig.DefaultParams)
        params["account"] = AppState.valririoAccount.account
        params["uid"] = ticketUid

        if (cashierUid != null) {
            params["cashierUid"] = cashierUid
        }

        AppLogger.getInstance().info("<<<新>>>部分退-验证 $url：${JsonUtil.getGson().toJson(params)}")

        // 部分退的 valid 接口返回 PatryRefundValid
        val request = ApiRequest(url, params, PatryRefundValid::class.java, "")
        // Each call to createRetryPolicy returns a new DefaultRetryPolicy. Volley's policy keeps
        // its retry count and current timeout per instance, so every request gets its own.
        request.setRetryPolicy(createRetryPolicy())
        return request
    }

    /**
     * 创建“整单退”请求
     */
    fun refundAll(ticketUid: Long, newTicketSn: String, cashierUid: Long?): ApiRequest<*> {
        val url = ApiConfig.buildUrl(ApiConfig.baseUrl, "orderService/ticketRefund/refundAll")

        val params = HashMap<String, Any?>(ApiConfig.DefaultParams)
        params["account"] = AppState.valririoAccount.account
        // Here the ticket id is sent as "ticketUid", not "uid" as in the validation request.
        params["ticketUid"] = ticketUid
        params["newTicketSn"] = newTicketSn

        if (cashierUid != null) {
            params["cashierUid"] = cashierUid
        }
        if (AppConfig.adyenTerminalSn != null) {
            params["adyenTerminalSn"] = AppConfig.adyenTerminalSn
        }

        AppLogger.getInstance().info("<<<新>>>整单退-执行 $url：${JsonUtil.getGson().toJson(params)}")
        val request = ApiRequest<Any>(url, params, null, "")
        request.setRetryPolicy(createRetryPolicy())
        return request
    }

    /**
     * 创建“整单退前的有效性校验”请求
     */
    fun refundValid(ticketUid: Long, remark: String?, cashierUid: Long?): ApiRequest<*> {
        val url = ApiConfig.buildUrl(ApiConfig.baseUrl, "orderService/ticketRefund/v2/refund/valid")

        val params = HashMap<String, Any?>(ApiConfig.DefaultParams)
        params["account"] = AppState.valririoAccount.account
        params["uid"] = ticketUid

        if (cashierUid != null) {
            params["cashierUid"] = cashierUid
        }
        if (remark != null) {
            // The same remark argument is sent as "refundComment" here but as "remark" by
            // reverseRefund.
            params["refundComment"] = remark
        }
        if (AppConfig.adyenTerminalSn != null) {
            params["adyenTerminalSn"] = AppConfig.adyenTerminalSn
        }

        AppLogger.getInstance().info("<<<新>>>整单退-验证 $url：${JsonUtil.getGson().toJson(params)}")

        // 整单退的 valid 返回 RefundValid
        val request = ApiRequest(url, params, RefundValid::class.java, "")
        request.setRetryPolicy(createRetryPolicy())
        return request
    }

    /**
     * 创建“反结账/反单退款”请求
     */
    fun reverseRefund(sn: String, cashierUid: Long?, remark: String?): ApiRequest<*> {
        val url = ApiConfig.buildUrl(ApiConfig.baseUrl, "orderService/ticketRefund/reverse")

        val params = HashMap<String, Any?>(ApiConfig.DefaultParams)
        params["account"] = AppState.valririoAccount.account
        params["sn"] = sn
        // Only reverseRefund sends a version, always the fixed VERSION value.
        params["version"] = VERSION

        if (cashierUid != null) {
            params["cashierUid"] = cashierUid
        }
        if (remark != null) {
            params["remark"] = remark
        }
        if (AppConfig.adyenTerminalSn != null) {
            params["adyenTerminalSn"] = AppConfig.adyenTerminalSn
        }

        AppLogger.getInstance().info("<<<新>>>反结账执行 $url：${JsonUtil.getGson().toJson(params)}")
        val request = ApiRequest<Any>(url, params, null, "")
        request.setRetryPolicy(createRetryPolicy())
        return request
    }

    /**
     * 创建“反结账/反单退款前的有效性校验”请求
     */
    fun reverseRefundValid(ticketUid: Long, cashierUid: Long?): ApiRequest<*> {
        val url = ApiConfig.buildUrl(ApiConfig.baseUrl, "orderService/ticketRefund/v2/reverse/valid")

        val params = HashMap<String, Any?>(ApiConfig.DefaultParams)
        params["account"] = AppState.valririoAccount.account
        params["uid"] = ticketUid

        if (cashierUid != null) {
            params["cashierUid"] = cashierUid
        }

        AppLogger.getInstance().info("<<<新>>>反结账验证 $url：${JsonUtil.getGson().toJson(params)}")
        // Unlike the other two validation builders, this one passes null instead of a result
        // class.
        val request = ApiRequest<Any>(url, params, null, "")
        request.setRetryPolicy(createRetryPolicy())
        return request
    }

    /**
     * 构造退单请求通用的重试策略：超时 8s，最多重试 5 次，退避倍率为 0。
     */
    fun createRetryPolicy(): DefaultRetryPolicy {
        // The arguments are the initial timeout in ms, the number of retries and the backoff
        // multiplier. With a multiplier of 0, each retry adds 8000 × 0 to the timeout, so it stays
        // at 8000 ms. One try plus 5 retries allows up to 6 attempts, about 48 s in the worst
        // case.
        return DefaultRetryPolicy(8000, 5, 0f)
    }
}
