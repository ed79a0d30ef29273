package onlinepay

import app.settings.AppSettings2
import cn.valririo.www.app.AppState
import cn.valririo.www.http.pay.kpay.bean.KPayQuery
import cn.valririo.www.http.pay.kpay.bean.KpayCancelResponse
import cn.valririo.www.util.AsyncTaskRunner
import cn.valririo.www.util.JsonUtil
import thread.ThreadPool
import y1.PayQueryCallback
import z1.OnlinePayCallback
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Online payments taken on the KPay terminal (reached at the KPay connection address of the
 * settings): which pay methods go there, and the query and cancel of one of its payments.
 */
object OnlinePayQueryManager {

    /** A store pay method run by the KPay terminal: an online method named KPay. */
    fun isKPayCode(code: Int?): Boolean {
        val method = AppState.getCustomerPayMethod(code) ?: return false
        return method.isOnlinePay && (method.name ?: "").contains("kpay", ignoreCase = true)
    }

    /** Payments of these methods can be reversed through the terminal. */
    fun supportsOnlinePay(code: Int?): Boolean = isKPayCode(code) && AppSettings2.getKPayConnectionAddress().isNotEmpty()

    /** Payments whose state can be asked of the terminal. */
    fun isQueryPayMethod(code: Int?): Boolean = supportsOnlinePay(code)

    /** The method takes its money online (the terminal or the pay server), not in the till. */
    fun needsOnlinePay(code: Int): Boolean = AppState.getCustomerPayMethod(code)?.isOnlinePay == true

    /** The method needs the customer's code scanned at the till (not a terminal payment). */
    fun needsScanner(code: Int): Boolean = needsOnlinePay(code) && !isKPayCode(code)

    /** Asks the terminal about the payment of this order (the ticket uid); the answer comes on the main thread. */
    fun queryKPayResult(outTradeNo: String, callback: PayQueryCallback) {
        ThreadPool.getInstance().execute {
            try {
                val body = get("query?outTradeNo=" + URLEncoder.encode(outTradeNo, "UTF-8"))
                val query = JsonUtil.getGson().fromJson(body, KPayQuery::class.java)
                AsyncTaskRunner.post { callback.onQueryResult(query) }
            } catch (e: Exception) {
                AsyncTaskRunner.post { callback.payFail(e.message ?: e.toString()) }
            }
        }
    }

    /** Cancels (refunds) the terminal payment of this order. */
    fun cancelOnlinePay(requestNo: String, outTradeNo: String, reason: String?, callback: OnlinePayCallback) {
        ThreadPool.getInstance().execute {
            try {
                val body = get("cancel?requestNo=" + URLEncoder.encode(requestNo, "UTF-8")
                        + "&outTradeNo=" + URLEncoder.encode(outTradeNo, "UTF-8")
                        + (if (reason == null) "" else "&reason=" + URLEncoder.encode(reason, "UTF-8")))
                callback.onSuccess(JsonUtil.getGson().fromJson(body, KpayCancelResponse::class.java))
            } catch (e: java.io.IOException) {
                // No answer: the cancel may or may not have gone through, so it is left to be confirmed.
                callback.onComplete()
            } catch (e: Exception) {
                callback.error(e.message ?: e.toString())
            }
        }
    }

    private fun get(path: String): String {
        val base = AppSettings2.getKPayConnectionAddress().trimEnd('/')
        val connection = URL("$base/$path").openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 10000
            connection.readTimeout = 30000
            if (connection.responseCode != 200) {
                throw IllegalStateException("KPay " + connection.responseCode)
            }
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }
}
