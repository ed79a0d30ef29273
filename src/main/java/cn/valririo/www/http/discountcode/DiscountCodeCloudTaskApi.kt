/*
 * Calls three discount-code task endpoints under the configured base URL. Each method copies the
 * default parameters, adds the request's fields, and hands the URL, parameters and expected result
 * class to ApiRequestHelper. The outcome reaches the caller only through the given ApiCallback.
 */
package cn.valririo.www.http.discountcode

import android.content.Context
import api.ApiConfig
import callback.ApiCallback
import api.ApiRequestHelper
import java.util.HashMap

object DiscountCodeCloudTaskApi {

    /**
     * Pages through tasks within the given start and end task times.
     */
    fun queryTaskPage(context: Context, request: DiscountCodeTaskPageRequest, listener: ApiCallback) {
        // A fresh copy per call, so the shared DefaultParams map is never modified.
        val params = HashMap<String, Any>(ApiConfig.DefaultParams).apply {
            put("startTaskDateTime", request.startTaskDateTime)
            put("endTaskDateTime", request.endTaskDateTime)
            put("currentPage", request.currentPage)
            put("pageSize", request.pageSize)
        }
        ApiRequestHelper.request(
            ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/discountcode/queryTaskPage"),
            context,
            params,
            DiscountCodeTaskPageResult::class.java,
            null,
            listener
        )
    }

    /**
     * Pages through the products of the single task named by taskUid.
     */
    fun queryTaskProductPage(
        context: Context,
        request: DiscountCodeTaskProductPageRequest,
        listener: ApiCallback
    ) {
        val params = HashMap<String, Any>(ApiConfig.DefaultParams).apply {
            put("taskUid", request.taskUid)
            put("currentPage", request.currentPage)
            put("pageSize", request.pageSize)
        }
        ApiRequestHelper.request(
            ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/discountcode/queryTaskProductPage"),
            context,
            params,
            DiscountCodeTaskProductPageResult::class.java,
            null,
            listener
        )
    }

    /**
     * Passes Any as the result type, unlike the typed page results of the two queries.
     */
    fun updatePrintState(context: Context, request: DiscountCodeUpdatePrintStateRequest, listener: ApiCallback) {
        val params = HashMap<String, Any>(ApiConfig.DefaultParams).apply {
            put("printState", request.printState)
        }
        ApiRequestHelper.request(
            ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/discountcode/updatePrintState"),
            context,
            params,
            Any::class.java,
            null,
            listener
        )
    }
}
